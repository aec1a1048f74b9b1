/*
 * Tests the full list screen reached through MainActivity's show-all button, using empty files
 * made by MainActivityTest.media. showAll grants permission, taps show-all and builds
 * VideosActivity from the intent MainActivity started. The tests check list order, the empty
 * placeholder, navigation back, and each row's open, share and delete actions. Row menus are
 * driven by finding the popup's ListView among the windows Robolectric tracks.
 */
package com.telmelio.video.image.downloader.mp4;

import static com.telmelio.video.image.downloader.mp4.MainActivityTest.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.video.image.downloader.mp4.Adapter.Pref;
import com.telmelio.video.image.downloader.mp4.Adapter.videosmodel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {
    /**
     * MainActivity must finish when it opens the list, so the list screen is built from the intent
     * it started. idle() runs work posted during setup before the caller reads the list.
     */
    private VideosActivity showAll() {
        new Pref(RuntimeEnvironment.getApplication()).SetPermissionGranted(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.showallbtn).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        VideosActivity videos = Robolectric.buildActivity(VideosActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return videos;
    }

    /**
     * Reads the title from the child view at the given index, which assumes the child index equals
     * the list position.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.videotitle)).getText().toString();
    }

    private static String nextActivity(VideosActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The image is created first yet listed second, so videos come first whatever the creation
     * order. The size of an empty file reads as "0", taken by reflection from the private
     * videoslist field.
     */
    @Test
    public void showAllListsVideosThenImagesAndUpReturns() throws Exception {
        media("pinetrestimages", "b.jpg");
        media("pinetrestvideos", "a.mp4");
        VideosActivity activity = showAll();
        RecyclerView list = activity.findViewById(R.id.allvideosrecycler);
        assertEquals(2, list.getChildCount());
        assertEquals("a.mp4", title(list, 0));
        assertEquals("b.jpg", title(list, 1));
        Field entries = VideosActivity.class.getDeclaredField("videoslist");
        entries.setAccessible(true);
        assertEquals("0", ((List<videosmodel>) entries.get(activity)).get(0).getSize());
        // Up must start MainActivity and finish this screen.
        assertTrue(activity.onSupportNavigateUp());
        assertEquals(MainActivity.class.getName(), nextActivity(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * With no files, the screen shows both the placeholder and a toast, and back returns the same
     * way up does.
     */
    @Test
    public void showAllWithNoFilesShowsPlaceholderAndBackReturns() {
        VideosActivity activity = showAll();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideoplaceholder).getVisibility());
        assertEquals("No file Exist", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextActivity(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search for the first ListView under a view. Non-groups end the loop at once,
     * because the instanceof test is part of the loop condition.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the row's menu, then clicks an item by position in the newest window, which is where
     * the popup appears. The test below uses 0 to open, 1 to share and 2 to delete.
     */
    private static void choose(VideosActivity activity, View row, int item) {
        row.findViewById(R.id.menuopt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        findList(windows.get(windows.size() - 1)).performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowOpensSharesAndDeletes() throws Exception {
        File video = media("pinetrestvideos", "a.mp4");
        media("pinetrestimages", "b.jpg");
        VideosActivity activity = showAll();
        RecyclerView list = activity.findViewById(R.id.allvideosrecycler);

        // Row 1 is the image. Opening it must view an image-typed content URI from the app's file
        // provider authority.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        assertEquals("com.telmelio.video.image.downloader.mp4.provider", open.getData().getAuthority());
        choose(activity, list.getChildAt(0), 0);
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());

        // Share goes through a chooser, so the real ACTION_SEND intent is read from EXTRA_INTENT.
        choose(activity, list.getChildAt(0), 1);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("a.mp4"));

        // The receiver is registered before the delete, so the test can see that deleting sends
        // the same broadcast as a finished download.
        final List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("download_completed"));
        // Deleting row 0 must remove the file, leave one row and send the broadcast, which choose
        // delivers when it idles the looper.
        choose(activity, list.getChildAt(0), 2);
        assertFalse(video.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("download_completed", broadcasts.get(0));
    }
}
