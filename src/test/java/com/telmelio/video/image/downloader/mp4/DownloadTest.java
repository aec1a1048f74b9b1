/*
 * End-to-end tests of the download button. Class setup writes two small media files to a temp
 * folder and starts stubs/PinSite.java as a separate java process on a free loopback port. Each
 * test then drives MainActivity under Robolectric and checks the toast, the files written under
 * external storage and the list. download stores permission as granted and picks the mode before
 * tapping. tap waits for the first toast, because the download runs on a background thread and
 * reports through the main looper. askAndAnswer covers a tap made before any permission is stored.
 */
package com.telmelio.video.image.downloader.mp4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.telmelio.video.image.downloader.mp4.Adapter.Pref;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

/** Downloads through MainActivity's button from the pin-site stand-in, run on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The bytes the site serves. They are compared with the saved file to show the copy is
     * byte-for-byte unchanged.
     */
    private static final byte[] VIDEO = "video bytes".getBytes();
    private static final byte[] IMAGE = "image bytes".getBytes();
    private static Process site;
    private static String address;

    @BeforeClass
    public static void startSite() throws Exception {
        File folder = Files.createTempDirectory("pins").toFile();
        Files.write(new File(folder, "clip.mp4").toPath(), VIDEO);
        Files.write(new File(folder, "photo.jpg").toPath(), IMAGE);
        // Port 0 lets the OS pick a free port. The socket is closed at once so the site process
        // can bind that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // Runs the site as a single-file source program on the JDK running the tests. The script
        // path is relative, so tests must start in the directory that holds stubs. Output is
        // discarded so a full pipe cannot block the process.
        site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PinSite.java",
                folder.getPath(), String.valueOf(port)).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        address = "http://127.0.0.1:" + port + "/pin/";
        // Polls until the server accepts a connection: up to 300 tries 100 ms apart, about 30
        // seconds, before the assertion fails class setup.
        for (int tries = 0; ; tries++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (Exception notYet) {
                assertTrue(tries < 300);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopSite() {
        // Kills the server process so it does not outlive the test JVM.
        site.destroy();
    }

    /**
     * Puts the URL in MainActivity's static text field and taps download. The loop ends at the
     * first toast, whatever its text. Each pass sleeps 50 ms so the worker thread can progress,
     * then idles the main looper so the posted result runs. 200 passes allow about 10 seconds. A
     * caller that taps twice must reset ShadowToast in between.
     */
    private static MainActivity tap(MainActivity activity, String url) throws Exception {
        MainActivity.editText.setText(url);
        activity.findViewById(R.id.buttonp).performClick();
        for (int tries = 0; ShadowToast.getLatestToast() == null; tries++) {
            assertTrue(tries < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Storing the grant before the activity starts makes the tap download at once instead of
     * opening the permission screen that askAndAnswer covers.
     */
    private static MainActivity download(boolean image, String url) throws Exception {
        new Pref(RuntimeEnvironment.getApplication()).SetPermissionGranted(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(image ? R.id.btnImageSelected : R.id.btnVideoSelected).performClick();
        return tap(activity, url);
    }

    /**
     * listFiles returns null when the folder does not exist, and the error test relies on that.
     */
    private static File[] folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), name).listFiles();
    }

    @Test
    public void videoPinLandsInVideosFolderAndList() throws Exception {
        // Expects the main list to show the new file without a manual refresh.
        MainActivity activity = download(false, address + "clip.mp4");
        File[] videos = folder("pinetrestvideos");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(videos[0].toPath()));
        RecyclerView list = activity.findViewById(R.id.downloadmainitems);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void imagePinLandsInImagesFolder() throws Exception {
        download(true, address + "photo.jpg");
        File[] images = folder("pinetrestimages");
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".jpg"));
        assertArrayEquals(IMAGE, Files.readAllBytes(images[0].toPath()));
    }

    @Test
    public void pageWithoutTheMediaOrMissingPageGivesErrorAndNoFile() throws Exception {
        // The photo.jpg page holds only an og:image meta, so video mode finds no .mp4 address.
        // Then gone.mp4 has no page, the site answers 404, openStream throws, and the toast starts
        // with "Download failed".
        MainActivity activity = download(false, address + "photo.jpg");
        assertEquals("No video found on this page", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(activity, address + "gone.mp4");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
        // Neither case reaches the mkdirs in Urlparsing, so the videos folder is never created.
        assertNull(folder("pinetrestvideos"));
    }

    /**
     * No grant is stored, so the tap is expected to launch DexterActivity. For a grant, both
     * storage permissions are granted on the application before Dexter starts. If Dexter requests
     * permissions, every requested permission gets the same answer. No file may appear, and the
     * stored permission flag is returned.
     */
    private static boolean askAndAnswer(int answer) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MainActivity.editText.setText(address + "clip.mp4");
        activity.findViewById(R.id.buttonp).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, answer);
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(folder("pinetrestvideos"));
        return new Pref(activity).GetPermissionStatus();
    }

    @Test
    public void firstTapAsksForStoragePermissions() {
        // A denial must leave the stored flag false, and a grant must set it.
        assertFalse(askAndAnswer(PackageManager.PERMISSION_DENIED));
        assertTrue(askAndAnswer(PackageManager.PERMISSION_GRANTED));
    }
}
