/*
 * A full-screen viewer that pages through photos and videos and lets the user share, delete,
 * rename, set as or inspect the file on screen. loadMedia fills the static mediaPaths list, either
 * at once from a list handed over through DataStore or by a MediaLoadTask that scans the folder of
 * the file given in the intent. It then puts a MediaPagerAdapter over that list. Each toolbar
 * action reads the pager's current item as an index into mediaPaths, so the list and the adapter
 * must stay in step. Swipe gestures come through Sensey, which is fed from dispatchTouchEvent and
 * started and stopped with the activity's lifecycle.
 */
package com.obtaza.smartgallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nisrulz.sensey.Sensey;
import com.github.nisrulz.sensey.TouchTypeDetector;
import com.obtaza.adapters.MediaPagerAdapter;
import com.obtaza.media.DataStore;
import com.obtaza.media.MediaUtils;
import com.obtaza.media.PrefUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlayMediaActivity extends AppCompatActivity {
    ViewPager mediaPager;
    /**
     * Static so that MediaLoadTask, a static nested class, can write the "n/total" counter after
     * loading; onCreate assigns it on each creation.
     */
    public static TextView counterView;
    /**
     * Static and shared with MediaLoadTask, which fills it off the main thread. Positions in the
     * pager are indexes into this list.
     */
    static ArrayList<String> mediaPaths = new ArrayList<>();
    LinearLayout shareButton;
    LinearLayout deleteButton;
    LinearLayout renameButton;
    LinearLayout setAsButton;
    LinearLayout infoButton;
    ImageButton backButton;
    ProgressBar progressBar;
    LinearLayout bottomBar;

    /**
     * Builds a dialog with name, modified date, pixel size, byte size and absolute path for one
     * file; the dialog is dismissed by its done button.
     */
    private void showFileProperties(String path) {

        File file;


        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.activity_show_file_properties);
        TextView fileNameView = (TextView) dialog.findViewById(R.id.filename);
        TextView fileModified = (TextView) dialog.findViewById(R.id.fileModified);
        TextView dimensionView = (TextView) dialog.findViewById(R.id.fileDimension);
        TextView fileSizeView = (TextView) dialog.findViewById(R.id.fileSize);
        TextView filePathView = (TextView) dialog.findViewById(R.id.filePath);
        file = new File(path);

        String dateString = MediaUtils.formatDate(file.lastModified());

        String dimensions = "";
        String size = MediaUtils.formatFileSize(file.length());

        // With inJustDecodeBounds set, decodeFile reads only the image size into outWidth and
        // outHeight and allocates no bitmap, so the dimensions cost little even for large photos.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        dimensions += options.outWidth + " x " + options.outHeight;

        options.inJustDecodeBounds = false;

        fileNameView.setText(file.getName());
        fileModified.setText(dateString);
        dimensionView.setText(dimensions);
        fileSizeView.setText(size);
        filePathView.setText(file.getAbsolutePath());

        dialog.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The window is sized after show(): full screen width, with the height fitted to the
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Asks before deleting. Cancel only closes the dialog, and the file and list are left as they
     * are.
     */
    private void confirmDelete(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm delete");
        builder.setMessage("Are you sure you want to delete " + new File(path).getName() + " ?");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Removes the media store entry first, then deletes the file only if it still
                // exists; a failed delete is reported and the viewer stays. RESULT_OK with an
                // empty intent tells the caller to reload.
                MediaUtils.deleteFromMediaStore(getApplicationContext(), new File(path));
                if (new File(path).exists() && !new File(path).delete()) {
                    Toast.makeText(PlayMediaActivity.this, "Could not delete " + new File(path).getName(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(PlayMediaActivity.this, "Deleted successfully", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows an edit field prefilled with the current file name. The file is renamed only when the
     * confirmed text differs from that name.
     */
    private void showRenameDialog(final String path) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_layout);

        final EditText nameField = (EditText) dialog.findViewById(R.id.fileName);
        nameField.setText(new File(path).getName());

        // Selects the whole name, extension included, so typing replaces it all.
        nameField.setSelection(0, nameField.getText().toString().length());

        Button positive = (Button) dialog.findViewById(R.id.positiveBtn);
        Button negative =(Button)dialog.findViewById(R.id.negativeBtn);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is exact, so a name that differs only in letter case counts as a
                // change and goes on to renameTo.
                if (new File(path).getName().equals(nameField.getText().toString())) {
                    Toast.makeText(PlayMediaActivity.this, "No change in name", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PlayMediaActivity.this, "change in name", Toast.LENGTH_SHORT).show();
                    File file = new File(path);
                    File parent = file.getParentFile();
                    // The new name is resolved in the same parent folder, so the file stays where
                    // it is; a file that already has that name is kept. On success loadMedia()
                    // rebuilds the list and the pager.
                    File target = new File(parent, nameField.getText().toString());
                    if (!target.exists() && new File(path).renameTo(target)) {
                        Toast.makeText(PlayMediaActivity.this, "Renamed successfully", Toast.LENGTH_SHORT).show();
                        loadMedia();
                    } else {
                        Toast.makeText(PlayMediaActivity.this, "Renamed failed.Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

  /**
   * Sensey calls this for each detected touch type. Only onSwipe has a body; the other callbacks
   * ignore their events.
   */
  TouchTypeDetector.TouchTypListener gestureListener = new TouchTypeDetector.TouchTypListener() {
    @Override
    public void onSingleTap() {

    }

    @Override
    public void onDoubleTap() {

    }

    @Override
    public void onLongPress() {
    }

    @Override
    public void onTwoFingerSingleTap() {

    }

    @Override
    public void onThreeFingerSingleTap() {

    }

    @Override
    public void onScroll(int pan) {

    }

    @Override
    public void onSwipe(int mode) {
      // Only a swipe down is acted on. It finishes the activity when both the "gestures" and
      // "hasPremium" preferences are true; each defaults to true when unset.
      switch (mode) {
        case TouchTypeDetector.SWIPE_DIR_DOWN:
          if (areGesturesEnabled()) {
            boolean hasPremium = PrefUtils.getBoolean(PlayMediaActivity.this, "hasPremium", true);
            if (hasPremium) {
              finish();
            }
          }
          break;
      }
    }
  };
    /**
     * The "gestures" preference, read on each swipe, so a change takes effect without restarting
     * the viewer.
     */
    private boolean areGesturesEnabled() {
    return PrefUtils.getBoolean(PlayMediaActivity.this, "gestures", true);
    }
    /**
     * Rebuilds the list and the pager, both on create and after a rename.
     */
    private void loadMedia() {
        // A new, empty shared list. Without it, MediaLoadTask would append to the old entries, and
        // a reload after a rename would show duplicates; emptying the old list in place would change
        // the shown adapter's contents behind its back, which makes the pager throw.
        mediaPaths = new ArrayList<>();
        // Runs on every load, so the four action buttons are looked up again and get fresh
        // listeners each time.
        setUpButtons();
        if (DataStore.getInstance().getMediaItems() != null) {
            // The pager opens at the stored start position; the counter shows it plus one.
            int position = DataStore.getInstance().getStartPosition();
            mediaPaths = DataStore.getInstance().getMediaPaths();
            // taken once: later loads (a rename, or a start from an album) read the folder itself
            DataStore.getInstance().setMediaItems(null);
            mediaPager.setAdapter(new MediaPagerAdapter(this, mediaPaths));
            mediaPager.setCurrentItem(position);
            counterView.setText((position + 1) + "/" + mediaPaths.size());
        } else {
          // no stored list: load the media of the folder that holds the given file
          String path = getIntent().getExtras().getString("filePath");
          // The intent must carry a "filePath" string and an integer "position" extra; a missing
          // extras bundle or position fails here with an exception. The cast unboxes the stored
          // Integer.
          int position = (int) getIntent().getExtras().get("position");
          assert path != null;
          File file = new File(path);
          String folderPath = file.getParent();
          // Loading goes on in the background, and the pager is set up only in onPostExecute, so
          // until then it has no adapter.
          new MediaLoadTask(folderPath, position, this, mediaPager).execute();
        }
    }

    /**
     * Lists the media files of one folder, filtered by the "photos" and "videos" preferences, into
     * the shared mediaPaths, then shows them in the pager.
     */
    public static class MediaLoadTask extends AsyncTask<Void, ArrayList<String>, Void> {

        private String folderPath;
        private boolean showVideos = true;
        private boolean showPhotos = true;
        /**
         * Weak references, so a pending task keeps neither the activity nor the pager alive after
         * the viewer closes.
         */
        private WeakReference<ViewPager> pagerRef;
        private WeakReference<Activity> activityRef;
        private int startPosition;

        /**
         * The preferences are read here on the calling thread, while activityRef still points at
         * the live activity, and are not read again in the background.
         */
        public MediaLoadTask(String folderPath, int start, Activity activity, ViewPager pager) {
            this.folderPath = folderPath;
            this.activityRef = new WeakReference<Activity>(activity);
            this.startPosition = start;
            this.pagerRef = new WeakReference<ViewPager>(pager);

            showPhotos = isPhotosEnabled();
            showVideos = isVideosEnabled();

        }

        private boolean isVideosEnabled() {
          return PrefUtils.getBoolean(activityRef.get(), "videos", true);
        }

        private boolean isPhotosEnabled() {
          return PrefUtils.getBoolean(activityRef.get(), "photos", true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // folderPath is null when the file has no parent; nothing is listed then. listFiles()
            // returns null for a path that is not a readable directory, which lists nothing too.
            if (folderPath != null) {

                File[] mediaFiles = new File(folderPath).listFiles();
                if (mediaFiles == null) mediaFiles = new File[0];
                // Four cases: both kinds on keeps images and videos, photos alone keeps images,
                // videos alone keeps videos, and both off adds nothing, which leaves an empty list
                // and a "1/0" counter.
                if (showPhotos && showVideos)
                    for (File file : mediaFiles) {
                        if (MediaUtils.isImageFile(file.getAbsolutePath()) || MediaUtils.isVideoFile(file.getAbsolutePath()))
                            mediaPaths.add(file.getPath());
                    }

                else if (showPhotos)
                    for (File file : mediaFiles) {
                        if (MediaUtils.isImageFile(file.getAbsolutePath()))
                            mediaPaths.add(file.getPath());
                    }
                else if (showVideos)
                    for (File file : mediaFiles) {
                        if (MediaUtils.isVideoFile(file.getAbsolutePath()))
                            mediaPaths.add(file.getPath());

                    }
            }
            // newest first
            Collections.sort(mediaPaths, new Comparator() {
              // Compares the second file's time to the first, which gives descending order. For
              // times 100 and 200 the result is positive, so the file at 200 comes first. A file
              // that no longer exists reports 0 and sorts last.
              public int compareByModified(String str1, String str2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                  return new Long(new File(str2).lastModified()).compareTo(new Long(new File(str1).lastModified()));
                    return Long.valueOf(new File(str2).lastModified()).compareTo(new Long(new File(str1).lastModified()));
              }
              @Override
              public int compare(Object str1, Object str2) {
                return compareByModified((String) str1, (String) str2);
              }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after sorting. For example, startPosition 2 in a list of 10
            // shows the third item and the counter reads "3/10". The viewer may be gone by now.
            if (pagerRef.get() == null) return;
            // The adapter is created on the same static list the background step filled, so the
            // pager shows exactly what was sorted.
            pagerRef.get().setAdapter(new MediaPagerAdapter(activityRef.get(), mediaPaths));
            pagerRef.get().setCurrentItem(startPosition);
            counterView.setText((startPosition + 1) + "/" + mediaPaths.size());
        }
    }

    /**
     * Each listener reads the pager's current item when clicked, so the action applies to the file
     * on screen at that moment and not when the listener was set.
     */
    private void setUpButtons() {
        shareButton = (LinearLayout) findViewById(R.id.shareMedia);
        deleteButton = (LinearLayout) findViewById(R.id.deleteMedia);
        renameButton = (LinearLayout) findViewById(R.id.renameMedia);
        setAsButton = (LinearLayout) findViewById(R.id.setAsMedia);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is handed out as a content URI with the authority package name plus
                // ".provider". If no FileProvider declares that authority and path, getUriForFile
                // throws.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(mediaPaths.get(mediaPager.getCurrentItem())));

                // Grant temporary read permission to the content URI
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type follows the file's kind: anything not counted as an image is
                // shared as video.
                shareIntent.setType(MediaUtils.isImageFile(mediaPaths.get(mediaPager.getCurrentItem())) ? "image/*" : "video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(mediaPaths.get(mediaPager.getCurrentItem()));
            }
        });

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog(mediaPaths.get(mediaPager.getCurrentItem()));
            }
        });

        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same FileProvider authority as sharing, so the receiving app gets a
                // content URI and not a raw file path.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(),
          getPackageName() + ".provider",
          new File(mediaPaths.get(mediaPager.getCurrentItem())));

                // ACTION_ATTACH_DATA with an image type offers the picture to apps that can use
                // it, for example as a wallpaper or contact photo. The chooser lets the user pick
                // one.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri,"image/*");
                intent.putExtra("jpg","image/*");
                startActivity(Intent.createChooser(intent,"Set as"));
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
      // Every touch goes to Sensey before normal dispatch; super's result is returned unchanged.
      Sensey.getInstance().setupDispatchTouchEvent(ev);
      return super.dispatchTouchEvent(ev);
    }

    /**
     * The bottom bar's visibility is the single state read here. The counter is toggled with it,
     * and the window goes full screen while both are hidden and leaves full screen when they
     * return.
     */
    public void toggleBottomBar() {
      if (bottomBar.getVisibility() == View.VISIBLE) {
          bottomBar.setVisibility(View.GONE);
          counterView.setVisibility(View.GONE);
          getWindow().
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
          bottomBar.setVisibility(View.VISIBLE);
          counterView.setVisibility(View.VISIBLE);
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The view fields must be assigned before loadMedia at the end, because loading and
     * setUpButtons use mediaPager, counterView and the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_media);
        // Sensey must be initialised before touch-type detection starts; dispatchTouchEvent then
        // feeds it every touch.
        Sensey.getInstance().init(this);
        Sensey.getInstance().startTouchTypeDetection(this, gestureListener);
            mediaPager = (ViewPager) findViewById(R.id.viewPager);
        counterView = (TextView) findViewById(R.id.currentCount);
        backButton = (ImageButton) findViewById(R.id.backButton);
        infoButton = (LinearLayout) findViewById(R.id.showInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bottomBar = (LinearLayout)findViewById(R.id.bottomBar);
        FrameLayout.LayoutParams bottomBarParams =(FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        // The bottom margin equals the navigation bar height, which keeps the bar clear of the
        // system buttons when the window draws under them as set in onResume.
        bottomBarParams.setMargins(0, 0, 0, (int) MediaUtils.getNavigationBarHeight(this));
        bottomBar.setLayoutParams(bottomBarParams);

        FrameLayout.LayoutParams counterParams = (FrameLayout.LayoutParams) counterView.getLayoutParams();
        // The top margin equals the status bar height, so the counter sits below the status bar.
        counterParams.setMargins(0,(int)MediaUtils.getStatusBarHeight(this),0,0);
        counterView.setLayoutParams(counterParams);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileProperties(mediaPaths.get(mediaPager.getCurrentItem()));
            }
        });
        mediaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

          @Override
          public void onPageScrolled(int position, float v, int i1) {
          }

          @Override
          public void onPageScrollStateChanged(int position) {
          }

          @Override
          public void onPageSelected(int position) {

            // The "set as" action applies to images only, so it is hidden whenever a video page is
            // selected.
            if((MediaUtils.isImageFile(mediaPaths.get(mediaPager.getCurrentItem())))){
              setAsButton.setVisibility(View.VISIBLE);
            }
            else
              setAsButton.setVisibility(View.GONE);

            // Keeps the counter one-based: page index 0 of 5 shows "1/5".
            counterView.setText((position + 1) + "/" + mediaPaths.size());
          }
        });
        // Called last so the page-change listener is already attached when the pager gets its
        // adapter and start position.
        loadMedia();
    }

  @Override
  protected void onDestroy() {
      // Shuts Sensey down in the reverse order of onCreate: detection first, then the library
      // itself.
      Sensey.getInstance().stopTouchTypeDetection();
      Sensey.getInstance().stop();
      super.onDestroy();
  }

  @Override
  protected void onResume() {
    // setNavigationBarColor exists only from Lollipop on, so older devices skip this block.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final Window window = getWindow();
      // Lets the window lay out under the system bars; the transparent navigation bar then shows
      // the media behind it, and the margins set in onCreate keep the controls clear.
      window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      window.setNavigationBarColor(Color.parseColor("#00000000"));
    }
    super.onResume();
  }
}
