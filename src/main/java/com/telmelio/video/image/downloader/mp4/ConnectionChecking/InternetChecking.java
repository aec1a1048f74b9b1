package com.telmelio.video.image.downloader.mp4.ConnectionChecking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network before a download is tried.
 */
public class InternetChecking {
    private Context context;

    public InternetChecking(Context context) {
        this.context = context;
    }

    /**
     * True only when an active network exists and is connected; with no active network the info is
     * null, which gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
