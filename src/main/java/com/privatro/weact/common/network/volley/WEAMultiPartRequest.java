/*
 * A multipart POST request that copies every entry of a string map into string form parts when
 * built and parses the reply body as a JSON object. Unlike NormalPostRequest it does no gzip
 * handling; the body is decoded straight with the Content-Type charset, and failures become
 * ParseError responses.
 */
package com.privatro.weact.common.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WEAMultiPartRequest extends MultiPartRequest<JSONObject> {
	private static String TAG = WEAMultiPartRequest.class.getSimpleName();

	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;

	public WEAMultiPartRequest( String url,
						   Response.Listener<JSONObject> listener,
						   Response.ErrorListener errorListener,
						   Map<String, String> map) {
		// The listener goes to the superclass and is also kept here, because deliverResponse below
		// calls the kept copy.
		super(Method.POST, url, listener, errorListener);
		this.mListener = listener;
		this.mMap = map;

		// Parts are added once, during construction, so later changes to the map are not sent.
		batchAddStringParams();
	}

	// add multiple string params
	protected void batchAddStringParams() {
		// A null map throws NullPointerException here, inside the constructor.
		Set<Map.Entry<String, String>> entrySet = mMap.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			addStringParam(entry.getKey(),entry.getValue());
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> jsonObjectResponse = null;
		try {

			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			jsonObjectResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			jsonObjectResponse = Response.error(new ParseError(e));
		} catch (JSONException je) {
			jsonObjectResponse = Response.error(new ParseError(je));
		}
		return jsonObjectResponse;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
