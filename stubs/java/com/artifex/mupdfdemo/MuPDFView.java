package com.artifex.mupdfdemo;

/**
 * Stand-in for the MuPDF viewer interface of the same name: here only the type PageRunnable
 * holds page views by; MuPDFPageView implements it.
 */
public interface MuPDFView {
}
