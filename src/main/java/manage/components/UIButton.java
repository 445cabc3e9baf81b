/*
 * A RelativeLayout button with a centred title, an optional icon placed next to the title or
 * against a parent edge, a translucent white overlay for the disabled look and a small spinner.
 * redraw rebuilds the background as a StateListDrawable from the normal and highlighted colours,
 * the corner radius and the border every time one of them changes. setEnable toggles the overlay
 * and the press feedback, and showLoader swaps the title and icon for the spinner. Subclasses can
 * hook createView, which runs before any child exists.
 */
package manage.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import manage.Utility;
import manage.gui.UIView;

public class UIButton extends RelativeLayout {

    // setIcon alignments next to the title
    public static final int TO_RIGHT_OF = RelativeLayout.RIGHT_OF;
    public static final int TO_LEFT_OF = RelativeLayout.LEFT_OF;

    /**
     * Stays 0 (transparent) until setBackgroundColor is called, so a redraw triggered earlier by
     * setRadius or setBorder paints a clear background.
     */
    private int _normalBackgroundColor;
    public int getColorBorder() {
        return colorBorder;
    }

    public float getRadius() {
        return radiusBorder;
    }

    public void setRadius(float radiusBorder) {
        this.radiusBorder = radiusBorder;
        redraw();
    }

    /**
     * A radius and stroke of zero mean square corners and no border.
     */
    private float radiusBorder = 0;
    private int strokeBorder = 0;
    private int colorBorder = 0;

    /**
     * -1 means "no separate pressed colour". Because -1 equals Color.WHITE, passing white here
     * acts the same as passing none. Before any setBackgroundColor call it is 0, so the pressed
     * state is transparent.
     */
    private int _highlightedBackgroundColor;
    /**
     * Separate from View.isEnabled: setEnable changes only this flag, clickability and the
     * overlay, while the View itself stays enabled.
     */
    protected boolean _enable = true;
    /**
     * These margins are read when setIcon runs, so setMarginIconLeft and setMarginIconRight must
     * be called before setIcon to take effect.
     */
    protected int margin_icon_left = Utility.convertPxToDpiInt(10), margin_icon_right = Utility.convertPxToDpiInt(10);
    protected TextView title;
    protected ImageView icon;
    private UIView disableView;
    private ProgressBar progressBar;

    public UIButton(Context _context) {
        super(_context);
        // Runs before title, icon, overlay and spinner are created, so an override must not touch
        // those fields.
        createView();
        this.setId(Utility.getNextViewId());
        this.setEnabled(true);
        this.setClickable(true);

        title = new TextView(getContext());

        RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        title_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(title_lp);
        title.setId(Utility.getNextViewId());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);

        icon = new ImageView(getContext());
        icon.setId(Utility.getNextViewId());
        icon.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setVisibility(GONE);
        // The icon is added before the title, and the overlay and spinner after both, so the
        // overlay and spinner draw on top of the content.
        addView(icon);


        addView(title);

        RelativeHelper.setSize(this, 300, 50);

        disableView = new UIView(getContext());
        disableView.setLayoutParams(RelativeHelper.fill());
        addView(disableView);
        disableView.setBackgroundColor(Color.WHITE);
        // The overlay stays hidden until setEnable(false); at 0.8 alpha it washes out the button
        // while leaving it faintly visible.
        disableView.setAlpha(0.8f);
        disableView.setVisibility(GONE);

        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        RelativeHelper.setSize(progressBar, 30, 30);
        RelativeHelper.center(progressBar);
        addView(progressBar);
        // The spinner is tinted white so it shows on the coloured button types.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(GONE);

    }

    protected void createView() {


    }

    public void showLoader(Boolean _show) {
        // The loader and the content are mutually exclusive: true hides the title and icon, and
        // false shows both again.
        if (_show) {
            progressBar.setVisibility(VISIBLE);
            title.setVisibility(GONE);
            icon.setVisibility(GONE);
        } else {
            progressBar.setVisibility(GONE);
            title.setVisibility(VISIBLE);
            icon.setVisibility(VISIBLE);
        }
    }

    public int getMarginIconRight() {
        return margin_icon_right;
    }

    public void setMarginIconRight(int margin_icon_right) {
        this.margin_icon_right = margin_icon_right;
    }

    public int getMarginIconLeft() {
        return margin_icon_left;
    }

    public void setMarginIconLeft(int margin_icon_left) {
        this.margin_icon_left = margin_icon_left;
    }

    public void setIcon(int _icon, int _align, int _size) {
        setIcon(getResources().getDrawable(_icon), _align, _size);
    }

    public void setIcon(Drawable _icon, int _align) {
        setIcon(_icon, _align, -1);
    }

    /**
     * The drawable is rendered at 13dp; _size only sets the ImageView's bounds.
     */
    public void setIcon(IIcon _icon, int _color, int _align, int _size) {
        setIcon(new IconicsDrawable(getContext()).icon(_icon).color(_color).sizeDp(13), _align, _size);
    }

    public boolean isEnable() {
        return _enable;
    }

    public void setEnable(boolean _enable) {
        // Any running loader is cleared first, so toggling enable always restores the title.
        showLoader(false);
        this._enable = _enable;
        this.setClickable(_enable);
        disableView.setVisibility(_enable ? GONE : VISIBLE);
        // The redraw drops the pressed tint while disabled, because that branch gives both states
        // the normal colour.
        redraw();
    }

    /**
     * With _size -1 the existing params are edited in place, so rules added by earlier calls stay;
     * any other size replaces them with a fresh square through Utility.convertPxToDpiInt.
     * TO_RIGHT_OF and TO_LEFT_OF anchor to the title's id, parent-edge values are added as is, and
     * any other value leaves only vertical centring.
     */
    public void setIcon(Drawable _icon, int _align, int _size) {
        icon.setImageDrawable(_icon);
        RelativeLayout.LayoutParams p;
        if (_size == -1) {
            p = (LayoutParams) icon.getLayoutParams();
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            p = new RelativeLayout.LayoutParams(Utility.convertPxToDpiInt(_size), Utility.convertPxToDpiInt(_size));
            icon.setLayoutParams(p);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        p.setMargins(margin_icon_left, 0, margin_icon_right, 0);
        p.addRule(RelativeLayout.CENTER_VERTICAL);

        if (_align == TO_RIGHT_OF) {
            p.addRule(_align, title.getId());
        } else if (_align == TO_LEFT_OF) {
            p.addRule(_align, title.getId());
        } else if (_align == ALIGN_PARENT_LEFT || _align == ALIGN_PARENT_RIGHT) {
            p.addRule(_align);
        }
        icon.setVisibility(VISIBLE);
    }

    public void setIcon(int _icon, int _align) {
        this.setIcon(_icon, _align, -1);
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTitle() {
        return title;
    }

    public void setText(String text) {
        title.setText(text);
    }

    public float getStrokeBorder() {
        return strokeBorder;
    }

    public void setBorder(int _color, int _stroke) {
        this.strokeBorder = _stroke;
        this.colorBorder = _color;
        redraw();
    }

    public void setBackgroundColor(int _normalColor, int _highlightedColor) {
        this._normalBackgroundColor = _normalColor;
        this._highlightedBackgroundColor = _highlightedColor;

        redraw();
    }

    @Override
    public void setBackgroundColor(int _normalColor) {
        // Routes the standard single-colour setter through the two-colour form with -1, so the
        // pressed state gets a tinted copy of the normal colour.
        setBackgroundColor(_normalColor, -1);
    }


    /**
     * A new drawable is built for each state so the colour filter on the pressed one does not
     * reach the others.
     */
    private GradientDrawable createDrawableBackground(int color) {
        GradientDrawable s = new GradientDrawable();
        s.setColor(color);
        s.setCornerRadius(this.radiusBorder);
        s.setStroke(strokeBorder, colorBorder);
        return s;
    }


    /**
     * When enabled without a highlight colour, the pressed state is the normal colour with a
     * SRC_ATOP colour filter; when disabled, both entries use the normal colour, so pressing gives
     * no visual change.
     */
    private void redraw() {
        if (_enable) {
            StateListDrawable states = new StateListDrawable();
            // Both branches put the normal colour on the disabled state. When no entry matches, the
            // drawable falls back to the empty state, which matches that entry, so an enabled,
            // unpressed button also shows the normal colour.
            states.addState(new int[]{-android.R.attr.state_enabled}, createDrawableBackground(_normalBackgroundColor));
            GradientDrawable s;
            if (_highlightedBackgroundColor == -1) {
                s = createDrawableBackground(_normalBackgroundColor);
                s.setColorFilter(0x14000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                s = createDrawableBackground(_highlightedBackgroundColor);
            }
            states.addState(new int[]{android.R.attr.state_pressed}, s);
            // Replaces the whole background each time, so any background set on this view by other
            // means is lost on the next redraw.
            setBackground(states);
        } else {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{-android.R.attr.state_enabled}, createDrawableBackground(_normalBackgroundColor));
            GradientDrawable s;
            s = createDrawableBackground(_normalBackgroundColor);
            states.addState(new int[]{android.R.attr.state_pressed}, s);
            setBackground(states);
        }
    }
}
