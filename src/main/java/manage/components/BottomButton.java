/*
 * Builds a white bottom bar with two translucent 1dp lines, one at the top and one pinned to the
 * bottom, and a LinearLayout inside that callers fill. The translated "next" button is created
 * once in the constructor but stays detached until addNextButton puts it in the container.
 * addSpacing and the button calls append views in the order they are called, so a spacer added
 * first pushes the button to the far end.
 */
package manage.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import manage.Utility;
import manage.gui.UIView;
import manage.manageLanguage;

public class BottomButton extends UIView {

    /**
     * Inset 5dp left and right and 10dp top and bottom, so its content sits between the two lines.
     */
    private LinearLayout containerLayout;
    private UIButton nextButton;

    BottomButton(Context context, String Type, View.OnClickListener onClickListener) {
        super(context);
        setBackgroundColor(Color.WHITE);
        RelativeLayout line = new RelativeLayout(getContext());
        line.setBackgroundColor(Color.argb(80, 0, 0, 0));
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(1)));
        addView(line);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(Utility.convertPxToDpiInt(5), Utility.convertPxToDpiInt(10), Utility.convertPxToDpiInt(5), Utility.convertPxToDpiInt(10));
        containerLayout = new LinearLayout(context);
        containerLayout.setLayoutParams(layoutParams);
        // The second line needs RelativeLayout params to carry the ALIGN_PARENT_BOTTOM rule; the
        // first line has no rule and stays at the top.
        line = new RelativeLayout(getContext());
        line.setBackgroundColor(Color.argb(80, 0, 0, 0));
        line.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(1)));
        ((RelativeLayout.LayoutParams) line.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addView(line);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nextButton = new UIButton(getContext());
        nextButton.setText(manageLanguage.getInstance().getTranslate("NEXT_BUTTON"));
        nextButton.setLayoutParams(layoutParams1);
        nextButton.getTitle().setTextColor(Style.defaultColor());
        // Added after both lines, so the container is drawn over them.
        addView(containerLayout);
    }

    public void addNextButton() {
        // The parent check stops repeated calls from adding the same button twice; Android throws
        // if a view that already has a parent is added again.
        if (nextButton.getParent() == null) {
            containerLayout.addView(nextButton);
        }
    }

    public void addSpacing() {
        Space space = new Space(getContext());
        // With zero size and weight 1, the space takes all leftover width, so views added after it
        // are pushed to the end.
        space.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
        containerLayout.addView(space);
    }

    public void removeNextButton() {
        containerLayout.removeView(nextButton);
    }

    public UIButton getNextButton() {
        return nextButton;
    }
}
