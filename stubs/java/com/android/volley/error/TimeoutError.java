// Stand-in for VolleyPlus com.android.volley.error.TimeoutError: the connection or the read timed out.
package com.android.volley.error;

public class TimeoutError extends VolleyError {
}
