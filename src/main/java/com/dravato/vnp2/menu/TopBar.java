package com.dravato.vnp2.menu;

import android.content.Context;
import android.widget.RelativeLayout;

import manage.Versioning;
import manage.gui.UIView;

/**
 * Full-width bar of the given height across the top, in the topbar colour setting.
 */
public class TopBar extends UIView {

    public TopBar(Context context, int height) {
        super(context);
        // RelativeLayout params, so the bar expects a RelativeLayout parent.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        // The colour is read once, at construction; later changes to topbar_color do not repaint
        // an existing bar.
        setBackgroundColor(Versioning.getIstance().getColorValue("topbar_color"));
    }
}
