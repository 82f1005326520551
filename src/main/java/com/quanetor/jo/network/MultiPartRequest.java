/*
 * Uploads images and text fields as one multipart form body and parses a JSONObject reply. The
 * constructor builds the MultipartEntity once from both maps. Volley later asks getBodyContentType
 * for the multipart type with its boundary and getBody for the serialized bytes. After the upload,
 * parseNetworkResponse decodes the reply and deliverResponse hands it to the listener, with parse
 * failures reaching the error listener as ParseError.
 */
package com.quanetor.jo.network;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPartRequest extends Request<JSONObject> {

    /**
     * Holds every part and is filled only by buildMultipartEntity during construction, so later
     * changes to the caller's maps are not reflected in the body.
     */
    private MultipartEntity entity = new MultipartEntity();
    private final int  MY_SOCKET_TIMEOUT_MS = 5000;
    private Map<String, Bitmap> mBitmapParam;
    private Map<String, String> mStringParam;
    private Response.Listener<JSONObject> mListener;

    public MultiPartRequest(int method, String url, Map<String, String> stringParam, Map<String, Bitmap> bitmapParam,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mStringParam = stringParam;
        mBitmapParam = bitmapParam;
        // Must run after both map fields are assigned because it reads them, and both maps must be
        // non-null since their key sets are iterated.
        buildMultipartEntity();
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0F));
    }

    private void buildMultipartEntity() {
        try {
            for (String key : mBitmapParam.keySet()) {
                Bitmap bitmap = mBitmapParam.get(key);
                // A null bitmap is skipped, so its key produces no part at all.
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Encodes the bitmap as PNG into memory so the bytes can be attached as a file
                    // part.
                    bitmap.compress(Bitmap.CompressFormat.PNG, /*quality*/60, stream);
                    byte[] byte_arr = stream.toByteArray();
                    stream.close();

                    // Each image part is named by its key with file name key plus .png, so key
                    // avatar is sent as avatar.png with type image/png.
                    entity.addPart(key, new ByteArrayBody(byte_arr, "image/png", key + ".png"));
                }
            }
        } catch (IOException e) {
            // An IOException ends the image loop early; images already added stay in the entity,
            // and the text fields below are still added.
            e.printStackTrace();
        }

        try {
            for (String key : mStringParam.keySet()) {
               // Text parts are added after all image parts, so they follow the images in the
               // body.
               entity.addPart(key, new StringBody(mStringParam.get(key)));
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }

    }

    @Override
    public String getBodyContentType() {
        // The value includes the boundary that separates the parts, and it must match the bytes
        // produced by getBody from the same entity.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The entity is written again on each call, and if writing fails, whatever bytes were
            // written so far are still returned as the body.
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> re;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            re =  Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            re = Response.error(new ParseError(e));
        } catch (JSONException je) {
            // A reply that is not a JSON object is reported as a ParseError rather than delivered.
            re =  Response.error(new ParseError(je));
        }
        return re;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }



 }
