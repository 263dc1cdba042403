/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the answer body decoded as
 * UTF-8. get wraps request and turns any IOException into "". Both block the calling thread until
 * the answer is read, so they need to be called off Android's main thread.
 */
package com.dalrolia.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ServiceHelper {

    // Blocking GET of url followed by params; the body of a 2xx answer, else "".
    public static String get(String url, String params, String contentType) {
        try {
            // params is appended as it is, so it must carry its own leading "?" and already be
            // encoded, as GosuSDKUtils' builders are.
            return request("GET", url + params, null, contentType, null);
        } catch (IOException e) {
            return "";
        }
    }

    // One blocking request; the body of a 2xx answer, else an IOException ("HTTP <code>" for another answer).
    public static String request(String method, String url, String body, String contentType, String authorization) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", contentType);
            if (authorization != null)
                conn.setRequestProperty("Authorization", authorization);
            if (body != null) {
                // Output has to be enabled before getOutputStream is called; with a null body
                // nothing is written.
                conn.setDoOutput(true);
                // Try-with-resources closes the stream, so the whole body is sent before the
                // response is read.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // A non-2xx status such as 404 throws IOException("HTTP 404"), so the error body is
            // never read; get turns this into "".
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                // Reads in 4 KB chunks until read returns -1. Decoding happens once at the end, so
                // a multi-byte character split across two chunks stays intact.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1)
                    bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The finally block runs disconnect both after success and after any exception.
            conn.disconnect();
        }
    }
}
