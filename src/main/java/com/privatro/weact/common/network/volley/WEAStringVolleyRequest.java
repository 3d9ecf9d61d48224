/*
 * Fetches text through Volley. The constructor picks GET or POST by whether a parameter map is
 * given, and Volley posts that map through getParams. parseNetworkResponse turns the raw bytes
 * into a string on a worker thread, and deliverResponse hands it to the listener.
 */
package com.privatro.weact.common.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Text request: a GET when params is null, else a form POST of params. The body is read as UTF-8
 * (gunzipped when the response says gzip).
 */
public class WEAStringVolleyRequest extends Request<String> {
    private Response.Listener<String> mListener;
    private Map<String, String> mMap;

    public WEAStringVolleyRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> map) {
        // An empty map that is not null still makes a POST.
        super(map == null ? Method.GET : Method.POST, url, errorListener);
        this.mListener = listener;
        this.mMap = map;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            // A missing header gives null, which equalsIgnoreCase treats as no match, so the raw
            // bytes are used unchanged.
            if ("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
                GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the unzipped stream in 8 KB chunks until read returns -1.
                for (int count; (count = gStream.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
                gStream.close();
                data = out.toByteArray();
            }
            // The body is decoded as UTF-8 whatever charset the headers name. The cache headers
            // still come from the response.
            return Response.success(new String(data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // A corrupt gzip body reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread with the parsed string.
        mListener.onResponse(response);
    }
}
