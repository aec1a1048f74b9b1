/*
 * Fetches a web page on a background thread, picks one media address out of its HTML with regular
 * expressions, and streams that media into a folder on external storage. ParseUrl reads the mode
 * once, then the worker thread downloads the page, finds the address, resolves it against the page
 * URL and copies the bytes. Every outcome goes through showResult, which moves to the main thread
 * to show a toast and, on success, send the local "download_completed" broadcast. Both fetches
 * share copy, which closes both of its streams.
 */
package com.telmelio.video.image.downloader.mp4.UrlParsing;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telmelio.video.image.downloader.mp4.Config;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a pin's page and saves its video (the first .mp4 address) or, with Config.Image set, its
 * image (the og:image meta) into the folder the lists read.
 */
public class Urlparsing {
    /**
     * Matches the whole meta tag whose text has og:image followed by a quote. The content
     * attribute is pulled from that match in a second step, so content may come before or after
     * the property inside the tag.
     */
    private static final Pattern OG_IMAGE = Pattern.compile("<meta[^>]*og:image[\"'][^>]*>");
    /**
     * Group 1 is the quoted attribute value; an empty value does not match because of the +.
     */
    private static final Pattern CONTENT = Pattern.compile("content=[\"']([^\"']+)[\"']");
    private static final Pattern MP4 = Pattern.compile("https?://[^\"'\\s<>]*?\\.mp4");

    private Context context;
    /**
     * Bound to the main looper, so the toasts and broadcast in showResult run on the UI thread
     * even though showResult is called from the worker.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public Urlparsing(Context context) {
        this.context = context;
    }

    public void ParseUrl(final String url) {
        // Read once here, so a mode switch during the download does not change the folder.
        final boolean image = Config.Image;
        // Network work is not allowed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the catch can delete a partly written file. It stays
                // null until the target name is chosen, so a failure before that point deletes
                // nothing.
                File file = null;
                try {
                    URL page = new URL(url);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // copy closes both the page stream and the buffer after reading the whole
                    // body.
                    copy(page.openStream(), body);
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    String html = body.toString("UTF-8");
                    String media = null;
                    if (image) {
                        Matcher meta = OG_IMAGE.matcher(html);
                        // Only the first og:image tag is searched for content. If there is no tag,
                        // content is null; if the tag has no content attribute, media stays null.
                        // Either way the page counts as having no image.
                        Matcher content = meta.find() ? CONTENT.matcher(meta.group()) : null;
                        if (content != null && content.find()) {
                            media = content.group(1);
                        }
                    } else {
                        Matcher mp4 = MP4.matcher(html);
                        if (mp4.find()) {
                            media = mp4.group();
                        }
                    }
                    if (media == null) {
                        showResult(false, image ? "No image found on this page" : "No video found on this page");
                        return;
                    }
                    // Resolving against the page URL accepts a relative address as well as an
                    // absolute one. MP4 only finds absolute addresses, so in video mode the result
                    // is the found address itself.
                    URL mediaUrl = new URL(page, media);
                    // The path supplies the extension after its last dot: /media/photo.jpg gives a
                    // file named pin_<millis>.jpg. A path with no dot makes lastIndexOf return -1,
                    // substring then throws, and the catch reports a failure.
                    String path = mediaUrl.getPath();
                    File directory = new File(Environment.getExternalStorageDirectory() + "/" + (image ? "pinetrestimages" : "pinetrestvideos"));
                    // The result of mkdirs is ignored; if the folder cannot be made,
                    // FileOutputStream throws and the catch reports the failure.
                    directory.mkdirs();
                    // A new name each time, so downloads never overwrite each other.
                    file = new File(directory, "pin_" + System.currentTimeMillis() + path.substring(path.lastIndexOf('.')));
                    // openStream is evaluated before the file is opened, so a 404 leaves no file
                    // behind. A failure during the copy leaves a partial file, which the catch
                    // deletes.
                    copy(mediaUrl.openStream(), new FileOutputStream(file));
                    showResult(true, "Downloaded " + file.getName());
                } catch (Exception e) {
                    if (file != null) {
                        file.delete();
                    }
                    // A null exception message shows as "Download failed: null".
                    showResult(false, "Download failed: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Only a success sends the "download_completed" broadcast; a failure only shows the error
     * toast.
     */
    private void showResult(final boolean done, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("download_completed"));
                    Toasty.success(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toasty.error(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies in 8 KB chunks until read returns -1. The finally block closes both streams even when
     * a read or write throws, so callers never close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
