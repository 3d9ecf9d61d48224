/*
 * A Volley POST request that sends a string map as form parameters and parses the reply body as a
 * JSON object. It inflates the body first when Content-Encoding says gzip. Parse and read failures
 * become ParseError responses for the error listener, and parsed objects reach the success
 * listener through deliverResponse.
 */
package com.privatro.weact.common.network.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalPostRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> map) {
		super(Request.Method.POST, url, errorListener);
		this.mListener = listener;
		this.mMap = map;
		// Volley's DefaultRetryPolicy adds timeout times 2.0 on each retry. So the first try and
		// the 3 retries wait 30000, 90000, 270000 and 810000 ms.
		setRetryPolicy(new DefaultRetryPolicy(30000, 3, 2.0f));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		// Volley form-encodes this map as the request body; a null or empty map sends no body.
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> jsonObjectResponse = null;

		StringBuilder output = new StringBuilder();
		try {

			Map<String, String> responseHeaders = response.headers;
			boolean isZipped = false;
			if (responseHeaders.containsKey("Content-Encoding")) {
				String contentEncoding = responseHeaders.get("Content-Encoding");
				isZipped = contentEncoding.equalsIgnoreCase("gzip");
			}
			if (isZipped) {
				GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
				InputStreamReader reader = new InputStreamReader(gStream);
				// Lines are joined back with a newline. This keeps the JSON valid, because
				// newlines between tokens count as whitespace.
				BufferedReader in = new BufferedReader(reader, 16384);
				for (String read; (read = in.readLine()) != null; ) {
					output.append(read).append("\n");
				}
				reader.close();
				in.close();
				gStream.close();
				String parsed = output.toString();
				jsonObjectResponse = Response.success(new JSONObject(parsed), HttpHeaderParser.parseCacheHeaders(response));

			} else {

				// Plain bodies are decoded with the charset named in Content-Type, or Volley's
				// default when none is given.
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				jsonObjectResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			jsonObjectResponse = Response.error(new ParseError(e));
		} catch (JSONException je) {
			jsonObjectResponse = Response.error(new ParseError(je));
		} catch (IOException e) {
			// I/O failures, such as a corrupt gzip stream, also become a ParseError, but without
			// the cause attached.
			jsonObjectResponse = Response.error(new ParseError());
		}
		return jsonObjectResponse;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
