package com.privatro.weact.common.network;

import com.android.volley.error.VolleyError;

/**
 * Result of an asynchronous call to the backend: onFinish with the result object, or onError.
 */
public interface WEACallbackListener {
    void onFinish(Object response);

    void onError(VolleyError error);
}
