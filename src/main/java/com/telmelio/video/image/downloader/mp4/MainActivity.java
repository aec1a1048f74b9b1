/*
 * The home screen takes a link, typed or picked up from the clipboard, and hands it to Urlparsing
 * in either video or image mode. It also previews up to three of the newest downloaded files.
 * onCreate wires the views and listeners, and reads storage only if Pref records that permission
 * was granted. FetchImageAndVideos rebuilds one shared list from two external-storage folders. It
 * runs again when a local "download_completed" broadcast arrives while the screen is resumed. The
 * chosen mode lives in Config.Image, and back presses go through a two-step dialog that tracks its
 * step in Config.isalert.
 */
package com.telmelio.video.image.downloader.mp4;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.telmelio.video.image.downloader.mp4.Adapter.Pref;
import com.telmelio.video.image.downloader.mp4.Adapter.VideosListAdapter;
import com.telmelio.video.image.downloader.mp4.Adapter.videosmodel;
import com.telmelio.video.image.downloader.mp4.Admob.Adds;
import com.telmelio.video.image.downloader.mp4.Admob.InterstitialAdsSingleton;
import com.telmelio.video.image.downloader.mp4.ConnectionChecking.InternetChecking;
import com.telmelio.video.image.downloader.mp4.UrlParsing.Urlparsing;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so other classes can reach the URL field of the most recently created instance
     * without holding a reference to it.
     */
    public static EditText editText;
    public RelativeLayout MainBanner;
    GifImageView rateUs;
    private CheckBox checkimg, checkvid;
    private TextView ShowAll;
    private ImageView download, NovideoFound;
    private VideosListAdapter mAdapter;
    private ImageButton btnRefresh, editIcon, btnVideoSelected, btnImageSelected;
    /**
     * Backing list given to mAdapter, and refreshed by clearing and refilling this same object. It
     * holds at most three entries across videos and images combined.
     */
    private List<videosmodel> videoslistrecent;
    private Urlparsing urlparsing;
    private ClipboardManager myClipboard;
    private Pref pref;
    private Adds adds;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editText = findViewById(R.id.urls);
        ShowAll = findViewById(R.id.showallbtn);
        download = findViewById(R.id.buttonp);
        MainBanner = findViewById(R.id.Banner_Ad);
        NovideoFound = findViewById(R.id.novideomainplaceholder);
        btnRefresh = findViewById(R.id.btnRefresh);
        editIcon = findViewById(R.id.editIcon);

        btnVideoSelected = findViewById(R.id.btnVideoSelected);
        btnImageSelected = findViewById(R.id.btnImageSelected);
        checkimg = findViewById(R.id.imagecheck);
        checkvid = findViewById(R.id.videocheck);
        rateUs = findViewById(R.id.rateUs);

        videoslistrecent = new ArrayList<>();
        pref = new Pref(MainActivity.this);
        urlparsing = new Urlparsing(MainActivity.this);

        mAdapter = new VideosListAdapter(videoslistrecent, MainActivity.this);
        recyclerView = findViewById(R.id.downloadmainitems);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        adds = new Adds(MainActivity.this);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Video mode swaps the button and field icons, clears the typed link, sets the video hint
        // and clears Config.Image. Unticking the image box keeps the two checkboxes exclusive.
        btnVideoSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnVideoSelected.setImageResource(R.drawable.ic_video_selected);
                btnImageSelected.setImageResource(R.drawable.ic_image_unselected);
                editIcon.setImageResource(R.drawable.ic_video_icon);
                editText.setText("");
                editText.setHint(getString(R.string.pintvideo));
                Config.Image = false;
                checkimg.setChecked(false);
            }
        });
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                try {
                    // The market: scheme opens the store app. If nothing handles it, the
                    // ActivityNotFoundException falls back to the store web page for the same
                    // package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FetchImageAndVideos();
            }
        });

        // Mirror of the video handler: it sets Config.Image to true and unticks the video box.
        btnImageSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnVideoSelected.setImageResource(R.drawable.ic_video_unselected);
                btnImageSelected.setImageResource(R.drawable.ic_image_selected);
                editIcon.setImageResource(R.drawable.ic_img_icon);
                editText.setText("");

                checkvid.setChecked(false);
                Config.Image = true;
                editText.setHint(getString(R.string.pintimage));
            }
        });

        // Config.isSplashRun starts true and is cleared here, so the interstitial is tried only on
        // the first creation per process. If the ad isn't loaded yet, that one chance is still
        // used up.
        if (Config.isSplashRun) {
            if (InterstitialAdsSingleton.getInstance().getAd().isLoaded()) {
                InterstitialAdsSingleton.getInstance().getAd().show();
            }
            Config.isSplashRun = false;
        }


        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: keyboard hidden, network present, field non-empty and a
                // well-formed URL per URLUtil, then the stored permission flag.
                dismissKeyboard(MainActivity.this);
                if (new InternetChecking(MainActivity.this).isNetworkConnected()) {
                    if (!editText.getText().toString().isEmpty() && URLUtil.isValidUrl(editText.getText().toString())) {
                        if (pref.GetPermissionStatus()) {
                            urlparsing.ParseUrl(editText.getText().toString());
                        } else {
                            // The link is not parsed on this path, so the user has to tap again
                            // after granting permission.
                            Permission();
                        }
                        // Counts every attempt with a valid URL, whether it was parsed or sent to
                        // the permission request.
                        Config.downloadadd++;
                    } else {
                        Toast.makeText(MainActivity.this, "Url is invalid/Empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toasty.warning(MainActivity.this, "No Internet Conneciton", Toast.LENGTH_SHORT).show();
                }

            }
        });

        ShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, VideosActivity.class));
                // finish() drops this screen from the back stack once the full list opens.
                finish();
            }
        });
        // Only a tick acts; unticking is ignored. Setting checkimg to false fires its listener
        // with isChecked false, which does nothing, so the two listeners cannot loop.
        checkvid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editIcon.setImageResource(R.drawable.ic_video_icon);
                    editText.setText("");
                    editText.setHint(getString(R.string.pintvideo));
                    Config.Image = false;
                    checkimg.setChecked(false);
                }
            }
        });
        checkimg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editIcon.setImageResource(R.drawable.ic_img_icon);
                    editText.setText("");
                    checkvid.setChecked(false);
                    Config.Image = true;
                    editText.setHint(getString(R.string.pintimage));
                }
            }
        });

        // With no stored grant, the empty-state placeholder is shown without touching storage.
        if (pref.GetPermissionStatus()){
            FetchImageAndVideos();

        }
        else {
            ShowAll.setVisibility(View.INVISIBLE);
            NovideoFound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        adds.ShowBanner(MainBanner);
        // Forces video as the starting mode. The tick fires the checkbox listener only if the
        // state changes, but performClick always runs the button handler, which also sets the
        // button icons. This clears the URL field, and onResume then runs and may refill it from
        // the clipboard.
        checkvid.setChecked(true);
        btnVideoSelected.performClick();

    }

    /**
     * Requests read and write external storage through Dexter and records the result in Pref.
     * onCreate and the download button consult that stored flag, not the live permission state.
     */
    private void Permission() {
        Dexter.withActivity(MainActivity.this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Only a full grant sets the flag; a partial grant or a denial leaves it
                        // as it was.
                        if (report.areAllPermissionsGranted())
                            pref.SetPermissionGranted(true);

                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token still shows the system dialog. The flag is false
                        // meanwhile and becomes true in onPermissionsChecked if the user then
                        // grants both.
                        token.continuePermissionRequest();
                        pref.SetPermissionGranted(false);
                    }
                })
                .onSameThread()
                .check();
    }


    /**
     * Live only between onResume and onPause, so downloads that finish while this screen is paused
     * trigger no refresh here.
     */
    private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("download_completed")) {
                FetchImageAndVideos();
            }
        }
    };


    /**
     * Adds up to three of the newest videos to the shared list without notifying the adapter;
     * FetchImages does that afterwards.
     */
    private void FetchVideos() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + "pinetrestvideos");
        // listFiles returns null when the folder is missing or unreadable, which takes the same
        // empty-state branch as an empty folder.
        File[] files = directory.listFiles();
        if (files != null && files.length != 0) {
            ShowAll.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            NovideoFound.setVisibility(View.GONE);
            {
                // Names carry the download time, so walking the sorted array from the end takes
                // the most recent first.
                Arrays.sort(files);
                for (int i = files.length - 1; i >= 0; i--) {
                    // The cap counts the whole shared list. For example, with 5 videos and 2
                    // images, this loop adds the three newest videos and FetchImages then adds
                    // none.
                    if (videoslistrecent.size() == 3) {
                        break;
                    }
                    videosmodel data = new videosmodel();
                    data.setTitle(files[i].getName());
                    data.setImagepath(files[i].getAbsolutePath());
                    // Size is stored as the byte count in decimal text; for example, a 2 MiB file
                    // gives "2097152".
                    data.setSize(String.valueOf(files[i].length()));
                    videoslistrecent.add(data);
                }
            }
        } else {
            ShowAll.setVisibility(View.INVISIBLE);
            NovideoFound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Runs after FetchVideos, so images only fill the slots the videos left free. With 1 video and
     * 4 images, the list ends up as that video plus the two newest images.
     */
    private void FetchImages() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + "pinetrestimages");
        File[] files = directory.listFiles();
        if (files != null && files.length != 0) {
            ShowAll.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            NovideoFound.setVisibility(View.GONE);
            {
                Arrays.sort(files);
                for (int i = files.length - 1; i >= 0; i--) {
                    if (videoslistrecent.size() == 3) {
                        break;
                    }
                    videosmodel data = new videosmodel();
                    data.setTitle(files[i].getName());
                    data.setImagepath(files[i].getAbsolutePath());
                    data.setSize(String.valueOf(files[i].length()));
                    videoslistrecent.add(data);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // With no images, the empty state shows only if FetchVideos found no videos either.
            if (videoslistrecent.isEmpty()) {
                ShowAll.setVisibility(View.INVISIBLE);
                NovideoFound.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                // The images folder is empty but videos were found. The views FetchVideos made
                // visible stay visible, and the adapter learns of the video entries.
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Both fetches append and stop at three, so without the clear, stale entries would fill the
     * cap and block newer files. Order matters too, because only FetchImages notifies the adapter.
     */
    private void FetchImageAndVideos() {
        videoslistrecent.clear();
        FetchVideos();
        FetchImages();
    }

    /**
     * With no focused view there is no window token to target, so the call does nothing.
     */
    public void dismissKeyboard(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != activity.getCurrentFocus()) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * Two-step back-press flow keyed on Config.isalert. The first call sets the flag and asks to
     * confirm exit. Its Yes shows the interstitial if loaded and calls this method again, which
     * sees the flag, resets it and shows a rate-us prompt whose two buttons both finish the
     * activity. No on the first dialog resets the flag, so the next back press starts over.
     */
    private void ShowExitAlert() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (!Config.isalert) {
            Config.isalert = true;
            // Not cancelable, so only a button can close it and the flag is reset along one of the
            // button paths.
            alert.setMessage(getString(R.string.Exit))
                    .setCancelable(false).setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (InterstitialAdsSingleton.getInstance().getAd().isLoaded()) {
                                InterstitialAdsSingleton.getInstance().getAd().show();
                            }
                            ShowExitAlert();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    Config.isalert = false;
                    dialog.cancel();
                }
            });

        } else {
            // Reset before the rate-us dialog shows, so the flag is already false whichever button
            // is pressed.
            Config.isalert = false;
            alert.setMessage(getString(R.string.rateus))
                    .setCancelable(false).setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            final String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            finish();
                        }
                    }).setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.cancel();
                    finish();
                }
            });
        }
        AlertDialog alertDialog = alert.create();
        alertDialog.setTitle("Video Downloader");
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour; the activity closes only through the rate-us
        // dialog's buttons.
        ShowExitAlert();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // Paired with the unregister in onPause, so the receiver is registered at most once at any
        // time.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadCompleteReceiver, new IntentFilter("download_completed"));
        super.onResume();
        // Runs on every resume, including right after onCreate. A valid URL copied elsewhere
        // therefore replaces the field's contents when the user returns.
        ClipData clip = myClipboard.getPrimaryClip();
        if (clip != null) {
            // Clips holding only a URI or intent have no text
            CharSequence clipText = clip.getItemAt(0).getText();
            if (clipText != null) {
                String Url = clipText.toString();
                if (!Url.isEmpty() && URLUtil.isValidUrl(Url)) {

                    editText.setText("");
                    editText.setText(Url);
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadCompleteReceiver);
    }
}
