/*
 * Holds process-wide static flags and a counter that activities read and change.
 */
package com.telmelio.video.image.downloader.mp4;

public class Config {
    public static int downloadadd = 1;
    public static boolean isalert = false;
    public static boolean isSplashRun = true;
    public static boolean Image = false;
}
