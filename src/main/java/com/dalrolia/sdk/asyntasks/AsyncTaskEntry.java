/*
 * Runs one HTTP request through ServiceHelper.request on a new thread for each call; there is no
 * queue and no cancel. onStart runs synchronously on the caller's thread before the thread starts.
 * onSuccess or onFailure is posted to the main looper, so delegates may touch views. Subclasses
 * override the package-private authorization() to add a header, as AsyncTaskEntryAuthorization
 * does with its Bearer token.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.Handler;
import android.os.Looper;

import com.dalrolia.sdk.utils.ServiceHelper;

import java.io.IOException;

/**
 * One HTTP request on a background thread; onStart runs on the caller's thread, the result on the main thread.
 */
public class AsyncTaskEntry {

    private final AsyncTaskEntryDelegate mDelegate;
    /**
     * Form-urlencoded unless setContentType changes it. The request thread reads this field, so
     * any change must come before an execute call.
     */
    private String mContentType = "application/x-www-form-urlencoded";

    public AsyncTaskEntry(AsyncTaskEntryDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    public void executeGet(int id, String url, String params) {
        // params are appended to the URL as they stand, so the caller supplies "?" and "&". A GET
        // sends no body.
        execute(id, "GET", url + params, null);
    }

    public void executePost(int id, String url, String params) {
        // POST sends params as the body, with the URL unchanged.
        execute(id, "POST", url, params);
    }

    // The Authorization header to send, or null for none.
    String authorization() {
        // null means the request carries no Authorization header.
        return null;
    }

    private void execute(final int id, final String method, final String url, final String body) {
        mDelegate.onStart(id);
        // Read on the caller's thread, before the request thread starts.
        final String authorization = authorization();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = null;
                String error = null;
                try {
                    content = ServiceHelper.request(method, url, body, mContentType, authorization);
                } catch (IOException e) {
                    error = e.getMessage();
                }
                final String result = content;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null content, whether from an IOException or returned by the request,
                        // counts as failure, and the error may then be null. An empty string
                        // counts as success.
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
