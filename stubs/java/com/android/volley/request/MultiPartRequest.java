// Stand-in for VolleyPlus com.android.volley.request.MultiPartRequest: a multipart/form-data request of string parts and file parts.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MultiPartRequest<T> extends Request<T> {
    private static final String CRLF = "\r\n";

    private final Map<String, String> mStringParams = new LinkedHashMap<String, String>();
    private final Map<String, String> mFileParams = new LinkedHashMap<String, String>();
    private final String mBoundary = "WeActBoundary" + System.currentTimeMillis();

    /**
     * The listener argument is dropped in this stub and never called, unlike VolleyPlus's
     * MultiPartRequest, which keeps the listener and hands it each parsed response.
     */
    public MultiPartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public void addStringParam(String name, String value) {
        mStringParams.put(name, value);
    }

    /** Adds the file at filePath as the part of this name, sent under the file's own name. */
    public void addFile(String name, String filePath) {
        mFileParams.put(name, filePath);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : mStringParams.entrySet()) {
                body.write(("--" + mBoundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF
                        + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                        + param.getValue() + CRLF).getBytes("UTF-8"));
            }
            for (Map.Entry<String, String> param : mFileParams.entrySet()) {
                File file = new File(param.getValue());
                body.write(("--" + mBoundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"; filename=\"" + file.getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF
                        + "Content-Transfer-Encoding: binary" + CRLF + CRLF).getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                body.write(CRLF.getBytes("UTF-8"));
            }
            body.write(("--" + mBoundary + "--" + CRLF).getBytes("UTF-8"));
        } catch (IOException e) {
            throw new AuthFailureError("Cannot read the parts of the multipart body", e);
        }
        return body.toByteArray();
    }
}
