/*
 * Static helpers that create RelativeLayout.LayoutParams for a view or edit the ones it already
 * has: sizes, margins, padding and RelativeLayout rules. Most editing helpers cast the view's
 * current params to RelativeLayout.LayoutParams inside a try block, swallow any failure and return
 * null, so the view needs RelativeLayout params set first, and a null return means the cast or
 * call failed. The boolean flags differ in meaning from method to method, so check each before
 * passing true.
 */
package manage.components;

import android.view.View;
import android.widget.RelativeLayout;

import manage.Utility;

public class RelativeHelper {

    public static RelativeLayout.LayoutParams setSize(View view, int width, int height) {
        return setSize(view, width, height, false);
    }

    /**
     * Replaces any params the view had, dropping earlier rules and margins. Sizes go through
     * Utility.convertPxToDpiInt unless px is true: setSize(v, 40, 20) converts 40 and 20, while
     * setSize(v, 40, 20, true) uses them raw.
     */
    public static RelativeLayout.LayoutParams setSize(View view, int width, int height, boolean px) {

        RelativeLayout.LayoutParams params;

        if (px) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            params = new RelativeLayout.LayoutParams(Utility.convertPxToDpiInt(width), Utility.convertPxToDpiInt(height));
        }

        view.setLayoutParams(params);
        return params;
    }

    /**
     * Nothing is converted here: w and h are used raw, and x and y go through marginTop and
     * marginLeft with dpi true, which also writes them unchanged.
     */
    public static RelativeLayout.LayoutParams setFrameDpi(View view, int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        view.setLayoutParams(params);
        marginTop(view, y, true);
        marginLeft(view, x, true);
        return params;
    }


    /**
     * Height always goes through convertPxToDpiInt while width matches the parent; any existing
     * params are replaced.
     */
    public static RelativeLayout.LayoutParams setHeightFillWidth(View view, int height)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(height));
        view.setLayoutParams(params);
        return params;
    }

    /**
     * Defaults dpi to true, which here means the width is converted, the opposite of what true
     * means for marginTop.
     */
    public static RelativeLayout.LayoutParams setWidthFillHeight(View view, int width) {
        return setWidthFillHeight(view, width, true);
    }

    public static RelativeLayout.LayoutParams setWidthFillHeight(View view, int width, boolean dpi) {
        if (dpi)
            width = Utility.convertPxToDpiInt(width);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return params;
    }


    /**
     * Casts with no try block, so a view whose params are not RelativeLayout ones throws
     * ClassCastException here instead of returning null.
     */
    public static RelativeLayout.LayoutParams getLayout(View view)
    {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    /**
     * Adds a rule with no anchor, such as CENTER_IN_PARENT or ALIGN_PARENT_BOTTOM; the params
     * object is changed in place and returned, or null comes back if the cast or call fails.
     */
    public static RelativeLayout.LayoutParams addRule(View view, int verb) {
        try {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(verb);
            return params;

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Adds a rule pointing at anchor.getId(), so the anchor needs an id and must be a sibling in
     * the same RelativeLayout for the rule to place the view; a null anchor ends in the catch and
     * returns null.
     */
    public static RelativeLayout.LayoutParams addRule(View view, int verb, View anchor) {
        try {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(verb, anchor.getId());
            return params;

        } catch (Exception e) {

        }
        return null;
    }


    public static RelativeLayout.LayoutParams center(View view) {
        return addRule(view, RelativeLayout.CENTER_IN_PARENT);
    }

    public static RelativeLayout.LayoutParams centerHorizontal(View view) {
        return addRule(view, RelativeLayout.CENTER_HORIZONTAL);
    }

    public static RelativeLayout.LayoutParams centerVorizontal(View view) {
        return addRule(view, RelativeLayout.CENTER_VERTICAL);
    }

    public static RelativeLayout.LayoutParams below(View view, View anchor, int marginTop) {
        return below(view, anchor, marginTop, false);
    }

    /**
     * Sets the top margin, raw when px is true and converted otherwise, then adds the BELOW rule;
     * a failed margin step is ignored and the rule is still attempted.
     */
    public static RelativeLayout.LayoutParams below(View view, View anchor, int marginTop, boolean px) {
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (px)
                params.topMargin = marginTop;
            else
                params.topMargin = Utility.convertPxToDpiInt(marginTop);
        } catch (Exception e) {
        }

        return below(view, anchor);
    }


    public static RelativeLayout.LayoutParams below(View view, View anchor) {
        return addRule(view, RelativeLayout.BELOW, anchor);
    }


    /**
     * above, left and right work like the two-argument below but with ABOVE, LEFT_OF and RIGHT_OF,
     * and set no margin.
     */
    public static RelativeLayout.LayoutParams above(View view, View anchor) {
        return addRule(view, RelativeLayout.ABOVE, anchor);
    }

    public static RelativeLayout.LayoutParams left(View view, View anchor) {
        return addRule(view, RelativeLayout.LEFT_OF, anchor);
    }

    public static RelativeLayout.LayoutParams right(View view, View anchor) {
        return addRule(view, RelativeLayout.RIGHT_OF, anchor);
    }

    public static RelativeLayout.LayoutParams alignTop(View view) {
        return addRule(view, RelativeLayout.ALIGN_PARENT_TOP);
    }

    public static RelativeLayout.LayoutParams alignBottom(View view) {
        return addRule(view, RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    public static RelativeLayout.LayoutParams alignLeft(View view) {
        return addRule(view, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    public static RelativeLayout.LayoutParams alignRight(View view) {
        return addRule(view, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * alignMarginTop and alignMarginRight add ALIGN_TOP and ALIGN_RIGHT rules against the anchor's
     * edges; they change no margin values.
     */
    public static RelativeLayout.LayoutParams alignMarginTop(View view, View anchor) {
        return addRule(view, RelativeLayout.ALIGN_TOP, anchor);
    }

    public static RelativeLayout.LayoutParams alignMarginRight(View view, View anchor) {
        return addRule(view, RelativeLayout.ALIGN_RIGHT, anchor);
    }

    public static RelativeLayout.LayoutParams alignBaseline(View view, View anchor) {
        return addRule(view, RelativeLayout.ALIGN_BASELINE, anchor);
    }


    public static RelativeLayout.LayoutParams marginTop(View view, int px) {
        return marginTop(view, px, false);
    }

    /**
     * Here dpi true writes px unchanged and false converts it: marginTop(v, 10) stores
     * convertPxToDpiInt(10), marginTop(v, 10, true) stores 10. marginLeft, marginRight and
     * marginBottom follow the same rule.
     */
    public static RelativeLayout.LayoutParams marginTop(View view, int px, boolean dpi) {
        try {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (dpi)
                params.topMargin = px;
            else
                params.topMargin = Utility.convertPxToDpiInt(px);
            return params;

        } catch (Exception e) {

        }
        return null;

    }

    /**
     * Applies the same converted value to all four sides; any exception is ignored.
     */
    public static void paddings(View view, int padding) {
        try {
            view.setPadding(
                    Utility.convertPxToDpiInt(padding),
                    Utility.convertPxToDpiInt(padding),
                    Utility.convertPxToDpiInt(padding),
                    Utility.convertPxToDpiInt(padding));
        } catch (Exception e) {

        }
    }


    public static RelativeLayout.LayoutParams marginLeft(View view, int px) {
        return marginLeft(view, px, false);
    }

    public static RelativeLayout.LayoutParams marginLeft(View view, int px, boolean dpi) {
        try {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (dpi)
                params.leftMargin = px;
            else
                params.leftMargin = Utility.convertPxToDpiInt(px);
            return params;

        } catch (Exception e) {

        }
        return null;

    }


    public static RelativeLayout.LayoutParams marginRight(View view, int px) {
        return marginRight(view, px, false);
    }

    public static RelativeLayout.LayoutParams marginRight(View view, int px, boolean dpi) {
        try {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (dpi)
                params.rightMargin = px;
            else
                params.rightMargin = Utility.convertPxToDpiInt(px);
            return params;

        } catch (Exception e) {

        }
        return null;

    }


    public static RelativeLayout.LayoutParams marginBottom(View view, int px) {
        return marginBottom(view, px, false);
    }


    public static RelativeLayout.LayoutParams marginBottom(View view, int px, boolean dpi) {
        try {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (dpi)
                params.bottomMargin = px;
            else
                params.bottomMargin = Utility.convertPxToDpiInt(px);
            return params;

        } catch (Exception e) {

        }
        return null;

    }


    /**
     * These return fresh params not yet attached to any view, so the caller must set them on the
     * view before the editing helpers can act on them.
     */
    static public RelativeLayout.LayoutParams fill() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    static public RelativeLayout.LayoutParams wrap() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    static public RelativeLayout.LayoutParams matchHorizontal() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

}
