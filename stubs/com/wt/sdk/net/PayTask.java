// Stand-in for the WT framework's order request to the WT server. It runs as an AsyncTask and
// computes the server's answer from the pay: state 1 with a fresh data.orderID for a pay with a
// product and a positive amount, else state 0.
package com.wt.sdk.net;

import android.app.Activity;

import com.wt.sdk.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class PayTask extends WTServerTask {
    private static final AtomicInteger orderCount = new AtomicInteger();
    private final PayParam payParam;

    public PayTask(Activity activity, PayParam payParam) {
        this.payParam = payParam;
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress();
        boolean valid = payParam != null && payParam.getProductId() != null
                && !payParam.getProductId().isEmpty() && payParam.getMoney() > 0;
        try {
            JSONObject answer = new JSONObject();
            answer.put("state", valid ? 1 : 0);
            if (valid) {
                JSONObject data = new JSONObject();
                data.put("orderID", "WT" + System.currentTimeMillis() + orderCount.incrementAndGet());
                answer.put("data", data);
            } else {
                answer.put("msg", "no product or no amount");
            }
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
