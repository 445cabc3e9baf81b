package com.artifex.mupdfdemo;

import android.graphics.PointF;

/**
 * Stand-in for the MuPDF viewer class of the same name. Here it only holds the size, in page
 * units, of the last page loaded; PageOverlay.scale reads it.
 */
public class MuPDFPageAdapter {
    public static PointF pageSizes;
}
