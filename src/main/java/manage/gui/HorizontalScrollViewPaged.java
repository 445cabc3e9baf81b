/*
 * Horizontal scroller that pages its content in steps of its measured width and reports page
 * changes to a ScrollPagingInterface delegate. When a finger lifts, touch is blocked and a Handler
 * polls the offset every newCheck ms. The next scroll change then either steps one page after a
 * fast fling or snaps to the nearest page; if the offset stops moving first, the poll snaps
 * instead. Page changes pass through refreshCurrentPage, which stores currentPage, tells the
 * delegate after a debounce and pulls the view back to stopPage when one is set.
 */
package manage.gui;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import manage.Utility;

public class HorizontalScrollViewPaged extends HorizontalScrollView {

    /**
     * Poll interval in ms for scrollerTask, also used as the delay before its first run.
     */
    private int newCheck = 50;
    public boolean directionalLock;
    public int currentPage;
    public String tag = "";
    /**
     * Offset seen at the previous poll; if the next poll sees the same offsetX, scrolling has
     * stopped.
     */
    private int initialPosition;
    private Runnable scrollerTask;
    public boolean disableScrollTo;
    public boolean rotating;
    public ScrollPagingInterface delegate;
    private boolean disableTouch, disableOnScroll;
    /**
     * Latest horizontal offset, updated in onScrollChanged unless disableScrollTo is set.
     */
    int offsetX;
    private GestureDetector mGestureDetector;
    public TouchScrollInterface touchScrollInterface;
    public int maxNumberPages;
    private Handler task;
    private Handler cb;
    /**
     * Absolute speed of the last fling, cleared by scrollDefinedPage; above 800 it selects a
     * one-page step instead of a snap.
     */
    private int velocity;
    /**
     * Counts onScrollChanged calls in which the offset moved, not pixels; reset after each lift is
     * handled.
     */
    int distance;
    private boolean touchIsUp;
    View.OnTouchListener mGestureListener;
    private int mMaxXOverscrollDistance;
    private static final int MAX_X_OVERSCROLL_DISTANCE = 200;
    private boolean overScrolling;
    private boolean movingScroll;
    /**
     * -1 means no limit; otherwise any page past it is scrolled back to it.
     */
    public int stopPage = -1;

    public interface TouchScrollInterface {

        public void scrollTouchEvent(MotionEvent event);
    }

    public HorizontalScrollViewPaged(Context context) {
        super(context);
        distance = 0;
        currentPage = 0;
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setEnabled(false);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        // Setup up handlers
        task = new Handler();
        cb = new Handler();
        // Setup scroller task
        scrollerTask = new Runnable() {

            public void run() {

                int newPosition = offsetX;
                if (initialPosition - newPosition == 0) {
                    // ? Scrolling has stopped
                    touchIsUp = false;
                    initialPosition = 0;
                    disableTouch = false;
                    movingScroll = false;
                    // The offset settled before onScrollChanged could pick a page, so the poll
                    // snaps to the nearest one itself.
                    scrollDefinedPage();
                } else {

                    initialPosition = offsetX;
                    // Update each x{delay} ms!
                    task.postDelayed(scrollerTask, newCheck);
                }
            }
        };

        pageScroll(View.FOCUS_DOWN);
        setSmoothScrollingEnabled(true);
        mGestureDetector = new GestureDetector(context, new XScrollDetector());
        setFadingEdgeLength(0);
        initBounceScrollView();

    }

    /**
     * With a 1080-pixel screen the limit is 1080 - 324 = 756 pixels.
     */
    private void initBounceScrollView() {
        // Allow overscrolling up to 70% of the screen width
        mMaxXOverscrollDistance = Utility.getScreenWidth(getContext()) - (int) (Utility.getScreenWidth(getContext()) * 0.3f);
    }

    /**
     * Swaps the caller's maxOverScrollX for the computed limit and leaves the vertical limit as
     * given.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                mMaxXOverscrollDistance, maxOverScrollY, isTouchEvent);
    }


    class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Vertical movement above 2 is padded by 30, so a move of dx 20 and dy 5 compares 20
            // with 35 and does not count as horizontal.
            if (distanceY > 2) {
                distanceY = distanceY + 30;
            }
            return Math.abs(distanceX) > Math.abs(distanceY);
        }

    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With directionalLock set, the scroller intercepts only when the base class and the
        // detector both agree.
        if (directionalLock) {
            return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void startScrollerTask() {
        // Records the start offset and drops any pending poll, so only one polling chain runs at a
        // time.
        initialPosition = getScrollX();
        if (task != null)
            task.removeCallbacksAndMessages(null);
        task.postDelayed(scrollerTask, newCheck);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // While moving, the parent is told not to intercept, so the horizontal drag stays with
            // this view.
            ViewParent p = getParent();
            if (p != null)
                p.requestDisallowInterceptTouchEvent(true);
        }

        // Multi-touch goes to touchScrollInterface and the base class and skips the paging logic.
        if (ev.getPointerCount() > 1) {
            if (touchScrollInterface != null) {
                touchScrollInterface.scrollTouchEvent(ev);
            }
            return super.onTouchEvent(ev);
        }
        // Set on lift until the scroll settles; events are consumed and never reach the base
        // class.
        if (disableTouch)
            return true;
        touchIsUp = false;
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            touchIsUp = true;
            disableTouch = true;
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }


    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }


    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (disableScrollTo) {
            Utility.Log("Stop Scrollll");
            return;
        }
        // Counts moves, not pixels: a jump of 300 pixels in one callback adds 1.
        if (offsetX != l)
            distance++;
        offsetX = l;
        // The first scroll change after a lift settles the page and stops the poll.
        if (touchIsUp) {
            Utility.Log("Refresh Page Touch is up " + l);
            if (task != null)
                task.removeCallbacksAndMessages(null);

            touchIsUp = false;
            if (velocity > 800 && distance > 5) {
                // Stepping is allowed only inside 0 to width * (maxNumberPages - 1); with width
                // 1000 and 4 pages, l must be below 3000.
                if (l >= 0 && l < getMeasuredWidth() * (maxNumberPages - 1)) {
                    calculateNewPage(offsetX, oldl);
                }
            } else {
                // An offset of 0 is already on page 0, so no snap is needed.
                if (l > 0) {
                    scrollDefinedPage();
                }
            }

            distance = 0;
            disableTouch = false;
        } else {
            // During a drag the page is unchanged, so this call only enforces stopPage.
            refreshCurrentPage(currentPage);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Aggiorna la posizione corrente, e ferma lo scroll se necessario
     */
    public void refreshCurrentPage(int newCurrentPage) {

        // Negative pages are ignored, so a currentPage set to -1 is never reported.
        if (newCurrentPage != currentPage && newCurrentPage >= 0) {
            currentPage = newCurrentPage;
            if (delegate != null) {
                // Debounces the delegate: fast changes leave one callback 400 ms later, which
                // reads currentPage when it runs.
                cb.removeCallbacksAndMessages(null);
                cb.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delegate.scrollPagingChangePage(currentPage);
                    }
                }, 400);
            }
        }
        // Pages beyond stopPage are pulled back to it.
        if (currentPage > stopPage && stopPage != -1 && currentPage != stopPage) {
            Utility.Log("Changing? " + stopPage);
            scrollToPage(stopPage);
        }


    }


    public void fling(int velocityX) {
        // Stored as a magnitude because direction is taken from the offsets in
        // calculateCurrentPage.
        this.velocity = Math.abs(velocityX);
        super.fling(velocityX);
    }

    private int calculateCurrentPage(int l, int oldl) {
        int newPage = currentPage;
        // A zero change counts as forward: with currentPage 2, l 2100 and oldl 2080 the result is
        // 3.
        if (l - oldl >= 0) {
            newPage++;
        } else {
            newPage--;
        }
        return newPage;
    }

    /**
     * Calcola la nuova pagina dato il pixel di scrolling
     */

    private void calculateNewPage(int l, int oldl) {
        int newPage = calculateCurrentPage(l, oldl);

        // Steps outside 0 to maxNumberPages - 1 are dropped, leaving the view where it is.
        if (newPage >= 0 && newPage <= maxNumberPages - 1) {
            scrollToPage(newPage);
        }
    }


    /**
     * Scrolla fino alla pagina definita dal peso attuale
     */
    private void scrollDefinedPage() {
        movingScroll = true;
        int w = getMeasuredWidth();
        // Math.round rounds half up: with width 1000, an offset of 1499 gives page 1 and 1500
        // gives page 2.
        final int page = Math.round(offsetX / (float) w);
        smoothScrollTo(w * page, 0);
        delegate.scrollPrePagingChangePage(page);
        // The page is stored 300 ms later, after the smooth scroll has had time to move.
        postDelayed(new Runnable() {


            @Override
            public void run() {
                refreshCurrentPage(page);
            }

        }, 300);
        velocity = 0;
    }

    /**
     * Scrolla fino a una pagina esatta
     *
     * @param page
     */
    public void scrollToPage(int page) {

        // Asking for the current page does nothing; forceRefreshPosition sets currentPage to -1 to
        // get past this check.
        if (page != currentPage) {
            movingScroll = true;

            int w = getMeasuredWidth();
            smoothScrollTo(w * page, 0);
            Utility.Log("Refresh page! " + page);
            delegate.scrollPrePagingChangePage(page);
            refreshCurrentPage(page);
        }
    }

    public void forceRefreshPosition() {
        Utility.Log("Current Page? " + currentPage);
        int savedCurrentPage = currentPage;
        currentPage = -1;
        scrollToPage(savedCurrentPage);
    }

    public void goToPage(int page) {
        // Jumps straight to the page with no animation, still notifying the delegate before and
        // after.
        int w = getMeasuredWidth();
        scrollTo(w * page, 0);
        delegate.scrollPrePagingChangePage(page);
        refreshCurrentPage(page);
    }

    public void scrollTo(int x, int y) {
        if (disableScrollTo)
            return;
        if (rotating) {
            Utility.Log("Rotating????");
            // While rotating, x is pinned to screen width times currentPage; with a 1080 screen
            // and page 2 that is 2160.
            if (Utility.getScreenWidth(getContext()) * currentPage != x) {
                x = Utility.getScreenWidth(getContext()) * currentPage;
            }
        }
        Utility.Log("Scrolling? " + tag);
        super.scrollTo(x, y);
    }

    public void forceScrollTo(int x, int y) {
        smoothScrollTo(x, y);
    }

    /**
     * Metodo che disabilita tutto
     */
    public void disableEvents(boolean disabilita) {
        disableTouch = disabilita;
        disableOnScroll = disabilita;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
