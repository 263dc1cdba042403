package com.dalrolia.sdk.asyntasks;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request on a background thread; onStart runs on the caller's thread, the result on the main thread.
 */
public class AsyncTaskEntry {

    private final AsyncTaskEntryDelegate mDelegate;
    private String mContentType = "application/x-www-form-urlencoded";

    public AsyncTaskEntry(AsyncTaskEntryDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    public void executeGet(int id, String url, String params) {
        execute(id, "GET", url + params, null);
    }

    public void executePost(int id, String url, String params) {
        execute(id, "POST", url, params);
    }

    // The Authorization header to send, or null for none.
    String authorization() {
        return null;
    }

    private void execute(final int id, final String method, final String url, final String body) {
        mDelegate.onStart(id);
        final String authorization = authorization();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setRequestProperty("Content-Type", mContentType);
                    if (authorization != null)
                        conn.setRequestProperty("Authorization", authorization);
                    if (body != null) {
                        conn.setDoOutput(true);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        try (InputStream in = conn.getInputStream()) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            int n;
                            while ((n = in.read(buffer)) != -1)
                                bytes.write(buffer, 0, n);
                            content = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                        }
                    } else {
                        error = "HTTP " + code;
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    error = e.toString();
                }
                final String result = content;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            mDelegate.onSuccess(id, result);
                        else
                            mDelegate.onFailure(id, failure);
                    }
                });
            }
        }).start();
    }
}
