package com.miviria.challenge.utils.ios;

import android.text.TextUtils;

import java.io.File;

/**
 * File helpers.
 */
public class GdFile {

    /**
     * True when the path names an existing file; false for null, an empty path or a folder.
     */
    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).isFile();
    }
}
