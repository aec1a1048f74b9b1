/*
 * Lists the files from two fixed folders on external storage, videos first and then images, each
 * folder in reverse name order. onCreate may show the shared interstitial, sets up the
 * RecyclerView with an adapter that shares videoslist, fills that list, and then loads a banner.
 * Back and Up both start MainActivity and finish this screen instead of returning through the back
 * stack.
 */
package com.telmelio.video.image.downloader.mp4;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.video.image.downloader.mp4.Adapter.VideosListAdapter;
import com.telmelio.video.image.downloader.mp4.Adapter.videosmodel;
import com.telmelio.video.image.downloader.mp4.Admob.Adds;
import com.telmelio.video.image.downloader.mp4.Admob.InterstitialAdsSingleton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideosActivity extends AppCompatActivity  {

    private List<videosmodel> videoslist;
    private VideosListAdapter mAdapter;
    private RecyclerView recyclerView;
    private ImageView Nofilemsg;
    private RelativeLayout banner;
    private Adds adds ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

//        Admob

        // show the interstitial on every second visit
        if(Config.downloadadd % 2 == 0){
            // getInstance returns null until InterstitialAdsSingleton.init has run, so init must
            // already have been called in this process. The ad is shown only if it has finished
            // loading.
            if(InterstitialAdsSingleton.getInstance().getAd().isLoaded()){
                InterstitialAdsSingleton.getInstance().getAd().show();
            }
        }
        // Counts up on every creation, so with no download taps in between, the interstitial check
        // above fires on the second, fourth, sixth visit and so on.
        Config.downloadadd ++ ;

        adds = new Adds(this);

        videoslist = new ArrayList<>();

        // The adapter keeps this same list object, so filling videoslist later needs only
        // notifyDataSetChanged.
        mAdapter = new VideosListAdapter(videoslist,this);

        // initializing views
        recyclerView = findViewById(R.id.allvideosrecycler);
        Nofilemsg = findViewById(R.id.novideoplaceholder);
        banner = findViewById(R.id.Banner_Ad2);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Must run after the views and adapter are set up, because the fetch methods toggle
        // Nofilemsg and recyclerView visibility and notify mAdapter.
        FetchImageAndVideos();
        adds.ShowBanner(banner);

    }

    private void FetchImageAndVideos() {
        // Clearing first keeps a repeat call from listing files twice. Videos are appended before
        // images, so every image row follows all video rows.
        videoslist.clear();
        FetchVideos();
        FetchImages();
    }

    @Override
    public void onBackPressed() {
        // Starts a new MainActivity rather than going back, then finishes so this screen leaves
        // the back stack.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    /**
     * Fills the list and sets visibility but does not notify the adapter; that notify comes from
     * FetchImages, which runs right after it.
     */
    private void FetchVideos() {

        String directory = Environment.getExternalStorageDirectory()+"/pinetrestvideos";
        // listFiles returns null when the folder is missing or unreadable, and that case is
        // handled like an empty folder. Every entry, including any subfolder, becomes a row.
        File filesArray[] = new File(directory).listFiles();

        if(filesArray==null || filesArray.length == 0){
            Nofilemsg.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            Toasty.info(this,"No file Exist",Toast.LENGTH_SHORT).show();

        } else {
            Nofilemsg.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // Names carry the download time, so name order reversed puts the newest files first.
            Arrays.sort(filesArray);
            // Walks from the end so the highest-sorted path comes first; for example, sorted [a,
            // b, c] is added as c, b, a.
            for (int i = filesArray.length - 1; i >= 0; i--) {

                videosmodel data = new videosmodel();
                data.setTitle(filesArray[i].getName());
                data.setImagepath(filesArray[i].getAbsolutePath());
                data.setSize(String.valueOf(filesArray[i].length()));
                videoslist.add(data);
            }
        }

    }

    private void FetchImages() {
        String directory = Environment.getExternalStorageDirectory()+"/pinetrestimages";

        File filesArray[] = new File(directory).listFiles();

        if(filesArray==null || filesArray.length == 0){
            // Decides emptiness from the combined list, so with an empty image folder the rows
            // FetchVideos added stay visible and only the adapter is refreshed.
            if (videoslist.isEmpty()) {
                Nofilemsg.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                Toasty.info(this,"No file Exist",Toast.LENGTH_SHORT).show();
            } else {
                mAdapter.notifyDataSetChanged();
            }

        } else {
            // Makes the list visible even if FetchVideos found nothing and showed the placeholder.
            Nofilemsg.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // Names carry the download time, so name order reversed puts the newest files first.
            Arrays.sort(filesArray);
            for (int i = filesArray.length - 1; i >= 0; i--) {
                videosmodel data = new videosmodel();
                data.setTitle(filesArray[i].getName());
                data.setImagepath(filesArray[i].getAbsolutePath());
                data.setSize(String.valueOf(filesArray[i].length()));
                videoslist.add(data);
            }
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(this,MainActivity.class));
        finish();
        // true tells the action bar that the Up press was handled.
        return true;
    }


}
