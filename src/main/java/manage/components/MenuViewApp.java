/*
 * Side menu drawn on a black RelativeLayout: four items stacked from the top, two pinned to the
 * bottom, and an SOS image centred in the gap between them. Item clicks either open a web page,
 * ask the tab bar controller to switch screens, or confirm logout and broadcast an exit message.
 * Every click path except logout dereferences jyTabBarController, so setJyTabBarController must be
 * called before the menu is used.
 */
package manage.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import manage.Utility;
import manage.downloadmanager.UIUrlImage;
import manage.gui.UILabel;
import manage.manageLanguage;
import manage.message.MessageHandlerManager;

public class MenuViewApp extends RelativeLayout {

    /**
     * Used to start the view intents for web links and to close the menu before opening the
     * tutorial or SOS screen.
     */
    private JYTabBarController jyTabBarController;
    UIUrlImage photo = null;
    UILabel nameLabel = null;


    public MenuViewApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MenuViewApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public void setJyTabBarController(JYTabBarController jyTabBarController)
    {
        this.jyTabBarController = jyTabBarController;
    }



    private void setup()
    {

        this.setBackgroundColor(Color.parseColor("#000000"));


        // Each item gets a fresh id in createMenuItem, which the BELOW and ABOVE rules refer to;
        // this first item has no rule, so it sits at the parent's top and the next three chain
        // below it.
        RelativeLayout aboutus = createMenuItem(manageLanguage.getInstance().getTranslate("APP.JYMENUVIEW.ABOUTUS"), new OnClickListener() {

            @Override
            public void onClick(View v) {

                openUrl("about-us");


            }

        });

        this.addView(aboutus);


        RelativeLayout travels = createMenuItem(manageLanguage.getInstance().getTranslate("APP.JYMENUVIEW.TRAVELS"), new OnClickListener() {

            @Override
            public void onClick(View v) {

                openUrl("travels");


            }

        });
        this.addView(travels);

        RelativeHelper.below(travels, aboutus);

        RelativeLayout tutorial = createMenuItem(manageLanguage.getInstance().getTranslate("APP.JYMENUVIEW.TUTORIAL"), new OnClickListener() {

            @Override
            public void onClick(View v) {

                jyTabBarController.showMenu(false);
                jyTabBarController.openTutorial();
            }

        });

        this.addView(tutorial);
        RelativeHelper.below(tutorial, travels);


        RelativeLayout logout = createMenuItem(manageLanguage.getInstance().getTranslate("APP.JYMENUVIEW.LOGOUT"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }

        });

        this.addView(logout);
        RelativeHelper.below(logout, tutorial);


        // privacypolicy and credits form the bottom group: credits is pinned to the parent bottom
        // with a margin of 20 passed through convertPxToDpiInt, and privacypolicy sits directly
        // above it.
        RelativeLayout privacypolicy = createMenuItem(manageLanguage.getInstance().getTranslate("APP.JYMENUVIEW.PRIVACYPOLICY"), new OnClickListener() {

            @Override
            public void onClick(View v)
            {

                openUrl("terms-and-conditions");

            }

        });

        this.addView(privacypolicy);

        RelativeLayout credits = createMenuItem(manageLanguage.getInstance().getTranslate("APP.JYMENUVIEW.CREDITS"), new OnClickListener() {
            @Override
            public void onClick(View v)
            {

                openUrl("credits");

            }

        });

        this.addView(credits);

        ((LayoutParams) credits.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeHelper.marginBottom(credits, 20);

        RelativeHelper.above(privacypolicy, credits);



        // Fills the width, and its height spans from below logout to above privacypolicy, so the
        // SOS button centred in it lands in the middle of the free space.
        RelativeLayout sosMenu = new RelativeLayout(this.getContext());
        sosMenu.setBackgroundColor(Color.TRANSPARENT);
        sosMenu.setLayoutParams(RelativeHelper.fill());

        RelativeHelper.above(sosMenu, privacypolicy);

        RelativeHelper.below(sosMenu, logout);


        ImageView sosButton = new ImageView(this.getContext());
        sosButton.setEnabled(true);
        sosButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) sosButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        sosButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {

                // Closes the menu before asking the controller to open SOS, the same order the
                // tutorial item uses.
                jyTabBarController.showMenu(false);

                jyTabBarController.openSos();

            }
        });
        sosMenu.addView(sosButton);


        this.addView(sosMenu);

        // A second divider, 1 unit high, placed directly above privacypolicy and matching its
        // horizontal extent through ALIGN_START and ALIGN_END.
        RelativeLayout line = new RelativeLayout(this.getContext());


        LayoutParams line_params = new LayoutParams(LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(1));
        line_params.addRule(RelativeLayout.ABOVE, privacypolicy.getId());
        line_params.addRule(RelativeLayout.ALIGN_START, privacypolicy.getId());
        line_params.addRule(RelativeLayout.ALIGN_END, privacypolicy.getId());
        line.setLayoutParams(line_params);

        line.setBackgroundColor(Color.parseColor("#808080"));
        this.addView(line);


    }

    /**
     * Appends the path to a fixed base string and hands an ACTION_VIEW intent to the controller,
     * so the system chooses an app to show it; for example "credits" is added right after the
     * base's final slash.
     */
    private void openUrl(String uri) {
        String url = "https://app.example/api/v1/" + uri;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        jyTabBarController.startActivity(i);
    }

    /**
     * Builds one 35-unit row: a white light-font label filling it with a left inset of 10, and a
     * grey 1-unit divider pinned to its bottom. Margins of 10 left and right and 15 top go on its
     * RelativeLayout params, matching this parent; every value passes through convertPxToDpiInt.
     */
    private RelativeLayout createMenuItem(String text, OnClickListener click)
    {

        RelativeLayout item = new RelativeLayout(this.getContext());
        // A unique id lets siblings anchor to this row with BELOW and ABOVE rules.
        item.setId(Utility.getNextViewId());
        item.setOnClickListener(click);
        item.setEnabled(true);
        item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(35)));

        TextView label = new TextView(this.getContext());
        label.setText(text);
        label.setTextColor(Color.parseColor("#ffffff"));
        item.addView(label);
        // The label is already added, so this replaces its default params with fill ones before
        // marginLeft casts them to RelativeLayout params.
        label.setLayoutParams(RelativeHelper.fill());
        RelativeHelper.marginLeft(label, 10);
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setTypeface(Style.getFontLight());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);


        RelativeLayout line = new RelativeLayout(this.getContext());


        LayoutParams line_params = new LayoutParams(LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(1));
        line_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(line_params);

        line.setBackgroundColor(Color.parseColor("#808080"));

        item.addView(line);


        RelativeHelper.marginLeft(item,10);
        RelativeHelper.marginRight(item,10);

        RelativeHelper.marginTop(item, 15);

        return item;

    }

    /**
     * Asks for confirmation; only the positive button sends the "exit" message with two null
     * arguments, and the negative button's null listener just closes the dialog.
     */
    private void logout()
    {

        new AlertDialog.Builder(this.getContext())
                .setTitle("")
                .setMessage(manageLanguage.getInstance().getTranslate("APP.TRIP.CONFIRM"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(manageLanguage.getInstance().getTranslate("APP.GENERAL.YES"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                       MessageHandlerManager.sharedManager().sendMessage("exit",null,null);

                    }}).setNegativeButton(manageLanguage.getInstance().getTranslate("APP.GENERAL.NO"), null).show();

    }

}
