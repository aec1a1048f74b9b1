/*
 * Robolectric tests of MainActivity's screen with no network: mode switching, input checks on the
 * download button, clipboard pickup on resume, the short list of saved files, the store link and
 * the exit dialogs. The mode and counters are static Config fields and the text box is a static
 * field of MainActivity, so tests read them directly rather than through an activity. media
 * creates empty files in the folders the downloader writes to, so list tests need no download.
 */
package com.telmelio.video.image.downloader.mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.telmelio.video.image.downloader.mp4.Adapter.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Config fields are static, so a value set in one test could reach the next; isalert is
     * cleared before each test.
     */
    @Before
    public void resetFlags() {
        Config.isalert = false;
    }

    /**
     * Creates an empty file, so its size reads as "0" in the lists; mkdirs makes the folder if it
     * is absent. VideosActivityTest uses it too.
     */
    static File media(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    /**
     * Video is the default mode: video hint, Config.Image false, and an AdView as the banner's
     * first child.
     */
    @Test
    public void startsInVideoModeWithBanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.pintvideo), MainActivity.editText.getHint().toString());
        assertFalse(Config.Image);
        RelativeLayout banner = activity.findViewById(R.id.Banner_Ad);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    /**
     * Buttons and check boxes follow one rule: picking a mode sets Config.Image, swaps the hint
     * and the edit icon, and unchecks the other box. Icons are compared by the drawable resource
     * each was created from.
     */
    @Test
    public void modeButtonsAndCheckBoxesSwapHintIconAndMode() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ImageButton editIcon = activity.findViewById(R.id.editIcon);
        CheckBox videocheck = activity.findViewById(R.id.videocheck);
        CheckBox imagecheck = activity.findViewById(R.id.imagecheck);

        activity.findViewById(R.id.btnImageSelected).performClick();
        assertTrue(Config.Image);
        assertEquals(activity.getString(R.string.pintimage), MainActivity.editText.getHint().toString());
        assertEquals(R.drawable.ic_img_icon, shadowOf(editIcon.getDrawable()).getCreatedFromResId());
        assertFalse(videocheck.isChecked());

        videocheck.setChecked(true);
        assertFalse(Config.Image);
        assertEquals(activity.getString(R.string.pintvideo), MainActivity.editText.getHint().toString());
        assertEquals(R.drawable.ic_video_icon, shadowOf(editIcon.getDrawable()).getCreatedFromResId());

        imagecheck.setChecked(true);
        assertTrue(Config.Image);
        assertFalse(videocheck.isChecked());

        activity.findViewById(R.id.btnVideoSelected).performClick();
        assertFalse(Config.Image);
        assertFalse(imagecheck.isChecked());
    }

    /**
     * Rejects the empty string and text that is not an address with the same toast. With the
     * active network set to null, a valid-looking address must end in the no-internet toast
     * instead.
     */
    @Test
    public void downloadButtonRejectsBadAddressesAndNoNetwork() {
        new Pref(RuntimeEnvironment.getApplication()).SetPermissionGranted(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Read before the taps; if it is equal at the end, none of the rejected taps were counted.
        int taps = Config.downloadadd;
        for (String address : new String[]{"", "not an address"}) {
            MainActivity.editText.setText(address);
            activity.findViewById(R.id.buttonp).performClick();
            assertEquals("Url is invalid/Empty", ShadowToast.getTextOfLatestToast());
        }
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity.editText.setText("https://pin.it/abc");
        activity.findViewById(R.id.buttonp).performClick();
        assertEquals("No Internet Conneciton", ShadowToast.getTextOfLatestToast());
        assertEquals(taps, Config.downloadadd);
    }

    /**
     * pause then resume triggers the clipboard check. An address replaces the field's text, while
     * plain words leave the typed text in place.
     */
    @Test
    public void resumeTakesOnlyAnAddressFromTheClipboard() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("pin", "https://pin.it/abc"));
        controller.pause().resume();
        assertEquals("https://pin.it/abc", MainActivity.editText.getText().toString());

        MainActivity.editText.setText("typed");
        clipboard.setPrimaryClip(ClipData.newPlainText("pin", "just words"));
        controller.pause().resume();
        assertEquals("typed", MainActivity.editText.getText().toString());
    }

    /**
     * Without a grant and with no files, the placeholder shows and the list is hidden. After a
     * grant, a new activity lists the one video and shows the show-all button.
     */
    @Test
    public void mainListShowsAtMostThreeFilesAndRefreshes() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.downloadmainitems);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideomainplaceholder).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());

        new Pref(activity).SetPermissionGranted(true);
        File video = media("pinetrestvideos", "a.mp4");
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.downloadmainitems);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showallbtn).getVisibility());

        // Four files now exist, one video and three images, yet refresh shows three, which is the
        // cap on the main list.
        File[] images = {media("pinetrestimages", "b.jpg"), media("pinetrestimages", "c.jpg"), media("pinetrestimages", "d.jpg")};
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        video.delete();
        for (File image : images) {
            image.delete();
        }
        // The download broadcast alone must reload the list. LocalBroadcastManager delivers
        // through the main looper, so idle() is needed before the count is read.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("download_completed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideomainplaceholder).getVisibility());
    }

    @Test
    public void rateUsOpensTheStorePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.rateUs).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    /**
     * Clicks the button, then runs whatever the click posted to the main looper. The dialog must
     * be an AppCompat AlertDialog for the cast to work.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Declining the exit dialog keeps the activity. Accepting opens a rate-us dialog, and
     * declining that finishes the activity without starting any other.
     */
    @Test
    public void backAsksBeforeExiting() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        press(exit, DialogInterface.BUTTON_POSITIVE);
        Dialog rate = ShadowDialog.getLatestDialog();
        // android.R.id.message is the view in which an AlertDialog shows its message.
        assertEquals(activity.getString(R.string.rateus), ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        press(rate, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
