/*
 * Callback that receives the number of a page once that page has been rendered.
 */
package com.artifex.mupdfdemo;

public interface RenderingEventDelegate {
    void onPageRendered(int page);
}
