/*
 * A Volley request that sends the headers and form parameters supplied by the caller and turns the
 * response body into an object of the given class with Gson. Volley calls parseNetworkResponse
 * and, on success, deliverResponse passes the parsed object to the listener. Any exception during
 * decoding or parsing becomes a ParseError, which goes to the error listener.
 */
package com.lanvinex.gztwoa.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

public class HttpRequest4Zun1<T> extends Request<T> {
	private final Response.Listener<T> mListener;
	private Map<String, String> headerMap;
	private Map<String, String> mParamsMap;
	private Gson mGson = new Gson();
	private Class<T> mClass;

	/**
	 * Make a request and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param headers
	 *            Map of request headers
	 * @param params
	 *            Map of post-data
	 */
	public HttpRequest4Zun1(int method, String url,
			TreeMap<String, String> headers, TreeMap<String, String> params,
			Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mClass = clazz;
		this.mListener = listener;
		this.headerMap = headers;
		this.mParamsMap = params;
		// The timeout comes from RequestFactory.TIME_OUT, with one retry; a backoff multiplier of
		// 1.0 makes Volley double the timeout for that retry.
		setRetryPolicy(new DefaultRetryPolicy(RequestFactory.TIME_OUT, 1, 1.0f));
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map falls back to Volley's default headers.
		return headerMap != null ? headerMap : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		// With a null map, Volley's default returns null and no form body is sent.
		return mParamsMap != null ? mParamsMap : super.getParams();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String jsonString;
		try {
			System.out.println("NetworkResponse=" + response.toString());
			// Checks whether any header value equals "gzip", as with Content-Encoding: gzip, and
			// if so inflates the body; otherwise the bytes are read as UTF-8.
			if (response.headers.containsValue("gzip")) {
				jsonString = StringEnCodeUtil.uncompressToString(response.data);
			} else {
				jsonString = new String(response.data, "UTF-8");
			}
			System.out.println("jsonString=" + jsonString);
			// Cache headers are parsed so that Volley can build a cache entry for this response.
			return Response.success(mGson.fromJson(jsonString, mClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}

	}
}
