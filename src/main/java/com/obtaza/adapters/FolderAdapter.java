/*
 * Lists albums (Folder objects) in a display mode fixed at construction. Mode 3 inflates a list
 * row, mode 2 a card grid item, and mode 1 a nested row whose horizontal inner RecyclerView shows
 * the folder's files through a FileAdapter. onCreateViewHolder picks the layout from this mode and
 * onBindViewHolder picks the holder type the same way, so both must agree for each mode. Tapping a
 * list or card item opens ShowFiles for that album, handing the Folder over through the DataStore
 * singleton. refreshInnerAdapters reaches into the bound nested rows to clear their file
 * selections.
 */
package com.obtaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtaza.model.Folder;
import com.obtaza.media.DataStore;
import com.obtaza.media.MediaUtils;
import com.obtaza.smartgallery.R;
import com.obtaza.smartgallery.ShowFiles;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private int thumbSize;
    private int viewType;
    private ArrayList<Folder> folders;
    private RecyclerView recyclerView;

    public FolderAdapter(Context context,ArrayList<Folder> folders,int viewType){

        this.context = context;
        this.folders = folders;
        this.viewType = viewType;
        // A quarter of the screen width, e.g. 270 px on a 1080 px screen, used as the square size
        // of preview thumbnails.
        this.thumbSize = MediaUtils.getScreenWidth((Activity)this.context)/4;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Modes 2 and 3 both build a FolderItemViewHolder in onCreateViewHolder, so this cast
        // matches them; all other modes take the nested branch.
        if (viewType==2 || viewType ==3){

            final FolderItemViewHolder itemViewHolder = (FolderItemViewHolder) holder;

            Glide.with(context).load(folders.get(position).getPreviewPath()).override(thumbSize, thumbSize).animate(R.anim.expand_in).into(itemViewHolder.folderPreview);
            itemViewHolder.folderName.setText(folders.get(position).getName());
            // A folder with 12 files shows "12 files".
            itemViewHolder.totalFilesText.setText(folders.get(position).getFileCount()+" files");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap toggles the checkbox only while some position is already selected;
                    // with no selection it opens the album.
                    if (getSelectedCount() > 0) {

                        toggleSelection(position);

                        if (getSelectedPositions().contains(position)) {
                            itemViewHolder.checkBox.setChecked(true);
                        } else
                            itemViewHolder.checkBox.setChecked(false);
                    }else {
                        Intent i = new Intent(context, ShowFiles.class);
                        DataStore.getInstance().setCurrentAlbum(folders.get(position));
                        // The folder path is the parent directory of the preview file, e.g. a
                        // preview at /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera.
                        i.putExtra("folderPath", new File(folders.get(position).getPreviewPath()).getParent());
                        context.startActivity(i);
                    }
                }
            });

            // Long press is consumed without any action
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

        }else {

            final NestedFolderViewHolder nestedFolderViewHolder = (NestedFolderViewHolder) holder;
            nestedFolderViewHolder.nameText.setText(folders.get(position).getName());
            nestedFolderViewHolder.totalFilesText.setText(folders.get(position).getFileCount() + " files");
            nestedFolderViewHolder.sizeText.setText(folders.get(position).getFormattedSize());

            // Fewer than five files fit in one horizontal row; five or more use two rows. So 4
            // files make one row of 4, and 8 files make two rows of 4 columns.
            if (folders.get(position).getFiles().size() < 5) {
                nestedFolderViewHolder.innerRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
            } else {
                nestedFolderViewHolder.innerRecyclerView.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));
            }
            // Each bind builds a new FileAdapter, so inner selection flags start empty and are
            // rebuilt from HomeActivity's selectedFiles as cards bind. This needs the context to
            // be a HomeActivity.
            nestedFolderViewHolder.innerRecyclerView.setAdapter(new FileAdapter(context, folders.get(position).getFiles()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Saved for refreshInnerAdapters, which looks up bound holders through it. It stays null
        // until the first holder is created.
        recyclerView = (RecyclerView) viewGroup;
        View v;

        // The layout follows the adapter's display mode, not the item view type
        switch (this.viewType){
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.gallery_list_view,viewGroup,false);
                return new FolderItemViewHolder(v);

            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.gallery_card_grid_view,viewGroup,false);
                return new FolderItemViewHolder(v);

            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.gallery_nested_view,viewGroup,false);
                return new NestedFolderViewHolder(v);

            // Unknown modes fall back to the card grid layout.
            default:
                v = LayoutInflater.from(context).inflate(R.layout.gallery_card_grid_view,viewGroup,false);
                return new FolderItemViewHolder(v);
        }
    }

    class NestedFolderViewHolder extends RecyclerView.ViewHolder {

        RecyclerView innerRecyclerView;
        TextView nameText,totalFilesText,sizeText;

        public NestedFolderViewHolder(View itemView) {

            super(itemView);

            innerRecyclerView = (RecyclerView) itemView.findViewById(R.id.innerRecyclerview);
            sizeText = (TextView) itemView.findViewById(R.id.folderSize);
            nameText = (TextView) itemView.findViewById(R.id.folderName);
            totalFilesText = (TextView) itemView.findViewById(R.id.folderTotalFiles);
        }
    }

    class FolderItemViewHolder extends RecyclerView.ViewHolder {

        ImageView folderPreview, nextButton;
        TextView folderName, totalFilesText;
        CheckBox checkBox;

        public FolderItemViewHolder(View itemView) {

            super(itemView);

            nextButton = (ImageView) itemView.findViewById(R.id.nextIB);
            checkBox = itemView.findViewById(R.id.selectableCB);
            folderPreview = itemView.findViewById(R.id.folderPreview);
            folderName = itemView.findViewById(R.id.folderName);
            totalFilesText = (TextView) itemView.findViewById(R.id.folderTotalFiles);
        }
    }

    // Clears the selection of every nested file adapter that is currently bound
    public void refreshInnerAdapters(){

        for (int i=0; i<getItemCount(); i++){

            // Only positions currently laid out return a holder; the others give null and are
            // skipped. The cast holds only in mode 1, where every holder is a
            // NestedFolderViewHolder.
            NestedFolderViewHolder viewHolder = (NestedFolderViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null)
                ((FileAdapter)viewHolder.innerRecyclerView.getAdapter()).clearSelection();
        }
    }
}
