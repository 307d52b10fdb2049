package com.obtaza.smartgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import com.obtaza.media.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShowFilesTest {

    private File old, middle, newest;

    @Before
    public void setUp() throws Exception {
        TestMedia.setUpPhone();
        old = TestMedia.put("Pictures/Trip/old.png", 1000000);
        newest = TestMedia.put("Pictures/Trip/newest.jpg", 3000000);
        middle = TestMedia.put("Pictures/Trip/middle.mp4", 2000000);
        TestMedia.put("Pictures/Trip/notes.txt", 4000000);
    }

    static ShowFiles open(File folder) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowFiles.class).putExtra("folderPath", folder.getPath());
        final ShowFiles album = Robolectric.buildActivity(ShowFiles.class, intent).setup().get();
        TestMedia.waitFor(() -> album.recyclerView.getAdapter() != null);
        TestMedia.layout(album.recyclerView);
        return album;
    }

    private static int visibleVideoIndicators(ShowFiles album) {
        int count = 0;
        for (int i = 0; i < album.recyclerView.getChildCount(); i++) {
            count += album.recyclerView.getChildAt(i).findViewById(R.id.videoIndicator).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    private static ActionMode actionMode(ShowFiles album) throws Exception {
        java.lang.reflect.Field field = ShowFiles.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(album);
    }

    private static void select(ShowFiles album, int... positions) {
        album.recyclerView.getChildAt(positions[0]).performLongClick();
        for (int i = 1; i < positions.length; i++) {
            album.recyclerView.getChildAt(positions[i]).performClick();
        }
    }

    @Test
    public void listsTheFolderNewestFirstInFourColumns() throws Exception {
        ShowFiles album = open(old.getParentFile());

        assertEquals("Trip", album.getSupportActionBar().getTitle());
        assertEquals(4, ((android.support.v7.widget.GridLayoutManager) album.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(3, album.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, album.recyclerView.getChildAt(0).findViewById(R.id.videoIndicator).getVisibility());
        assertEquals(View.VISIBLE, album.recyclerView.getChildAt(1).findViewById(R.id.videoIndicator).getVisibility());
        assertEquals(1, visibleVideoIndicators(album));
        album.recyclerView.getChildAt(0).performClick();
        assertEquals(newest.getPath(), shadowOf(album).getNextStartedActivity().getStringExtra("filePath"));

        album.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(album.isFinishing());
    }

    @Test
    public void thePreferencesFilterTheKinds() throws Exception {
        PrefUtils.saveBoolean(RuntimeEnvironment.getApplication(), "videos", false);
        ShowFiles album = open(old.getParentFile());
        assertEquals(2, album.recyclerView.getAdapter().getItemCount());
        assertEquals(0, visibleVideoIndicators(album));

        PrefUtils.saveBoolean(RuntimeEnvironment.getApplication(), "videos", true);
        PrefUtils.saveBoolean(RuntimeEnvironment.getApplication(), "photos", false);
        album = open(old.getParentFile());
        assertEquals(1, album.recyclerView.getAdapter().getItemCount());
        assertEquals(1, visibleVideoIndicators(album));
    }

    @Test
    public void selectsWithLongPressThenTaps() throws Exception {
        ShowFiles album = open(old.getParentFile());

        select(album, 0);
        assertEquals("1 item selected", actionMode(album).getTitle());
        album.recyclerView.getChildAt(2).performClick();
        assertEquals("2 items selected", actionMode(album).getTitle());
        assertEquals(View.VISIBLE, album.recyclerView.getChildAt(2).findViewById(R.id.checkBoxIndicator).getVisibility());

        // a long press that leaves one selected keeps that one
        album.recyclerView.getChildAt(2).performLongClick();
        assertEquals("1 item selected", actionMode(album).getTitle());
        assertEquals(1, album.selectedFiles.size());
        album.recyclerView.getChildAt(0).performClick();
        TestMedia.layout(album.recyclerView);
        assertTrue(album.selectedFiles.isEmpty());
        assertEquals(View.GONE, album.recyclerView.getChildAt(0).findViewById(R.id.checkBoxIndicator).getVisibility());
        // the selection ended, so a tap opens the viewer again
        album.recyclerView.getChildAt(0).performClick();
        assertEquals(PlayMediaActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharesTheSelectionAsContentUris() throws Exception {
        ShowFiles album = open(old.getParentFile());
        select(album, 0, 2);

        actionMode(album).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.obtaza.smartgallery.provider/external_files/Pictures/Trip/newest.jpg"), uris.get(0));
        assertEquals(Uri.parse("content://com.obtaza.smartgallery.provider/external_files/Pictures/Trip/old.png"), uris.get(1));
    }

    @Test
    public void deletesTheSelectionAfterConfirmation() throws Exception {
        ShowFiles album = open(old.getParentFile());
        select(album, 0, 1);

        actionMode(album).getMenu().performIdentifierAction(R.id.action_delete, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete 2 files ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(newest.exists());

        actionMode(album).getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.waitFor(() -> album.recyclerView.getAdapter().getItemCount() == 1);
        assertTrue(album.selectedFiles.isEmpty());
        assertFalse(newest.exists());
        assertFalse(middle.exists());
        try (android.database.Cursor images = album.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, images.getCount());
        }
    }

    @Test
    public void aMissingFolderShowsAnEmptyGrid() throws Exception {
        assertEquals(0, open(new File(old.getParentFile(), "gone")).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void reloadsWhenTheViewerReturnsOk() throws Exception {
        ShowFiles album = open(old.getParentFile());
        album.recyclerView.getChildAt(2).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(2, viewer.getIntExtra("position", -1));
        assertEquals(old.getPath(), viewer.getStringExtra("filePath"));

        old.delete();
        shadowOf(album).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, album.recyclerView.getAdapter().getItemCount());
        shadowOf(album).receiveResult(viewer, Activity.RESULT_OK, null);
        TestMedia.waitFor(() -> album.recyclerView.getAdapter().getItemCount() == 2);
    }
}
