package com.dravato.vnp2;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that asks its parents not to intercept its touch events.
 */
public class WebViewScrollView extends WebView {
    float startY = 0;

    public WebViewScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asked on each touch: a view has no parent yet when built, and a parent forgets the
        // request at every new gesture.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
