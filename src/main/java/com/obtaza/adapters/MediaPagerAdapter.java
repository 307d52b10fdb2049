/*
 * Pages full-screen through the media at the given paths. Each page is a pager_item view built on
 * demand, with a PhotoView filled by Glide, and is removed again in destroyItem. Tapping the image
 * calls PlayMediaActivity.toggleBottomBar, so the activity passed in must be a PlayMediaActivity.
 * Non-image paths show a video indicator that hands the file to an external player through a
 * FileProvider content URI. isViewFromObject compares by identity, so the object instantiateItem
 * returns is the page view itself.
 */
package com.obtaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.obtaza.media.MediaUtils;
import com.obtaza.smartgallery.PlayMediaActivity;
import com.obtaza.smartgallery.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> paths;

    /**
     * Held weakly; every use calls get() at that moment, and get() returns null once the activity
     * has been collected.
     */
    private WeakReference<Activity> activityRef;

    public MediaPagerAdapter(Activity activity, ArrayList<String> paths){

        this.activityRef = new WeakReference<>(activity);
        this.paths = paths;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = inflater.inflate(R.layout.pager_item,container,false);

        PhotoView photoView = (PhotoView) view.findViewById(R.id.imageView);

        Glide.with(activityRef.get()).load(paths.get(position)).into(photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((PlayMediaActivity)activityRef.get()).toggleBottomBar();
            }
        });

        // Any path not recognised as an image counts as a video.
        if (MediaUtils.isImageFile(paths.get(position))){

            view.findViewById(R.id.videoIndicator).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.videoIndicator).setVisibility(View.VISIBLE);
            view.findViewById(R.id.videoIndicator).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                    // with the authority "<package>.provider" is declared and its configured paths
                    // cover this file.
                    Uri mediaUri = FileProvider.getUriForFile(activityRef.get(), activityRef.get().getPackageName()+".provider" ,new File(paths.get(position)));
                    Intent intent = new Intent(Intent.ACTION_VIEW, mediaUri);
                    // Without this grant the receiving app could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Replaces the data set in the constructor with the same URI plus a fixed
                    // video/mp4 type, which decides which players are offered.
                    intent.setDataAndType(mediaUri, "video/mp4");
                    // startActivity throws ActivityNotFoundException when no app can handle the
                    // intent; catching Exception turns that into a toast.
                    try {
                        activityRef.get().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activityRef.get(), "You do not have any application installed to handle this type of media.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // A PagerAdapter must add the page to the container itself before returning it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires pager_item's root view to be a FrameLayout.
        container.removeView((FrameLayout)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((FrameLayout)object);
    }
}
