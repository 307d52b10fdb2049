/*
 * Lists one folder's media files off the UI thread and hands them, newest first, to a ShowFiles
 * screen. The constructor reads the photo and video switches, doInBackground filters the folder's
 * direct children by extension and sorts them by modification time, and onPostExecute passes the
 * list to displayFiles. The screen is held weakly, so a pending task does not keep it alive.
 */
package com.obtaza.media;

import android.os.AsyncTask;

import com.obtaza.smartgallery.ShowFiles;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileListLoader
        extends AsyncTask<Void, Void, Void> {
    private ArrayList<File> fileList=new ArrayList<>();
    private boolean includeVideos = true;
    private boolean includePhotos = true;
    private WeakReference<ShowFiles> activityRef;
    private String folderPath;
    public FileListLoader(ShowFiles activity, String folderPath) {
        activityRef = new WeakReference<>(activity);
        this.folderPath = folderPath;

        // Read once here, on the thread that builds the task, so later switch changes do not
        // affect this task. Both default to true when never saved.
        includePhotos = isPhotoEnabled();
        includeVideos = isVideoEnabled();
    }

    private boolean isVideoEnabled() { return PrefUtils.getBoolean(activityRef.get(),"videos",true); }

    private boolean isPhotoEnabled() { return PrefUtils.getBoolean(activityRef.get(),"photos",true); }

    @Override
    protected Void doInBackground(Void... voids) {
        fileList.clear();
        File[] files = new File(folderPath).listFiles();
        // null when the folder is missing or unreadable: the grid shows nothing then
        if (files == null) files = new File[0];
        if(includePhotos && includeVideos) {
            for(File file : files)
                if(MediaUtils.isImageFile(file.getAbsolutePath())||MediaUtils.isVideoFile(file.getAbsolutePath())){
                    fileList.add(file);
                }
        } else if(includePhotos) {
            for(File file : files)
                if(MediaUtils.isImageFile(file.getAbsolutePath()))
                    fileList.add(file);
        } else if(includeVideos) {
            for(File file : files)
                if(MediaUtils.isVideoFile(file.getAbsolutePath()))
                    fileList.add(file);
        }// rest will remain empty
        // newest files first
        Collections.sort(fileList, new Comparator()
        {
            public int compareByLastModified(File file1, File file2)
            {
                long k = file2.lastModified();
                long l = file1.lastModified();
                // Returns 1 when file2 is newer, so file1 sorts after it: file1 at 100 and file2
                // at 200 give k=200, l=100, result 1, and file2 comes first.
                return k >= l ? (k == l ? 0 : 1) : -1;
            }

            @Override
            public int compare(Object obj, Object obj1)
            {
                return compareByLastModified((File)obj, (File)obj1);
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        ShowFiles showFiles = activityRef.get();
        try {
            // Runs on the UI thread. If the screen has been collected, get() returns null and the
            // resulting exception is caught and printed here, as is any exception from
            // displayFiles.
            showFiles.displayFiles(fileList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
