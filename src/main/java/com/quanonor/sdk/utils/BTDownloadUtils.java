/*
 * Streams an HTTP GET into saveDir/fileName and reports progress and the outcome to the listener
 * through BTSDKMainHandler. get returns one shared instance with no state, and each download call
 * opens its own thread and connection.
 */
package com.quanonor.sdk.utils;

import com.quanonor.sdk.agent.BTSDKMainHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file on its own thread.
 */
public class BTDownloadUtils {

    private static final BTDownloadUtils ourInstance = new BTDownloadUtils();

    public static BTDownloadUtils get() {
        return ourInstance;
    }

    private BTDownloadUtils() {
    }

    /**
     * Progress is a percentage (0 while the length is unknown). onDownloading(0) comes at once on
     * the calling thread; every later call comes on the main thread. A failed download leaves no
     * file.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    public void download(String url, String saveDir, String fileName, OnDownloadListener listener) {
        listener.onDownloading(0);
        new Thread(() -> {
            File file = new File(saveDir, fileName);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Any status other than 200 is thrown and reported as a failure.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                // -1 when the server sends no length, which keeps progress at 0 throughout.
                long total = conn.getContentLength();
                // Creates saveDir if needed; a null saveDir leaves no parent, and the resulting
                // exception is reported as a failure.
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int last = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        sum += n;
                        // sum is a long, so sum * 100 cannot overflow for large files; for
                        // example, 8192 of 200000 bytes gives 4.
                        int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        // Posts only when the whole percentage changes, so there are about a
                        // hundred posts at most, however many reads there are.
                        if (progress != last) {
                            last = progress;
                            BTSDKMainHandler.getInstance().post(() -> listener.onDownloading(progress));
                        }
                    }
                }
                BTSDKMainHandler.getInstance().post(() -> listener.onDownloadSuccess(file));
            } catch (Exception e) {
                // Removes a partly written file before reporting, so the caller never receives a
                // truncated download.
                file.delete();
                BTSDKMainHandler.getInstance().post(() -> listener.onDownloadFailed(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }, "bt-sdk-download").start();
    }
}
