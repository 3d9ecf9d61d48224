// Stand-in for VolleyPlus com.android.volley.toolbox.BasicNetwork: runs a request on an HttpStack, retrying timeouts by its retry policy.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            NetworkResponse response;
            try {
                response = mHttpStack.performRequest(request, Collections.<String, String>emptyMap());
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError());
                continue;
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
            if (response.statusCode >= 200 && response.statusCode < 300) {
                return response;
            }
            if (response.statusCode == 401 || response.statusCode == 403) {
                throw new AuthFailureError(response);
            }
            throw new ServerError(response);
        }
    }
}
