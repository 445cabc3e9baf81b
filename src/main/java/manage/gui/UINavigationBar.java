/*
 * Builds a white top bar on a RelativeLayout: a full-width centered title, a hidden bottom
 * hairline, and optional views that callers add or remove (back icon, close icon, a centered image
 * that replaces the title, one image button, and left and right text buttons). Each optional view
 * is kept in a field so that repeated calls reuse or replace it instead of stacking copies. The
 * remove methods set the field back to null so the view can be built again later. Taps on the back
 * and close icons are forwarded to the UINavigationBarActions delegate. The constructor also sets
 * the shared NAVIGATION_BAR_HEIGHT, which UIViewBaseController reads right after building a bar.
 */
package manage.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import manage.Utility;
import manage.manageLanguage;

public class UINavigationBar extends UIView {

    /**
     * Static and shared by every bar, and rewritten by each constructor call. It stays 0 until the
     * first bar is built, so any code that sizes a bar from it must construct one first.
     */
    public static int NAVIGATION_BAR_HEIGHT = 0;

    TextView title;
    TextView leftButton;
    TextView rightButton;
    /**
     * Receives back and close taps. The click handlers call it without a null check, so it must be
     * set whenever those icons are enabled.
     */
    UINavigationBar.UINavigationBarActions delegate;

    ImageView image;
    public ImageView backIcon;
    public ImageView closeIcon;
    public ImageView imageButton;

    public UIView line;

    public UINavigationBar(Context context, UINavigationBar.UINavigationBarActions delegate) {
        super(context);
        UINavigationBar.NAVIGATION_BAR_HEIGHT = Utility.convertPxToDpiInt(75);

        setBackgroundColor(Color.WHITE);
        this.delegate = delegate;

        title = new TextView(context);
        // The title spans the whole screen width and is centered, so it stays centered whatever
        // side views exist. Views added later are drawn over it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(getContext()), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(layoutParams);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);

        addView(title);

        // The one-pixel divider is pinned to the bottom edge and starts INVISIBLE rather than
        // GONE. It keeps its place in the layout, and callers can show it through the public
        // field.
        line = new UIView(getContext());
        line.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
        ((RelativeLayout.LayoutParams) line.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setBackgroundColor(Color.parseColor("#80000000"));
        line.setVisibility(View.INVISIBLE);

        addView(line);
    }

    public void showBackButton() {
        // The null guard makes repeated calls harmless: only one back icon is ever attached until
        // removeBackIcon clears the field.
        if (backIcon == null) {
            backIcon = new ImageView(getContext());
            LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(Utility.convertPxToDpiInt(5), 0, Utility.convertPxToDpiInt(10), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            backIcon.setLayoutParams(params);
            backIcon.setPadding(Utility.convertPxToDpiInt(2),  Utility.convertPxToDpiInt(2),  Utility.convertPxToDpiInt(2),  Utility.convertPxToDpiInt(2));
            backIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.clickOnBackIcon();
                }
            });
            backIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            backIcon.setImageDrawable(new IconDrawable(getContext(), FontAwesomeIcons.fa_angle_left).color(Color.WHITE).sizeDp(30));
            addView(backIcon);
        }
    }

    /**
     * Clearing the field is what lets a later showBackButton build and attach a fresh icon.
     */
    public void removeBackIcon() {
        if (backIcon != null) {
            removeView(backIcon);
            backIcon = null;
        }
    }

    /**
     * Reuses one ImageView across calls but replaces its layout params each time, so the newest
     * width and height win. The title is hidden, and the caller sets the drawable on the returned
     * view.
     */
    public ImageView enableImage(int width, int height) {
        if (image == null) {
            image = new ImageView(getContext());
            addView(image);
        }

        title.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(CENTER_IN_PARENT);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    /**
     * Undoes enableImage by dropping the image view and making the title visible again.
     */
    public void removeImage() {
        if (image != null) {
            removeView(image);
            image = null;
        }
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults the close icon to the right edge.
     */
    public void enableCloseIcon() {
        enableCloseIcon(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * The rule is a RelativeLayout verb such as ALIGN_PARENT_LEFT. It takes effect only when the
     * icon is first created. Later calls with a different rule change nothing until
     * removeCloseIcon clears the field.
     */
    public void enableCloseIcon(int rule) {
        if (closeIcon == null) {
            closeIcon = new ImageView(getContext());
            closeIcon.setPadding(Utility.convertPxToDpiInt(5), Utility.convertPxToDpiInt(10), Utility.convertPxToDpiInt(6),  Utility.convertPxToDpiInt(10));
            LayoutParams layoutParams = new LayoutParams(Utility.convertPxToDpiInt(30), Utility.convertPxToDpiInt(44));
            layoutParams.setMargins(Utility.convertPxToDpiInt(10), 0, Utility.convertPxToDpiInt(10), 0);
            layoutParams.addRule(rule);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            closeIcon.setLayoutParams(layoutParams);
            closeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.clickOnCloseIcon();
                }
            });
            closeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            closeIcon.setImageDrawable(new IconicsDrawable(getContext())
                    .icon(MaterialDesignIconic.Icon.gmi_close)
                    .color(Color.WHITE)
                    .sizeDp(13));
            addView(closeIcon);
        }
    }

    /**
     * Unlike the close icon, each call discards any earlier image button and builds a new one, so
     * at most one exists. The caller's listener and drawable are used as given.
     */
    public ImageView addImageButton(int rule, OnClickListener listener, Drawable drawable) {
        if (imageButton != null) {
            removeView(imageButton);
            imageButton = null;
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setPadding(Utility.convertPxToDpiInt(5), Utility.convertPxToDpiInt(5), Utility.convertPxToDpiInt(6),  Utility.convertPxToDpiInt(5));
        LayoutParams layoutParams = new LayoutParams(Utility.convertPxToDpiInt(60), Utility.convertPxToDpiInt(60));
        layoutParams.setMargins(Utility.convertPxToDpiInt(10), 0, Utility.convertPxToDpiInt(10), 0);
        layoutParams.addRule(rule);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(listener);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(drawable);
        addView(imageView);

        imageButton = imageView;

        return imageView;
    }

    /**
     * Resolves the resource id to a drawable and then follows the Drawable overload.
     */
    public ImageView addImageButton(int rule, OnClickListener listener, int imageId) {
        return addImageButton(rule, listener, getResources().getDrawable(imageId));
    }

    public void removeCloseIcon() {
        if (closeIcon != null) {
            removeView(closeIcon);
            closeIcon = null;
        }
    }

    /**
     * Replaces any earlier left button. The text is shown as given, without the translation that
     * setTitle applies.
     */
    public TextView setLeftButton(String title) {
        if (leftButton != null) {
            removeView(leftButton);
            leftButton = null;
        }

        // createButton only centers the button vertically, so the side alignment is added here
        // before it is attached.
        leftButton = createButton(title);
        ((RelativeLayout.LayoutParams) leftButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftButton);
        return leftButton;
    }

    /**
     * Mirrors setLeftButton on the right edge.
     */
    public TextView setRightButton(String title) {
        if (rightButton != null) {
            removeView(rightButton);
            rightButton = null;
        }

        rightButton = createButton(title);
        ((RelativeLayout.LayoutParams) rightButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(rightButton);
        return rightButton;
    }

    /**
     * Builds a detached button: full bar height with text centered vertically and margins on both
     * sides. The caller must add a horizontal rule and attach it.
     */
    public TextView createButton(String title) {
        TextView button = new TextView(getContext());
        button.setText(title);

        LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(Utility.convertPxToDpiInt(10), 0, Utility.convertPxToDpiInt(10), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(Color.WHITE);
        return button;
    }

    public ImageView getCloseIcon() {
        return closeIcon;
    }

    public ImageView getImage() {
        return image;
    }

    /**
     * The string is first passed through the shared manageLanguage translation, so the text shown
     * can differ from the argument.
     */
    public void setTitle(String title) {
        this.title.setText(manageLanguage.getInstance().getTranslate(title));
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Implemented by UIViewController, which handles both taps.
     */
    public interface UINavigationBarActions {
        void clickOnBackIcon();

        void clickOnCloseIcon();
    }
}
