/*
 * Paged scroller that never intercepts its children's touches and declines ACTION_DOWN, so it does
 * not claim a gesture; other actions go to the parent's paging logic.
 */
package manage.gui;

import android.content.Context;
import android.view.MotionEvent;

public class TempHorizontalScrollViewPage extends HorizontalScrollViewPaged {


	public TempHorizontalScrollViewPage(Context context) {
		super(context);
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if(ev.getAction()!= MotionEvent.ACTION_DOWN){
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
