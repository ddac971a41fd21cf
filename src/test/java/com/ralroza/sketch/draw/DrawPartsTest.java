/*
 * Robolectric tests of DrawView and Utils outside any activity: strokes serialized and read back,
 * redo after a new stroke, and how a background bitmap is fitted to the view. view() builds a
 * DrawView from an empty attribute set and lays it out directly, so its size is known without a
 * window.
 */
package com.ralroza.sketch.draw;

import static com.ralroza.sketch.TestHelper.stroke;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ralroza.sketch.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Strokes stored and read back, and the canvas's background rule.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawPartsTest {

    private static DrawView view(int width, int height) {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // Laid out directly, so the width and height used for fitting are set with no parent.
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void strokesReadBackHaveTheSameShapeAndSerializeToTheSameBytes() {
        DrawView drawn = view(800, 600);
        // Three strokes, with the last undone, leave two stored paths.
        stroke(drawn, 100, 100, 180, 300, 250, 120, 400, 400);
        stroke(drawn, 500, 500, 600, 550);
        stroke(drawn, 10, 10, 20, 20);
        drawn.undo();
        byte[] blob = Utils.pathsToBlob(drawn.getPaths());

        LinkedHashMap<MyPath, PaintOptions> read = Utils.blobToPaths(blob);
        DrawView reopened = view(800, 600);
        for (Map.Entry<MyPath, PaintOptions> entry : read.entrySet()) {
            reopened.addPath(entry.getKey(), entry.getValue());
        }
        // The paths re-added to a second view serialize to identical bytes, so a round trip keeps
        // everything the format stores.
        assertArrayEquals(blob, Utils.pathsToBlob(reopened.getPaths()));
        MyPath first = drawn.getPaths().keySet().iterator().next();
        RectF bounds = read.keySet().iterator().next().getBounds();
        // The first path's bounds survive the round trip; the fixed values below pin the
        // coordinates as stored.
        assertEquals(first.getBounds(), bounds);
        assertEquals(-300, bounds.left, 0);
        assertEquals(100, bounds.bottom, 0);
        // An empty blob gives null rather than an empty map.
        assertNull(Utils.blobToPaths(new byte[0]));
    }

    @Test
    public void redoBringsBackOnlyWhatWasUndoneBeforeTheNextStroke() {
        DrawView view = view(800, 600);
        stroke(view, 100, 100, 200, 200);
        view.undo();
        view.redo();
        assertEquals(1, view.getPaths().size());
        view.undo();
        // A new stroke after undo drops what could be redone, so redo adds nothing.
        stroke(view, 300, 300, 400, 400);
        view.redo();
        assertEquals(1, view.getPaths().size());
    }

    @Test
    public void backgroundIsFittedToTheViewAndASolidColourStaysOnePixel() {
        DrawView view = view(800, 600);
        // 400 by 100 in an 800 by 600 view scales by the smaller ratio, min(2, 6) = 2, giving 800
        // by 200.
        view.setBackground(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        assertEquals(800, view.getPaintBackground().getWidth());
        assertEquals(200, view.getPaintBackground().getHeight());
        // A 1 by 1 bitmap is kept at one pixel, not scaled.
        view.setBackground(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertEquals(1, view.getPaintBackground().getWidth());
        view.setBackground((Bitmap) null);
        assertNull(view.getPaintBackground());

        // A view of size zero cannot fit the bitmap yet; the later layout fits it: min(800/100,
        // 600/300) = 2 gives 200 by 600.
        DrawView unsized = view(0, 0);
        unsized.setBackground(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888));
        unsized.layout(0, 0, 800, 600);
        assertEquals(200, unsized.getPaintBackground().getWidth());
    }
}
