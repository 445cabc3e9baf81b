/*
 * Shows progress in one of two ways: a thin horizontal bar alone, or, in full mode, that bar above
 * a row with a spinner, a status text and a percent number. The constructors choose the bar's
 * style and whether full mode is on. init builds the layout once and hides the row when full mode
 * is off. On Android release 4.0.4 the row is always hidden, and in full mode the bar is hidden
 * too, so setProgress shows a toast instead. getContainerHeight tells a parent how tall the chosen
 * mode needs to be.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import manage.Utility;

public class DoubleProgress extends RelativeLayout {
    public static DoubleProgress INSTANCE;
    /**
     * This is only the starting height; every constructor replaces it with VIEW_HEIGHT. Heights
     * here are in units passed through Utility.convertPxToDpi.
     */
    public static final int HEIGHT = 0;
    public static final int VIEW_HEIGHT = 46;
    public static final int PROGRESS_BAR_HEIGHT = 15;
    private Toast toast;
    private int containerHeight = HEIGHT;
    private ProgressBar progressBar = null;
    private ProgressBar progressView = null;
    private TextView percentLabel = null;
    private TextView statusLabel = null;
    private boolean fullFields = false;

    /**
     * Builds the bar in the horizontal style with full mode off. The AttributeSet-only constructor
     * below instead builds the bar from the attributes alone.
     */
    public DoubleProgress(Context context) {
        super(context);
        containerHeight = VIEW_HEIGHT;
        fullFields = false;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        init();
    }

    public DoubleProgress(Context context, AttributeSet set) {
        super(context, set);
        containerHeight = VIEW_HEIGHT;
        progressBar = new ProgressBar(context, set);
        fullFields = false;
        init();
    }

    public DoubleProgress(Context context, AttributeSet set, int style) {
        super(context, set);
        containerHeight = VIEW_HEIGHT;
        fullFields = false;
        progressBar = new ProgressBar(context, set, style);
        init();
    }

    /**
     * This is the only constructor that can turn full mode on; the other three set it to false.
     */
    public DoubleProgress(Context context, AttributeSet set, int style, boolean fullFields) {
        super(context, set);
        containerHeight = VIEW_HEIGHT;
        this.fullFields = fullFields;
        progressBar = new ProgressBar(context, set, style);
        init();
    }

    private void init() {
        progressBar.setProgress(0);
        // Generated ids let the RelativeLayout rules below place views BELOW, LEFT_OF and RIGHT_OF
        // one another.
        progressBar.setId(Utility.generateViewId());
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_states));
        // Gives full mode a semi-transparent black backing. When the row is hidden, the background
        // is reset to transparent below.
        setBackgroundColor(Color.parseColor("#AA000000"));

        LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)Utility.convertPxToDpi(PROGRESS_BAR_HEIGHT));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        addView(progressBar, lp);
        progressView = new ProgressBar(getContext());
        progressView.setId(Utility.generateViewId());
        lp = new LayoutParams((int)Utility.convertPxToDpi(40), (int)Utility.convertPxToDpi(40));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.BELOW,progressBar.getId());

        addView(progressView, lp);

        TextView labelPercent = new TextView(getContext());
        labelPercent.setText("%");
        labelPercent.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        labelPercent.setId(Utility.generateViewId());

        // The bar sits on top, 15 units high. Under it, the spinner is on the left and the "%"
        // sign on the right, with the number just left of the sign. The status text fills the
        // space between the spinner and the number.
        lp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)Utility.convertPxToDpi(40));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.BELOW,progressBar.getId());
        addView(labelPercent, lp);

        percentLabel = new TextView(getContext());
        percentLabel.setText("0");
        percentLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        percentLabel.setId(Utility.generateViewId());

        lp = new LayoutParams((int)Utility.convertPxToDpi(50), (int)Utility.convertPxToDpi(40));
        lp.addRule(RelativeLayout.LEFT_OF,labelPercent.getId());
        lp.addRule(RelativeLayout.BELOW,progressBar.getId());
        addView(percentLabel, lp);

        statusLabel = new TextView(getContext());
        statusLabel.setText("");
        statusLabel.setGravity(Gravity.CENTER);
        lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)Utility.convertPxToDpi(40));
        lp.addRule(RelativeLayout.RIGHT_OF,progressView.getId());
        lp.addRule(RelativeLayout.LEFT_OF,percentLabel.getId());
        lp.addRule(RelativeLayout.BELOW,progressBar.getId());
        addView(statusLabel, lp);

        // In compact mode the container height drops from 46 to 15, and only the bar stays
        // visible.
        if(!fullFields || android.os.Build.VERSION.RELEASE.equals("4.0.4")){
            setBackgroundColor(Color.TRANSPARENT);
            containerHeight = PROGRESS_BAR_HEIGHT;
            labelPercent.setVisibility(View.GONE);
            percentLabel.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            statusLabel.setVisibility(View.GONE);
        }

        // In full mode on 4.0.4 the bar is hidden as well, so nothing in this view shows progress,
        // and setProgress falls back to a toast.
        if(fullFields && android.os.Build.VERSION.RELEASE.equals("4.0.4")){
            progressBar.setVisibility(GONE);
        }
    }

    public int getContainerHeight(){
        // Returns 46 in full mode or 15 in compact mode, converted through convertPxToDpi.
        return (int)Utility.convertPxToDpi(containerHeight);
    }

    /**
     * Set the progress for this view.
     */
    public void setProgress(int progress) {

        // One Toast is made on first use and then reused; each call updates its text and shows it
        // again. For example, status "Saving" with progress 40 shows "Saving 40%". Values above
        // 100 show nothing.
        if(fullFields && android.os.Build.VERSION.RELEASE.equals("4.0.4")){
            if(progress <= 100) {
                if(toast == null)
                    toast = Toast.makeText(getContext(), statusLabel.getText() + " " + progress + "%", Toast.LENGTH_LONG);
                toast.setText(statusLabel.getText() + " " + progress + "%");
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.RIGHT, 10, 10);
                toast.show();
            }
        }else{
            // The bar takes every value, but the label updates only up to 100, so a larger value
            // leaves the last number shown.
            progressBar.setProgress(progress);
            if(progress <= 100) {
                percentLabel.setText("" + progress);
            }
        }
    }

    public void setStatusText(String text) {
        // Shown in full mode, and used as the toast's prefix on 4.0.4.
        statusLabel.setText(text);
    }

    /**
     * Set the secondary progress for this view.
     */
    public void setSecondaryProgress(int secondaryProgress) {
        // Secondary progress, max and indeterminate all apply only to the top bar, not to the
        // spinner or the labels.
        progressBar.setSecondaryProgress(secondaryProgress);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }
}
