package com.ralroza.sketch;

import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ralroza.sketch.database.DatabaseObserver;
import com.ralroza.sketch.database.SQLHelper;
import com.ralroza.sketch.database.SQLHelper.SketchColumns;
import com.ralroza.sketch.database.Sketch;
import com.ralroza.sketch.draw.MyPath;
import com.ralroza.sketch.draw.PaintOptions;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh database per test, waiting for the app's worker threads,
 * touch strokes and screenshots.
 */
public final class TestHelper {
    private TestHelper() {
    }

    /**
     * SQLHelper and FileProvider's roots are kept process-wide; each test starts with its own
     * database and files folder.
     */
    public static void resetDatabase() throws Exception {
        Field field = SQLHelper.class.getDeclaredField("sSQLHelper");
        field.setAccessible(true);
        field.set(null, null);
        field = FileProvider.class.getDeclaredField("sCache");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    /**
     * A saved sketch with one diagonal stroke of the given colour, written straight to the table.
     */
    public static Sketch insert(Context context, String title, long date, int color) {
        Sketch sketch = new Sketch();
        sketch.setTitle(title);
        sketch.setDateModified(date);
        LinkedHashMap<MyPath, PaintOptions> paths = new LinkedHashMap<>();
        MyPath path = new MyPath();
        path.moveTo(-100, -100);
        path.lineTo(100, 100);
        paths.put(path, new PaintOptions(color, 20, 255));
        sketch.setPaths(paths);
        ContentValues values = new ContentValues();
        values.put(SketchColumns.TITLE, title);
        values.put(SketchColumns.BITMAP, sketch.getBitmapBlob());
        values.put(SketchColumns.PATHS, sketch.getPathsBlob());
        values.put(SketchColumns.DATE_MODIFIED, date);
        sketch.setId(SQLHelper.getInstance(context).getWritableDatabase()
                .insert(SketchColumns.TABLE_NAME, null, values));
        return sketch;
    }

    /** Records what the database tells its observers. */
    public static class Recorder implements DatabaseObserver {
        public final List<Sketch> loaded = new ArrayList<>();
        public final List<Boolean> isList = new ArrayList<>();
        public final List<Sketch> added = new ArrayList<>();
        public final List<Sketch> updated = new ArrayList<>();
        public final List<Sketch> deleted = new ArrayList<>();

        @Override
        public void onSketchesLoaded(List<Sketch> sketches, boolean isList) {
            loaded.addAll(sketches);
            this.isList.add(isList);
        }

        @Override
        public void onAddSketches(List<Sketch> sketches) {
            added.addAll(sketches);
        }

        @Override
        public void onUpdateSketches(List<Sketch> sketches) {
            updated.addAll(sketches);
        }

        @Override
        public void onDeleteSketches(List<Sketch> sketches) {
            deleted.addAll(sketches);
        }
    }

    /** The titles in the table, newest first. */
    public static List<String> savedTitles(Context context) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = SQLHelper.getInstance(context).getReadableDatabase().query(
                SketchColumns.TABLE_NAME, new String[]{SketchColumns.TITLE}, null, null, null, null,
                SketchColumns.DATE_MODIFIED + " DESC")) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /** The first view below root that shows the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the app's worker threads finish what they started, then runs what they posted. */
    public static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds: worker threads post their results there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // a frame's worth of the host's clock, so layout passes and short delays run too
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A stroke by touch through the given points, in the view's own coordinates. */
    public static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public static void screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
