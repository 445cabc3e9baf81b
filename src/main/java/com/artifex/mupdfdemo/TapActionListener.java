/*
 * Callbacks for a single tap and a double tap.
 */
package com.artifex.mupdfdemo;

public interface TapActionListener {
    void onDoubleTap();

    void onSingleTap();
}
