package com.artifex.mupdfdemo;

import android.graphics.PointF;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the MuPDF viewer class of the same name (the PDF engine is not available here).
 * It only reads the page count and each page's MediaBox from the file's bytes; pages are shown
 * as plain white sheets of that size by MuPDFPageView. Object streams compressed in the file are
 * not read.
 */
public class MuPDFCore {
    private int pageCount = 0;
    private ArrayList<PointF> sizes = new ArrayList<PointF>();

    public MuPDFCore(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);

        Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
        while (m.find())
            pageCount++;

        String n = "\\s*([-+.0-9]+)";
        m = Pattern.compile("/MediaBox\\s*\\[" + n + n + n + n + "\\s*\\]").matcher(text);
        while (m.find()) {
            sizes.add(new PointF(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)),
                    Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2))));
        }

        if (pageCount == 0 || sizes.isEmpty())
            throw new IOException("No PDF page in " + path);
    }

    public int countPages() {
        return pageCount;
    }

    /**
     * The page's own MediaBox; pages past the last box share it (a box inherited from the page
     * tree).
     */
    public PointF getPageSize(int page) {
        return sizes.get(Math.min(page, sizes.size() - 1));
    }
}
