/*
 * Base screen that can add a top bar or a back navigation bar, lay a LoaderView over itself while
 * loading, and draw itself into a bitmap. When its back button is pressed it finishes the stored
 * activity. The hooks didLoad, didAppear, didDisappear and changeOrientation are empty here, so
 * subclasses can override them.
 */
package manage.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.dravato.vnp2.R;
import com.dravato.vnp2.menu.Container;
import com.dravato.vnp2.menu.TopBackNavigationBar;
import com.dravato.vnp2.menu.TopBar;

import manage.Utility;
import manage.Versioning;

public class ContentView extends UIView implements TopBackNavigationBar.TopNavigationBarBackButton {

	public Container container;
	public String id_view;
	protected LoaderView loading;
	public String url;
	public Activity activity;
	private TopBackNavigationBar backNavigationBar;
	private TopBar topBar;
	protected int topBarHeight;


	public ContentView(Context context) {
		super(context);

		// On phones the background takes the configured topbar_color; tablets keep the default.
		if (!Utility.isTablet(getContext()))
			setBackgroundColor(Versioning.getIstance().getColorValue("topbar_color"));
	}

	public void showLoading() {

		// The loader is built only once; a repeat call just raises the existing one above any
		// views added since.
		if (loading == null) {

			loading = new LoaderView(getContext());
			loading.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			addView(loading);

		} else
			loading.bringToFront();
	}

	public void addTab(){
		// The height is kept in topBarHeight as well as handed to the bar.
		topBarHeight = (int) Utility.convertPxToDpi(60);
		
		topBar = new TopBar(getContext(), topBarHeight);
		topBar.setId(324234232);
        addView(topBar);        
	}

	public void createNavigationBar(){
		
		backNavigationBar = new TopBackNavigationBar(getContext(), (int) Utility.convertPxToDpi(48), this);
		backNavigationBar.setId(24132232);
        addView(backNavigationBar);		
	}

	public TopBackNavigationBar getNavigationBar(){
		return backNavigationBar;
	}
	public TopBar getTopBar(){
		return topBar;
	}
	public void didLoad() {

	}

	public void removeLoading() {

		if (loading != null) {

			// Clearing the field afterwards lets the next showLoading build a fresh loader.
			loading.removeFromSuperView();
			loading = null;
		}
	}

	public void changeOrientation(int orientation){
		
	}

	public Bitmap renderView() {
		// Sizes come from the layout params, not the measured size, so MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2) fall back to the 10-pixel floor; a width of -1 gives a 10-pixel-wide
		// bitmap.
		int w = getLayoutParams().width;
		if (w < 10)
			w = 10;
		int h = getLayoutParams().height;
		if (h < 10)
			h = 10;

		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(image);

		// Lays the view out at its current bounds before drawing it onto the bitmap's canvas.
		layout(getLeft(), getTop(), getRight(), getBottom());
		draw(canvas);

		return image;
	}


	public void didAppear(){
	}

	public void didDisappear(){

	}

	@Override
	public void navigationBarBack() {
		// With no activity set, the back button does nothing.
		if(activity!=null){
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		}
	}

}
