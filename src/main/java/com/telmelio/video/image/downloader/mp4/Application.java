/*
 * Initialises the interstitial ad singleton when the app process starts, before any activity is
 * created.
 */
package com.telmelio.video.image.downloader.mp4;

import com.telmelio.video.image.downloader.mp4.Admob.InterstitialAdsSingleton;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        InterstitialAdsSingleton.init(getApplicationContext());
    }
}
