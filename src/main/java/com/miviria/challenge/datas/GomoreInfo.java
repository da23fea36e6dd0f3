package com.miviria.challenge.datas;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The watch's fitness-engine device id and secret key, read over BLE. The watch sends them as
 * ASCII text "deviceId,secretKey" spread over several replies, each starting with the command
 * byte; a 2-byte reply ends the transfer.
 */
public class GomoreInfo {
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
    private String deviceId;
    private String secretKey;

    public GomoreInfo() {
    }

    /**
     * Adds one reply's data, without its leading command byte. Null or empty replies add nothing.
     */
    public void appendInfo(byte[] data) {
        if (data != null && data.length > 1) {
            payload.write(data, 1, data.length - 1);
        }
    }

    /**
     * Splits the collected text at the first comma into device id and secret key, dropping NUL
     * padding and blanks. Without a comma the whole text is the device id and the key stays null;
     * with no text at all both stay null.
     */
    public void parseSecretKey() {
        String text = new String(payload.toByteArray(), StandardCharsets.US_ASCII).replace("\u0000", "").trim();
        if (text.isEmpty())
            return;
        int comma = text.indexOf(',');
        if (comma >= 0) {
            deviceId = text.substring(0, comma).trim();
            secretKey = text.substring(comma + 1).trim();
        } else {
            deviceId = text;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
