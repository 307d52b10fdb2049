package com.obtaza.smartgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtaza.media.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private File a, b, clip;

    @Before
    public void setUp() throws Exception {
        TestMedia.setUpPhone();
        a = TestMedia.put("DCIM/camera/a.png", 1000000);
        b = TestMedia.put("DCIM/camera/b.jpg", 2000000);
        clip = TestMedia.put("Movies/clip.mp4", 3000000);
    }

    static HomeActivity start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForScan(home);
        return home;
    }

    static void waitForScan(final HomeActivity home) throws Exception {
        TestMedia.waitFor(() -> home.progressBar.getVisibility() == View.GONE);
        TestMedia.layout(home.recyclerView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The file strip of the nested row of the given album. */
    static RecyclerView strip(HomeActivity home, String album) {
        for (int i = 0; i < home.recyclerView.getChildCount(); i++) {
            View row = home.recyclerView.getChildAt(i);
            if (text(row, R.id.folderName).equals(album)) {
                return (RecyclerView) row.findViewById(R.id.innerRecyclerview);
            }
        }
        throw new AssertionError("no album " + album);
    }

    @Test
    public void browsesAlbumsFromTheMediaStore() throws Exception {
        HomeActivity home = start();

        assertEquals("2 Photos, 1 Videos", home.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, home.findViewById(R.id.nofiles).getVisibility());
        assertEquals(2, home.recyclerView.getChildCount());
        View camera = (View) strip(home, "Camera").getParent();
        assertEquals("2 files", text(camera, R.id.folderTotalFiles));
        assertEquals((a.length() + b.length()) + ".0 BYTES", text(camera, R.id.folderSize));
        assertEquals(2, strip(home, "Camera").getChildCount());
        assertEquals(1, strip(home, "Movies").getChildCount());
        assertTrue(home.folders.get(0).getPreviewPath().startsWith(home.folders.get(0).getFiles().get(0).getFolderPath()));
    }

    @Test
    public void foldersWithTheSameNameAreTwoAlbums() throws Exception {
        TestMedia.put("Pictures/camera/c.png", 500000);
        assertEquals(3, start().folders.size());
    }

    @Test
    public void scansOnceTheStoragePermissionIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestMedia.waitFor(() -> true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(home.folders.isEmpty());

        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForScan(home);
        assertEquals(2, home.folders.size());
    }

    @Test
    public void emptyStorageShowsNoFiles() throws Exception {
        a.delete();
        b.delete();
        clip.delete();
        HomeActivity home = start();

        assertEquals("0 Photos, 0 Videos", home.getSupportActionBar().getSubtitle());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nofiles).getVisibility());
        assertNull(home.recyclerView.getAdapter());
    }

    @Test
    public void optionsMenuSetsTheKindsAndRescans() throws Exception {
        HomeActivity home = start();

        shadowOf(home).clickMenuItem(R.id.action_videos);
        waitForScan(home);
        assertFalse(PrefUtils.getBoolean(home, "videos", true));
        assertEquals("2 Photos, 0 Videos", home.getSupportActionBar().getSubtitle());
        assertEquals(1, home.folders.size());

        shadowOf(home).clickMenuItem(R.id.action_videos);
        waitForScan(home);
        shadowOf(home).clickMenuItem(R.id.action_photos);
        waitForScan(home);
        assertEquals("0 Photos, 1 Videos", home.getSupportActionBar().getSubtitle());
        assertEquals("Movies", home.folders.get(0).getName());

        shadowOf(home).clickMenuItem(R.id.action_gestures);
        waitForScan(home);
        assertFalse(PrefUtils.getBoolean(home, "gestures", true));
    }

    @Test
    public void viewStyleIsSavedAndUsedAtTheNextStart() throws Exception {
        HomeActivity home = start();
        assertNotNull(home.recyclerView.getChildAt(0).findViewById(R.id.innerRecyclerview));

        shadowOf(home).clickMenuItem(R.id.style_grid);
        waitForScan(home);
        assertTrue(home.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertNotNull(home.recyclerView.getChildAt(0).findViewById(R.id.nextIB));

        shadowOf(home).clickMenuItem(R.id.style_list);
        waitForScan(home);
        home = start();
        assertFalse(home.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("1 files", text(home.recyclerView.getChildAt(1), R.id.folderTotalFiles));
        assertNotNull(home.recyclerView.getChildAt(0).findViewById(R.id.nextIB));
    }

    @Test
    public void selectsSharesAndDeletesFilesOfTheStrips() throws Exception {
        HomeActivity home = start();
        RecyclerView camera = strip(home, "Camera");

        camera.getChildAt(0).performLongClick();
        assertEquals("1 item selected", home.actionMode.getTitle());
        strip(home, "Movies").getChildAt(0).performClick();
        assertEquals("2 items selected", home.actionMode.getTitle());
        assertEquals(View.VISIBLE, camera.getChildAt(0).findViewById(R.id.checkBoxIndicator).getVisibility());

        home.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        home.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScan(home);
        assertNull(home.actionMode);
        assertTrue(home.selectedFiles.isEmpty());
        assertEquals("1 Photos, 0 Videos", home.getSupportActionBar().getSubtitle());
        assertEquals(1, home.folders.size());
    }

    @Test
    public void endingTheSelectionClearsTheStripsAndATapOpensTheViewer() throws Exception {
        HomeActivity home = start();
        RecyclerView camera = strip(home, "Camera");
        camera.getChildAt(0).performLongClick();
        camera.getChildAt(1).performClick();

        home.actionMode.finish();
        TestMedia.layout(home.recyclerView);
        assertTrue(home.selectedFiles.isEmpty());
        assertEquals(View.GONE, camera.getChildAt(0).findViewById(R.id.checkBoxIndicator).getVisibility());

        camera.getChildAt(1).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayMediaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));

        // the viewer deleted a file
        clip.delete();
        shadowOf(home).receiveResult(viewer, Activity.RESULT_OK, null);
        waitForScan(home);
        assertEquals(1, home.folders.size());
    }

    @Test
    public void opensAnAlbumInListMode() throws Exception {
        PrefUtils.saveString(RuntimeEnvironment.getApplication(), "viewStyle", "3");
        HomeActivity home = start();

        home.recyclerView.getChildAt(1).performClick();
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowFiles.class.getName(), album.getComponent().getClassName());
        assertEquals(home.folders.get(1).getFiles().get(0).getFolderPath(), album.getStringExtra("folderPath"));
    }
}
