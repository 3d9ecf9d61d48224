// Stand-in for VolleyPlus com.android.volley.error.ServerError: the server answered with an error status.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
