// Stand-in for the WT framework's listener of its server tasks (LoginTask, PayTask): called like an
// AsyncTask's steps, post with the server's JSON answer.
package com.wt.sdk.net;

public interface OnTaskStatusListener<T> {
    void onPreExecute();

    void onProgressUpdate(Void... values);

    void onPostExecute(T result);
}
