/*
 * Stores a Context given at construction; the class exposes no methods.
 */
package com.telmelio.video.image.downloader.mp4;

import android.content.Context;

public class SharedUtility {
    private Context context;
    public SharedUtility(Context context) {
        this.context = context;
    }
}
