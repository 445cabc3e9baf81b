package com.dravato.vnp2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.Canvas.PageOverlay;
import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFPageView;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.OnChangedPageListener;
import com.artifex.mupdfdemo.PageLayout;
import com.artifex.mupdfdemo.PdfActivity;
import com.artifex.mupdfdemo.SingleDrawAdapter;
import com.artifex.mupdfdemo.TapActionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import manage.ApiUtils;
import manage.Utility;
import manage.server.API;

/**
 * The reader's screen for one edition: loads the edition data from its `issue` url, downloads
 * the pages' PDFs and shows each page in pdfReader as it arrives, with its overlays on top, a
 * progress bar while downloading and the thumbnail carousel at the bottom.
 */
public class PdfManager extends RelativeLayout implements API.APIInterface, OnChangedPageListener, TapActionListener {
    /**
     * Must be set before the edition data arrives, since showEdition passes it to doPayments when
     * the edition cannot be read.
     */
    public String hash;
    public PdfActivity pdfActivity;
    public MuPDFReaderView pdfReader;
    /**
     * Read only in startWithUrl, so it must be set before that call; it moves the reader and the
     * progress bar down.
     */
    public int topOffset = 0;

    private HashMap data;
    private int startPage;
    private DoubleProgress progress;
    private PdfCarousel carousel;
    private PdfDownloader downloader;
    /**
     * One holder per page, in the data's order; the adapter and the downloader's pageIndex both
     * index into this list.
     */
    private ArrayList<PageHolder> pages = new ArrayList<PageHolder>();

    public PdfManager(PdfActivity pdfActivity) {
        super(pdfActivity);
        this.pdfActivity = pdfActivity;
        setBackgroundColor(Color.DKGRAY);
        pdfReader = new MuPDFReaderView(pdfActivity);
    }

    /**
     * The page is the reader's first page; -1 opens the edition at the page saved last time.
     */
    public void startWithUrl(String url, int page) {
        startPage = page;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = topOffset;
        addView(pdfReader, params);

        // Horizontal style, so the bar shows the share of pages downloaded.
        progress = new DoubleProgress(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, progress.getContainerHeight());
        params.topMargin = topOffset;
        addView(progress, params);

        // Goes through DownloadManager, so an edition already downloaded opens offline too.
        API.getSharedInstance().engineCall(url, this, "issue");
    }

    @Override
    public void apiCallBack(String cmd, String tag, HashMap response) {
        // The API answers on a background thread, with null when the edition's data is refused.
        // An answer arriving after the reader closed is dropped.
        pdfActivity.runOnUiThread(() -> {
            if (pdfActivity.isFinishing())
                return;
            if (response == null)
                pdfActivity.finish();
            else
                showEdition(response);
        });
    }

    private void showEdition(HashMap response) {
        data = response;

        ArrayList<String> pdfs = new ArrayList<String>(), thumbs = new ArrayList<String>();
        // Index i of pdfs, thumbs and pages is the same page, so loadedPdfPath can address pages
        // directly by the download index.
        for (Map page : (ArrayList<Map>) data.get("pages")) {
            pdfs.add(ApiUtils.getString(page.get("pdf")));
            thumbs.add(ApiUtils.getString(page.get("thumb")));
            pages.add(new PageHolder(getContext(), (ArrayList<HashMap>) page.get("overlays")));
        }

        carousel = new PdfCarousel(getContext(), thumbs, ApiUtils.getString(data.get("thumb_width")), ApiUtils.getString(data.get("thumb_height")));
        carousel.pdfReaderView = pdfReader;
        // The reader's bottom margin is the carousel height, so the thumbnails never cover the
        // pages.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) carousel.getThumbHeight());
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(carousel, params);
        ((LayoutParams) pdfReader.getLayoutParams()).bottomMargin = (int) carousel.getThumbHeight();

        // Every call returns the same PageHolder and ignores convertView, so a page keeps its
        // loaded content and overlays while it is off screen.
        pdfReader.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object getItem(int position) {
                return pages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return pages.get(position);
            }
        });
        pdfReader.setOnChangedPageListener(this);
        pdfReader.setTapActionListener(this);
        // Set after the adapter, so the index refers to pages that already exist.
        pdfReader.setDisplayedViewIndex(startPage != -1 ? startPage : pdfActivity.getCurrentPageForNextOpening());

        // Started only after all holders exist, since each arriving file is looked up in pages.
        downloader = new PdfDownloader(this);
        downloader.downloadPages(pdfs);

        // Not readable yet (only the preview is listed): the purchase is offered at once.
        if (!canRead())
            pdfActivity.doPayments(hash);
    }

    public boolean canRead() {
        return ApiUtils.getBoolean(data.get("can_read"));
    }

    public boolean canUseCredit() {
        return ApiUtils.getBoolean(data.get("can_use_credit"));
    }

    public String productToBuy() {
        return ApiUtils.getString(data.get("product"));
    }

    /**
     * The bar hides at 100 or more and is not shown again.
     */
    public void refreshProgress(int percentage) {
        pdfActivity.runOnUiThread(() -> {
            progress.setProgress(percentage);
            if (percentage >= 100)
                progress.setVisibility(GONE);
        });
    }

    /**
     * Called by PdfDownloader, maybe off the UI thread, as each page file arrives.
     */
    public void loadedPdfPath(int pageIndex, String path) {
        // A page arriving after release is dropped.
        pdfActivity.runOnUiThread(() -> {
            if (downloader != null)
                pages.get(pageIndex).load(path);
        });
    }

    @Override
    public void onChangedPage(int page) {
        // The activity saves the page to reopen at, and the carousel follows the page shown.
        pdfActivity.setCurrentPageForNextOpening();
        carousel.showIndex(page);
    }

    /**
     * The purchase is offered when the data arrives, not at the end of the preview.
     */
    @Override
    public void onScrollToEnd() {
    }

    /**
     * The tap goes to the first overlay of the current page under it.
     */
    @Override
    public void onSingleTap() {
        // Overlays are tried in the order of the page's records; a page whose file has not loaded
        // has none, so the tap does nothing.
        for (PageOverlay overlay : pages.get(pdfReader.getCurrentIndex()).overlays) {
            if (overlay.contains(pdfReader.tapX, pdfReader.tapY)) {
                overlay.onClick();
                return;
            }
        }
    }

    @Override
    public void onDoubleTap() {
    }

    /**
     * Added last, so the popup is drawn above the reader, the progress bar and the carousel.
     */
    public PopupContentView showPopup(WebAppView webAppView) {
        PopupContentView popup = new PopupContentView(getContext());
        addView(popup);
        popup.addContent(webAppView);
        return popup;
    }

    /**
     * Pages that arrive after this are dropped, because loadedPdfPath checks that downloader is
     * not null.
     */
    public void release() {
        API.getSharedInstance().removeRequest(this);
        if (downloader != null)
            downloader.release();
        downloader = null;
        for (PageHolder page : pages)
            page.release();
    }

    /**
     * One page of the reader: the page view (a PageLayout holding it) with the page's overlays
     * placed over the sheet, which is fitted and centred as MuPDFPageView draws it.
     */
    private class PageHolder extends FrameLayout {
        /**
         * The page's overlay records; they become views only once the page file loads.
         */
        ArrayList<HashMap> records;
        ArrayList<PageOverlay> overlays = new ArrayList<PageOverlay>();
        PageLayout pageLayout;
        /**
         * Page size in PDF units, null until load; it is read only while looping over overlays,
         * and overlays exist only after load.
         */
        PointF size;

        PageHolder(Context context, ArrayList<HashMap> records) {
            super(context);
            this.records = records;
        }

        void load(String path) {
            MuPDFCore core;
            try {
                core = new MuPDFCore(path);
            } catch (IOException e) {
                Utility.Log("Page not readable " + path + ": " + e.getMessage());
                return;
            }
            size = core.getPageSize(0);
            // pageSizes is one static value shared by every page, so it is set to this page's size
            // before the page view is built.
            MuPDFPageAdapter.pageSizes = size;

            pageLayout = new PageLayout(getContext());
            // Each page of the edition is its own PDF, so only page 0 of the file is shown.
            pageLayout.addPage((MuPDFPageView) new SingleDrawAdapter(getContext(), core).getView(0, null, pdfReader));
            addView(pageLayout);

            for (HashMap record : records) {
                PageOverlay overlay = PageOverlay.getCanvas(getContext(), pdfActivity, record);
                overlay.rescale(size.x, size.y);
                overlays.add(overlay);
                // Added at 0x0; onMeasure sets the real size and position.
                addView(overlay, new LayoutParams(0, 0));
            }
        }

        /**
         * Fits the sheet inside the view: a 600x800 page in a 1200x1200 view gives min(2, 1.5) =
         * 1.5.
         */
        float scale(int width, int height) {
            return Math.min(width / size.x, height / size.y);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
            for (PageOverlay overlay : overlays) {
                float scale = scale(w, h);
                LinkInfo rect = overlay.getLinkInfo();
                LayoutParams params = (LayoutParams) overlay.getLayoutParams();
                params.width = (int) ((rect.right - rect.left) * scale);
                params.height = (int) ((rect.bottom - rect.top) * scale);
                // Centres the sheet, then offsets the overlay: in the example the sheet is 900
                // wide, so the left margin is (1200 - 900) / 2 + left * 1.5 = 150 + left * 1.5.
                params.leftMargin = (int) ((w - size.x * scale) / 2 + rect.left * scale);
                params.topMargin = (int) ((h - size.y * scale) / 2 + rect.top * scale);
            }
            // The margins are set before super measures the children, so they apply in this same
            // pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // PageOverlay.scale reads the page size from MuPDFPageAdapter, and places its icon.
            for (PageOverlay overlay : overlays) {
                // Set inside the loop, because other pages overwrite this shared static value
                // during their own layout.
                MuPDFPageAdapter.pageSizes = size;
                overlay.scale(scale(getWidth(), getHeight()));
            }
        }

        void release() {
            if (pageLayout != null)
                pageLayout.releaseResources();
            for (PageOverlay overlay : overlays)
                overlay.release();
        }
    }
}
