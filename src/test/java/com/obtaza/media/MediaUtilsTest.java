package com.obtaza.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MediaUtilsTest {

    @Test
    public void formatsFileSizesInTheirUnits() {
        assertEquals("1024.0 BYTES", MediaUtils.formatFileSize(1024));
        assertEquals("2 KB", MediaUtils.formatFileSize(2048));
        assertEquals("1.5 MB", MediaUtils.formatFileSize(1572864));
        assertEquals("2.25 GB", MediaUtils.formatFileSize(2.25f * 1024 * 1024 * 1024));
    }

    @Test
    public void tellsImagesFromVideosByExtension() {
        assertTrue(MediaUtils.isImageFile("/sdcard/DCIM/A.JPG"));
        assertFalse(MediaUtils.isImageFile("/sdcard/DCIM/a.mp4"));
        assertTrue(MediaUtils.isVideoFile("/sdcard/DCIM/a.MP4"));
        assertFalse(MediaUtils.isVideoFile("/sdcard/DCIM/a.png"));
        assertFalse(MediaUtils.isImageFile("/sdcard/notes.txt") || MediaUtils.isVideoFile("/sdcard/notes.txt"));
    }
}
