/*
 * Builds a form field that wraps an EditText inside a TextInputLayout added to this FormChild,
 * exposing its text as a String value. The constructor sets size, font, colours and a starting
 * input type, then calls hintColor, which tints the text field and pushes label colours into the
 * layout's private fields by reflection. The setCapitalizeFirstChar, setAsPasswordField and
 * setAsNumberField setters each replace the whole input type, so the last call wins. The
 * capitalize flag also changes how setValue writes text, and the static cursor helper rewrites
 * private TextView state by reflection, ignoring any failure.
 */
package manage.components.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import manage.Utility;
import manage.components.Style;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class InputText extends FormChild implements FormViewInterface<String> {

    EditText editText;
    public TextInputLayout textInputLayout;

    public InputText(@NonNull Context context) {
        this(context, null);
    }

    public InputText(@NonNull Context context, String hint) {
        super(context);
        this.editText = new EditText(getContext());
        // 44 is passed through Utility.convertPxToDpiInt to get the fixed row height of the text
        // field.
        float y = 44.0f;
        LinearLayout.LayoutParams params_edittext = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(y));
        editText.setLayoutParams(params_edittext);
        if (hint != null)
            editText.setHint(hint);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // getFocusId returns this id, so it has to be set before the field is handed to a form.
        editText.setId(Utility.getNextViewId());

        editText.setTypeface(Style.getFontMedium());
        editText.setTextColor(Color.parseColor("#002251"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        editText.setCursorVisible(true);
        setCursorColor(editText, Color.WHITE);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setText("");

        this.textInputLayout = new TextInputLayout(this.getContext());
        textInputLayout.setPadding(
           Utility.convertPxToDpiInt(10),Utility.convertPxToDpiInt(0),Utility.convertPxToDpiInt(0),0
        );

        // With the layout's own hint turned off, any hint text comes from the EditText itself.
        textInputLayout.setHintEnabled(false);
        textInputLayout.setHintAnimationEnabled(true);
        textInputLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textInputLayout.setLayoutParams(lp);
        textInputLayout.addView(editText);

        addView(textInputLayout);

        hintColor(Color.parseColor("#262D72"));
        Drawable wrappedDrawable = DrawableCompat.wrap(editText.getBackground());
        DrawableCompat.setTint(wrappedDrawable.mutate(), Color.parseColor("#ffffff"));

        // Resets the background to transparent after hintColor installed its filtered drawable;
        // the tint list set there stays on the view.
        editText.setBackgroundColor(Color.TRANSPARENT);
        // This is the input type the field starts with, until one of the type setters below
        // replaces it whole.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * Gives the whole component, not the inner EditText, a filled rectangle with corner radius 15
     * passed through Utility.convertPxToDpi.
     */
    public void setBackgroundRadius(int color){
        GradientDrawable gd = new GradientDrawable();

        gd.setColor(color);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(Utility.convertPxToDpi(15.0f));
        setBackground(gd);
    }

    /**
     * Applies one colour to the text field background in three ways: tint list, SRC_ATOP colour
     * filter and, through setInputTextLayoutColor, the layout label. It also installs a focus
     * listener that reapplies the filter each time focus changes.
     */
    public void hintColor(int color){

        // ColorStateList.valueOf yields the same colour for every state, so focus does not change
        // the tint.
        final ColorStateList colorStateList = ColorStateList.valueOf(color);

        editText.setBackgroundTintList(colorStateList);

        setInputTextLayoutColor(color, textInputLayout);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    editText.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    editText.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
        Drawable drawable = editText.getBackground();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ViewCompat.setBackgroundTintList(editText, colorStateList);

        editText.setBackground(drawable);

    }

    /**
     * Sets the focused and default label colors of the layout through reflection.
     *
     * @param color
     * @param textInputLayout
     */
    private void setInputTextLayoutColor(int color, TextInputLayout textInputLayout) {
        try {
            Field field = textInputLayout.getClass().getDeclaredField("mFocusedTextColor");
            field.setAccessible(true);
            // A single empty state set matches every state, so myList maps all states to the one
            // colour.
            int[][] states = new int[][]{
                    new int[]{}
            };
            int[] colors = new int[]{
                    color
            };
            ColorStateList myList = new ColorStateList(states, colors);
            field.set(textInputLayout, myList);

            Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("mDefaultTextColor");
            fDefaultTextColor.setAccessible(true);
            fDefaultTextColor.set(textInputLayout, myList);

            // updateLabelState(true) makes the layout redraw its label with the colours just
            // written; if any field or method is not found, the exception is printed and the
            // layout keeps its colours.
            Method method = textInputLayout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
            method.setAccessible(true);
            method.invoke(textInputLayout, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by setValue; set only through setCapitalizeFirstChar, which also switches the keyboard
     * to word capitalisation.
     */
    private boolean capitalizeFirstChar;

    public boolean isCapitalizeFirstChar() {
        return capitalizeFirstChar;
    }

    public void setCapitalizeFirstChar(boolean capitalizeFirstChar) {
        if(capitalizeFirstChar)
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        else
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);

        this.capitalizeFirstChar = capitalizeFirstChar;
    }

    public void setAsPasswordField(boolean isPasswordField){
        // Turning this off leaves plain class text without the no-suggestions flag that the
        // constructor set.
        editText.setInputType(isPasswordField ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : InputType.TYPE_CLASS_TEXT);
    }

    public void setAsNumberField(boolean isNumberField){
        // The phone class is used for numbers, so the keypad also offers characters such as + and
        // *.
        editText.setInputType(isNumberField ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public int getFocusId(){
        return editText.getId();
    }

    /**
     * Blank includes whitespace-only text, so "   " counts as empty and hasValue returns false for
     * it.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(editText.getText().toString());
    }

    public boolean hasValue() {
        return !isEmpty();
    }

    public EditText getEditText(){
        return editText;
    }

    @Override
    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public void setValue(String text) {
        // Null is written as an empty string, so the field is cleared rather than left unchanged.
        String s = (text==null) ? "" : text;

        // WordUtils.capitalize only upper-cases the first letter of each whitespace-separated
        // word: "new YORK" becomes "New YORK", whereas capitalizeFully would give "New York".
        if(isCapitalizeFirstChar()){
            /* Do not use WordUtils.capitalizeFully(text);  */
            s = WordUtils.capitalize(s);
        }
        editText.setText(s);
    }

    /**
     * Blocks copy and paste by making the selection action mode refuse to start, and by turning
     * off long press and text selection on the field.
     */
    public void disableCopyAndPaste() {
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override

            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Returning false here cancels the action mode, so the cut, copy and paste menu
                // never appears.
                return false;
            }


            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }


            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }


            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
    }

    /**
     * Replaces the cursor color of an EditText through reflection.
     */
    public static void setCursorColor(EditText editText, @ColorInt int color) {
        try {
            // Reads the resource id of the cursor drawable from TextView's private field, then
            // loads that drawable and tints it.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            Drawable drawable = getDrawable(editText.getContext(), field.getInt(editText));
            // With no cursor drawable resource there is nothing to tint, and the cursor is left as
            // it is.
            if (drawable == null) return;
            // SRC_IN keeps the drawable's shape and replaces its pixels with the given colour.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Object editor;
            Class<?> drawableFieldOwnerClass;
            // Before API 16 the cursor drawable is held by the TextView itself, later by its Editor
            if (Build.VERSION.SDK_INT < 16) {
                editor = editText;
                drawableFieldOwnerClass = TextView.class;
            } else {
                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                editor = editorField.get(editText);
                drawableFieldOwnerClass = editor.getClass();
            }
            Field drawableForCursorField = drawableFieldOwnerClass.getDeclaredField("mCursorDrawable");
            drawableForCursorField.setAccessible(true);
            // Both array slots get the same tinted drawable, so the cursor shows the same colour
            // in either slot; any reflection failure is silently ignored.
            drawableForCursorField.set(editor, new Drawable[]{drawable, drawable});
        } catch (Exception ignored) { }
    }

    @SuppressWarnings("deprecation")
    private static Drawable getDrawable(@NonNull Context context, @DrawableRes int drawableRes) {
        // Before Lollipop only the deprecated Resources.getDrawable exists; from Lollipop onward
        // Context.getDrawable resolves the drawable against the context's theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(drawableRes);
        } else {
            return context.getDrawable(drawableRes);
        }
    }
}
