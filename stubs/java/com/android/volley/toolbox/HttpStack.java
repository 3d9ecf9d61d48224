// Stand-in for VolleyPlus com.android.volley.toolbox.HttpStack: sends one HTTP request and reads the whole response.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;

import java.io.IOException;
import java.util.Map;

public interface HttpStack {
    NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
