/*
 * Holds one listed file as plain strings. VideosActivity fills Title with the file name, Imagepath
 * with the absolute path and size with the byte length, and the adapter reads only the title and
 * path.
 */
package com.telmelio.video.image.downloader.mp4.Adapter;

public class videosmodel {

    private String Title, size, Image, Imagepath;

    public String getImagepath() {
        return Imagepath;
    }

    public void setImagepath(String imagepath) {
        Imagepath = imagepath;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSize() {
        return size;
    }

    /**
     * Stores whatever string is passed in; the activities pass the file's length in bytes.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

}
