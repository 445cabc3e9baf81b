package com.artifex.mupdfdemo;

/**
 * Stand-in for the MuPDF viewer class of the same name: a rectangle on a page, first in page
 * fractions (0..1), then in page units once scale is given the page size.
 */
public class LinkInfo {
    public float left, top, right, bottom;

    public LinkInfo(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void scale(float scaleX, float scaleY) {
        left *= scaleX;
        right *= scaleX;
        top *= scaleY;
        bottom *= scaleY;
    }
}
