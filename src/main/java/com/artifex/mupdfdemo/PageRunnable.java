/*
 * Runnable that PageLayout.applyChilds points at each page in turn before running it.
 */
package com.artifex.mupdfdemo;

public class PageRunnable implements Runnable {

    public MuPDFView pageView;

    public void setPageView(MuPDFView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void run() {

    }
}
