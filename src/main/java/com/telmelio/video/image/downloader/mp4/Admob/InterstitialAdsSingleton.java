package com.telmelio.video.image.downloader.mp4.Admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telmelio.video.image.downloader.mp4.R;

/**
 * Holds one preloaded interstitial for the whole app, which reloads itself after it is shown or
 * fails.
 */
public class InterstitialAdsSingleton {
    private InterstitialAd mInterstitialAd;

    private static InterstitialAdsSingleton INSTANCE ;
    private Context context;

    // Private so that instances are only created through init()
    private InterstitialAdsSingleton(Context context) {
        // this context is application context not activity context
        this.context = context;
        // Setup Ads
        setupAd();
    }

    /**
     * Returns null until init has been called.
     */
    public static InterstitialAdsSingleton getInstance() {
        return INSTANCE;
    }

    // Initializing Singleton Instance Of InterstitialAds
    public static void init(final Context context){

        // Application context is used so no activity reference is kept alive
        INSTANCE = new InterstitialAdsSingleton(context.getApplicationContext());

    }

    private void setupAd(){
        // Create ad which is a global variable
        AdRequest adRequest=new AdRequest.Builder()
                .build();

        mInterstitialAd = new InterstitialAd(context.getApplicationContext());
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen)); // this is unique ad id received after creating app

        //Load the ad now and reload it after it is closed or fails to load
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                //Reload Ads
                mInterstitialAd.loadAd(adRequest);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                //Reload Ads
                mInterstitialAd.loadAd(adRequest);

                super.onAdFailedToLoad(i);

            }
        });

    }


    public InterstitialAd getAd() {
        return mInterstitialAd;
    }
}
