/*
 * Stand-in for the phone's media store: the "media" content provider, which only a device has.
 * The start and the tests register it with Robolectric. It answers queries for images
 * (content://media/external/images/media) and videos (.../video/media) from the files under
 * external storage, and deletes entries by "_data=?" (content://media/external/file); a deleted
 * entry stays out of its answers even while its file is still on disk.
 */
package com.obtaza.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> COLUMNS = Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_TAKEN);

    private final Set<String> removed = new HashSet<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().get(1).equals("images") ? "image/" : "video/";
        List<File> media = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), kind, media);
        // Selection and its arguments are ignored, and sortOrder must be a single name from
        // COLUMNS; an ordering clause gives index -1 and fails, whereas the real store takes SQL
        // ordering. With a null sortOrder, rows are sorted by _ID, which is the walk order.
        final int sortColumn = sortOrder == null ? 0 : COLUMNS.indexOf(sortOrder);
        List<Object[]> rows = new ArrayList<>();
        for (File file : media) {
            // _ID is the file's place in the walk, so it can change between queries, unlike the
            // real store's fixed IDs. DATE_TAKEN is the file's modification time.
            rows.add(new Object[]{rows.size() + 1, file.getAbsolutePath(), file.getName(), file.length(),
                    file.getParentFile().getName(), file.lastModified()});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return ((Comparable) a[sortColumn]).compareTo(b[sortColumn]);
            }
        });
        String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[COLUMNS.indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private void collect(File dir, String kind, List<File> media) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, kind, media);
            } else if (isOfKind(file, kind) && !removed.contains(canonical(file))) {
                media.add(file);
            }
        }
    }

    private static boolean isOfKind(File file, String kind) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null && type.startsWith(kind);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!"_data=?".equals(selection)) {
            throw new UnsupportedOperationException("only deletes by _data=?");
        }
        File file = new File(selectionArgs[0]);
        boolean media = isOfKind(file, "image/") || isOfKind(file, "video/");
        return media && file.isFile() && removed.add(canonical(file)) ? 1 : 0;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the real media store returns MIME types.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
