/*
 * Form field that gets its suggestions from a caller-supplied AutoCompleteInterfaceRefreshAdapter
 * instead of filtering them locally. Once the typed text reaches the threshold, the text watcher
 * calls findResults with that text and this field. The callback answers through refreshData, which
 * loads the suggestions without duplicates, caches them under the upper-cased text and keeps an
 * optional parallel list of objects. The adapter's filter passes its rows through unchanged, and
 * the inner text view waits for typing to pause before each filter pass. Picking a row records its
 * position for getCurrentSelectedObject and reports the text through selectedItem.
 */
package manage.components.form;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dravato.vnp2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import manage.Utility;
import manage.components.Style;

public class AutoCompleteInputText extends FormChild implements FormViewInterface<String> {

    /**
     * Inner delayed-filtering view; its id is also what getFocusId returns.
     */
    DelayAutoCompleteTextView editText;
    /**
     * Minimum number of characters before a lookup is requested. setThreshold keeps it in step
     * with the view's own threshold, because the text watcher reads this field.
     */
    int threshold = 3;
    ArrayAdapter<String> adapter;
    ArrayList objects;
    /**
     * Suggestion lists keyed by the upper-cased text they were fetched for, so a lookup matches
     * regardless of case.
     */
    HashMap<String, ArrayList<String>> store_adapter = new HashMap<>();
    AutoCompleteInterfaceRefreshAdapter autoCompleteInterfaceRefreshAdapter;
    /**
     * Dropdown position of the last picked row, or -1 once the text changes after a pick.
     */
    int current_selected_index;


    public AutoCompleteInputText(Context context) {
        this(context, null);
    }

    public AutoCompleteInputText(Context context, String hint){
        super(context);
        editText = new DelayAutoCompleteTextView(getContext());
        editText.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                Utility.convertPxToDpiInt(41)));
        editText.setBackgroundResource(R.drawable.background_input_text);
        if(hint != null){
            editText.setHint(hint);
        }
        editText.setId(Utility.getNextViewId());
        editText.setTypeface(Style.getFontNormal());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.setPadding(Utility.convertPxToDpiInt(10), 0, Utility.convertPxToDpiInt(10), 0);
        addView(editText);
        // Runs after the field default, so the view and the text watcher both start with a
        // threshold of 3.
        editText.setThreshold(threshold);
        adapter = new InputAutoCompleteAdapter(getContext(),  android.R.layout.simple_spinner_dropdown_item);
        ArrayList<String>  values = new ArrayList<>();
        adapter.addAll(values);
        editText.setAdapter(adapter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit, including one made by setValue or clear, drops the previous pick.
                current_selected_index = -1;
                // Text written in by choosing a suggestion also reaches this callback; returning
                // here avoids a new lookup for the chosen value.
                if(editText.isPerformingCompletion())return;
                // Example with threshold 3: typing "ab" stops here, while "abc" goes on to request
                // results for "abc".
                if(charSequence.length() < threshold){
                    return;
                }
                Utility.Log("ON CHANGE TEXT.. " + current_selected_index);
                // Throws if no refresh adapter was set before the user types threshold characters.
                autoCompleteInterfaceRefreshAdapter.findResults(charSequence.toString(), AutoCompleteInputText.this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // This is a position in the dropdown list, and getCurrentSelectedObject uses it as
                // an index into objects.
                current_selected_index = position;
                Utility.Log("SELECTED ITEM " + editText.getText() + " - " + position + " - " + id);
               autoCompleteInterfaceRefreshAdapter.selectedItem(editText.getText().toString());
            }
        });

    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
        editText.setThreshold(threshold);
    }


    public void refreshData(ArrayList<String> data){
        refreshData(data, null);
    }

    /**
     * Returns null when no object list was supplied or nothing has been picked since the last
     * edit.
     */
    public Object getCurrentSelectedObject(){
        if(objects != null && current_selected_index != -1){
            return objects.get(current_selected_index);
        }
        return null;
    }
    /**
     * Duplicates are dropped before display while first-seen order is kept, so [a, b, a] shows a,
     * b. The cache, however, stores the list as passed, under the text present when the results
     * arrive.
     */
    public void refreshData(ArrayList<String> data, ArrayList objects){
        adapter.clear();
        Utility.Log("SETTING " + data);
        Set<String> s = new LinkedHashSet<>(data);


        adapter.addAll(s);
        adapter.notifyDataSetChanged();
        storeArrayAdapter(editText.getText().toString(), data);
        this.objects = objects;
    }

    public void setAutoCompleteInterfaceRefreshAdapter(AutoCompleteInterfaceRefreshAdapter autoCompleteInterfaceRefreshAdapter){
        this.autoCompleteInterfaceRefreshAdapter = autoCompleteInterfaceRefreshAdapter;
    }

    /**
     * Copies the adapter's current rows one by one into a new list and caches it under the
     * upper-cased key.
     */
    private void storeArrayAdapter(String key){
        ArrayList<String> data_store = new ArrayList<>();

        for(int i = 0;i<adapter.getCount();i++){
            data_store.add(adapter.getItem(i));
        }

        store_adapter.put(key.toUpperCase(), data_store);
    }

    /**
     * Caches the given list reference itself under the upper-cased key.
     */
    private void storeArrayAdapter(String key, ArrayList objects){
        store_adapter.put(key.toUpperCase(), objects);
    }

    /**
     * Setting empty text fires the watcher, which resets the selection; with the default threshold
     * of 3 it requests no lookup.
     */
    public void clear(){
        clearError();
        adapter.clear();
        this.objects = null;
        setValue("");
    }


    /**
     * get data from store adapter
     * @return state
     */
    private boolean getFromStoreAdapter(String key){
        // On a case-insensitive hit, replaces the adapter rows with the cached list and returns
        // true; on a miss it leaves the adapter untouched and returns false.
        if(store_adapter.containsKey(key.toUpperCase())){
            adapter.clear();
            adapter.addAll(store_adapter.get(key.toUpperCase()));
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public int getFocusId() {
        return editText.getId();
    }

    public boolean isEmpty() {
        return editText.getText().toString().length() == 0;
    }

    public EditText getEditText(){
        return editText;
    }

    @Override
    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public void setValue(String value) {
        editText.setText(value);
    }

    /**
     * AutoCompleteTextView that delays filtering until typing pauses.
     */
    public class DelayAutoCompleteTextView extends AutoCompleteTextView {

        private static final int MESSAGE_TEXT_CHANGED = 100;
        /**
         * Wait in milliseconds between the last keystroke and the actual filter pass.
         */
        private static final int DEFAULT_AUTOCOMPLETE_DELAY = 300;

        private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

        private ProgressBar mLoadingIndicator;

        /**
         * Created on the thread that builds the view, so delayed filtering runs on that thread's
         * looper. obtainMessage(what, obj) leaves arg1 at 0, so the key code passed on is 0.
         */
        private final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
            }
        };

        public DelayAutoCompleteTextView(Context context) {
            super(context);
        }

        public void setLoadingIndicator(ProgressBar progressBar) {
            mLoadingIndicator = progressBar;
        }

        public void setAutoCompleteDelay(int autoCompleteDelay) {
            mAutoCompleteDelay = autoCompleteDelay;
        }

        /**
         * Each call cancels the pending filter message and posts a new one, so only text that
         * stays unchanged for the whole delay is filtered. Keystrokes 100 ms apart keep pushing
         * the pass back.
         */
        @Override
        protected void performFiltering(CharSequence text, int keyCode) {
            if (mLoadingIndicator != null) {
                mLoadingIndicator.setVisibility(View.VISIBLE);
            }
            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text),
                    mAutoCompleteDelay);
        }

        /**
         * Filtering has finished, so the loading indicator shown by performFiltering is hidden
         * before the dropdown updates.
         */
        @Override
        public void onFilterComplete(int count) {
            if (mLoadingIndicator != null) {
                mLoadingIndicator.setVisibility(View.GONE);
            }
            super.onFilterComplete(count);
        }
    }

    public class InputAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable{

        /**
         * Filter that does not narrow the rows: its count is just the adapter's current size, so
         * the dropdown shows whatever refreshData loaded.
         */
        private Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence != null) {
                    filterResults.count = getCount();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only a non-empty result notifies observers; a null sequence yields a count of 0
                // and skips this.
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();

                }
            }
        };


        public InputAutoCompleteAdapter(Context context, int resource) {
            super(context, resource);


        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }

    /**
     * Host callbacks: findResults receives the typed text and this field, and selectedItem
     * receives the text of a picked suggestion.
     */
    public interface AutoCompleteInterfaceRefreshAdapter{
        public void findResults(String key, AutoCompleteInputText autoCompleteInputText);
        public void selectedItem(String value);
    }

    public interface AutoCompleteCustomFilter{
        public ArrayList<String> filter(String key);
    }
}
