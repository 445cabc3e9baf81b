/*
 * Adapter that builds a MuPDFPageView for the document's first page each time getView is called.
 * The view is sized to the parent and given the shared bitmap. It starts blank and receives page 0
 * with its size once a sizing task returns; that task also records the size in mPageSizes.
 * releaseBitmaps recycles the bitmap shared by every instance.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SingleDrawAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Page sizes keyed by page number; only page 0 is ever stored.
     */
    private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();

    private final MuPDFCore mCore;

    /**
     * Static, so all adapters share one bitmap; after releaseBitmaps, later views receive null.
     */
    private static Bitmap mSharedHqBm;

    public SingleDrawAdapter(Context c, MuPDFCore core) {
        mContext = c;
        mCore = core;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void releaseBitmaps() {
        // recycle and release shared Bitmap
        if (mSharedHqBm != null)
            mSharedHqBm.recycle();
        mSharedHqBm = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call creates a fresh view for page 0, whatever the
        // position.
        MuPDFPageView pageView = new MuPDFPageView(mContext, null, mCore, new Point(parent.getWidth(), parent.getHeight()), mSharedHqBm);

        // Shows a blank page 0 until its size is known.
        pageView.blank(0);

        // Calculate the size of the first page on a background thread
        AsyncTask<Void, Void, PointF> sizingTask = new AsyncTask<Void, Void, PointF>() {

            @Override
            protected PointF doInBackground(Void... params) {
                // The size query runs in doInBackground, and the result is applied to the view in
                // onPostExecute.
                return mCore.getPageSize(0);
            }

            @Override
            protected void onPostExecute(PointF result) {
                super.onPostExecute(result);
                // We now know the page size
                mPageSizes.put(0, result);
                pageView.setPage(0, result);
            }
        };

        sizingTask.execute((Void) null);

        return pageView;
    }
}
