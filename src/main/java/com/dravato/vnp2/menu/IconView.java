/*
 * One tab button in the menu column: an icon above a text label, placed by its index. On phones
 * each item except the first has a separator line above it. The font and colours come from
 * Versioning values. The constructor ends in deselect, and select and deselect switch the icon
 * tint and label colour. Lifting a finger on the button reports its index to the iconViewListener.
 */
package com.dravato.vnp2.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import manage.Utility;
import manage.Versioning;
import manage.gui.UIView;

public class IconView extends UIView{

    private TextView label;
    private ImageView icon;
    private iconViewListener iconListener;
    /**
     * Position in the column; it sets the frame and is the value reported on tap.
     */
    int index;

    public IconView(Context context,int der_index,Bitmap bitmap,String text,iconViewListener listen) {
        super(context);
        setEnabled(true);

        index = der_index;
        iconListener = listen;
        // Frames are in unscaled units. A tablet item at index 2 starts at 10 + 2×55 = 120. A
        // phone item at index 2 starts at 10 + 2×60 = 130 and is 67 tall, so it overlaps the next
        // item by 7.
        if(Utility.isTablet(getContext())){
            //Menu tablet: one item every 55
            setFrameNotScaled(0,10 + der_index * 55,60,60);
        }else{
            //Menu phone: one item every 60, with a separator line above
            setFrameNotScaled(0,10 + der_index * 60,60,67);
            RelativeLayout line = new RelativeLayout(getContext());
            line.setBackgroundColor(Color.parseColor("#50FFFFFF"));
            LayoutParams line_params = new LayoutParams((int) Utility.convertPxToDpi(47),(int)Utility.convertPxToDpi(1));
            line_params.addRule(CENTER_HORIZONTAL);
            line_params.setMargins(0, (int) Utility.convertPxToDpi(0), 0, 0);
            line.setLayoutParams(line_params);
            // The first item gets no separator, so lines appear only between items.
            if(der_index != 0){
                addView(line);
            }
        }

        icon = new ImageView(getContext());
        icon.setImageBitmap(bitmap);
        LayoutParams p = new LayoutParams((int) Utility.convertPxToDpi(36),(int)Utility.convertPxToDpi(36));
        if(!Utility.isTablet(getContext())){
            // On phones the icon sits 8 lower than on tablets, leaving room for the separator
            // above it.
            p.setMargins(0,(int)Utility.convertPxToDpi(8),0,0);
        }
        p.addRule(CENTER_HORIZONTAL);
        icon.setLayoutParams(p);
        addView(icon);

        label = new TextView(getContext());
        // This px size is replaced by the sp size set further down, which stays in effect. That
        // later Integer.parseInt needs "tabbar_font_size" to be whole-number text, or it throws
        // NumberFormatException.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.convertScaledPxToDpi(Float.parseFloat(Versioning.getIstance().getValue("tabbar_font_size"))));
        label.setText(text);

        LayoutParams p_text = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) Utility.convertPxToDpi(20));
        if(!Utility.isTablet(getContext()))
            p_text.setMargins(0, (int) Utility.convertPxToDpi(41), 0, 0);
        else
            p_text.setMargins(0, (int) Utility.convertPxToDpi(36), 0, 0);

        label.setLayoutParams(p_text);
        // The font file must exist under assets/fonts with the name from "tabbar_font";
        // Typeface.createFromAsset throws if it can't be loaded.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + Versioning.getIstance().getValue("tabbar_font"));
        label.setTypeface(tf);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(Versioning.getIstance().getValue("tabbar_font_size")));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(label);

        // Every item starts in the normal colour; MenuTab.addTab selects index 0.
        deselect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift reports a tap. Returning true for every event, including the down,
        // is what makes the up event reach this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            iconListener.singleClickIcon(index);
        }
        return true;
    }

    public void select(){
        // SRC_ATOP tints only the icon's opaque pixels, so its shape stays and only its colour
        // changes.
        icon.setColorFilter(Versioning.getIstance().getColorValue("tabbar_selected_color"), PorterDuff.Mode.SRC_ATOP);
        label.setTextColor(Versioning.getIstance().getColorValue("tabbar_selected_color"));
    }

    public void deselect(){
        icon.setColorFilter(Versioning.getIstance().getColorValue("tabbar_normal_color"), PorterDuff.Mode.SRC_ATOP);
        label.setTextColor(Versioning.getIstance().getColorValue("tabbar_normal_color"));
    }

    public interface iconViewListener{
        public void singleClickIcon(int index);
        public void doubleClickIcon(int index);
    }
}
