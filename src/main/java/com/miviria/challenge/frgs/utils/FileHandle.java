/*
 * Holds a single static helper that copies one file's bytes to another using
 * FileChannel.transferTo.
 */
package com.miviria.challenge.frgs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileHandle {

    /**
     * Copies src over dst by channel transfer. dst is created if missing, or truncated.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream fis = new FileInputStream(src);
        try {
            FileOutputStream fos = new FileOutputStream(dst);
            try {
                FileChannel inChannel = fis.getChannel();
                FileChannel outChannel = fos.getChannel();

                long size = inChannel.size();
                long pos = 0;
                // transferTo can move fewer bytes than asked, so the loop adds each return to pos
                // until size is reached; for example, 10,000 bytes copied as 8,192 and then 1,808
                // ends at pos 10,000. size is read only once.
                while (pos < size) {
                    pos += inChannel.transferTo(pos, size - pos, outChannel);
                }
            } finally {
                // The nested finally blocks close the output before the input, and still close the
                // input if opening dst throws.
                fos.close();
            }
        } finally {
            fis.close();
        }
    }
}
