/*
 * Stores one boolean under key "istaken" in the private "LoginDetails" preferences file and reads
 * it back. Each method opens that file through the stored Context on every call.
 */
package com.telmelio.video.image.downloader.mp4.Adapter;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
    Context context;
    public Pref(Context context) {
        this.context = context;
    }

//            ____Stores the permission state in SharedPreferences

    public void SetPermissionGranted(Boolean myvalue){

        SharedPreferences SpPreferences = context.getSharedPreferences("LoginDetails",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SpPreferences.edit();
        editor.putBoolean("istaken",myvalue);
        editor.commit();
    }

    public boolean GetPermissionStatus() {
        SharedPreferences SpPreferences = context.getSharedPreferences("LoginDetails", Context.MODE_PRIVATE);
        // Returns false until SetPermissionGranted has stored a value.
        return SpPreferences.getBoolean("istaken", false);
    }



}
