// Stand-in for VolleyPlus com.android.volley.error.AuthFailureError: the server refused (401/403), or the request could not be prepared.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(String message, Throwable reason) {
        super(message, reason);
    }
}
