package com.dravato.vnp2;

/**
 * Only the type of PdfCarousel's unused pager field.
 */
public class UIViewPager {
}
