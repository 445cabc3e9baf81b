/*
 * Shows a horizontal strip of page thumbnails built from a list of image URLs, and moves a PDF
 * reader to the page whose thumbnail is tapped. The constructor sizes the thumbnails from two
 * numeric strings. It then feeds a TwoWayView through an inner adapter whose recycled ImageHolder
 * cells load each URL and remember their page index. The reader is the public pdfReaderView field,
 * which must be set before any tap, and showIndex scrolls the strip from outside.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFReaderView;

import java.util.ArrayList;

import manage.Utility;
import manage.downloadmanager.UIUrlImage;

public class PdfCarousel extends RelativeLayout {
    ArrayList<String> thumbs;

    public MuPDFReaderView pdfReaderView;

    UIViewPager pager;
    float thumbWidth;
    float thumbHeight;

    TwoWayView mPreview;


    public PdfCarousel(Context context, ArrayList<String> thumbs, String thumbwidth, String thumbheight) {
        super(context);
        this.thumbs = thumbs;

        // Both sizes arrive as text, so a non-numeric or null string makes Float.parseFloat throw
        // and the carousel is never built.
        thumbWidth = Utility.convertPxToDpi(Float.parseFloat(thumbwidth));
        thumbHeight = Utility.convertPxToDpi(Float.parseFloat(thumbheight));



        mPreview = new TwoWayView(getContext());
        mPreview.setOrientation(TwoWayView.Orientation.HORIZONTAL);

        RelativeLayout.LayoutParams p_pager = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mPreview.setLayoutParams(p_pager);

        PDFPreviewPagerAdapter pdfPreviewPagerAdapter = new PDFPreviewPagerAdapter(getContext());


        mPreview.setAdapter(pdfPreviewPagerAdapter);
        addView(mPreview);

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * The index is zero-based, the same as the adapter positions and the reader's page indices.
     */
    public void showIndex(int index)
    {
        mPreview.setSelection(index);
    }

    public class PDFPreviewPagerAdapter extends BaseAdapter {
        private Context mContext;

        public PDFPreviewPagerAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return thumbs.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; callers work with the position, which getItemId also
            // returns.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder view;

            // A new cell gets a fixed size of thumbWidth by thumbHeight, truncated to whole
            // pixels; a recycled cell keeps its size and is only refreshed.
            if (convertView == null) {
                view = new ImageHolder(getContext());
                view.setLayoutParams(new TwoWayView.LayoutParams((int) thumbWidth, (int) thumbHeight));

            } else {
                view = (ImageHolder) convertView;
            }
            // The label is one-based, so position 0 shows "1".
            view.refresh(thumbs.get(position), position, String.valueOf(position + 1));
            return view;
        }
    }

    class ImageHolder extends RelativeLayout {
        UIUrlImage image;
        TextView label;

        /**
         * This is rewritten on every refresh, so a recycled cell always opens the page it
         * currently shows and not the page it was built for.
         */
        int currentIndex = 0;

        public ImageHolder(Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pdfReaderView.setDisplayedViewIndex(currentIndex);
                }
            });
        }

        public void refresh(String url_image, int index, String text) {
            // Children are built only on a cell's first refresh, so the layout below runs once per
            // cell; later refreshes just swap the image URL.
            if (image == null) {
                image = new UIUrlImage(getContext(), url_image);
                addView(image);

                LayoutParams image_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Each side gets a margin of 2% of the thumbnail width; a 200 px width gives 4 px.
                image_params.setMargins((int) (thumbWidth * 0.02), (int) (thumbWidth * 0.02), (int) (thumbWidth * 0.02), (int) (thumbWidth * 0.02));
                image.setLayoutParams(image_params);
                image.setImageScale(ImageView.ScaleType.FIT_CENTER);

                label = new TextView(getContext());
                addView(label);

                // The label is 60% of the width by 30% of the height, centred at the bottom; a 200
                // by 300 thumbnail gives a 120 by 90 label.
                LayoutParams params_label = new LayoutParams((int) (thumbWidth * 0.6), (int) (thumbHeight * 0.3));
                params_label.addRule(CENTER_HORIZONTAL);
                params_label.addRule(ALIGN_PARENT_BOTTOM);

                label.setLayoutParams(params_label);
                label.setGravity(Gravity.CENTER);
                label.setBackgroundColor(Color.GRAY);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                image.setImageUrl(url_image);
            }
            label.setText(text);

            currentIndex = index;
        }
    }

    public float getThumbHeight()
    {
        return thumbHeight;
    }
}
