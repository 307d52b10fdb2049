/*
 * Shared phone setup for the tests and for Start: setUpPhone must run before an activity is
 * launched, and it resets state that otherwise carries over from one test to the next. put creates
 * media files under the current test's external storage, layout gives a view a screen-sized frame
 * so its lists create rows, and waitFor pumps the main looper while background work finishes.
 */
package com.obtaza.smartgallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.obtaza.media.DataStore;
import com.obtaza.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The phone's part for the tests: the media store, the storage permission and media files. */
class TestMedia {

    /** Registers the media store stand-in and grants the storage permission. */
    static void setUpPhone() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a list handed over by a strip that no viewer took in the last test
        DataStore.getInstance().setMediaItems(null);
        // each test has its own external storage: FileProvider must not keep the last one's root
        try {
            // sCache is a private static field, so it is read by reflection; if the field is
            // missing, the AssertionError below fails the test at once.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A file under external storage, modified at the given time; .png files are real images. */
    static File put(String path, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // The return value of mkdirs is not checked; for a path such as "DCIM/a.png" it creates
        // DCIM.
        file.getParentFile().mkdirs();
        if (path.endsWith(".png")) {
            // A 40×30 RGB image makes a valid PNG that image decoders accept. Other extensions get
            // 100 zero bytes, so the store reports their size as 100.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[100]);
            }
        }
        // This is set after writing, because writing changes the modification time; the store
        // reports this time as the date taken.
        file.setLastModified(modified);
        return file;
    }

    /** Lays a view out on a phone-sized screen, so that its lists make their rows. */
    static void layout(android.view.View view) {
        // EXACTLY forces 1080×1920 whatever layout params the view has.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is on the wall clock, but do-while still checks the condition at least
        // once, and an exception thrown by the condition passes straight out.
        long end = System.currentTimeMillis() + 10000;
        do {
            // idle runs the tasks posted to the main looper that are due now; the sleep below
            // gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }
}
