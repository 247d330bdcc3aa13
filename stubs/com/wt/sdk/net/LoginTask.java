// Stand-in for the WT framework's login check against the WT server. It runs as an AsyncTask and
// computes the server's answer from its input "userId*+*sdkUserID*+*token": state 1 with
// data.sdkUserID when all three are there (none empty or "null"), else state 0.
package com.wt.sdk.net;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends WTServerTask {
    private final String extension;

    public LoginTask(Activity activity, String extension) {
        this.extension = extension;
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress();
        String[] parts = extension == null ? new String[0] : extension.split("\\*\\+\\*", -1);
        boolean valid = parts.length == 3;
        for (String part : parts) {
            valid &= !part.isEmpty() && !"null".equals(part);
        }
        try {
            JSONObject data = new JSONObject();
            data.put("sdkUserID", parts.length > 1 ? parts[1] : "");
            JSONObject answer = new JSONObject();
            answer.put("state", valid ? 1 : 0);
            answer.put("msg", valid ? "login checked" : "login check failed");
            answer.put("data", data);
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
