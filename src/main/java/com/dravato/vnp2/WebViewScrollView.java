package com.dravato.vnp2;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that asks its parents not to intercept its touch events.
 */
public class WebViewScrollView extends WebView {
    float startY = 0;

    public WebViewScrollView(Context context) {
        super(context);

        requestDisallowInterceptTouchEvent(true);
    }
}
