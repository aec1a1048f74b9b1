/*
 * Shows downloaded files as list rows, each with a title and a circle-cropped preview, and sends
 * row actions to the file on disk. onBindViewHolder uses isImage to choose between loading the
 * file directly and extracting a video frame. It then wires the popup menu to delete, ShareVideo
 * and Playvideo, and the card tap to Playvideo. The adapter keeps the caller's List object itself,
 * so entries the caller adds show up once notifyDataSetChanged runs, and the delete action removes
 * from that same list.
 */
package com.telmelio.video.image.downloader.mp4.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telmelio.video.image.downloader.mp4.R;

import java.io.File;
import java.util.List;

public class VideosListAdapter extends RecyclerView.Adapter<VideosListAdapter.MyViewHolder> {

    /**
     * Same list object the caller passed in; the delete menu item removes entries from it
     * directly.
     */
    private List<videosmodel> VideosList;
    private Context context;

    public class MyViewHolder extends  RecyclerView.ViewHolder{
        ImageView videoimage,popupmenu;
        TextView videotitle;
        CardView cardView;
        public MyViewHolder(View view) {
            super(view);
            videoimage = view.findViewById(R.id.videoimage);
            videotitle = view.findViewById(R.id.videotitle);
            popupmenu = view.findViewById(R.id.menuopt);
            cardView = view.findViewById(R.id.maincardview);

        }
    }

    public VideosListAdapter(List<videosmodel> videosList, Context context) {
        this.VideosList = videosList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videoitemlayout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position ) {
        final videosmodel model = VideosList.get(position);


        holder.videotitle.setText(model.getTitle());
            try {
                // Images load directly, by the extensions that isImage names;
                // every other path goes through the video thumbnail route.
                if(isImage(model.getImagepath())) {

                    Log.d( "TAG_ImagePath",  "onBindViewHolder: "+model.getImagepath());
                    Glide.with(context).load(model.getImagepath()).apply(RequestOptions.circleCropTransform()).into(holder.videoimage);
                }

                else{
                    // imageFromVideo runs synchronously here, so the video file is read for a
                    // frame every time a row binds, before Glide receives the Bitmap.
                    Glide.with(context).load(imageFromVideo(model.getImagepath())).apply(RequestOptions.circleCropTransform()).into(holder.videoimage);
                }
            } catch (Throwable throwable) {
                // Preview failures are only printed, so the listeners below are still attached and
                // the title set above stays in place.
                throwable.printStackTrace();
            }

        holder.popupmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, holder.popupmenu);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.delete:
                                delete(model.getImagepath());
                                // Uses the position captured when this row was bound, and removes
                                // the entry whether or not delete found and removed the file.
                                // notifyDataSetChanged then rebinds every row, so the remaining
                                // rows get their new positions.
                                VideosList.remove(position);
                                notifyDataSetChanged();
                                break;
                            case R.id.share:
                              ShareVideo(model.getImagepath());
                                break;
                            case R.id.open:
                                Playvideo(model.getImagepath());
                                break;
                        }

                        // Returning true marks every menu click as handled, including ids the
                        // switch does not match.
                        return true;
                    }
                });
                //displaying the popup
                popup.show();

            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playvideo(model.getImagepath());
            }
        });


    }



    @Override
    public int getItemCount() {
        return VideosList.size();
    }

    private void ShareVideo(String imagepath) {

        // The authority must match a FileProvider declared for the app, and the file must lie
        // inside its configured paths, or getUriForFile throws IllegalArgumentException; this
        // method does not catch it.
        Uri videoURI = FileProvider.getUriForFile(context,
                "com.telmelio.video.image.downloader.mp4.provider",
                new File(imagepath));


        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, videoURI);
        // Images are shared as images, by the extensions that isImage names.
        share.setType(isImage(imagepath) ? "image/*" : "video/*");
        // Without this grant the receiving app could not read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share this video with friends"));
    }

    private boolean isImage(String s) {
        // Matches substrings anywhere in the path and is case sensitive, so "clip.jpg.mp4" counts
        // as an image while "photo.JPG" does not.
        return s.contains(".jpg") || s.contains(".exif") || s.contains(".tiff") || s.contains(".gif") || s.contains(".png") || s.contains(".jpeg");
    }

    Bitmap imageFromVideo(String url) {
        // MINI_KIND asks the platform for the small thumbnail size; the call decodes the video
        // file on the calling thread.
        return ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Returns true only when the file existed and was removed. Only then is the local
     * "download_completed" broadcast sent, reaching receivers registered for that action with
     * LocalBroadcastManager in this process.
     */
    public boolean delete(String path){
        File fdelete = new File(path);
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                Intent intentdelete = new Intent("download_completed");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentdelete);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Both branches build the same content URI from the package name plus ".provider" and differ
     * only in MIME type. Any exception, such as no app handling ACTION_VIEW or a path outside the
     * provider, is logged and nothing opens.
     */
    private void Playvideo(String s) {
        try {
            // Open images with an image viewer, everything else as video
            if(isImage(s)){
                Uri mainuri= FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(s));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(mainuri, "image/*");
                context.startActivity(intent);
            }
            else{
                Uri mainuri= FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(s));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(mainuri, "video/*");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("playexp", e.getMessage());
        }
    }

}
