/*
 * Full-size loading overlay with a background colour from the configuration, a centred logo
 * ImageView, a loading label below it and an animated GifDecoderView near the bottom edge. It
 * consumes every touch, and removing it stops the animation before the view is detached.
 */
package manage.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import manage.Utility;
import manage.Versioning;
import manage.components.Style;
import manage.gif.GifDecoderView;

public class LoaderView extends UIView {

	GifDecoderView animated;
	public LoaderView(Context context) {
		super(context);
		setBackgroundColor(Utility.convertHexToColor(Versioning
				.getIstance().getValue("loader_background")));

		ImageView logo = new ImageView(getContext());
		// The logo needs an id so the label can be placed BELOW it.
		logo.setId(Utility.getNextViewId());

		LayoutParams p_image =  new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// On phones the logo spans the full width at 60 height instead of wrapping its content.
		if (!Utility.isTablet(getContext()))
			p_image =  new LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int) Utility.convertPxToDpi(60));

		// The negative top margin lifts the centred logo so the label under it sits nearer the
		// middle.
		p_image.setMargins(0,
				-Utility.convertScaledPxToDpi(30), 0, 0);
		p_image.addRule(RelativeLayout.CENTER_IN_PARENT);
		logo.setLayoutParams(p_image);
		addView(logo);

		logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

		TextView label = new TextView(getContext());
		label.setText(Versioning.getIstance().getValue(("lang_loading")));

		LayoutParams p_label = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p_label.setMargins(0, (int) Utility.convertPxToDpi(10), 0, 0);
		p_label.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p_label.addRule(RelativeLayout.BELOW, logo.getId());

		label.setLayoutParams(p_label);

		Typeface tf = Style.getFontBold();
		label.setTypeface(tf);
		// Falls back to 17 sp and FFFFFF when the configuration lacks these keys; the size must
		// parse as an int.
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(Versioning
				.getIstance().getValue("loader_font_size", "17")));
		label.setTextColor(Utility.convertHexToColor(Versioning
				.getIstance().getValue("loader_font_color", "FFFFFF")));
		addView(label);
        animated=new GifDecoderView(getContext());
		LayoutParams p_animated  =    new LayoutParams(
				(int)Utility.convertPxToDpi(40),
                (int)Utility.convertPxToDpi(40));
		p_animated.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p_animated.addRule(RelativeLayout.CENTER_HORIZONTAL);

		p_animated.setMargins(0, 0,0,(int)Utility.convertPxToDpi(25));
        animated.startAnimation();
        animated.setLayoutParams(p_animated);
        addView(animated);

	}

	@Override
	public void removeFromSuperView() {
		// Stops the animation before the view leaves its parent.
		if(animated!=null)
			animated.stopAnimation();

		super.removeFromSuperView();
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
