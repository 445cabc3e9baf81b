/*
 * A splash screen that shows a logo and a horizontal progress bar while the app's configuration,
 * language and resources are fetched, then switches to AppViewActivity. loadView styles the splash
 * once the configuration has loaded. loadUpdates chains routing info, configuration, language and
 * resources, with each callback starting the next step and raising the bar, and load runs last.
 */
package com.dravato.vnp2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import manage.Resources;
import manage.Utility;
import manage.components.RelativeHelper;
import manage.gui.UIView;

public class Updater extends UIView {
    ArrayList<HashMap<String, String>> resources;
    int allDownload;
    String tmp_timestamp;
    ArrayList tabs;
    HashMap temp_response;

    ImageView splash_main;
    ProgressBar progress;

    public Updater(Context context) {
        super(context);
    }

    @Override
    public void loadView() {
        super.loadView();


        setBackgroundColor(Color.WHITE);

        splash_main = new ImageView(getContext());
        splash_main.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeHelper.setSize(splash_main, Utility.getScreenPercentWidth(0.8f), Utility.getScreenPercentHeight(0.3f), true);
        RelativeHelper.center(splash_main);
        splash_main.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(splash_main);

        progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams p_progress = new RelativeLayout.LayoutParams(Utility.getScreenPercentWidth(0.8f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        p_progress.addRule(ALIGN_PARENT_BOTTOM);
        p_progress.addRule(CENTER_HORIZONTAL);
        // The bottom margin is 20% of the screen height, so the bar sits just above the lowest
        // fifth of the screen.
        p_progress.setMargins((int) Utility.convertPxToDpi(20), 0, (int) Utility.convertPxToDpi(20), (int) (Utility.getScreenHeight(getContext())*0.2));
        progress.setLayoutParams(p_progress);
        progress.setProgress(0);
        addView(progress);


        // The logo and colours are applied only inside this callback because the theme and images
        // come from the loaded configuration; until then the view is white with a default bar.
        Configuration.shared.loadConfiguration(data -> {
            if(Resources.shared.exitsImage("splashscreen") == true) {
                splash_main.setImageDrawable(Resources.shared.getImage("splashscreen"));
            } else {
                splash_main.setImageResource(R.drawable.startlogo);
            }

            // Each colour is optional, and a missing key keeps the default white background or bar
            // tint.
            if(Theme.get("color_splashscreen_background") != null)
                setBackgroundColor(Theme.color("color_splashscreen_background"));


            if(Theme.get("color_splashscreen_progress") != null)
                progress.getProgressDrawable().setColorFilter(Theme.color("color_splashscreen_progress"), PorterDuff.Mode.MULTIPLY);
        }, true);
    }




    public void loadUpdates()
    {
        Utility.Log("LOAD UPDATES");
        // Resource progress maps onto the 20 to 100 range of the bar: 0 gives 20, 50 gives 60 and
        // 100 gives 100.
        Resources.shared.updateCallback = percentage -> {
            Utility.Log("PERCENTAGE "+ percentage);
            progress.setProgress(20+(percentage.intValue()*80/100));
        };


        Configuration.shared.getAppRoutingInfo(status -> {

            // The steps before resources move the bar to 5, 10 and 15, and the first resource
            // report at 0 then sets it to 20.
            progress.setProgress(5);
            Configuration.shared.loadConfiguration(value -> {

                progress.setProgress(10);

                Configuration.shared.loadLanguage(language -> {

                    progress.setProgress(15);
                    Configuration.shared.loadResources(updated -> load());
                });
            });
        });
    }




    public void load()
    {
        Utility.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The activity is read before startActivity so that finish applies to that
                // activity, and both calls run on the UI thread through runOnUiThread.
                Activity tmp = Utility.mainActivity;
                Utility.mainActivity.startActivity(new Intent(Utility.mainActivity, AppViewActivity.class));
                tmp.finish();
            }
        });

    }
}
