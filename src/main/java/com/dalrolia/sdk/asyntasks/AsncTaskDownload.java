/*
 * Downloads the first URL given to execute into a file of the given name in the files folder of
 * Gosu.mGosu.mActivity. Gosu.mGosu and its activity must be set first. The transfer runs in
 * doInBackground, and onPostExecute calls onSuccess with the file or onFailure on the main thread.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;

import com.dalrolia.sdk.Gosu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads execute(url) into a file of the given name in the activity's files folder.
 */
public class AsncTaskDownload extends AsyncTask<String, Void, File> {

    public interface AsyncTasDownloadDelegate {
        void onSuccess(File pathFile);

        void onFailure();
    }

    private final String mFileName;
    private final AsyncTasDownloadDelegate mDelegate;

    public AsncTaskDownload(String fileName, AsyncTasDownloadDelegate delegate) {
        this.mFileName = fileName;
        this.mDelegate = delegate;
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            // Only urls[0] is used; any further URLs are ignored.
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            int code = conn.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 404, returns null and ends in
            // onFailure.
            if (code < 200 || code >= 300)
                return null;
            // FileOutputStream truncates an existing file, so a download with the same name
            // replaces the earlier one.
            File file = new File(Gosu.mGosu.mActivity.getFilesDir(), mFileName);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies 8 KB at a time until read returns -1.
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            }
            conn.disconnect();
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null)
            mDelegate.onSuccess(file);
        else
            mDelegate.onFailure();
    }
}
