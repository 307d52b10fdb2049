/*
 * Base RecyclerView adapter that records selected item positions. Subclasses call toggleSelection,
 * select and deselect from their bind and click code and read the result back through isSelected,
 * getSelectedCount and getSelectedPositions. Only clearSelection asks the RecyclerView to redraw;
 * the other changes leave updating views to the caller.
 */
package com.obtaza.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Holds only true entries, since deselection deletes the key, so size() equals the number
     * selected.
     */
    private SparseBooleanArray selectedPositions;
    private ArrayList<Uri> uris;

    public SelectableAdapter() {
        selectedPositions = new SparseBooleanArray();
        uris = new ArrayList<Uri>();
    }

    public void clearSelection(){
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public boolean isSelected(int position){
        // Builds a fresh list on each call, so each check walks every selected position.
        return getSelectedPositions().contains(position);
    }

    public int getSelectedCount(){
        return selectedPositions.size();
    }

    public void toggleSelection(int position){
        // Toggling 3 twice adds key 3 and then removes it, leaving the count where it started.
        if (selectedPositions.get(position,false))
            selectedPositions.delete(position);
        else
            selectedPositions.put(position,true);
    }

    public void select(int position){
        selectedPositions.put(position,true);
    }

    public void deselect(int position){
        if (selectedPositions.get(position,false))
            selectedPositions.delete(position);

    }

    public List<Integer> getSelectedPositions(){

        // SparseBooleanArray keeps its keys sorted, so selecting 5 and then 2 returns [2, 5].
        List<Integer> list = new ArrayList<>(selectedPositions.size());

        for (int i=0; i<selectedPositions.size(); i++){
            list.add(selectedPositions.keyAt(i));
        }
        return list;
    }

}
