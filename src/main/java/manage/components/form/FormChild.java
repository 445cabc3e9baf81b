/*
 * Base form field: a vertical, full-width linear layout with a unique view id. It can show an
 * error message below its content and holds the model path that FormView uses for binding.
 * showError appends an error block and clearError removes it, so at most one error block is
 * attached at a time.
 */
package manage.components.form;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import manage.Utility;
import manage.components.Style;
import manage.gui.UIView;

public class FormChild extends LinearLayout {

    String pathModel;
    LinearLayout errorView;
    public FormChild(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Layout params must already be set above, because setMargins casts and changes them; the
        // values pass through Utility.convertPxToDpiInt.
        setMargins(0, 5, 0, 5);
        setId(Utility.getNextViewId());
    }


    public FormChild setMargins(int left, int top, int right, int bottom){
        ((LayoutParams)getLayoutParams()).setMargins(Utility.convertPxToDpiInt(left), Utility.convertPxToDpiInt(top),
                Utility.convertPxToDpiInt(right), Utility.convertPxToDpiInt(bottom));
        return this;
    }

    public ScrollView getParentScrollView(){
        ViewParent p = getParent();
        // Looks two levels up, so it finds a scroll view only when this field sits inside a direct
        // child of that scroll view.
        if(p != null && p.getParent() instanceof ScrollView)
            return (ScrollView)p.getParent();
        return null;
    }

    public void showError(String error){
        // Removing the old block first stops repeated calls from stacking error messages.
        clearError();

        errorView = new LinearLayout(getContext());
        errorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorView.setOrientation(LinearLayout.VERTICAL);
        UIView uiView = new UIView(getContext());
        uiView.setBackgroundColor(Color.parseColor("#ED8782"));
        uiView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(1)));
        errorView.addView(uiView);
        TextView label = new TextView(getContext());
        label.setText(error);
        label.setTextColor(Color.parseColor("#ED8782"));
        label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        label.setTypeface(Style.getFontNormal());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        errorView.addView(label);
        addView(errorView);
    }

    public int getFocusId() {
        return getId();
    }

    public FormChild setPathModel(String pathModel){
        this.pathModel = pathModel;
        return this;
    }

    public void clearError(){
        // The parent check skips removal when the block is already detached.
        if(errorView != null && errorView.getParent() != null) {
            removeView(errorView);
        }
        errorView = null;

    }

    public String getPathModel(){
        return this.pathModel;
    }

}
