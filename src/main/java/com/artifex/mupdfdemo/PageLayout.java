/*
 * Holds a group of MuPDFPageView children that are shown together, and keeps its own list of them
 * in the order they were added. addPage adds a page to both the list and the view hierarchy and
 * links the page back to this container; clear and releaseResources tear the pages down and empty
 * both. addHq and finishRendering share the currentDrawing counter. addHq counts pages with a
 * non-negative virtual page, and finishRendering redraws once that count reaches the page count
 * minus one.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PageLayout extends LinearLayout implements RenderableObject {
    int i = 0;
    private int currentDrawing;
    /**
     * Kept in step with the child views: addPage adds to both and clear empties both.
     */
    private ArrayList<MuPDFPageView> pages = new ArrayList<MuPDFPageView>();

    public PageLayout(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void addPage(MuPDFPageView view) {
        pages.add(view);
        view.setParentContainer(this);
        addView(view);
        // In landscape each page gets a weight of 0.5, so the pages share the layout's space in
        // equal parts.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
            view.setLayoutParams(params);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public int getPagesCount() {
        return pages.size();
    }

    public MuPDFPageView getPage(int i) {
        return pages.get(i);
    }

    public void clear() {
        for (int i = 0; i < pages.size(); i++) {
            MuPDFPageView view = pages.get(i);
            // Only pages with a non-negative virtual page are released and detached here, but
            // every child view is removed below.
            if (view.getVirtualPage() >= 0) {
                Log.d("RELEASESTATUS", "Clear Pagelayout...");
                view.removeHq();
                view.releaseResources();
                view.setParentContainer(null);
            }
        }
        removeAllViews();
        pages.clear();
    }

    public ArrayList<MuPDFPageView> getPages() {
        return pages;
    }

    @Override
    public void addHq(boolean update) {
        for (int i = 0; i < pages.size(); i++) {
            MuPDFPageView view = pages.get(i);
            if (view.getVirtualPage() >= 0) {
                currentDrawing++;
            }
        }
    }

    @Override
    public void releaseResources() {
        for (MuPDFPageView view : pages) {
            view.releaseResources();
            view.releaseBitmaps();
            view.releaseCore();
        }
        // clear then detaches the pages and empties both the list and the children.
        clear();
    }

    @Override
    public void removeHq() {

    }

    @Override
    public void cleanRunningLinkList() {

    }

    public void applyChilds(PageRunnable pageRunnable) {
        // One runnable is reused: its pageView is set before each run, and the runs happen one
        // after another on the calling thread, in list order.
        for (int i = 0; i < pages.size(); i++) {
            pageRunnable.setPageView(pages.get(i));
            pageRunnable.run();
        }
    }

    @Override
    public void finishRendering() {
        // With two pages, one addHq call where both have a virtual page raises currentDrawing to
        // 2, which meets the threshold of 1 and triggers invalidate.
        if (currentDrawing >= pages.size() - 1) {
            invalidate();
        }
    }
}
