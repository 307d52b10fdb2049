/*
 * Keeps one shared instance, made on the first getInstance call, that holds a list of media files,
 * a current folder and a start position for whatever code sets and reads them. getMediaPaths turns
 * the stored list into a list of file paths.
 */
package com.obtaza.media;

import com.obtaza.model.Folder;
import com.obtaza.model.MediaFile;

import java.util.ArrayList;

public class DataStore {

    private static DataStore instance = null;
    ArrayList<MediaFile> mediaItems;
    Folder currentAlbum;
    int startPosition;

    /**
     * Private, so getInstance is the normal way to get an object; the check throws if a second one
     * is built after the first exists.
     */
    private DataStore() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Synchronized, so two threads calling at once cannot both see null and each build an
     * instance.
     */
    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }

        return instance;
    }

    public int getStartPosition() {
        return this.startPosition;
    }

    public void setStartPosition(int startPosition){
        this.startPosition = startPosition;
    }


    public void setCurrentAlbum(Folder folder){
        this.currentAlbum = folder;
    }

    public void setMediaItems(ArrayList<MediaFile> mediaItems){
        this.mediaItems = mediaItems;
    }
    public ArrayList<MediaFile> getMediaItems() {
        return this.mediaItems;
    }

    /**
     * Needs setMediaItems to have stored a non-null list first. Each call builds a new list with
     * one path per item, in the same order.
     */
    public ArrayList<String> getMediaPaths(){
        ArrayList<String> list = new ArrayList<>();
        for(MediaFile mediaFile : mediaItems){
            list.add(mediaFile.getPath());
        }
        return list;
    }

}
