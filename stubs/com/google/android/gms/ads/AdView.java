// Stand-in for the ad service's banner: an empty view in the banner slot; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Does nothing here; the library's loadAd fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
