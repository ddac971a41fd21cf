/*
 * Turns drawing data into byte arrays and back for storage. The path-to-paint map uses Java object
 * serialization and bitmaps use JPEG compression. Both decoders return null for empty or
 * unreadable input. It also reports whether the device runs Android 10 or later.
 */
package com.ralroza.sketch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.ralroza.sketch.draw.MyPath;
import com.ralroza.sketch.draw.PaintOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class Utils {
    /**
     * Any key or value that is not Serializable makes writeObject throw NotSerializableException,
     * an IOException, so an empty array comes back. blobToPaths turns that empty array into null.
     */
    public static byte[] pathsToBlob(LinkedHashMap<MyPath, PaintOptions> paths) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutput out = new ObjectOutputStream(bos)) {
            out.writeObject(paths);
            return bos.toByteArray();
        } catch (IOException ex) {
            return new byte[0];
        }
    }

    @SuppressWarnings("unchecked")
    public static LinkedHashMap<MyPath, PaintOptions> blobToPaths(byte[] blob) {
        if (blob == null || blob.length == 0) {
            return null;
        }
        try (ByteArrayInputStream bis = new ByteArrayInputStream(blob);
             ObjectInput in = new ObjectInputStream(bis)) {
            // An unchecked cast that assumes the top object is a map written by pathsToBlob.
            return (LinkedHashMap<MyPath, PaintOptions>) in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            return null;
        }
    }

    public static byte[] bitmapToBlob(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 80 JPEG is lossy and keeps no alpha, so a decoded bitmap differs from its
        // source.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
    }

    public static Bitmap blobToBitmap(byte[] blob) {
        if (blob == null || blob.length == 0) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(blob, 0, blob.length);
    }

    public static boolean isAboveQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
