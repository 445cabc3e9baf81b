/*
 * Shows a white, scrollable list of article headlines for one edition, under a navigation bar with
 * a logo and a round close button. The inner adapter reads the articles list of maps and fills
 * recycled rows with each map's "headline". Tapping a row builds a web view for the local
 * "article" app from the edition_id field and the row's "id", then hands it to popupContentView.
 * The close button steps popupContentView back. Callers set edition_id and popupContentView before
 * the user taps, and swap in data with setArticles.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import manage.ApiUtils;
import manage.Resources;
import manage.Utility;
import manage.components.RelativeHelper;
import manage.gui.UIViewBaseController;

public class ArticlesView extends UIViewBaseController {

    ListView table;
    /**
     * The adapter casts each element to HashMap and the click handler casts it to Map, so any
     * other element type throws ClassCastException when its row is drawn or tapped.
     */
    ArrayList articles = new ArrayList();
    public String edition_id;

    RelativeLayout.LayoutParams table_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

    public PopupContentView popupContentView;
    public ButtonCircleImage buttonCircleImage;
    public ArticlesView(Context context) {
        super(context, null);
        setBackgroundColor(Color.WHITE);


        table = new ListView(getContext());
        table.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        table.setAdapter(new DataAdapter());
        table.setOverScrollMode(View.OVER_SCROLL_NEVER);
        table.setBackgroundColor(Color.WHITE);
        table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes articles directly because the adapter maps list positions one
                // to one onto entries. ApiUtils.getString turns the entry's "id" value into the
                // article id string.
                WebAppView view1 = getArticleController(getContext(),edition_id,ApiUtils.getString(((Map) articles.get(i)).get("id")));
                view1.popupContentView = popupContentView;
                // popupContentView is dereferenced here, so it has to be assigned before any row
                // is tapped.
                popupContentView.addContent(view1);
            }
        });
        getView().addView(table);
        // Runs after the list is added to the view; at this point buttonCircleImage is still null.
        showNavigation();
    }

    /**
     * Builds a fill-parent WebAppView that loads the local app named "article" with an "edition"
     * and "article" parameter map. It does not attach the view; the caller does that.
     */
    public static WebAppView getArticleController(Context ctx, String edition_id, String article_id) {
        WebAppView webApp = new WebAppView(ctx);
        webApp.setLayoutParams(RelativeHelper.fill());
        HashMap p = new HashMap();
        p.put("edition",edition_id);
        p.put("article",article_id);

        webApp.loadLocalApp("article", p);
        return webApp;
    }

    /**
     * The field now refers to the caller's list itself, so later changes to arts show up on the
     * next redraw. notifyDataSetChanged makes the ListView call getCount and getView again.
     */
    public void setArticles(ArrayList arts) {
        articles = arts;

        ((BaseAdapter) table.getAdapter()).notifyDataSetChanged();
    }

    private class DataAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;


        @Override
        public int getCount() {

            // The row count follows the list size, so an empty list shows no rows.
            return articles.size();
        }

        @Override
        public Object getItem(int i) {
            return null;

        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            HashMap a = (HashMap) articles.get(i);
            // Reuses the recycled view when the ListView offers one. This adapter creates only
            // cellView rows, which is why the cast holds.
            cellView v=null;
            if (view == null)
                v = new cellView(getContext());
            else
                v = (cellView) view;

            v.loadData(a);

            return v;
        }

        /**
         * Each row holds one label: three lines, left-aligned, 12sp and black, inset by margins,
         * with long text ending in an ellipsis.
         */
        private class cellView extends RelativeLayout {

            TextView label;


            HashMap data;

            public cellView(Context context) {
                super(context);
                label = new TextView(getContext());
                label.setBackgroundColor(Color.TRANSPARENT);
                label.setLines(3);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                label.setTextColor(Color.BLACK);
                label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                RelativeLayout.LayoutParams label_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Margins of 10 on the left and right and 8 on the top and bottom pass through
                // Utility.convertPxToDpi before use.
                label_params.setMargins((int) Utility.convertPxToDpi(10), (int) Utility.convertPxToDpi(8), (int) Utility.convertPxToDpi(10), (int) Utility.convertPxToDpi(8));
                label.setLayoutParams(label_params);
                RelativeHelper.center(label);
                label.setEllipsize(TextUtils.TruncateAt.END);
                addView(label);

            }


            /**
             * Holds the last height passed in, before conversion. It starts at 0, so the first
             * setHeight call always sets layout params, and repeats with the same height skip the
             * work.
             */
            int save_height = 0;
            public void setHeight(int h) {
                if (save_height != h) {
                    // AbsListView.LayoutParams is used because the row's parent is the ListView.
                    // For example, a height of 70 is converted through Utility.convertPxToDpi.
                    AbsListView.LayoutParams lo = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utility.convertPxToDpi(h));
                    setLayoutParams(lo);
                    save_height = h;
                }
            }

            public void loadData(HashMap data) {

                // A null map changes nothing, so the row keeps showing what it held from its
                // previous use.
                if (data != null) {
                    this.data = data;



                    setHeight(70);
                    // A non-string "headline" throws here. A missing one gives null, which
                    // TextView shows as empty text.
                    label.setText((String) data.get("headline"));
                }
            }

        }

    }



    /**
     * Rebuilds the close button, removing any old one first. On the first call, from the
     * constructor, the field is null, so the exception from removeFromSuperView is caught and
     * ignored.
     */
    private void showNavigation(){
        enableNavigationBar();
        try{
            buttonCircleImage.removeFromSuperView();
        }catch (Exception ex){}
        buttonCircleImage = new ButtonCircleImage(getContext(),"topbar.close",30.0d);
        buttonCircleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupContentView!=null)
                    popupContentView.back();
            }
        });
        // These colors are the reverse of ButtonCircleImage's defaults. At rest the button shows a
        // white icon on a theme-colored circle; while pressed it shows a theme-colored icon on a
        // white circle.
        buttonCircleImage.selected_color = Theme.color("color_button_png");
        buttonCircleImage.normal_color = Color.WHITE;
        buttonCircleImage.refresh();
        getNavigationBar().addView(buttonCircleImage);
        RelativeHelper.alignLeft(buttonCircleImage);
        RelativeHelper.marginLeft(buttonCircleImage,10);
        RelativeHelper.centerVorizontal(buttonCircleImage);

        // The logo area is 60% of the screen width and 45 converted units high.
        getNavigationBar().enableImage(Utility.getScreenPercentWidth(0.6f), Utility.convertPxToDpiInt(45.0f));
        getNavigationBar().getImage().setImageDrawable(Resources.shared.getImage("logo"));


    }
}
