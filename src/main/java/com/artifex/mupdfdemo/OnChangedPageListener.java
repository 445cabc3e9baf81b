/*
 * Callbacks for a change of page, with its number, and for scrolling to the end.
 */
package com.artifex.mupdfdemo;

public interface OnChangedPageListener {
    void onChangedPage(int page);

    void onScrollToEnd();
}
