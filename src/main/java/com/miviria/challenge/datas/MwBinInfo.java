/*
 * Decodes a fixed 17-byte header describing a binary file: a command byte, an 8-byte file name, a
 * 4-byte size and a 4-byte checksum. All decoding happens in the constructor; the accessors only
 * expose the results.
 */
package com.miviria.challenge.datas;

import com.miviria.challenge.utils.consts.Consts;

import java.util.Arrays;

public class MwBinInfo {
    private static final String TAG = "MwBinInfo";
    byte[] rawData;
    String fileName;
    long fileSize;
    long checkSum;
    int  cmd;

    public void setCmd(int cmd) { this.cmd = cmd; }
    public int getCmd() { return cmd; }
    public void setRawData(byte[] s) { this.rawData = s; }
    public byte[] getRawData() { return rawData; }
    public void setFileName(String s) { this.fileName = s; }
    public String getFileName() { return fileName; }
    public void setFileSize(long l) { this.fileSize = l; }
    public long getFileSize() { return fileSize; }
    public void setCheckSum(long l) { this.checkSum = l; }
    public long getCheckSum() { return checkSum; }

    /**
     * Any length other than 17 leaves the object unfilled, with rawData and fileName null and the
     * numbers 0; data itself must not be null. Layout: byte 0 is cmd, bytes 1 to 8 are the name, 9
     * to 12 the size and 13 to 16 the checksum, since copyOfRange end indexes are exclusive.
     */
    public MwBinInfo(byte[] data) {
        if(data.length == 17) {
            setRawData(data);
            // Masking turns the signed byte into the range 0 to 255; for example, byte -1 (0xFF)
            // becomes 255 instead of -1.
            setCmd(((int) data[0]) & 0xff);
            byte[] fileName = Arrays.copyOfRange(data, 1, 9);
            byte[] fileSize = Arrays.copyOfRange(data, 9, 13);
            byte[] checkSum = Arrays.copyOfRange(data, 13, 17);
            setFileName(Consts.realFileName(fileName));
            // Size and checksum go through the same Consts.bytesToLongLSB conversion, so both use
            // the same byte order.
            setFileSize(Consts.bytesToLongLSB(fileSize));
            setCheckSum(Consts.bytesToLongLSB(checkSum));
        }
    }
}
