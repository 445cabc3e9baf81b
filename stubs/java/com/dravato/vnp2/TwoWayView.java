package com.dravato.vnp2;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the TwoWayView list library (the served one needs the old support library). A
 * horizontal scroll view holding a row filled with every view of the adapter; only the
 * horizontal orientation scrolls.
 */
public class TwoWayView extends HorizontalScrollView {
    public enum Orientation { HORIZONTAL, VERTICAL }

    private final LinearLayout row;
    /**
     * Item to scroll to at the next layout, when the items have their positions; -1 for none.
     */
    private int selection = -1;

    public TwoWayView(Context context) {
        super(context);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOrientation(Orientation orientation) {
        row.setOrientation(orientation == Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++)
            row.addView(adapter.getView(i, null, row));
    }

    public void setSelection(int position) {
        selection = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selection >= 0 && selection < row.getChildCount()) {
            scrollTo(row.getChildAt(selection).getLeft(), 0);
            selection = -1;
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
