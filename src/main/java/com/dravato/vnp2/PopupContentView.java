/*
 * Lays a dimmed full-screen layer over the app with a centred, rounded box covering 90% of the
 * screen. Views are pushed into the box as a stack, and only the top one is visible. The static
 * currentPopup is the most recently constructed instance, so the static dismiss, backForDismiss
 * and isShowing all act on that one popup.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;

import manage.Utility;
import manage.components.RelativeHelper;
import manage.gui.UIView;

public class PopupContentView extends UIView {
    private UIView contentView;
    private UIView backgroundView;
    private ArrayList<View> stacks = new ArrayList<View>();
    private static PopupContentView currentPopup = null;

    public PopupContentView(Context context)
    {
        super(context);
        currentPopup = this;

        contentView = new UIView(getContext());
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(Utility.getScreenPercentWidth(0.9f), Utility.getScreenPercentHeight(0.9f)));

        RelativeHelper.center(contentView);

        setLayoutParams(RelativeHelper.fill());

        backgroundView = new UIView(getContext());
        // An alpha of 76 out of 255 gives roughly 30% black over the screen beneath.
        backgroundView.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 76));
        addView(backgroundView);
        backgroundView.setLayoutParams(RelativeHelper.fill());

        addView(contentView);

        contentView.setCornerBackgroundRadius(Color.BLACK, Utility.convertPxToDpiInt(40));
        contentView.setClipChildren(true);

        // The empty listener still makes the layer clickable, so taps on the dimmed area are
        // consumed instead of reaching the views underneath; tapping does not close the popup.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    public static void dismiss()
    {

        if(currentPopup!=null) {
            currentPopup.removeFromSuperView();
            currentPopup = null;
        }
    }

    public static void backForDismiss()
    {

        if(currentPopup!=null) {
            // With two or more views it pops one; with one or none it removes the popup and clears
            // currentPopup.
            if(currentPopup.stacks.size()>1) {
                currentPopup.back();
            } else {
                PopupContentView.dismiss();
            }
        }
    }

    public static boolean isShowing()
    {
        return currentPopup!=null;
    }

    public void addContent(View view)
    {
        if(stacks.size()>0)
            stacks.get(stacks.size()-1).setVisibility(GONE);

        stacks.add(view);
        view.setLayoutParams(RelativeHelper.fill());
        contentView.addView(view);
    }

    public void back()
    {
        // Removing itself here leaves currentPopup set, so isShowing stays true; backForDismiss
        // calls dismiss for this case instead.
        if(stacks.size()<=1) {
            removeFromSuperView();
        } else {

            contentView.removeView(stacks.get(stacks.size()-1));
            stacks.remove(stacks.size()-1);
            stacks.get(stacks.size()-1).setVisibility(VISIBLE);
        }

    }

}
