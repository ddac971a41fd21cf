/*
 * Turns files into content URIs under the app's configured authority and sends them to other apps
 * through a system chooser, one file or a list, granting the receivers read access.
 */
package com.ralroza.sketch.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ralroza.sketch.BuildConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands out content URIs for the files in the app's external "sketches" folder (see
 * res/xml/share_paths.xml): the JPEGs that are shared and the camera's temporary file.
 */
public class ShareProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        // FileProvider rejects any file outside its configured paths with
        // IllegalArgumentException.
        return getUriForFile(context, BuildConfig.FILES_AUTHORITY, file);
    }

    public static void shareFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, getUriForFile(activity, file));
        startChooser(activity, intent);
    }

    public static void shareFiles(Activity activity, List<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(getUriForFile(activity, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(activity, intent);
    }

    private static void startChooser(Activity activity, Intent intent) {
        // Without the read grant, the chosen app could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
