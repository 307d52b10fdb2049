package com.obtaza.smartgallery;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start (see README): does the phone's part, then launches the home screen as the launcher
 * would and prints what it shows. Run with -Dtest=Start -Dmedia=FOLDER; the plain test command
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // normalize drops the trailing "." of the default, so getFileName gives the folder's own
        // name (for example "proj" for /home/x/proj) rather than ".".
        Path media = Paths.get(System.getProperty("media", ".")).toAbsolutePath().normalize();
        Path storage = Environment.getExternalStorageDirectory().toPath().resolve(media.getFileName());
        try (Stream<Path> files = Files.walk(media)) {
            // Files.walk gives the root first (its relative path is empty, so it maps to storage
            // itself) and each directory before its contents, so directories are made before files
            // are copied into them.
            files.forEach(file -> copy(file, storage.resolve(media.relativize(file))));
        }
        TestMedia.setUpPhone();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The scan finishes off the main thread, so the rows checked below exist only after this
        // wait.
        HomeActivityTest.waitForScan(home);

        System.out.println(home.getSupportActionBar().getTitle() + " - " + home.getSupportActionBar().getSubtitle());
        if (home.findViewById(R.id.nofiles).getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) home.findViewById(R.id.nofiles)).getText());
        }
        // Counts only the rows the RecyclerView has attached as children, which may be fewer than
        // all folders in its adapter.
        for (int i = 0; i < home.recyclerView.getChildCount(); i++) {
            View row = home.recyclerView.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int id : new int[]{R.id.folderName, R.id.folderTotalFiles, R.id.folderSize}) {
                if (row.findViewById(id) != null) {
                    // The first field gets two spaces in front of it and later fields get ", ",
                    // giving lines like "  A, B, C". Views that a row lacks are skipped.
                    line.append(line.length() > 0 ? ", " : "  ").append(((TextView) row.findViewById(id)).getText());
                }
            }
            System.out.println(line);
        }
    }

    private static void copy(Path from, Path to) {
        try {
            if (Files.isDirectory(from)) {
                Files.createDirectories(to);
            } else {
                Files.copy(from, to, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // The lambda in forEach cannot throw a checked exception, so IOException is wrapped.
            throw new RuntimeException(e);
        }
    }
}
