/*
 * Vertical form container that builds labels, separators, split rows and text inputs, and binds
 * input values to registered model objects by dotted path. Models are stored under upper-cased
 * names. An input path such as "user.address.city" selects model "user" and passes "address.city"
 * to FieldHelper. setInputsModel copies model values into inputs, refreshModels writes input
 * values back into the models, and getFormData collects raw values keyed by path. Only direct
 * children are scanned, so an input nested inside an addSplit block is neither bound nor read.
 */
package manage.components.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.HashMap;

import manage.Utility;
import manage.components.RelativeHelper;
import manage.components.Style;

public class FormView extends LinearLayout {

    /**
     * Registered models keyed by upper-cased name, so "User" and "USER" refer to the same entry.
     */
    private HashMap<String, Object> models = new HashMap<>();
    public FormView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setId(Utility.getNextViewId());
        setScrollContainer(true);

        setBackgroundColor(Color.parseColor("#EDEDED"));
    }

    public void addElement(View view){
        try {
            view.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

        }catch (Exception e){
        }
    }

    public void addModel(String name, Object object){
        models.put(name.toUpperCase(), object);
    }

    public Object getModel(String name){
        return models.get(name.toUpperCase());
    }

    public TextView addBoldLabel(String value, int topMargin){
        TextView textView = Style.label(getContext(), value, Color.parseColor("#262D72"), 16);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ((LayoutParams)textView.getLayoutParams()).setMargins(0,Utility.convertPxToDpiInt(topMargin),
                0, Utility.convertPxToDpiInt(topMargin));

        // The tag uses the child count before the add, so with three existing children the label
        // is tagged "title_3".
        addView(textView, "title_" + getChildCount());
        return textView;

    }

    public TextView addLabel(String value, int topMargin){
        return addLabel(value, topMargin, 0);

    }
    /**
     * The left margin is used for both sides and the top margin for top and bottom, all converted
     * through Utility.convertPxToDpiInt.
     */
    public TextView addLabel(String value, int topMargin, int leftMargin){
        TextView textView = Style.label(getContext(), value, Color.parseColor("#7C7C7C"), 14);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ((LayoutParams)textView.getLayoutParams()).setMargins(Utility.convertPxToDpiInt(leftMargin),
                Utility.convertPxToDpiInt(topMargin),
                Utility.convertPxToDpiInt(leftMargin), Utility.convertPxToDpiInt(topMargin));

        addView(textView, "title_" + getChildCount());
        return textView;

    }

    /**
     * Adds a 22-unit-high block holding a one-unit-high line, positioned by RelativeHelper, as a
     * visual separator.
     */
    public RelativeLayout addLine(){
        RelativeLayout block = new RelativeLayout(getContext());
        block.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(22)));
        RelativeLayout line = new RelativeLayout(getContext());
        line.setBackgroundColor(Color.parseColor("#BDBDBD"));
        RelativeHelper.setHeightFillWidth(line, 1);
        RelativeHelper.centerVorizontal(line);
        block.addView(line);
        addView(block);
        return block;
    }

    public RelativeLayout addSplit(String label, View view, int topMargin) {
        return addSplit(label, view, topMargin, 0);
    }

    /**
     * Adds a row with the label placed by alignLeft and the given view by alignRight. The view
     * gets no tag and is not a direct child, so the path-based methods never see it.
     */
    public RelativeLayout addSplit(String label, View view, int topMargin, int leftMargin) {
        RelativeLayout block = new RelativeLayout(getContext());
        block.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)block.getLayoutParams()).setMargins(Utility.convertPxToDpiInt(leftMargin),
                Utility.convertPxToDpiInt(topMargin),
                Utility.convertPxToDpiInt(leftMargin), Utility.convertPxToDpiInt(topMargin));
        addView(block);
        TextView labelView = Style.label(getContext(), label, Color.parseColor("#262D72"), 16);
        labelView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        labelView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        RelativeHelper.alignLeft(labelView);
        RelativeHelper.centerVorizontal(labelView);
        block.addView(labelView);
        block.addView(view);
        RelativeHelper.alignRight(view);
        return block;
    }



    /**
     * The path is stored both as the field's model path and as its view tag, so getValue(path) and
     * the binding methods can find it.
     */
    public InputText addInput(String value_to_set, String title){
        InputText inputText = new InputText(getContext(), title);
        inputText.setPathModel(value_to_set);
        inputText.getEditText().setTextColor(Color.parseColor("#262D72"));
        inputText.getEditText().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#262D72")));
        inputText.getEditText().setHintTextColor(Color.parseColor("#262D72"));
        inputText.getEditText().setTypeface(Style.getFontNormal());
        inputText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        inputText.getEditText().setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        setCursorColor(inputText.getEditText(), Color.parseColor("#262D72"));
        // Width is a fraction of the screen width, with weight 1 and centered gravity; the margins
        // give 15 above and 5 below after conversion.
        inputText.setLayoutParams(new LayoutParams(Utility.getScreenPercentWidth(0.95f), ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LayoutParams)inputText.getLayoutParams()).weight = (float)1.0;
        ((LayoutParams)inputText.getLayoutParams()).gravity = Gravity.CENTER;

        ((LayoutParams)inputText.getLayoutParams()).
                setMargins(0, Utility.convertPxToDpiInt(15),0, Utility.convertPxToDpiInt(5));

        inputText.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(inputText, value_to_set );
        return inputText;
    }

    /**
     * Tints the text cursor through reflection on private TextView fields. It reads the cursor
     * drawable resource, applies a SRC_IN color filter, and puts that drawable in both cursor
     * slots: on API 15 the slots are on TextView itself, otherwise on its internal editor object.
     * Any failure, such as a missing field, is swallowed and the default cursor stays.
     */
    public static void setCursorColor(EditText editText, @ColorInt int color) {
        try {
            /* Get the drawable and set a color filter */
            Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursor.setAccessible(true);
            int res = cursor.getInt(editText);
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), res);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            /* Set the drawables as the cursor */
            if (Build.VERSION.SDK_INT == 15){
                Field ed = TextView.class.getDeclaredField("mCursorDrawable");
                ed.setAccessible(true);
                ed.set(editText, drawables);
            } else {
                Field editor = TextView.class.getDeclaredField("mEditor");
                editor.setAccessible(true);
                Object obj = editor.get(editText);
                Field drawableField = obj.getClass().getDeclaredField("mCursorDrawable");
                drawableField.setAccessible(true);
                drawableField.set(obj, drawables);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Tags the view before adding it, so getValue(tag) can match it later.
     */
    public void addView(View view, String tag){
        view.setTag(tag);
        addView(view);
    }

    /**
     * Returns the value of the first direct child that implements FormViewInterface and has an
     * equal tag, or null if none matches.
     */
    public Object getValue(String tag){
        int count = getChildCount();
        for(int i = 0;i < count;i++){
            View v = getChildAt(i);
            if(v instanceof FormViewInterface && v.getTag() != null && v.getTag().equals(tag)){
                return ((FormViewInterface)v).getValue();
            }
        }
        return null;
    }

    /**
     * Clears errors only on direct FormChild children.
     */
    public void clearError(){
        int count = getChildCount();
        for(int i = 0;i < count;i++){
            View v = getChildAt(i);
            if(v instanceof FormChild){
                ((FormChild)v).clearError();
            }
        }
    }

    /**
     * set model inside view
     */
    public void setInputsModel() throws Exception {
        int count = getChildCount();
        for(int i = 0;i < count;i++){
            View v = getChildAt(i);
            if(v instanceof FormViewInterface){
                String path = ((FormViewInterface) v).getPathModel();
                // Paths without a dot name no field and are skipped. For example, "user.name"
                // splits into model key "user" and field path "name".
                if(path != null && path.length() > 0 && path.split("\\.").length > 1){
                    String model_key = path.split("\\.")[0];
                    Object model = models.get(model_key.toUpperCase());
                    Utility.Log("FOUND --> " + model_key + " - " + model);
                    // A bound path whose model was never added stops the whole pass; inputs
                    // handled before it keep their new values.
                    if(model == null){
                        throw new Exception("Not found model " + path );
                    }
                    ((FormViewInterface)v).setValue(
                            FieldHelper.getObjectFromPath(model, path.substring(model_key.length() + 1)));
                }
            }
        }
    }


    /**
     * refresh models from view inputs
     */
    public HashMap<String, Object> refreshModels() throws Exception {
        int count = getChildCount();
        for(int i = 0;i < count;i++){
            View v = getChildAt(i);
            if(v instanceof FormViewInterface){
                String path = ((FormViewInterface) v).getPathModel();
                if(path != null && path.length() > 0 && path.split("\\.").length > 1){
                    String model_key = path.split("\\.")[0];
                    Object model = models.get(model_key.toUpperCase());
                    if(model == null){
                        throw new Exception("Not found model " + path );
                    }
                    // FieldHelper converts the value to the field's type and creates missing
                    // intermediate objects along the path; its failures are logged, not thrown.
                    FieldHelper.setObjectFromPath(model,
                            path.substring(model_key.length() + 1), ((FormViewInterface)v).getValue());
                }
            }
        }
        // Returns the same map instance, with its models updated in place.
        return models;
    }

    /**
     * Get data from form view
     * @return
     * @throws Exception
     */
    public HashMap<String, Object> getFormData() throws Exception {
        int count = getChildCount();
        HashMap<String, Object> data = new HashMap<>();
        for(int i = 0;i < count;i++){
            View v = getChildAt(i);
            if(v instanceof FormViewInterface){
                String path = ((FormViewInterface) v).getPathModel();
                // Unlike the binding methods, this accepts any non-empty path, dotted or not, and
                // uses the whole path as the key.
                if(path != null && path.length() > 0) {
                    String model_key = path;
                    data.put(model_key, ((FormViewInterface)v).getValue());
                }
            }
        }
        return data;
    }

}
