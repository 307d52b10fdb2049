/*
 * Static helpers used by the media loaders and screens. They read display and system bar sizes,
 * format byte counts and dates for display, remove a file's row from the MediaStore index, and
 * test extensions to decide which files count as photos or videos. Nothing is kept between calls.
 */
package com.obtaza.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaUtils {
    /**
     * Width in pixels of the default display, as the activity's window manager reports it.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static long getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework dimension by name. getIdentifier returns 0 when it is absent, and
        // the height is then 0.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Units step at powers of 1024, and a value equal to a boundary takes the lower unit. For
     * example, 1536 gives 1.5 KB, which the pattern ## rounds to 2 KB, and 5242880 gives 5 MB.
     * Because f is a float, 512 prints as 512.0 BYTES and exactly 1024 prints as 1024.0 BYTES.
     */
    public static String formatFileSize(float f) {
        String s = "";
        if (f > 1.07374182E9F)//1024MB
            return new DecimalFormat("##.##").format(f / 1024F / 1024F / 1024F) + " GB";
        if (f > 1048576F)
            return new DecimalFormat("##.##").format(f / 1024F / 1024F) + " MB";
        if (f > 1024F) {
            return new DecimalFormat("##").format(f / 1024F) + " KB";
        } else if (f <= 1024F) {
            return f + " BYTES";
        } else {
            return s;
        }
    }

    /**
     * Formats with a 12-hour clock in the default locale and time zone. A null argument fails
     * while unboxing inside the try and yields xx.
     */
    public static String formatDate(Long lon) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(new Date(lon));
        } catch (Exception exception) {
            return "xx";
        }
    }

    /**
     * Removes only the index row whose _data column matches the file; the file on disk is left
     * untouched.
     */
    public static void deleteFromMediaStore(Context context, File file)
    {
        String path;
        try {
            // The canonical path resolves links and relative parts; if resolving fails, the
            // absolute path is used.
            path = file.getCanonicalPath();
        } catch(Exception e) {
            path = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int deleted = context.getContentResolver().delete(uri, "_data=?", new String[] {
                path
        });
        // When the canonical path matched no row and differs from the absolute path, the delete is
        // retried with the absolute path, since the index may hold either form.
        if(deleted == 0)
        {
            String absolutePath = file.getAbsolutePath();
            if(!absolutePath.equals(path))
                context.getContentResolver().delete(uri, "_data=?", new String[] {
                        absolutePath
                });
        }
    }

    public static boolean isImageFile(String path) {
        // Case-insensitive suffix match on the whole path, so PHOTO.JPG counts. A path without one
        // of these endings is not an image.
        String s = path.toLowerCase();
        if (    s.endsWith(".ani") || s.endsWith(".bmp") ||
                s.endsWith(".bpg") || s.endsWith(".exif") ||
                s.endsWith(".gif") || s.endsWith(".heif") ||
                s.endsWith(".jpg") || s.endsWith(".jpe") ||
                s.endsWith(".jfif") || s.endsWith(".jpeg") ||
                s.endsWith(".jbg") || s.endsWith(".mac") ||
                s.endsWith(".pct") || s.endsWith(".psd") ||
                s.endsWith(".pcd") || s.endsWith(".pnm") ||
                s.endsWith(".ppm") || s.endsWith(".pbm") ||
                s.endsWith(".pcd") || s.endsWith(".png") ||
                s.endsWith(".pgm") || s.endsWith(".ras") ||
                s.endsWith(".tga") || s.endsWith(".tiff") ||
                s.endsWith(".wmf"))
            return true;
        else
            return false;
}

    /**
     * Same lookup as for the navigation bar, here for the status bar; the result is 0 when the
     * resource is missing.
     */
    public static long getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean isVideoFile(String path) {
        // Case-insensitive suffix test over the listed video extensions. .gif appears here and in
        // isImageFile, so such files pass both tests.
        String s = path.toLowerCase();
        if (    s.toLowerCase().endsWith(".3gp") ||
                s.toLowerCase().endsWith(".3gpp") ||
                s.toLowerCase().endsWith(".3g2") ||
                s.toLowerCase().endsWith(".gif") ||
                s.toLowerCase().endsWith(".asf") ||
                s.toLowerCase().endsWith(".avi") ||
                s.toLowerCase().endsWith(".amv") ||
                s.toLowerCase().endsWith(".drc") ||
                s.toLowerCase().endsWith(".flv") ||
                s.toLowerCase().endsWith(".f4a")||
                s.toLowerCase().endsWith(".f4v")||
                s.toLowerCase().endsWith(".f4p")||
                s.toLowerCase().endsWith(".mp4")||
                s.toLowerCase().endsWith(".m4v")||
                s.toLowerCase().endsWith(".mkv")||
                s.toLowerCase().endsWith(".mpeg")||
                s.toLowerCase().endsWith(".mov")||
                s.toLowerCase().endsWith(".m4p")||
                s.toLowerCase().endsWith(".mpg")||
                s.toLowerCase().endsWith(".mpv")||
                s.toLowerCase().endsWith(".mxf")||
                s.toLowerCase().endsWith(".nsv")||
                s.toLowerCase().endsWith(".ogg")||
                s.toLowerCase().endsWith(".ogv")||
                s.toLowerCase().endsWith(".qt")||
                s.toLowerCase().endsWith(".rm")||
                s.toLowerCase().endsWith(".rmvb")||
                s.toLowerCase().endsWith(".svi")||
                s.toLowerCase().endsWith(".swf")||
                s.toLowerCase().endsWith(".vob")||
                s.toLowerCase().endsWith(".webm")||
                s.toLowerCase().endsWith(".wmv")||
                s.toLowerCase().endsWith(".yuv"))
            return true;
        else
            return false;
    }
}
