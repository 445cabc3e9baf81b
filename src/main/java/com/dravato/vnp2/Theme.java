/*
 * Static helpers for app styling and dialogs: theme values and colours read from
 * Configuration.shared.theme, SweetAlert message and yes/no dialogs, and one shared blocking
 * progress dialog. showLoader and hideLoader share the static progressDialog, so at most one
 * loader exists, and a second showLoader call is ignored until hideLoader runs.
 */
package com.dravato.vnp2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.function.Consumer;

import manage.ApiUtils;

public class Theme {

    private static ProgressDialog progressDialog;

    public Theme()
    {

    }

    public static String get(String key) { return ApiUtils.getString(Configuration.shared.theme.get(key)); }
    /**
     * The theme value must be a colour string that Color.parseColor accepts, such as "#RRGGBB";
     * otherwise it throws IllegalArgumentException.
     */
    public static int color(String key) { return Color.parseColor(Theme.get(key)); }


    public static void alert(Context ctx, String message, String type, String ok_text)
    {
        alert(ctx, message, type, ok_text, null);
    }

    public static void alert(Context ctx, String message, String type, String ok_text, Runnable callback)
    {
            SweetAlertDialog dialog = new SweetAlertDialog(ctx).setTitleText(message);
            dialog.setCancelable(true);
            // Any type other than "error" or "warning" gives a success dialog, and a null type
            // throws on equals.
            if(type.equals("error"))
                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            else if(type.equals("warning"))
                dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
            else
                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

            dialog.setConfirmButton(ok_text, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    // The callback runs only on confirm, after the dismiss animation starts;
                    // cancelling with back or an outside touch skips it.
                    if (callback != null)
                        callback.run();
                }
            });

            dialog.show();
    }

    public static void error(Context context, String description)
    {
        Theme.alert(context,description, "error", Configuration.shared.i18n("action.ok"));
    }


    public static void offline(Context context)
    {
        Theme.alert(context,Configuration.shared.i18n("connection.bar.offline.message"), "error", Configuration.shared.i18n("action.ok"));
    }


    public static void showLoader(Context context, String message)
    {

        if(progressDialog==null) {
            progressDialog = ProgressDialog.show(context, null, message, true);
            // With no message, the dialog's content is replaced by the progressbar layout.
            if(message == null)
                progressDialog.setContentView(R.layout.progressbar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    public static void hideLoader()
    {
        try {
            // The field is cleared only when the dialog was showing; if dismiss throws, the
            // exception is ignored and the field is kept.
            if(progressDialog!=null && progressDialog.isShowing() == true) {
                progressDialog.dismiss();
                progressDialog=null;
            }
        } catch (Exception e) {
        }
    }


    public static void question(Context context, String title, String message, Consumer<Boolean> cbResponse)
    {
        // The message, not the title, becomes the dialog's title text.
        SweetAlertDialog dialog = new SweetAlertDialog(context).setTitleText(message);
        dialog.setCancelable(true);
        dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        dialog.setConfirmButton(Configuration.shared.i18n("action.yes"), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                // cbResponse gets true on yes and false on no; closing the dialog any other way
                // calls neither.
                cbResponse.accept(true);
            }
        });
        dialog.setCancelButton(Configuration.shared.i18n("action.no"), sDialog -> {
            sDialog.dismissWithAnimation();
            cbResponse.accept(false);
        });

        dialog.show();
    }
}
