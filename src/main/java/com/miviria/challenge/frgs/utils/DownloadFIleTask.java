/*
 * Downloads a URL on a background thread to a file in the Challenge folder of external storage and
 * returns whether the copy finished. URLs under one firmware download prefix are saved as
 * tempfile.zip, and any other URL keeps its last path segment as the file name. No onPostExecute
 * is defined here, so the boolean is seen only through AsyncTask's get or a subclass.
 */
package com.miviria.challenge.frgs.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFIleTask extends AsyncTask<Void, Void, Boolean> {

    private String urlString = "";
    private boolean isDownloadFirmware = false;
    private final static String TAG = DownloadFIleTask.class.getSimpleName();

    public DownloadFIleTask(String url) {
        this.urlString = url;

        // Checked once in the constructor; the flag decides the output file name in
        // doInBackground.
        if (urlString.startsWith("https://www.vendor-site.example/download/firmware/MW2/"))
        {
            isDownloadFirmware = true;

        }
    }


    @Override
    protected Boolean doInBackground(Void... arg0) {
        InputStream input = null;
        OutputStream output = null;
        try {
            Log.e(TAG, "download: " + urlString);
            URL url = new URL(urlString);

            URLConnection conection = url.openConnection();
            conection.connect();

            conection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);
            String fileName, zipFileName;

            if (!isDownloadFirmware) {
                // Takes everything after the last slash, for example a/b/report.pdf gives
                // report.pdf; a URL that ends in a slash gives an empty name.
                fileName = urlString.substring(urlString.lastIndexOf('/') + 1);
                output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + File.separator + "Challenge" + File.separator
                        + fileName);

            } else {
                // Every firmware download uses this one name, so each new download overwrites the
                // previous file.
                zipFileName = "tempfile.zip";
                output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + File.separator + "Challenge" + File.separator
                        + zipFileName);
            }


            // Copies in 1 KB chunks; read returns -1 at end of stream and may fill fewer than 1024
            // bytes, so only count bytes are written each pass.
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {

                // writing data to file
                output.write(data, 0, count);
            }
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            // Any failure, including a bad URL or a missing Challenge directory, closes whichever
            // streams were opened and returns false; a partly written file can remain.
            e.printStackTrace();
            try { if (output != null) output.close(); } catch (Exception ignored) { }
            try { if (input != null) input.close(); } catch (Exception ignored) { }
            return  false;
        }


        return true;
    }

}
