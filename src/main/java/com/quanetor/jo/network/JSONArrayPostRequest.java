/*
 * Sends optional form parameters through Volley and parses the reply body into a JSONArray. Volley
 * reads the body fields from getParams, then calls parseNetworkResponse on a worker thread to
 * decode the bytes, and then calls deliverResponse to hand the array to the listener. If decoding
 * or JSON parsing fails, the error becomes a ParseError, which goes to the error listener instead.
 */
package com.quanetor.jo.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayPostRequest extends Request<JSONArray> {
	/**
	 * Socket timeout for the first attempt, in milliseconds, used by the retry policy set in both
	 * constructors.
	 */
	private final int  MY_SOCKET_TIMEOUT_MS = 5000;
    private Map<String, String> params;
    private Response.Listener<JSONArray> listener;

    public JSONArrayPostRequest(int method, String url, Map<String, String> params, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = responseListener;
        this.params = params;
        // Allows one retry with backoff multiplier 1.0, so the first attempt waits 5000 ms and the
        // retry waits 5000 + 5000 = 10000 ms.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0F));
    }
    
    /**
     * Always uses GET and leaves params null, so getParams returns null and Volley sends no form
     * body.
     */
    public JSONArrayPostRequest(String url, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        listener = responseListener;
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0F));
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
    	Response<JSONArray> re;
        try {
            // The charset comes from the Content-Type header, and the cache entry built from the
            // headers lets Volley reuse the parsed result.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            re =  Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	re = Response.error(new ParseError(e));
        } catch (JSONException je) {
        	re =  Response.error(new ParseError(je));
        }
        return re;
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
 }
