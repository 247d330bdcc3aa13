/*
 * Packs one HTTP request so it can be handed to an executor or thread. The constructor captures
 * the URL, params, method, tag and callback, and run() passes them unchanged to
 * HttpConnectionUtil.syncConnect.
 */
package com.ly.integrate.network;

import java.util.Map;

/**
 * Runs one HttpConnectionUtil.syncConnect on the thread that runs it.
 */
public class AsyncConnectTask implements Runnable {
    /**
     * The map is stored by reference, so changes made to it before run() reach the request.
     */
    private final String url;
    private final Map<String, Object> paramMap;
    private final HttpConnectionUtil.HttpMethod httpMethod;
    private final Object tag;
    private final HttpConnectionUtil.HttpConnectionCallback callback;

    public AsyncConnectTask(String url, Map<String, Object> paramMap, HttpConnectionUtil.HttpMethod httpMethod,
            Object tag, HttpConnectionUtil.HttpConnectionCallback callback) {
        this.url = url;
        this.paramMap = paramMap;
        this.httpMethod = httpMethod;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpConnectionUtil.syncConnect(url, paramMap, httpMethod, tag, callback);
    }
}
