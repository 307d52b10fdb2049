/*
 * Shows one folder's media files as square thumbnail cards in a nested grid, each card a quarter
 * of the screen width. Selection is kept in two places: the inherited position flags and the
 * hosting HomeActivity's selectedFiles set of File objects. Each bind copies the activity's set
 * into the position flags, and each toggle writes back into that set and its checkmark. A long
 * press toggles a card. A tap toggles only while at least one file is selected; otherwise it opens
 * PlayMediaActivity with the whole list.
 */
package com.obtaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.obtaza.model.MediaFile;
import com.obtaza.media.DataStore;
import com.obtaza.media.MediaUtils;
import com.obtaza.smartgallery.HomeActivity;
import com.obtaza.smartgallery.PlayMediaActivity;
import com.obtaza.smartgallery.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends SelectableAdapter{

    private Context context;
    private ArrayList<MediaFile> files;

    private final int thumbSize;
    private HomeActivity homeActivity;
    RecyclerView recyclerView;

    public FileAdapter(Context context, ArrayList<MediaFile> files){

        this.context = context;
        this.files = files;

        // A quarter of the screen width, so a 1080 px wide screen gives 270 px cards; Glide also
        // decodes thumbnails at this size. The cast requires the context to be an Activity.
        this.thumbSize = MediaUtils.getScreenWidth((Activity)context)/4;

        // The cast fails unless the context is a HomeActivity; every selection change below reads
        // and writes that activity's selectedFiles and actionMode.
        homeActivity = (HomeActivity) context;

    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    public CardViewHolder createCardHolder(ViewGroup viewGroup, int viewType){

        // Keeps the parent, which the cast requires to be a RecyclerView.
        recyclerView = (RecyclerView) viewGroup;

        View v = LayoutInflater.from(this.context).inflate(R.layout.gallery_nested_card_grid_view,viewGroup,false);

        return new CardViewHolder(v);
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        RelativeLayout checkBoxIndicator, videoIndicator;

        public CardViewHolder(View itemView) {

            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.folderPreview);
            checkBoxIndicator = (RelativeLayout) itemView.findViewById(R.id.checkBoxIndicator);
            videoIndicator = (RelativeLayout) itemView.findViewById(R.id.videoIndicator);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindCard((CardViewHolder)holder, position);
    }

    public void bindCard(final CardViewHolder cardViewHolder, final int position){

        // Forces the card width to thumbSize whatever the layout file says, and the thumbnail is
        // later loaded at width by width, so cards stay square.
        ViewGroup.LayoutParams params = cardViewHolder.itemView.getLayoutParams();
        params.width = thumbSize;
        cardViewHolder.itemView.setLayoutParams(params);

        // Any name that is not recognised as an image is treated as a video and gets the
        // indicator.
        if (MediaUtils.isImageFile(files.get(position).getName())){
            cardViewHolder.videoIndicator.setVisibility(View.GONE);
        }else {
            cardViewHolder.videoIndicator.setVisibility(View.VISIBLE);
        }

        // Files are matched by path through new File objects, so a bind restores a card's
        // checkmark and position flag from the activity's set. This keeps isSelected in the click
        // handlers in step with that set for the shown card.
        if (homeActivity.selectedFiles.contains(new File(files.get(position).getPath()))){
            cardViewHolder.checkBoxIndicator.setVisibility(View.VISIBLE);
            select(position);
        }
        else{
            cardViewHolder.checkBoxIndicator.setVisibility(View.GONE);
            deselect(position);
        }

        Glide.with(context).load(files.get(position).getPath()).override(params.width,params.width).animate(R.anim.expand_in).into(cardViewHolder.thumbnail);

        // Returning true consumes the long press, so Android does not also deliver a click to the
        // listener below.
        cardViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                toggleSelection(position);

                // After the toggle, the position flag decides whether the file joins or leaves the
                // activity's set, keeping both records and the checkmark in agreement.
                if (isSelected(position)){
                    homeActivity.selectedFiles.add(new File(files.get(position).getPath()));
                    cardViewHolder.checkBoxIndicator.setVisibility(View.VISIBLE);
                }else {
                    homeActivity.selectedFiles.remove(new File(files.get(position).getPath()));
                    cardViewHolder.checkBoxIndicator.setVisibility(View.GONE);
                }
                homeActivity.updateSelectionTitle();
                return true;
            }
        });

        cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-empty activity set means selection mode, so a tap toggles like a long
                // press instead of opening the viewer. The position used is the one captured when
                // the card was bound.
                if (homeActivity.selectedFiles.size()>0) {

                    toggleSelection(position);

                    if (isSelected(position)) {
                        homeActivity.selectedFiles.add(new File(files.get(position).getPath()));
                        cardViewHolder.checkBoxIndicator.setVisibility(View.VISIBLE);
                    } else {

                        if (homeActivity.selectedFiles.size()==0){
                            homeActivity.actionMode.finish();
                        }

                        homeActivity.selectedFiles.remove(new File(files.get(position).getPath()));
                        cardViewHolder.checkBoxIndicator.setVisibility(View.GONE);
                    }

                    // An empty selection calls actionMode.finish() instead of setting a title. Exactly
                    // one item gets the singular title.
                    if (homeActivity.selectedFiles.size() == 0) {
                        homeActivity.actionMode.finish();
                    } else if (homeActivity.selectedFiles.size() == 1) {
                        homeActivity.actionMode.setTitle(homeActivity.selectedFiles.size() + " item selected");
                    } else {
                        homeActivity.actionMode.setTitle(homeActivity.selectedFiles.size() + " items selected");
                    }
                }else {
                    Intent i = new Intent(context, PlayMediaActivity.class);
                    // The whole list is handed over via DataStore, with the tapped position as
                    // the start.
                    DataStore.getInstance().setMediaItems(files);
                    DataStore.getInstance().setStartPosition(position);
                    i.putExtra("filePath", files.get(position).getPath());
                    i.putExtra("position", position);

                    ((Activity)context).startActivityForResult(i,11);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The view type is ignored; every item uses the same card layout.
        return createCardHolder(viewGroup,viewType);
    }


}
