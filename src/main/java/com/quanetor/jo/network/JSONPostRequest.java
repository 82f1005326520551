/*
 * Sends optional form parameters through Volley and parses the reply into a single JSONObject.
 * Volley builds the body from getParams and decodes the reply in parseNetworkResponse off the main
 * thread. It then passes the object to the listener through deliverResponse. A bad charset or
 * malformed JSON turns into a ParseError for the error listener rather than a success.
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

import org.json.JSONException;
import org.json.JSONObject;

public class JSONPostRequest extends Request<JSONObject> {
	/**
	 * Timeout in milliseconds for each attempt before the retry policy's backoff applies.
	 */
	private final int  MY_SOCKET_TIMEOUT_MS = 5000;
    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public JSONPostRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = responseListener;
        this.params = params;
        // Allows one retry, and with multiplier 1.0 the timeout grows from 5000 ms to 10000 ms for
        // that retry.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0F));
    }
    
    /**
     * Hard-wires GET, and params stays null, so the request carries only the URL.
     */
    public JSONPostRequest(String url, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        listener = responseListener;
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0F));
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    	Response<JSONObject> re;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Reply text that is not a JSON object, such as an array, throws JSONException and
            // becomes a ParseError.
            re =  Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	re = Response.error(new ParseError(e));
        } catch (JSONException je) {
        	re =  Response.error(new ParseError(je));
        }
        return re;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
 }
