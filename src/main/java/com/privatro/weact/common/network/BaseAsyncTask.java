package com.privatro.weact.common.network;

import android.os.AsyncTask;

import com.privatro.weact.common.base.RetCode;

/**
 * AsyncTask whose steps are the three abstract methods: before, in the background, and with the result.
 */
public abstract class BaseAsyncTask extends AsyncTask<String, Integer, RetCode> {

    public abstract void onPreExecuteMethod();

    public abstract RetCode doInBackgroundMethod(String... params);

    public abstract void onPostExecuteMethod(RetCode retCode);

    @Override
    protected void onPreExecute() {
        onPreExecuteMethod();
    }

    @Override
    protected RetCode doInBackground(String... params) {
        return doInBackgroundMethod(params);
    }

    @Override
    protected void onPostExecute(RetCode retCode) {
        onPostExecuteMethod(retCode);
    }
}
