/*
 * Runs a full-screen slideshow of remote images, each with a caption that slides in along the
 * bottom from past the right edge. The first showImages call shows a slide and starts a Timer; the
 * Timer hops to the UI thread every 6 seconds to show the next slide. Each slide is an image and a
 * label added at alpha 0. The first slide snaps in, and each later one cross-fades over the pair
 * on screen, which an AnimatorSet listener then removes. forceNext tears down what is showing or
 * fading, shows the next slide at once and restarts the 6-second cycle.
 */
package com.dravato.vnp2.Splash;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import manage.Utility;
import manage.Versioning;
import manage.downloadmanager.UIUrlImage;
import manage.gui.UILabel;
import manage.gui.UIView;

public class ImageAnimation extends UIView
{
    /**
     * The pair on screen. It is null before the first slide and briefly inside forceNext, and null
     * makes showNextImage take its first-slide path.
     */
    UIUrlImage tmp_image;
    UIUrlImage moment_image;
    UILabel tmp_label;
    UILabel moment_label;
    ObjectAnimator translate_label;
    ObjectAnimator rotate_image;
    ObjectAnimator scale_image;
    AnimatorSet fade_set;
    /**
     * Entries are cast to HashMap and read by their "url" and "title" keys.
     */
    ArrayList images;
    /**
     * Set by the first showImages call, so later calls only swap the list and never schedule a
     * second timer task.
     */
    boolean loopShow;
    int currentItem;
    /**
     * A cancelled Timer can't take new tasks, so forceNext replaces it.
     */
    Timer timer=new Timer();
    public ImageAnimation(Context context)
    {
        super(context);
    }
    public void showImages(ArrayList images){
        this.images=images;
        // Keeps the index inside a shorter new list. For example, index 5 with 3 items resets to
        // 0, so item 1 is shown next.
        if(this.currentItem>=this.images.size()){
            this.currentItem=0;
        }
        if(!this.loopShow){
            showNextImage();
            loopShow=true;
            startTimer();
        }
    }
    public void startTimer(){
        // The first tick comes 6000 ms after scheduling and then every 6000 ms. TimerTask runs on
        // the timer's thread, so the view work is posted to the UI thread.
        timer.schedule(new TimerTask(){

            @Override
            public void run() {
                Utility.mainActivity.runOnUiThread(new Runnable(){
                    public void run(){
                        showNextImage();
                        
                    }
                });
            }
            
        }, 6000, 6000);
    }
    public void forceNext(){
        // Cancelling ends the cross-fade now, so its end step can't later remove the new slide
        if(fade_set != null){
            fade_set.cancel();
        }
        if(translate_label!= null){
            translate_label.cancel();
        }
        if(scale_image != null){
            scale_image.cancel();
        }
        if(rotate_image != null){
            rotate_image.cancel();
        }
        timer.cancel();
        timer.purge();
        timer=new Timer();
        // Nulling the field makes showNextImage snap the new slide in with a 300 ms delay rather
        // than cross-fade it.
        UIUrlImage removeImage=tmp_image;
        tmp_image=null;
        if(tmp_label != null){
            tmp_label.clearAnimation();
            this.removeView(tmp_label);
            tmp_label=null;
        }
        if(moment_image != null){
            moment_image.clearAnimation();
            if(moment_image.getParent() != null){
                this.removeView(moment_image);
            }
        }
        if(moment_label != null){
            moment_label.clearAnimation();
            if(moment_label.getParent() != null){
                this.removeView(moment_label);
            }
        }
        if(removeImage != null){
            removeImage.clearAnimation();
            this.removeView(removeImage);
        }
        showNextImage();
        startTimer();
    }
    String tmp_text="";
    private void showNextImage(){
            final UIUrlImage image=addImage();
            moment_image=image;
            // addImage has just stored this slide's title in tmp_text, so the label must be
            // created after it.
            final UILabel label=createLabel(tmp_text);
            moment_label=label;
            addView(label);
            // Start delay for the caption slide, zoom and tilt. 2000 ms lets the 1500 ms
            // cross-fade finish first.
            long delay=2000;
            
            if(tmp_image == null){
                delay=300;
                
                tmp_image=image;
                tmp_label=label;
                moment_image=null;
                moment_label=null;
                ObjectAnimator a1=ObjectAnimator.ofFloat(image, "alpha", 0.0f,1.0f);
                a1.setDuration(0);
                a1.start();
                ObjectAnimator a2=ObjectAnimator.ofFloat(tmp_label, "alpha", 0.0f,1.0f);
                a2.setDuration(0);
                a2.start();
            }else{
                ObjectAnimator a1=ObjectAnimator.ofFloat(tmp_image, "alpha", 1.0f,0.0f);
                a1.setDuration(1500);
                
                ObjectAnimator a2=ObjectAnimator.ofFloat(tmp_label, "alpha", 1.0f,0.0f);
                a2.setDuration(1500);
                
                ObjectAnimator a3=ObjectAnimator.ofFloat(image, "alpha", 0.0f,1.0f);
                a3.setDuration(1500);
                
                ObjectAnimator a4=ObjectAnimator.ofFloat(label, "alpha", 0.0f,1.0f);
                a4.setDuration(1500);
                
                // Given only an end value, the animator starts from the old caption's current
                // offset and ends at minus (0.7 × device width + new caption's text width +
                // converted 100).
                ObjectAnimator a5=ObjectAnimator.ofFloat(tmp_label, "translationX", -(this.getDeviceWidth()*0.7f+label.getTextBounds().width()+Utility.convertPxToDpi(100.f)));
                a5.setDuration(1400);
                
                // fade_set holds this set so forceNext can cancel it.
                AnimatorSet set=fade_set=new AnimatorSet();
                set.playTogether(a2,a3,a4,a5);
                set.start();
                
                set.addListener(new Animator.AnimatorListener(){
                    @Override
                    public void onAnimationCancel(Animator arg0) {
                        
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // Only here does the incoming pair become tmp_image/tmp_label; until then
                        // they sit in moment_image/moment_label. forceNext cancels the set, which
                        // runs this at once, before it removes the pair.
                        removeView(tmp_image);
                        removeView(tmp_label);
                        moment_label=null;
                        moment_image=null;
                        tmp_image=image;
                        tmp_label=label;
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                        
                    }

                    @Override
                    public void onAnimationStart(Animator arg0){
                        
                    }
                });
            }
            //ANIMATION STEP2
            translate_label=ObjectAnimator.ofFloat(label, "translationX", 0, -label.getTextBounds().width()-Utility.convertPxToDpi(100.f));
            translate_label.setDuration(1400);
            translate_label.setStartDelay(delay);
            translate_label.start();
            
            //ANIMATION STEP3
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f);
            scale_image=ObjectAnimator.ofPropertyValuesHolder(image, pvhX, pvhY);
            scale_image.setDuration(3000);
        
            scale_image.setStartDelay(delay);
            scale_image.start();
            
            //ANIMATION STEP 4
            rotate_image=ObjectAnimator.ofFloat(image, "rotation", 0, 6);
            rotate_image.setDuration(2500);
            rotate_image.setStartDelay(500+delay);
            rotate_image.start();
            
            
    }
    /**
     * Only the timer stops; running animators finish. loopShow stays true, so a later showImages
     * won't restart the cycle, but forceNext will.
     */
    public void stopShowImage(){
        timer.cancel();
    }

    @Override
    protected void onDetachedFromWindow(){
        // A view taken off the screen stops its slideshow; the timer's thread would keep it alive
        stopShowImage();
        super.onDetachedFromWindow();
    }
    
    private UIUrlImage addImage(){
        HashMap<String, String> dict=this.getNextElement();
        UIUrlImage container=new UIUrlImage(getContext(), null,false);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        container.setSize(Utility.getScreenWidth(getContext()), Utility.getScreenHeight(getContext()));
        container.setImageUrl(dict.get("url"));
        container.setImageScale(ImageView.ScaleType.CENTER_CROP);
        tmp_text=dict.get("title");
        addView(container);
        
        // A duration-0 animator sets alpha to 0 at once, hiding the image until showNextImage
        // snaps or fades it in.
        ObjectAnimator a=ObjectAnimator.ofFloat(container, "alpha", 1.0f,0.0f);
        a.setDuration(0);
        a.start();
        return container;
    }

    private UILabel createLabel(String text){
        UILabel tmp = new UILabel(getContext());
        tmp.setTextColor(Utility.convertHexToColor(Versioning.getIstance().getValue("splash_text_font_color")));
        // This size is overridden below by the same setting read as sp.
        tmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.convertScaledPxToDpi(Float.parseFloat(Versioning.getIstance().getValue("splash_text_font_size"))));
        tmp.setText(text);
        
        RelativeLayout.LayoutParams p_text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        p_text.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p_text.setMargins(Utility.getScreenWidth(getContext())+10, 0, 0, (int)Utility.convertPxToDpi(20.0f));
        tmp.setLayoutParams(p_text);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+Versioning.getIstance().getValue("splash_text_font"));
        tmp.setTypeface(tf);
        // Integer.parseInt throws if the size setting has a decimal part, even though the first
        // setTextSize above accepts one as a float.
        tmp.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(Versioning.getIstance().getValue("splash_text_font_size")));
        tmp.setGravity(Gravity.LEFT);
        ObjectAnimator a=ObjectAnimator.ofFloat(tmp, "alpha", 1.0f,0.0f);
        a.setDuration(0);
        a.start();
        // A near-zero blur with offsets (−w, +w), where w is the stroke-width setting, draws a
        // sharp copy of the text down and to the left in the stroke color.
        tmp.setShadowLayer(0.001f, -Integer.parseInt(Versioning.getIstance().getValue("splash_text_font_stroke_width")), Integer.parseInt(Versioning.getIstance().getValue("splash_text_font_stroke_width")), Utility.convertHexToColor(Versioning.getIstance().getValue("splash_text_font_stroke_color")));
        return tmp;
    }
    /**
     * Advances before reading and wraps at the end: with 3 items, index 2 becomes 3 and then 0. An
     * empty list makes get(0) throw IndexOutOfBoundsException.
     */
    private HashMap getNextElement(){
        this.currentItem++;
        if(this.currentItem >=this.images.size()){
            this.currentItem=0;
        }
        return (HashMap) this.images.get(this.currentItem);
    }
}
