/*
 * Encodes a sorted map as a UTF-8 form, posts it on a pool thread via BTSDKThreadUtils, and
 * reports the reply text or the failure to a RequestCallback. The Task's onSuccess passes true
 * with the body; onCancel and onFail pass false with "cancel" or the exception text. A request
 * needs no setup beyond BTSDKConstance.HTTP_URL being set.
 */
package com.quanonor.sdk.model;

import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Posts requests to the SDK server.
 */
public class BTSDKApiHelper {

    private static final String TAG = "BT_API";

    /**
     * On the main thread: true with the reply body on HTTP 200, else false with the reason.
     */
    public interface RequestCallback {
        void onResult(boolean isRequestOk, String result);
    }

    /**
     * Posts the params, in key order, as a form to BTSDKConstance.HTTP_URL + api on a pool thread.
     * A null value is sent empty.
     */
    public static void request(TreeMap<String, String> params, String api, RequestCallback callback) {
        // The URL and form are fixed here, on the calling thread, so later changes to HTTP_URL or
        // to the map do not affect a request already made.
        String url = BTSDKConstance.HTTP_URL + api;
        String form = toForm(params);
        BTSDKThreadUtils.executeByFixed(4, new BTSDKThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws IOException {
                return post(url, form);
            }

            @Override
            public void onSuccess(String result) {
                callback.onResult(true, result);
            }

            @Override
            public void onCancel() {
                callback.onResult(false, "cancel");
            }

            @Override
            public void onFail(Throwable t) {
                BTLogUtils.log(TAG, url + " : " + t);
                callback.onResult(false, t.toString());
            }
        });
    }

    /**
     * TreeMap iteration follows key order, and URLEncoder turns a space into '+'. For example,
     * {b="x y", a=null} becomes "a=&b=x+y"; an empty map gives "".
     */
    private static String toForm(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to be thrown.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String post(String url, String form) throws IOException {
        byte[] body = form.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header and streams the body without the connection buffering
            // it.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
            int code = conn.getResponseCode();
            // Any code other than 200, even 201 or 204, becomes an IOException with the message
            // "HTTP <code>", thrown out of doInBackground.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                // The body is gathered in 4 KB chunks and decoded once, so a multibyte character
                // split across two chunks still decodes correctly.
                return new String(bos.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on error paths too, so every exit releases the connection.
            conn.disconnect();
        }
    }
}
