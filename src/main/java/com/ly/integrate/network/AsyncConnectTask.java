package com.ly.integrate.network;

import java.util.Map;

/**
 * Runs one HttpConnectionUtil.syncConnect on the thread that runs it.
 */
public class AsyncConnectTask implements Runnable {
    private final String urlStr;
    private final Map<String, Object> paramMap;
    private final HttpConnectionUtil.HttpMethod httpMethod;
    private final Object paramObject;
    private final HttpConnectionUtil.HttpConnectionCallback callback;

    public AsyncConnectTask(String urlStr, Map<String, Object> paramMap, HttpConnectionUtil.HttpMethod httpMethod,
            Object paramObject, HttpConnectionUtil.HttpConnectionCallback callback) {
        this.urlStr = urlStr;
        this.paramMap = paramMap;
        this.httpMethod = httpMethod;
        this.paramObject = paramObject;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpConnectionUtil.syncConnect(urlStr, paramMap, httpMethod, paramObject, callback);
    }
}
