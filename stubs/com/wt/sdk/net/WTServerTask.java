// Stand-in for the WT framework's base of its server tasks (LoginTask, PayTask): an AsyncTask whose
// steps are passed on to the OnTaskStatusListener the channel sets.
package com.wt.sdk.net;

import android.os.AsyncTask;

abstract class WTServerTask extends AsyncTask<String, Void, String> {
    private OnTaskStatusListener<String> listener;

    public void setOnTaskStatusListener(OnTaskStatusListener<String> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (listener != null) {
            listener.onProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
