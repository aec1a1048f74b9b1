/*
 * Builds a standard banner ad and places it in a RelativeLayout that the caller supplies.
 * ShowBanner creates an AdView with the unit id from string resources, starts the load, and adds
 * the view to the layout straight away. The listener centers the layout horizontally only once a
 * load succeeds.
 */
package com.telmelio.video.image.downloader.mp4.Admob;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmelio.video.image.downloader.mp4.R;

public class Adds {

    private AdView adView;
    public Context context;
    /**
     * Kept as a field so the load listener can reach the layout after ShowBanner returns.
     */
    RelativeLayout mBannerView;



    public Adds(Context context){
        this.context=context;
    }

    /**
     * Each call creates and adds another AdView, so calling it twice on one layout adds two
     * banners.
     */
    public void ShowBanner(RelativeLayout BannerView) {

        //        ..............................BANNER ADS.................................

                mBannerView=BannerView;
                adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(context.getResources().getString(R.string.banner_home_footer));
                AdRequest request = new AdRequest.Builder()
                        .build();
                adView.loadAd(request);

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mBannerView.setGravity(Gravity.CENTER_HORIZONTAL);
                        super.onAdLoaded();
                    }
                };

                adView.setAdListener(adListener);
                mBannerView.addView(adView);
        //        ..............................BANNER ADS.................................

    }





}
