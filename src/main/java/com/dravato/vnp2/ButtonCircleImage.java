/*
 * Draws a round button: an icon tinted one color over an oval background of another color, with
 * the two colors swapped while the button is selected or pressed. The constructor sizes the view
 * and sets the icon. drawStatus repaints from the selected flag, and refresh repaints after a
 * caller assigns normal_color or selected_color directly.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import manage.Resources;
import manage.Utility;
import manage.components.RelativeHelper;
import manage.gui.UIView;

public class ButtonCircleImage extends UIView {
    /**
     * With these defaults, an unselected button shows a theme-colored icon on a white circle, and
     * a selected one shows a white icon on a theme-colored circle.
     */
    int normal_color = Theme.color("color_button_png");
    int selected_color = Color.WHITE;
    double backgroundAlpha = 0.9;
    boolean selected = false;
    ImageView current_icon;
    public ButtonCircleImage(Context context,String image_id,Double size){
        super(context);

        current_icon = new ImageView(context);

        addView(current_icon);

        start(Resources.shared.getImage(image_id),size);
    }
    public ButtonCircleImage(Context context,String image_id){
        // Uses a default size of 45.
        this(context,image_id,45.0);

    }
    public void start(Drawable image,Double size){
        // Width and height take the same value, so the oval drawn later is a circle. Fractional
        // sizes are truncated by intValue.
        RelativeHelper.setSize(this, size.intValue(), size.intValue());
        current_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        current_icon.setLayoutParams(RelativeHelper.fill());

        ((RelativeLayout.LayoutParams)current_icon.getLayoutParams()).setMargins((int)Utility.convertPxToDpi(5),(int)Utility.convertPxToDpi(5),(int)Utility.convertPxToDpi(5),(int)Utility.convertPxToDpi(5));
        // With a null drawable, the icon stays empty and no background is drawn until refresh or
        // setSelected runs.
        if(image!=null){
            current_icon.setImageDrawable(image);
            setSelected(false);
        }
    }


    /**
     * An OVAL GradientDrawable fills the view's bounds. Corner radii apply only to rectangle
     * shapes, so the all-zero radii leave the oval as it is.
     */
    public GradientDrawable drawCircle(int background_color){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        float[] outerRadii = new float[]{0,0,0,0,0,0,0,0};
        gradientDrawable.setCornerRadii(outerRadii);
        gradientDrawable.setColor(background_color);
        return gradientDrawable;
    }

    public void refresh(){
        drawStatus(selected);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }


    @Override
    public void setSelected(boolean b) {
        selected = b;
        drawStatus(b);
    }
    private void drawStatus(boolean b){

        if(b){
            current_icon.setColorFilter(selected_color);
            setBackground(drawCircle(normal_color));
        }else{
            current_icon.setColorFilter(normal_color);
            setBackground(drawCircle(selected_color));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            // On press, the opposite state is drawn without changing selected. The look returns on
            // ACTION_UP or ACTION_CANCEL.
            drawStatus(!selected);
        }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
            drawStatus(selected);
        }


        return super.onTouchEvent(motionEvent);
    }
}
