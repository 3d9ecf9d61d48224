// Stand-in for VolleyPlus com.android.volley.misc.AsyncTask: the platform AsyncTask (background work, result on the main thread).
package com.android.volley.misc;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
