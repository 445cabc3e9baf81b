/*
 * Builds a top bar with a square back button at its left end, as tall as the bar itself. A tap on
 * the button calls the delegate given to the constructor, so the owner of the bar decides what
 * going back does.
 */
package com.dravato.vnp2.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * TopBar with a back button on the left that calls the delegate.
 */
public class TopBackNavigationBar extends TopBar {

    public interface TopNavigationBarBackButton {
        void navigationBarBack();
    }

    public TopBackNavigationBar(Context context, int height, final TopNavigationBarBackButton delegate) {
        super(context, height);

        ImageView back = new ImageView(getContext());
        // The button is height by height, so its tap area fills the bar vertically.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(height, height);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        back.setLayoutParams(p);
        // CENTER_INSIDE keeps the 30dp icon unscaled and centred within the square whenever the
        // bar is taller than the icon.
        back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        back.setImageDrawable(new IconDrawable(getContext(), FontAwesomeIcons.fa_angle_left).color(Color.WHITE).sizeDp(30));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.navigationBarBack();
            }
        });
        addView(back);
    }
}
