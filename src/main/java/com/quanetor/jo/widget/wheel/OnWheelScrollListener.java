package com.quanetor.jo.widget.wheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view
     */
    void onScrollingStarted(AbstractWheel wheel);

    /**
     * Callback method to be invoked when scrolling finished.
     * @param wheel the wheel view
     */
    void onScrollingFinished(AbstractWheel wheel);
}
