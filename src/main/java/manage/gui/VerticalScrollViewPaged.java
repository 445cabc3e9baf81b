/*
 * Provides a vertical ScrollView that is pinned to whole pages, where page n sits at screen height
 * times n. The scrollTo override replaces any other y with that page offset, and onScrollChanged
 * posts a snap back whenever the offset drifts. Page changes go through refreshCurrentPage, which
 * updates currentPage and notifies the delegate. User touch is largely shut out, so movement is
 * driven by scrollToPage, goToPage and a Handler poll that checks offsetY every newCheck
 * milliseconds until it stops changing.
 */
package manage.gui;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import manage.Utility;

public class VerticalScrollViewPaged extends ScrollView {

	/**
	 * offsetY is the position that the poller and scrollDefinedPage read.
	 */
	int velocity, distance, offsetY;

	private boolean disableTouch;
	private boolean disableOnScroll;

	/**
	 * The poll interval in milliseconds for scrollerTask.
	 */
	private int newCheck = 700;
	private Runnable scrollerTask;
	private int initialPosition;

	View.OnTouchListener mGestureListener;

	private GestureDetector mGestureDetector;

	public boolean pagingEnabled = true;
	public boolean directionalLock;
	private int currentPage;

	public ScrollPagingInterface delegate;

	private boolean touchIsUp;
	private boolean stopScroll;

	private Handler task;

	public VerticalScrollViewPaged(Context context) {
		super(context);

		setOverScrollMode(OVER_SCROLL_NEVER);
		setEnabled(false);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

		task = new Handler();
        scrollerTask = new Runnable() {
			 public void run() {
				 int newPosition = offsetY;
				 // Two equal readings one interval apart mean the scroll has settled. If touch was
				 // disabled, the view then snaps to the nearest page.
				 if (initialPosition - newPosition == 0) {
					 initialPosition = 0;
					 if (disableTouch) {
						touchIsUp = false;
						disableTouch = false;
						stopDefined();
					 }
				 } else {
					 // Still moving, so the runnable stores this reading and checks again after
					 // another interval.
					 initialPosition =  offsetY;
					 task.postDelayed(scrollerTask, newCheck);
				 }
			 }
		};

        pageScroll(FOCUS_DOWN);
		setSmoothScrollingEnabled(true);
		currentPage = 0;

		setFadingEdgeLength(0);
	}

	public void stopDefined() {
		Utility.Log("Refresh Current Eh NO!");
		scrollDefinedPage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Rejecting ACTION_DOWN means ScrollView never sees the start of a drag gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	public void resumeTouch() {
		disableTouch = false;
	}

	/**
	 * Clearing pending callbacks first keeps only one poll chain running.
	 */
	public void startScrollerTask() {
		initialPosition = getScrollY();
		if (task != null) {
			task.removeCallbacksAndMessages(null);
		}
		task.postDelayed(scrollerTask, newCheck);
	}

	@Override
	public void scrollTo(int x, int y) {
		// The y argument is ignored unless it matches the current page. For example, with a screen
		// height of 2000 and currentPage 2, any y becomes 4000.
		super.scrollTo(x, (Utility.getScreenHeight(getContext()) * currentPage) != y ? (Utility.getScreenHeight(getContext()) * currentPage) : y);
	}

	public void forceRefreshPosition() {
		Utility.Log("Current Page? " + currentPage);
		int currentPageSave = currentPage;
		// Setting -1 forces refreshCurrentPage to see a change, so the delegate is notified again
		// even for the same page.
		currentPage = -1;
		scrollToPage(currentPageSave);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, final int oldt) {
		// Snap back to the current page whenever the offset drifts from it
		if ((Utility.getScreenHeight(getContext()) * currentPage) != t) {

			// The correction is posted rather than run inside this scroll callback.
			post(new Runnable() {
				public void run() {
					scrollTo(0, Utility.getScreenHeight(getContext()) * currentPage);
				}
			});
		}
	}

	/**
	 * Negative values and the current page are ignored. Otherwise the delegate is called, so it
	 * must be set before any page change.
	 */
	private void refreshCurrentPage(int value) {
		if (value != currentPage && value >= 0) {
			currentPage = value;
			delegate.scrollPagingChangePage(currentPage);
		}
	}

	private void calculateNewPage(int l, final int oldl){
		int newPage = currentPage;
		// Zero movement counts as forward.
		if(l-oldl >= 0){ newPage++; }
		else { newPage--; }
		scrollToPage(newPage);

	}

	private void scrollDefinedPage(){
		int pageHeight = getMeasuredHeight();
		int offsetY = this.offsetY;

		// Rounds to the nearest page. With a page height of 1000 and offsetY 1600, 1.6 rounds to
		// page 2 and the target is y 2000.
		int newPage = Math.round((float) offsetY / (float) pageHeight);
		int newYPos = newPage * pageHeight;
		smoothScrollTo(0, newYPos);
		refreshCurrentPage(newPage);
	}

	public  void scrollToPage(int pageIndex){
		int pageHeight = getMeasuredHeight();

		int newPage = pageIndex;
		int newYPos = newPage * pageHeight;
		smoothScrollTo(0, newYPos);
		refreshCurrentPage(newPage);
	}

	/**
	 * Sets the page first, since scrollTo snaps to screen height times currentPage.
	 */
	public void goToPage(int page) {
		int pageHeight = getMeasuredHeight();
		int toPage = page * pageHeight;
		refreshCurrentPage(page);
		scrollTo(0, toPage); // No animation!
	}

	public void forceScrollTo(int x, int y) {
		smoothScrollTo(x, y);
	}
	
	/**
	 * Sets both flags. resumeTouch clears only disableTouch, which is the flag the poller checks
	 * before snapping.
	 */
	public void disableEvents(boolean disable){
		disableTouch = disable;
		disableOnScroll = disable;
	}

	public int getCurrentPage() {
		return currentPage;
	}


	 /**
	  * Treats a scroll as vertical only when the vertical distance is larger. Any horizontal
	  * distance above 2 gets 30 added first, so distanceX 5 and distanceY 20 compare as 35 against
	  * 20 and the result is false.
	  */
	 class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		 @Override
		 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			 if (distanceX > 2f)
				 distanceX += 30f;
			 return Math.abs(distanceY) > Math.abs(distanceX);
		 }
	 }
	
}
