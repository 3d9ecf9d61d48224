// Stand-in for VolleyPlus com.android.volley.error.ParseError: a response that could not be parsed.
package com.android.volley.error;

public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
