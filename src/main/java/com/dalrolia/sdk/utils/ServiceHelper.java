package com.dalrolia.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ServiceHelper {

    // Blocking GET of url followed by params; the body of a 2xx answer, else "".
    public static String get(String url, String params, String contentType) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url + params).openConnection();
            conn.setRequestProperty("Content-Type", contentType);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300)
                return "";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1)
                    bytes.write(buffer, 0, n);
            }
            conn.disconnect();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
