package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the MuPDF viewer class of the same name. It shows one page view at a time, taken
 * from the adapter; a horizontal fling moves one page, a fling past the last page reports the
 * end of scroll, and taps go to the tap listener with their screen position in tapX/tapY.
 */
public class MuPDFReaderView extends FrameLayout {
    private Adapter adapter;
    private int current = 0;
    private OnChangedPageListener changedPageListener;
    private TapActionListener tapActionListener;
    private final GestureDetector gestures;

    /**
     * Screen coordinates of the last single tap (TapActionListener's methods take none).
     */
    public int tapX, tapY;

    public MuPDFReaderView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapX = (int) e.getRawX();
                tapY = (int) e.getRawY();
                if (tapActionListener != null)
                    tapActionListener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapActionListener != null)
                    tapActionListener.onDoubleTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (adapter == null || Math.abs(velocityX) <= Math.abs(velocityY))
                    return false;
                if (velocityX > 0) {
                    if (current > 0)
                        setDisplayedViewIndex(current - 1);
                } else if (current < adapter.getCount() - 1) {
                    setDisplayedViewIndex(current + 1);
                } else if (changedPageListener != null) {
                    changedPageListener.onScrollToEnd();
                }
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        setDisplayedViewIndex(current);
    }

    public void setOnChangedPageListener(OnChangedPageListener listener) {
        changedPageListener = listener;
    }

    public void setTapActionListener(TapActionListener listener) {
        tapActionListener = listener;
    }

    public int getCurrentIndex() {
        return current;
    }

    /**
     * Once there is an adapter the index is kept within its pages.
     */
    public void setDisplayedViewIndex(int index) {
        if (adapter != null)
            index = Math.max(0, Math.min(index, adapter.getCount() - 1));
        current = index;
        removeAllViews();
        if (adapter != null && index < adapter.getCount())
            addView(adapter.getView(index, null, this));
        if (changedPageListener != null)
            changedPageListener.onChangedPage(index);
    }

    /**
     * Every touch feeds the gestures first; the page views underneath still get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }
}
