/*
 * Builds the home screen's album list from the device's media index and from disk. onPreExecute
 * resets the HomeActivity's folder list and views on the UI thread. doInBackground queries
 * MediaStore for images and then videos and keeps one sample file per parent folder in the
 * activity's paths, names and files lists. It then lists each sampled folder on disk to build a
 * Folder with its filtered files, total size, preview and count, and appends it to the activity's
 * folders. Finally it posts the subtitle, and onPostExecute calls loadViewStyle; all state lives
 * on the activity, reached through a weak reference.
 */
package com.obtaza.media;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.obtaza.model.Folder;
import com.obtaza.model.MediaFile;
import com.obtaza.smartgallery.HomeActivity;
import com.obtaza.smartgallery.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaScanTask extends
        AsyncTask<String, Void, Void> {


    private WeakReference<HomeActivity> activityRef;
    private Cursor cursor;
    /**
     * Row counts of the MediaStore queries, not of the files found on disk. They stay 0 for a type
     * whose switch is off, and they feed the subtitle.
     */
    private int imageCount = 0;
    private int videoCount = 0;


    public MediaScanTask(HomeActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private boolean isVideoEnabled() {
        return PrefUtils.getBoolean(activityRef.get(),"videos",true);
    }

    private boolean isPhotoEnabled() {
        return PrefUtils.getBoolean(activityRef.get(),"photos",true);
    }

    @Override
    protected void onPreExecute()
    {
        // Only folders and position are reset here. paths, names and files are not cleared, so
        // anything they already hold still counts in the duplicate check and in the folder loop
        // below.
        activityRef.get().folders.clear();
        activityRef.get().position=0;
        activityRef.get().recyclerView.setAdapter(null);
        activityRef.get().progressBar.setVisibility(View.VISIBLE);
        activityRef.get().getSupportActionBar().setSubtitle("");
        activityRef.get().findViewById(R.id.nofiles).setVisibility(View.GONE);
        imageCount = 0;
        videoCount = 0;
    }

    @Override
    protected Void doInBackground(String... strings) {
        if(isPhotoEnabled()) {
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Rows come back in ascending DATE_TAKEN order and the loop walks from the last row
            // down. With dates 10, 20 and 30 it visits 30, 20, 10, so the first file kept for each
            // folder is its newest by that column.
            cursor = activityRef.get().getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN);

            // The count is taken before moveToFirst, so an empty result records 0 and skips the
            // loop.
            imageCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                int nameCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int pathCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                for (int i = imageCount - 1; i >= 0; i--) {
                    cursor.moveToPosition(i);
                    MediaFile mediaFile = new MediaFile();
                    String nme = cursor.getString(nameCol);
                    mediaFile.setName(nme);
                    String pth = cursor.getString(pathCol);
                    mediaFile.setPath(pth);
                    String time = cursor.getString(dateCol);
                    mediaFile.setDate(time);
                    mediaFile.setFolderPath((new File(pth)).getParent());
                    // keep one entry per folder: two folders may share a bucket name
                    if (!activityRef.get().paths.contains(mediaFile.getFolderPath())) {
                        activityRef.get().paths.add(mediaFile.getFolderPath());
                        activityRef.get().names.add(pth);
                        // files keeps the sample whose folder path drives the disk listing below;
                        // names keeps that sample's full path alongside it.
                        activityRef.get().files.add(mediaFile);
                    }
                    cursor.moveToPrevious();
                }
            }
            // The same cursor field is reused for the video query, so it is closed before being
            // reassigned.
            cursor.close();
        }

        if(isVideoEnabled()){
            String[] projection = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_TAKEN};

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = activityRef.get().getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_TAKEN);
            videoCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                int nameCol = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int pathCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateCol = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                for (int i = videoCount - 1; i >= 0; i--) {
                    cursor.moveToPosition(i);
                    MediaFile mediaFile = new MediaFile();
                    String nme = cursor.getString(nameCol);
                    mediaFile.setName(nme);
                    String pth = cursor.getString(pathCol);
                    mediaFile.setPath(pth);
                    String time = cursor.getString(dateCol);
                    mediaFile.setDate(time);
                    mediaFile.setFolderPath((new File(pth)).getParent());
                    // A folder already recorded in the image pass is not added again, so a folder
                    // holding both types keeps its image sample and its place. Video-only folders
                    // are appended after all image folders.
                    if (!activityRef.get().paths.contains(mediaFile.getFolderPath())) {
                        activityRef.get().paths.add(mediaFile.getFolderPath());
                        activityRef.get().names.add(pth);
                        activityRef.get().files.add(mediaFile);
                    }
                    cursor.moveToPrevious();
                }
            }
            cursor.close();
        }
        // Each sample's folder is listed from disk rather than from the index, so counts and sizes
        // reflect files that are present. The filters use the switches, which are read from
        // PrefUtils again for every folder.
        for(int i = 0; i < activityRef.get().files.size(); i++) {
            long folderSize = 0;
            Folder folder = new Folder();
            ArrayList<MediaFile> mediaFiles = new ArrayList<>();
            String path = activityRef.get().files.get(i).getFolderPath();
            folder.setPath(path);
            folder.setDate(activityRef.get().files.get(i).getDate());
            File[] files = new File(path).listFiles();
            // null when the folder is gone or unreadable: it is skipped as an empty one
            if (files == null) files = new File[0];
            ArrayList<File> folderFiles = new ArrayList<>();
            if(isPhotoEnabled() && isVideoEnabled()) {
                for (File file : files) {
                    if (MediaUtils.isImageFile(file.getAbsolutePath()) || MediaUtils.isVideoFile(file.getAbsolutePath())) {
                        // position counts the matching files of the current folder and goes back
                        // to 0 once that folder is added.
                        activityRef.get().position++;
                        folderSize += file.length();
                        folderFiles.add(file);
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.setFileName(file.getName());
                        mediaFile.setPath(file.getPath());
                        mediaFile.setFolderPath(activityRef.get().files.get(i).getFolderPath());
                        // These dates are disk modification times in milliseconds as text, which
                        // the sort below parses with Long.valueOf. The folder's own date comes
                        // instead from the sample's DATE_TAKEN.
                        mediaFile.setDate(String.valueOf(file.lastModified()));
                        String s = new File(file.getParent()).getName();
                        // Capitalises the folder name: camera or CAMERA both become Camera.
                        s = (new StringBuilder()).append(s.substring(0, 1).toUpperCase()).append(s.substring(1).toLowerCase()).toString();
                        mediaFile.setName(file.getName());
                        folder.setName(s);
                        mediaFiles.add(mediaFile);
                    }
                }
            } else if(isPhotoEnabled()) {
                for (File file : files) {
                    if (MediaUtils.isImageFile(file.getAbsolutePath())) {
                        activityRef.get().position++;
                        folderSize += file.length();
                        folderFiles.add(file);
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.setFileName(file.getName());
                        mediaFile.setPath(file.getPath());
                        mediaFile.setFolderPath(activityRef.get().files.get(i).getFolderPath());
                        mediaFile.setDate(String.valueOf(file.lastModified()));
                        String s = new File(file.getParent()).getName();
                        s = (new StringBuilder()).append(s.substring(0, 1).toUpperCase()).append(s.substring(1).toLowerCase()).toString();
                        mediaFile.setName(file.getName());
                        folder.setName(s);
                        mediaFiles.add(mediaFile);
                    }
                }
            } else if(isVideoEnabled()) {
                for (File file : files) {
                    if (MediaUtils.isVideoFile(file.getAbsolutePath())) {
                        activityRef.get().position++;
                        folderSize += file.length();
                        folderFiles.add(file);
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.setFileName(file.getName());
                        mediaFile.setPath(file.getPath());
                        mediaFile.setFolderPath(activityRef.get().files.get(i).getFolderPath());
                        mediaFile.setDate(String.valueOf(file.lastModified()));
                        String s = new File(file.getParent()).getName();
                        s = (new StringBuilder()).append(s.substring(0, 1).toUpperCase()).append(s.substring(1).toLowerCase()).toString();
                        mediaFile.setName(file.getName());
                        folder.setName(s);
                        mediaFiles.add(mediaFile);
                    }
                }
            }
            if (folderFiles.size() > 0) {
                // The preview is the last matching file in listFiles order, which the platform
                // does not sort, so it need not be the newest file.
                folder.setPreviewPath(folderFiles.get(folderFiles.size() - 1).toString());
                folder.setFormattedSize(MediaUtils.formatFileSize(folderSize));
                folder.setSize(folderSize);
                // newest first, as the album grid and the viewer list them
                Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                    @Override
                    public int compare(MediaFile file1, MediaFile file2) {
                        // Descending by parsed date: files dated 100 and 200 end up ordered 200,
                        // 100.
                        return Long.valueOf(file2.getDate()).compareTo(Long.valueOf(file1.getDate()));
                    }
                });
                folder.setFiles(mediaFiles);
                folder.setFileCount(mediaFiles.size());
                activityRef.get().position = 0;
                activityRef.get().folders.add(folder);
            } else {
                // A folder with no matching files on disk is logged and left out of folders.
                Log.e("error", "folder=" + (new File(path)).toString());
            }
        }


       // doInBackground runs off the UI thread, so the action bar is changed through
       // runOnUiThread. With 3 images and 0 videos indexed, the subtitle reads 3 Photos, 0 Videos.
       activityRef.get().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               android.support.v7.app.ActionBar actionBar = activityRef.get().getSupportActionBar();
               actionBar.setSubtitle((imageCount) + " Photos" + ", " + (videoCount) + " Videos");
           }
       });

        return null;
    }

    /**
     * Runs on the UI thread after the background work has filled folders.
     */
    @Override
    protected void onPostExecute(Void v) {
        // the home screen may be gone by now
        if (activityRef.get() != null)
            activityRef.get().loadViewStyle();
    }



}
