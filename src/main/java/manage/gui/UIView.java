/*
 * Provides a RelativeLayout base for the gui views. Each instance takes an id from
 * Utility.getNextViewId so that sibling rules such as BELOW can refer to it. It also has helpers
 * that set the view's frame as a size plus left and top margins, a rounded or stroked background,
 * detaching from the parent, a snapshot of the children, and a blocking progress dialog held in a
 * field.
 */
package manage.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import manage.Utility;

public class UIView extends RelativeLayout {

    ProgressDialog progressDialog;

    public UIView(Context context) {
        super(context);
        setId(Utility.getNextViewId());
    }

    public UIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(Utility.getNextViewId());
    }

    /**
     * Here the id is assigned in a posted runnable, so it is not set yet when the constructor
     * returns. Rules that refer to this view's id before that runnable runs see the default id.
     */
    public UIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        post(new Runnable() {
            @Override
            public void run() {
                setId(Utility.getNextViewId());
            }
        });
    }

    public int getDeviceHeight() {
        return Utility.getScreenHeight(getContext());
    }

    public int getDeviceWidth() {
        return Utility.getScreenWidth(getContext());
    }

    public void setFrame(CGRect rect) {
        setFrameNotScaled(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Each frame setter builds new layout params, which drops any rules added earlier. Right and
     * bottom margins are always 0.
     */
    public void setFrame_2(int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.convertScaledPxToDpi(width), Utility.convertScaledPxToDpi(height));
        params.setMargins(Utility.convertScaledPxToDpi(left), Utility.convertScaledPxToDpi(top), 0, 0);
        setLayoutParams(params);
    }

    /**
     * The converted sizes are cast to int, so fractions are truncated.
     */
    public void setFrameNotScaled(int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Utility.convertPxToDpi(width), (int) Utility.convertPxToDpi(height));
        params.setMargins((int) Utility.convertPxToDpi(left), (int) Utility.convertPxToDpi(top), 0, 0);
        setLayoutParams(params);
    }

    /**
     * Keeps the existing params and their rules and changes only the margins. It does nothing if
     * no params are set yet. The floats are truncated, so 12.9 becomes 12, and they are not
     * converted.
     */
    public void setPosition(float x, float y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            params.setMargins((int) x, (int) y, 0, 0);
            setLayoutParams(params);
        }
    }

    /**
     * Uses the values as given, with no conversion.
     */
    public void setFrameDpi(int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);
        setLayoutParams(params);
    }

    /**
     * Plain ViewGroup params carry no margins or RelativeLayout rules.
     */
    public void fitParent() {
        setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCornerBackgroundRadius(int color, float radius) {
        // Passing -1 as the width skips the stroke branch below.
        setCornerBackgroundRadius(color, radius, -1, -1);
    }

    public void setCornerBackgroundRadius(int color, float radius, int width, int color2) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color); // Changes this drawbale to use a single color instead of a gradient
        gd.setCornerRadius(radius);
        // A stroke is drawn only for a positive width.
        if (width > 0) gd.setStroke(width, color2);
        setBackground(gd);
    }

    /**
     * Does nothing here.
     */
    public void loadView() {
    }

    /**
     * Does nothing when the view is not attached to a ViewGroup.
     */
    public void removeFromSuperView() {
        if ((getParent() != null) && (getParent() instanceof ViewGroup)) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Returns a new list, so changing the list does not change the children.
     */
    public ArrayList<View> subviews() {
        ArrayList<View> childs = new ArrayList<View>();
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            childs.add(getChildAt(i));
        }
        return childs;
    }

    /**
     * The null guard keeps a second call from opening another dialog. The dialog is indeterminate
     * and cannot be cancelled by the user.
     */
    public void showLoader() {
        if (progressDialog == null) {
            String message = "Loading..";
            progressDialog = ProgressDialog.show(getContext(), null, message, true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The field is cleared only when the dialog was showing. Any exception thrown by dismiss is
     * ignored.
     */
    public void hideLoader() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            // Failed to dismiss dialog
        }
    }


}
