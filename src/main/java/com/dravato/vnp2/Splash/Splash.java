/*
 * Shows a black loading screen, asks the API for a list of splash images and queues each image's
 * url for download, keyed by its index. When four downloads have completed or failed, or all of
 * them when there are fewer, it builds an ImageAnimation on the UI thread with a logo above it. A
 * positive timer_seconds repeats the request at that interval, and later results only replace the
 * running slideshow's list.
 */
package com.dravato.vnp2.Splash;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravato.vnp2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import manage.Utility;
import manage.downloadmanager.DownloadManager;
import manage.downloadmanager.DownloadResponseManager;
import manage.gui.ContentView;
import manage.server.API;

public class Splash extends ContentView implements API.APIInterface, DownloadResponseManager{
    ImageAnimation image_container; 
    HashMap response;
    int total_images;
    int count_dwn;
    boolean loaded;
    /**
     * Refresh period in seconds; 0 means the list is requested only once.
     */
    private int timer_seconds=0;
    public Splash(Context context){
        super(context);
        this.setBackgroundColor(Color.BLACK);
        this.showLoading();
    }
    public void startLoadImages(int secondi){
        this.timer_seconds=secondi;
        this.loadImages();
    }
    public void changeOrientation(int p){
        if(image_container != null){
            // Forces a new slide, because each image and caption is sized from the screen
            // dimensions read when it is created.
            image_container.forceNext();
        }
        super.changeOrientation(p);
    }
    public void loadImages(){
        // With url null nothing is requested, and the loading indicator stays.
        if(this.url != null){
            API.getSharedInstance().engineCall(this.url, this, "sp");
        }
        
    }
    @Override
    public void apiCallBack(String command, String name, HashMap parameters) {
        response=(HashMap) parameters.get("response");
        ArrayList v_elements=(ArrayList)response.get("elements");
        total_images=v_elements.size();
        // The counter restarts with each response, so every refresh can trigger loadSplash again.
        count_dwn=0;
        int k=0;
        Iterator v_iterator = v_elements.iterator();
        while(v_iterator.hasNext()) {
            HashMap v_element=(HashMap) v_iterator.next();
            // Keys are the indices "0", "1" and so on; completions are only counted.
            DownloadManager.getInstance().pushDownload(String.valueOf(k), (String) v_element.get("url"), this);
            k++;
        }
        // Each response schedules the next request; for example, 30 seconds waits 30000 ms.
        // postDelayed runs it on the UI thread.
        if(this.timer_seconds>0){
            this.postDelayed(new Runnable(){
                public void run(){
                    loadImages();
                }
            },this.timer_seconds*1000);
        }
    }
    @Override
    public void downloadManagerError(String key, String url, String msg) {
        // A failed image is counted too, or the slideshow would never start
        downloadManagerCompleted(key, url, null);
    }
    public void downloadManagerProgress(String key, String url, int percent) {
    }
    // show the splash once four images (or all of them, if fewer) are downloaded or failed
    public void downloadManagerCompleted(String key, String url, String path) {
            count_dwn++;
            // Fires exactly once per load: on the 4th completion, or on the last one when there
            // are fewer than 4 images. An empty list never fires; failed downloads count as
            // completions.
            if(count_dwn == 4 || total_images < 4 && count_dwn == total_images){
                Utility.mainActivity.runOnUiThread(new Runnable(){
                    public void run(){
                        loadSplash();
                    }
                });
            }
    }
    private void loadSplash(){
        this.loaded=true;
        // Only the first load builds the view and logo; later loads just pass the new list.
        if(image_container == null){
            image_container=new ImageAnimation(getContext());
            image_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            image_container.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
                   container.tabChanged(1);
	            }
            });

            this.removeLoading();
            // The logo is added after the slideshow, so it draws on top.
            this.addView(image_container);
            ImageView startlogo = new ImageView(getContext());
            startlogo.setImageDrawable(this.getResources().getDrawable(R.drawable.startlogo));
            RelativeLayout.LayoutParams logo_param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,Utility.convertScaledPxToDpi(100.0f));
            logo_param.setMargins((int)Utility.convertPxToDpi(20.0f), (int)Utility.convertPxToDpi(20.0f), 0, 0);
            startlogo.setLayoutParams(logo_param);            
            this.addView(startlogo);
        }
        // ImageAnimation keeps its position unless it lies past the end of the new list.
        image_container.showImages((ArrayList)response.get("elements"));
    }
}
