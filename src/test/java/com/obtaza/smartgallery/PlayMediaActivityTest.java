package com.obtaza.smartgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtaza.media.MediaUtils;
import com.obtaza.media.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayMediaActivityTest {

    private File old, clip, newest;

    @Before
    public void setUp() throws Exception {
        TestMedia.setUpPhone();
        old = TestMedia.put("Pictures/Trip/old.png", 1000000);
        clip = TestMedia.put("Pictures/Trip/clip.mp4", 2000000);
        newest = TestMedia.put("Pictures/Trip/newest.png", 3000000);
    }

    /** The viewer as the album grid starts it. */
    static PlayMediaActivity view(File file, int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMediaActivity.class)
                .putExtra("filePath", file.getPath()).putExtra("position", position);
        final PlayMediaActivity viewer = Robolectric.buildActivity(PlayMediaActivity.class, intent).setup().get();
        TestMedia.waitFor(() -> viewer.mediaPager.getAdapter() != null);
        return viewer;
    }

    private static String counter(PlayMediaActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.currentCount)).getText().toString();
    }

    /** The video's page of the pager. */
    private static View videoPage(PlayMediaActivity viewer) {
        TestMedia.layout(viewer.mediaPager);
        for (int i = 0; i < viewer.mediaPager.getChildCount(); i++) {
            View child = viewer.mediaPager.getChildAt(i);
            if (child.findViewById(R.id.videoIndicator).getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        throw new AssertionError("no video page");
    }

    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Uri uri(File file) {
        return Uri.parse("content://com.obtaza.smartgallery.provider/external_files/Pictures/Trip/" + file.getName());
    }

    private static void rename(PlayMediaActivity viewer, String name) {
        viewer.findViewById(R.id.renameMedia).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fileName)).setText(name);
        dialog.findViewById(R.id.positiveBtn).performClick();
    }

    @Test
    public void pagesNewestFirstFromTheTappedFile() throws Exception {
        PlayMediaActivity viewer = view(clip, 1);

        assertEquals(1, viewer.mediaPager.getCurrentItem());
        assertEquals("2/3", counter(viewer));
        assertEquals(View.GONE, viewer.findViewById(R.id.setAsMedia).getVisibility());
        viewer.mediaPager.setCurrentItem(2);
        assertEquals("3/3", counter(viewer));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.setAsMedia).getVisibility());
        viewer.findViewById(R.id.shareMedia).performClick();
        assertEquals(uri(old), chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.mediaPager.getChildAt(0).findViewById(R.id.imageView).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.bottomBar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.currentCount).getVisibility());
        viewer.mediaPager.getChildAt(0).findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.bottomBar).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.currentCount).getVisibility());
    }

    @Test
    public void pagesTheHomeStripsListThenTheFolder() throws Exception {
        HomeActivity home = HomeActivityTest.start();
        HomeActivityTest.strip(home, "Trip").getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<PlayMediaActivity> first = Robolectric.buildActivity(PlayMediaActivity.class, intent).setup();
        PlayMediaActivity viewer = first.get();
        assertEquals("2/3", counter(viewer));
        viewer.findViewById(R.id.shareMedia).performClick();
        assertEquals(uri(clip), chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM));

        final PlayMediaActivity reloaded = viewer;
        // the reload sets a new adapter once the folder is listed
        final Object shown = viewer.mediaPager.getAdapter();
        rename(viewer, "renamed.mp4");
        TestMedia.waitFor(() -> reloaded.mediaPager.getAdapter() != shown && reloaded.mediaPager.getAdapter().getCount() == 3);
        viewer.findViewById(R.id.shareMedia).performClick();
        assertEquals(uri(new File(clip.getParent(), "renamed.mp4")), chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM));

        // a viewer started later from an album pages that album
        first.pause().stop().destroy();
        viewer = view(TestMedia.put("Pictures/Other/only.png", 1000), 0);
        assertEquals("1/1", counter(viewer));
        // a file in a folder that is gone pages nothing
        assertEquals(0, view(new File(old.getParent(), "gone/x.png"), 0).mediaPager.getAdapter().getCount());
    }

    @Test
    public void sharesAndSetsAsTheCurrentFile() throws Exception {
        PlayMediaActivity viewer = view(newest, 0);

        viewer.findViewById(R.id.shareMedia).performClick();
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri(newest), share.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.setAsMedia).performClick();
        Intent setAs = chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(uri(newest), setAs.getData());
    }

    @Test
    public void deletesTheFileAfterConfirmation() throws Exception {
        PlayMediaActivity viewer = view(newest, 0);

        viewer.findViewById(R.id.deleteMedia).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete newest.png ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(newest.exists());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.deleteMedia).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.waitFor(() -> !newest.exists());
        try (android.database.Cursor images = viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, images.getCount());
        }
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void renamesInTheSameFolder() throws Exception {
        PlayMediaActivity viewer = view(newest, 0);

        viewer.findViewById(R.id.renameMedia).performClick();
        assertEquals("newest.png", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fileName)).getText().toString());
        rename(viewer, "newest.png");
        assertEquals("No change in name", ShadowToast.getTextOfLatestToast());

        rename(viewer, "missing/renamed.png");
        assertEquals("Renamed failed.Please try again later", ShadowToast.getTextOfLatestToast());
        // the name of another file in the folder: both stay
        rename(viewer, "old.png");
        assertEquals("Renamed failed.Please try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(newest.exists());

        final PlayMediaActivity reloaded = viewer;
        // the reload sets a new adapter once the folder is listed
        final Object shown = viewer.mediaPager.getAdapter();
        rename(viewer, "renamed.png");
        assertEquals("Renamed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(newest.exists());
        TestMedia.waitFor(() -> reloaded.mediaPager.getAdapter() != shown && reloaded.mediaPager.getAdapter().getCount() == 3);
        viewer.findViewById(R.id.shareMedia).performClick();
        assertEquals(uri(new File(newest.getParent(), "renamed.png")), chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void showsTheFileInfo() throws Exception {
        PlayMediaActivity viewer = view(old, 2);

        viewer.findViewById(R.id.showInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("old.png", ((TextView) dialog.findViewById(R.id.filename)).getText().toString());
        assertEquals(MediaUtils.formatDate(1000000L), ((TextView) dialog.findViewById(R.id.fileModified)).getText().toString());
        assertEquals("40 x 30", ((TextView) dialog.findViewById(R.id.fileDimension)).getText().toString());
        assertEquals(MediaUtils.formatFileSize(old.length()), ((TextView) dialog.findViewById(R.id.fileSize)).getText().toString());
        assertEquals(old.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.filePath)).getText().toString());
        dialog.findViewById(R.id.done).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playsAVideoInAnotherApp() throws Exception {
        PlayMediaActivity viewer = view(clip, 1);
        View play = videoPage(viewer).findViewById(R.id.videoIndicator);

        play.performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertEquals(uri(clip), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        play.performClick();
        assertEquals("You do not have any application installed to handle this type of media.", ShadowToast.getTextOfLatestToast());
    }

    private static void swipeDown(Activity activity) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 300, 500, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 200, ys[i], 0));
        }
    }

    @Test
    public void swipeDownClosesWhileGesturesAreOn() throws Exception {
        PrefUtils.saveBoolean(RuntimeEnvironment.getApplication(), "gestures", false);
        PlayMediaActivity viewer = view(newest, 0);
        swipeDown(viewer);
        assertFalse(viewer.isFinishing());

        PrefUtils.saveBoolean(RuntimeEnvironment.getApplication(), "gestures", true);
        swipeDown(viewer);
        assertTrue(viewer.isFinishing());

        viewer = view(newest, 0);
        viewer.findViewById(R.id.backButton).performClick();
        assertTrue(viewer.isFinishing());
    }
}
