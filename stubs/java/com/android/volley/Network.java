// Stand-in for VolleyPlus com.android.volley.Network: performs a request over the wire.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
