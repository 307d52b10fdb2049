/*
 * Shows the media files of one folder, named by the "folderPath" intent extra, as a four-column
 * grid of thumbnails. A tap opens a file in PlayMediaActivity, and a long press starts a selection
 * mode whose action bar offers delete and share. Selection is tracked twice: as positions inside
 * the adapter and as File objects in selectedFiles. The action-mode callback clears both when the
 * mode ends. After a confirmed delete, or an OK result from the player, loadFiles starts a new
 * loader for the same folder.
 */
package com.obtaza.smartgallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obtaza.adapters.SelectableAdapter;
import com.obtaza.media.FileListLoader;
import com.obtaza.media.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class ShowFiles extends AppCompatActivity {
    RecyclerView recyclerView;
    private FileAdapter adapter;
    /**
     * Started by the long press that makes the first selection. The click handlers set its title
     * from the selected count and finish it when the count reaches zero.
     */
    private ActionMode actionMode;
    /**
     * Holds the selected files in the order they were picked, kept in step with the adapter's
     * selected positions. It is passed as-is to the static share and delete helpers.
     */
    ArrayList<File> selectedFiles = new ArrayList<File>();

    /**
     * Kept so onDestroy can cancel a load that is still running. Each loadFiles call replaces it
     * with a new loader.
     */
    private FileListLoader fileLoader;

    /** Also the home screen's share: one chooser for the selected files. */
    static void shareFiles(Activity activity, ArrayList<File> selectedFiles) {
        // Each file becomes a content URI from the FileProvider whose authority is the package
        // name plus ".provider". The read-grant flag added below lets the receiving app open these
        // URIs.
        ArrayList<Uri> files = new ArrayList<Uri>();
        // images alone are shared as images; any video makes it a mixed share
        String type = "image/*";

        for (int i = 0; i < selectedFiles.size(); i++) {
            files.add(FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", selectedFiles.get(i)));
            if (!MediaUtils.isImageFile(selectedFiles.get(i).getPath())) type = "*/*";
        }

        // ACTION_SEND_MULTIPLE is used even for a single file, with the URIs in EXTRA_STREAM.
        // createChooser shows the app picker every time.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(type);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, "Share images using"));
    }

    private void deleteSelected() {
        // The live selectedFiles list is handed over. The dialog loops over it before this
        // callback runs, and the actionMode.finish inside the callback then empties it through
        // onDestroyActionMode.
        showDeleteConfirmation(this, selectedFiles, new Runnable() {
            @Override
            public void run() {
                // ending the action mode clears the selection of the deleted files
                actionMode.finish();
                // Reloads the folder from disk so the grid drops the files that were just deleted.
                loadFiles();
            }
        });
    }

    /** Also the home screen's delete: asks, then deletes the selected files and runs onDeleted. */
    static void showDeleteConfirmation(final Activity activity, final ArrayList<File> selectedFiles, final Runnable onDeleted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Confirm delete");
        // With three files selected, the message reads "Are you sure you want to delete 3 files
        // ?".
        builder.setMessage("Are you sure you want to delete " + selectedFiles.size() + " files ?");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each file is removed from the media store before it is deleted from disk. The
                // exists check skips files that are already gone; a failed delete is reported.
                for (int i = 0; i < selectedFiles.size(); i++) {
                    MediaUtils.deleteFromMediaStore(activity.getApplicationContext(), selectedFiles.get(i));

                    if (selectedFiles.get(i).exists() && !selectedFiles.get(i).delete()) {
                        Toast.makeText(activity, "Could not delete " + selectedFiles.get(i).getName(), Toast.LENGTH_SHORT).show();
                    }
                }

                dialog.dismiss();
                // The callback runs after the loop whatever each file's outcome, so the caller
                // refreshes even when some deletes failed.
                onDeleted.run();
            }
        });

        // Cancel only dismisses the dialog: nothing is deleted and onDeleted does not run, so the
        // selection and action mode stay as they were.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Builds the contextual bar with delete and share items and routes their clicks. On exit it
     * clears the adapter's selection and selectedFiles together so the two stay in step.
     */
    public class ActionModeCallback implements ActionMode.Callback {

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // adapter is only assigned in displayFiles, hence the null check.
            if (adapter != null)
                adapter.clearSelection();
            selectedFiles.clear();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            //inflate the menu
            mode.getMenuInflater().inflate(R.menu.action_mode_menu_main, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Share leaves the mode open and the selection intact. Delete ends the mode only after
            // the user confirms.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteSelected();
                    break;
                case R.id.action_share:
                    shareFiles(ShowFiles.this, selectedFiles);
                    break;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    /**
     * Binds each File to a square thumbnail cell and handles tap and long-press selection.
     * Selected positions live in SelectableAdapter, while the matching File objects are mirrored
     * into the activity's selectedFiles.
     */
    public class FileAdapter extends SelectableAdapter {
        private ArrayList<File> files;
        private Context context;
        private RecyclerView parentView;
        private int thumbWidth;

        public FileAdapter(Context context, ArrayList<File> files) {
            this.context = context;
            this.files = files;
            // A thumbnail is a quarter of the screen width, matching the four-column grid. For
            // example, a 1080-pixel-wide screen gives 270. The cast requires the context to be an
            // Activity.
            thumbWidth = (MediaUtils.getScreenWidth((Activity) context)) / 4;

            Log.e("width==", thumbWidth + "");
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public ThumbnailHolder createThumbnailHolder(ViewGroup parent, int viewType) {
            parentView = (RecyclerView) parent;
            // attachToRoot is false because the RecyclerView adds the cell itself.
            View view = LayoutInflater.from(context).inflate(R.layout.media_view, parent, false);

            return new ThumbnailHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ThumbnailHolder) holder, position);
        }

        public void bindItem(final ThumbnailHolder holder, final int position) {
            // The type test uses the file name; anything isImageFile rejects is shown with the
            // video indicator.
            if (MediaUtils.isImageFile(files.get(position).getName())) {
                holder.videoIndicator.setVisibility(View.GONE);
            } else {
                holder.videoIndicator.setVisibility(View.VISIBLE);
            }

            // The checkmark is redrawn from the adapter's selection on every bind, since a
            // recycled holder still shows its previous item's state.
            if (isSelected(position)) {
                holder.checkBoxIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxIndicator.setVisibility(View.GONE);
            }

            // The override makes Glide load each file at thumbWidth square instead of full size.
            // The transition name is the file name, which is unique within one folder.
            Glide.with(context).load(files.get(position)).override(thumbWidth, thumbWidth).animate(R.anim.expand_in).into(holder.previewImage);
            ViewCompat.setTransitionName(holder.previewImage, files.get(position).getName());


            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    Log.e("onLongClick", "onLongClick=" + position);

                    // position is the one captured at bind time. The toggled state then decides
                    // whether the File is added to or removed from selectedFiles.
                    toggleSelection(position);

                    if (isSelected(position)) {

                        selectedFiles.add(files.get(position));

                        holder.checkBoxIndicator.setVisibility(View.VISIBLE);
                    } else {

                        selectedFiles.remove(files.get(position));

                        holder.checkBoxIndicator.setVisibility(View.GONE);
                    }

                    if (getSelectedCount() >= 0 && getSelectedCount() != 0) {
                        // For example, long-pressing the first item gives a count of 1 with that
                        // item selected, so the action mode starts and reads "1 item selected". A
                        // second long press elsewhere gives 2 and only changes the title.
                        if (getSelectedCount() == 1) {
                            // only a press that selects starts it; one that leaves one selected keeps it
                            if (isSelected(position))
                                actionMode = startSupportActionMode(new ActionModeCallback());
                            actionMode.setTitle(adapter.getSelectedCount() + " item selected");
                        } else if (getSelectedCount() > 1) {
                            actionMode.setTitle(adapter.getSelectedCount() + " items selected");
                        } else {
                            return true;
                        }
                    } else {

                        // Reached when the count drops to zero. Finishing the mode clears the
                        // selection through onDestroyActionMode.
                        actionMode.finish();

                    }
                    return true;
                }
            });


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While anything is selected, a tap toggles selection just as a long press
                    // does; otherwise the tap opens the file.
                    if (getSelectedCount() > 0) {
                        toggleSelection(position);
                        if (isSelected(position)) {

                            selectedFiles.add(files.get(position));

                            holder.checkBoxIndicator.setVisibility(View.VISIBLE);
                        } else {

                            if (getSelectedCount() == 0) {
                                actionMode.finish();
                            }

                            selectedFiles.remove(files.get(position));

                            holder.checkBoxIndicator.setVisibility(View.GONE);
                        }
                        if (getSelectedCount() == 1) {
                            actionMode.setTitle(adapter.getSelectedCount() + " item selected");
                        } else if (getSelectedCount() > 1) {
                            actionMode.setTitle(adapter.getSelectedCount() + " items selected");
                        } else {
                            return;
                        }
                    } else {
                        // The path and position are sent as extras. Request code 11 is the value
                        // onActivityResult checks before reloading the folder.
                        Intent intent = new Intent(context, PlayMediaActivity.class);
                        intent.putExtra("filePath", files.get(position).toString());
                        intent.putExtra("position", position);
                        ((Activity) context).startActivityForResult(intent, 11);
                    }
                }
            });
        }

        /**
         * Caches the preview image and the two overlay layouts so that binding does no view
         * lookups.
         */
        class ThumbnailHolder extends RecyclerView.ViewHolder {
            ImageView previewImage;
            RelativeLayout videoIndicator, checkBoxIndicator;

            public ThumbnailHolder(View view) {
                super(view);
                previewImage = (ImageView) view.findViewById(R.id.mediaPreview);
                videoIndicator = (RelativeLayout) view.findViewById(R.id.videoIndicator);
                checkBoxIndicator = (RelativeLayout) view.findViewById(R.id.checkBoxIndicator);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbnailHolder(parent, viewType);
        }
    }

    /**
     * Each call builds a new adapter over the given list and swaps it in, so the grid shows
     * exactly that list.
     */
    public void displayFiles(ArrayList<File> files) {
        adapter = new FileAdapter(ShowFiles.this, files);
        recyclerView.setAdapter(adapter);
    }

    void loadFiles() {

        // folderPath must be present in the launching intent's extras, because the chain
        // dereferences getExtras() directly.
        String path = getIntent().getExtras().getString("folderPath");

        // The title is the folder's last path segment, so /sdcard/DCIM/Camera shows "Camera".
        getSupportActionBar().setTitle(new File(path).getName());

        // A new loader is built for each load and kept in fileLoader so that onDestroy can cancel
        // it.
        fileLoader = new FileListLoader(ShowFiles.this, path);
        fileLoader.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 11 with RESULT_OK triggers a reload; any other return leaves the grid as it
        // is.
        if (resultCode == RESULT_OK) {

            if (requestCode == 11) {
                loadFiles();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_files);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Four columns, matching the quarter-width thumbnails in FileAdapter.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        loadFiles();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts a load still in progress, so it does not keep running after
        // the activity is gone.
        if (fileLoader != null)
            fileLoader.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Menu items id
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up simply finishes the activity, which returns to whatever launched it.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Each resume pushes the app bar down by the status bar height, because
        // FLAG_LAYOUT_NO_LIMITS below lets the content draw under the status bar.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.appbarLayout).getLayoutParams();
        layoutParams.setMargins(0, (int) MediaUtils.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.appbarLayout).setLayoutParams(layoutParams);

        // setNavigationBarColor needs API 21, hence the Lollipop check. "#00000000" is a fully
        // transparent ARGB color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            w.setNavigationBarColor(Color.parseColor("#00000000"));
        }
        super.onResume();
    }
}
