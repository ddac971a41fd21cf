/*
 * Stands in for the MediaStore provider in tests. Each insert creates a temporary file and stores
 * a copy of the values, and the id in the returned URI is the 1-based position of that row. update
 * and openFile turn that id back into a list index, so an export writes its image through openFile
 * and clears its pending flag through update. insert, update and openFile are synchronized on the
 * provider, so a test that holds its monitor blocks them until it lets go.
 */
package com.ralroza.sketch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's MediaStore provider, which Robolectric leaves empty: rows in memory, each with a
 * file of its own, one caller at a time. Register it with
 * Robolectric.setupContentProvider(FakeMediaStore.class, "media").
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Copies of inserted values in insert order; index i belongs to id i + 1 and to files.get(i).
     */
    public final List<ContentValues> rows = new ArrayList<>();
    public final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        try {
            // The file is added before the row, so a failed temp file adds to neither list and
            // both stay the same length.
            files.add(File.createTempFile("media", ".jpg"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Copied, so later changes the caller makes to its ContentValues do not alter what tests
        // read.
        rows.add(new ContentValues(values));
        // The id is the new size: the first insert returns id 1, the third id 3.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Id 1 maps to index 0; an id never returned by insert throws IndexOutOfBoundsException.
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        // Yields ids from newest to oldest, so three rows give 3, 2, 1; projection, selection and
        // sort order are ignored.
        for (int i = rows.size(); i > 0; i--) cursor.addRow(new Object[]{i});
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
