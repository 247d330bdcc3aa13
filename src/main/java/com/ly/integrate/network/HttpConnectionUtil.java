/*
 * Sends HTTP GET or POST requests with Apache HttpClient and reports the reply body, or a failure,
 * to a callback. asyncConnect hands its arguments to an AsyncConnectTask started on a new thread.
 * syncConnect does the work on the calling thread. buildRequest turns the parameter map into a
 * UTF-8 form body for POST and ignores the map for GET. Both timeouts are 30 seconds, and the
 * response lines are joined into one string for onComplete.
 */
package com.ly.integrate.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 主要的功能是进行网络的连接
 */
public class HttpConnectionUtil {
    /** 连接超时 **/
    public static final int CONN_TIMEOUT = 30000;

    /**
     * This is applied as the socket timeout, the longest wait in milliseconds for data once the
     * connection is open.
     */
    public static final int READ_TIMEOUT = 30000;

    public enum HttpMethod {
        GET, POST
    }

    /**
     * 在新线程中异步发送请求
     */
    public static void asyncConnect(String url, Map<String, Object> paramMap, HttpMethod httpMethod,
            Object tag, HttpConnectionCallback connectionCallback) {

        // 创建连接
        AsyncConnectTask connectTask = new AsyncConnectTask(url, paramMap, httpMethod, tag,
                connectionCallback);
        // The caller is never blocked, and the callback runs on this new thread rather than the
        // caller's.
        new Thread(connectTask).start();
    }

    /**
     * 同步发送请求，仅在状态码为200时回调onComplete
     */
    public static void syncConnect(String url, Map<String, Object> paramMap, HttpMethod httpMethod,
            Object tag, HttpConnectionCallback connectionCallback) {
        // Calls back onComplete for HTTP 200 and onFault for any other status. Runtime exceptions
        // are not caught and reach the caller.
        BufferedReader rd = null;
        HttpClient client = null;
        String line = null;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

            // A fresh client is made on every call and shut down in finally, so connections are
            // not reused between requests.
            client = new DefaultHttpClient(httpParams);
            HttpUriRequest request = buildRequest(url, paramMap, httpMethod);
            HttpResponse response = client.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {
                rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder lines = new StringBuilder();
                // readLine drops line terminators, so a body of "{\n\"code\":200}" reaches
                // onComplete as "{\"code\":200}".
                line = rd.readLine();
                while (line != null) {
                    lines.append(line);
                    line = rd.readLine();
                }

                connectionCallback.onComplete(lines.toString(), tag);
            } else {
                // For a non-200 status the body is not read, so the callback gets no details about
                // the failure.
                connectionCallback.onFault();
            }

        } catch (IOException e) {
            connectionCallback.onFault();
        } finally {
            // The reader and the client's connections are released on every path.
            try {
                if (rd != null)
                    rd.close();
            } catch (IOException e) {
            }
            if (client != null)
                client.getConnectionManager().shutdown();
        }
    }

    /**
     * 创建POST或GET方法请求
     */
    private static HttpUriRequest buildRequest(String url, Map<String, Object> paramMap, HttpMethod method) {
        UrlEncodedFormEntity entity = null;
        HttpUriRequest request = null;
        List<NameValuePair> listValues = null;
        try {
            if (method.equals(HttpMethod.POST)) {
                listValues = new ArrayList<NameValuePair>();
                if (paramMap != null) {
                    String value;
                    Iterator<String> iterator = paramMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // String.valueOf turns a null value into the text "null", and numbers such
                        // as 0 into "0".
                        value = String.valueOf(paramMap.get(key));
                        listValues.add(new BasicNameValuePair(key, value));
                    }
                }
                // A null paramMap still produces a POST, with an empty form body.
                entity = new UrlEncodedFormEntity(listValues, "UTF-8");
                entity.setContentType("application/x-www-form-urlencoded");
                request = new HttpPost(url);
                ((HttpPost) request).setEntity(entity);
            } else {
                // GET sends no parameters from the map, so any query must already be in the URL.
                request = new HttpGet(url);
            }
            return request;
        } catch (final UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this checked exception is only rewrapped as an
            // unchecked one.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * tag is handed back to onComplete unchanged from the request call.
     */
    public interface HttpConnectionCallback {
        void onComplete(String result, Object tag);

        void onFault();
    }
}
