/*
 * A UIUrlImage subclass that only passes its context and key to the parent constructor.
 */
package com.dravato.vnp2.Splash;

import android.content.Context;

import manage.downloadmanager.UIUrlImage;

public class ImageAnimationContainer extends UIUrlImage {

    public ImageAnimationContainer(Context context, String key) {
        super(context, key);

    }
}
