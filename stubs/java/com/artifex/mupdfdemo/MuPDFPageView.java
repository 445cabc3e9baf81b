package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

/**
 * Stand-in for the MuPDF viewer class of the same name. It renders nothing from the PDF: once
 * setPage gives the page size it draws a white sheet of the page's aspect ratio, fitted and
 * centred in its area; blank pages draw nothing.
 */
public class MuPDFPageView extends View implements MuPDFView {
    private MuPDFCore core;
    private Bitmap hqBitmap;
    private PageLayout parentContainer;
    private int page = -1;
    private PointF size;
    private final Paint paint = new Paint();

    public MuPDFPageView(Context context, Object filePickerSupport, MuPDFCore core, Point parentSize, Bitmap sharedHqBm) {
        super(context);
        this.core = core;
        this.hqBitmap = sharedHqBm;
        paint.setColor(Color.WHITE);
    }

    public void blank(int page) {
        this.page = page;
        size = null;
        invalidate();
    }

    public void setPage(int page, PointF size) {
        this.page = page;
        this.size = size;
        invalidate();
    }

    public int getVirtualPage() {
        return page;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (size == null)
            return;
        float scale = Math.min(getWidth() / size.x, getHeight() / size.y);
        float left = (getWidth() - size.x * scale) / 2, top = (getHeight() - size.y * scale) / 2;
        canvas.drawRect(left, top, left + size.x * scale, top + size.y * scale, paint);
    }

    /**
     * There is no high-quality layer in this stand-in.
     */
    public void removeHq() {
    }

    public void releaseResources() {
        size = null;
        invalidate();
    }

    public void releaseBitmaps() {
        hqBitmap = null;
    }

    public void releaseCore() {
        core = null;
    }

    public void setParentContainer(PageLayout parentContainer) {
        this.parentContainer = parentContainer;
    }
}
