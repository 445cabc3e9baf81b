/*
 * Draws one tappable region on a PDF page from a map of percentages. The constructor turns x, y,
 * width and height into a LinkInfo of page fractions, reads type and action, and builds a centered
 * icon whose image and tinted background follow the type. rescale maps that rect to the page size
 * once, scale places the icon for a zoom factor, contains hit-tests a screen point, and onClick
 * runs the action: open a web page, jump to a document page, or show an article popup. release
 * detaches the children and drops the activity reference.
 */
package com.artifex.mupdfdemo.Canvas;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.PdfActivity;
import com.dravato.vnp2.ArticlesView;
import com.dravato.vnp2.Theme;
import com.dravato.vnp2.WebAppView;
import com.dravato.vnp2.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

import manage.ApiUtils;
import manage.Resources;
import manage.Utility;
import manage.components.RelativeHelper;

public class PageOverlay extends RelativeLayout {
    /**
     * Becomes true on the first rescale and is never reset, so later rescale calls leave linkInfo
     * alone.
     */
    private boolean scaled = false;
    private String type = "",
            action = "";

    /**
     * Top-left corner of the icon in this view's pixels, recomputed by every scale call.
     */
    private int icon_x = 0,
            icon_y = 0;

    private ImageView icon;

    protected PdfActivity pdfActivity;
    /**
     * Raw overlay description; the keys read are x, y, width, height, type, action, iconPosition,
     * id and a nested data map.
     */
    protected HashMap data;
    protected LinkInfo linkInfo;

    public PageOverlay(Context context, PdfActivity pdfActivity, HashMap data) {
        super(context);

        this.pdfActivity = pdfActivity;
        this.data = data;

        // parseRect throws if x, y, width or height is missing or not a number, so a malformed
        // entry fails construction.
        linkInfo = parseRect(this.data);

        // A missing type falls back to "article" and a missing action to "", which no branch of
        // setIcon or onClick matches.
        if ((type = ApiUtils.getString(this.data.get("type"))) == null) {
            type = "article";
        }

        if ((action = ApiUtils.getString(this.data.get("action"))) == null) {
            action = "";
        }

        icon = new ImageView(getContext());

        // setIcon adds the icon as a child; it is called here, once per overlay.
        setIcon();
    }

    public static PageOverlay getCanvas(Context context, PdfActivity pdfActivity, HashMap data) {
        return new PageOverlay(context, pdfActivity, data);
    }

    public LinkInfo getLinkInfo() {
        return this.linkInfo;
    }

    protected HashMap getData() {
        return this.data;
    }

    public void setIcon() {

        int icon_size = 30;

        RelativeHelper.setSize(this.icon, icon_size, icon_size);

        Drawable icon_image = null;

        int color = 0;

        // Types compare case-insensitively; an unknown type leaves the image null and the color 0,
        // so the icon is empty and no background is set.
        if (type.equalsIgnoreCase("link")) {
            icon_image = Resources.shared.getImage("reader.overlay.overlay_link");

            color = Theme.color("reader_overlay_link_color");

        } else if (type.equalsIgnoreCase("foto")) {
            icon_image = Resources.shared.getImage("reader.overlay.overlay_photo");

            color = Theme.color("reader_overlay_photo_color");

        } else if (type.equalsIgnoreCase("video")) {
            icon_image = Resources.shared.getImage("reader.overlay.overlay_video");

            color = Theme.color("reader_overlay_video_color");

        } else if (type.equalsIgnoreCase("jumppage")) {
            icon_image = Resources.shared.getImage("reader.overlay.overlay_goto");

            color = Theme.color("reader_overlay_goto_color");

        } else if (type.equalsIgnoreCase("news")) {
            icon_image = Resources.shared.getImage("reader.overlay.overlay_article");

            color = Theme.color("reader_overlay_news_color");

        } else if (type.equalsIgnoreCase("file")) {
            icon_image = Resources.shared.getImage("reader.overlay.overlay_file");

            color = Theme.color("reader_overlay_file_color");
        } else if ((type.equalsIgnoreCase("") || type.equalsIgnoreCase("article")) && action.equalsIgnoreCase("article")) {
            icon_image = Resources.shared.getImage("reader.overlay.overlay_file");

            color = Theme.color("reader_overlay_article_color");
        }

        this.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.icon.setImageDrawable(icon_image);

        this.addView(this.icon);
        RelativeHelper.center(this.icon);

        if (color != 0) {
            this.setBackgroundColor(color);
            // Alpha 180 of 255 leaves the tint about 70% opaque so the page shows through.
            this.getBackground().setAlpha(180);
        }
    }

    public void scale(float scale) {

        int icon_size = 30;

        // The 30 px icon is converted first and then multiplied by the zoom, so the icon grows
        // with the page.
        int icon_scaled_size = (int) (Utility.convertPxToDpi(icon_size) * scale);

        // width and height are percentages of the page; at page width 800, width 50 and scale 1
        // the container is 400 px wide.
        int containerSizeWidth = (int)((MuPDFPageAdapter.pageSizes.x * ApiUtils.getDouble(data.get("width"))/100) * scale);
        int containerSizeHeight = (int)((MuPDFPageAdapter.pageSizes.y * ApiUtils.getDouble(data.get("height"))/100) * scale);

        if (this.data.get("iconPosition") != null) {
            Map iconPosition = ((Map) this.data.get("iconPosition"));

            // Starting at minus half the icon centers the icon on the chosen point rather than
            // putting its corner there.
            int x = -(int) (icon_scaled_size/2.0);

            if (ApiUtils.getInt(iconPosition.get("x")) != 0) {

                double percentage = ApiUtils.getInt(iconPosition.get("x")) / 100.0;
                int tmp = (int)(containerSizeWidth * percentage);

                // At exactly 100% the icon is pulled in by another half; with container 400 and
                // icon 40, x is -20 + 400 - 20 = 360, so its right edge sits on 400.
                if (percentage == 1)
                    tmp -= (icon_scaled_size/2);

                x += tmp;
            }

            // A 0% position leaves x at minus half the icon, which this clamp moves to the left
            // edge.
            if (x < 0)
                x = 0;

            int y = -(int) (icon_scaled_size/2.0);

            if (ApiUtils.getInt(iconPosition.get("y")) != 0) {

                double percentage = ApiUtils.getInt(iconPosition.get("y")) / 100.0;
                int tmp = (int)(containerSizeHeight * percentage);

                if (percentage == 1)
                    tmp -= (icon_scaled_size/2);

                y += tmp;
            }

            if (y < 0)
                y = 0;

            this.icon_x = x;
            this.icon_y = y;
        } else {
            // Without iconPosition the icon goes to the top-left corner.
            this.icon_x = 0;
            this.icon_y = 0;
        }

        // Lays the icon out directly at the computed box instead of through layout params.
        this.icon.layout(icon_x, icon_y, icon_x + icon_scaled_size, icon_y + icon_scaled_size);
    }

    public void onClick() {

        // Actions compare case-insensitively; web and jumppage read their arguments from the
        // nested data map, which must be present.
        if (this.action.equalsIgnoreCase("web")) {

            Intent myIntent = new Intent(PdfActivity.pdfActivity, WebViewActivity.class);

            myIntent.putExtra("url", ApiUtils.getString(((Map) this.data.get("data")).get("url")));
            PdfActivity.pdfActivity.startActivity(myIntent);

        } else if (this.action.equalsIgnoreCase("jumppage")) {

            // Opens document id from the nested map at its page number.
            PdfActivity.open(ApiUtils.getString(((Map) this.data.get("data")).get("id")), ApiUtils.getInt(((Map) this.data.get("data")).get("page")));

        } else if (this.action.equalsIgnoreCase("article")) {

            Utility.Log("CLICK ON " + this.action + " - " + this.data);

            String key = PdfActivity.pdfActivity.pdfManager.hash;
            // The article controller is looked up with the open document's hash and this overlay's
            // id, and the popup shown for it is stored back on the controller.
            WebAppView webAppView = ArticlesView.getArticleController(this.getContext(), key, ApiUtils.getString(this.data.get("id")));

            webAppView.popupContentView = PdfActivity.pdfActivity.pdfManager.showPopup(webAppView);
        }
    }

    public boolean isScaled() {
        return this.scaled;
    }

    /**
     * Divides x, y, x+width and y+height by 100; x 10, y 20, width 30, height 40 give 0.1, 0.2,
     * 0.4 and 0.6. Anything that is not a Map yields null.
     */
    public LinkInfo parseRect(Object data) {

        if (data instanceof Map) {
            Map rectMap = (Map) data;

            return new LinkInfo(Float.parseFloat(rectMap.get("x").toString()) / 100, Float.parseFloat(rectMap.get("y").toString()) / 100, (Float.parseFloat(rectMap.get("width").toString()) + Float.parseFloat(rectMap.get("x").toString())) / 100, (Float.parseFloat(rectMap.get("height").toString()) + Float.parseFloat(rectMap.get("y").toString())) / 100);
        }

        return null;
    }

    public void rescale(float pageSizeX, float pageSizeY) {
        if (!this.scaled) {
            this.scaled = true;
            this.linkInfo.scale(pageSizeX, pageSizeY);
        }
    }

    /**
     * rx and ry must be screen coordinates; edges count as inside, so the test covers x to x+w
     * inclusive.
     */
    public boolean contains(int rx, int ry) {

        int[] l = new int[2];
        this.getLocationOnScreen(l);

        int x = l[0], y = l[1], w = this.getWidth(), h = this.getHeight();

        if (rx < x || rx > x + w || ry < y || ry > y + h)
            return false;

        return true;
    }

    /**
     * Clears children, which includes the icon, and the stored activity reference.
     */
    public void release() {
        this.removeAllViews();
        this.pdfActivity = null;
    }
}
