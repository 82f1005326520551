/*
 * Keeps one app-wide Volley RequestQueue, an ImageLoader backed by a bitmap cache, the most
 * recently queued request and a shared progress dialog in static fields. init must run with a
 * Context before the queue and loader methods, because they read the fields it sets. addRequest
 * records each request so that refreshRequest can queue it again, and cancelAll stops requests by
 * tag.
 */
package com.quanetor.jo.network;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    private static Request<?> mCurrentRequest;
    private static ProgressDialog mProgressDlg;

    /**
     * Private constructor, because all state and behaviour are static.
     */
    private RequestManager () {
    }

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);

        int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // use an eighth of the app's memory class for the bitmap cache
        int cacheSize = 1024 * 1024 * memClass / 8;

        // With a memory class of 64, cacheSize is 1024 * 1024 * 64 / 8 = 8388608.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
        // Cleared so refreshRequest has nothing to resend until addRequest runs after init.
        mCurrentRequest = null;
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Relies on init having set the queue, and a null tag leaves the request's existing tag
     * unchanged.
     */
    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        // Only the latest request is kept, and each call replaces the previous one.
        mCurrentRequest = request;
        mRequestQueue.add(request);
    }

    /**
     * Re-queues the request last passed to addRequest, optionally retagged, and needs addRequest
     * to have run since init because mCurrentRequest is null before that.
     */
    public static void refreshRequest(Object tag) {
        if (tag != null) {
            mCurrentRequest.setTag(tag);
        }
        mRequestQueue.add(mCurrentRequest);
    }

    public static void cancelAll(Object tag) {
        // Cancels queued requests whose tag matches the given one.
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Returns the ImageLoader backed by the bitmap LRU cache created in {@link #init(Context)}.
     */
    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    public static void showProgressDlg(Context context) {
        // Closes any dialog still showing so that only one is on screen.
        dismissProgressDlg();
        mProgressDlg = new ProgressDialog(context, R.style.ProgressTheme);
        // The back key cannot close it, so the caller must call dismissProgressDlg when the work
        // ends.
        mProgressDlg.setCancelable(false);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDlg.show();
    }

	public static void dismissProgressDlg() {
		// Does nothing when no dialog has been created yet or the last one is already closed.
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
	}
}
