/*
 * Robolectric tests of SQLHelper's asynchronous operations and of Sketch's naming, sort order and
 * rendering. Each test resets the database and hears results through one Recorder registered as an
 * observer, then waits on the recorder's lists for the callbacks. The sort and export tests use
 * Sketch objects without the database. The rendering test borrows stored paths and checks pixels
 * of the full image, with no background, with a 1-pixel colour and with a thin strip.
 */
package com.ralroza.sketch.database;

import static com.ralroza.sketch.TestHelper.insert;
import static com.ralroza.sketch.TestHelper.savedTitles;
import static com.ralroza.sketch.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralroza.sketch.TestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules under the list and the drawing: SQLHelper's operations and Sketch's files and
 * rendering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects the observer callbacks: added, updated and deleted sketches, loaded sketches, and
     * whether each load was a whole-list load.
     */
    private final TestHelper.Recorder recorder = new TestHelper.Recorder();
    private SQLHelper database;

    @Before
    public void setUp() throws Exception {
        TestHelper.resetDatabase();
        database = SQLHelper.getInstance(context);
        database.registerObserver(recorder);
        // Registered twice; the exact isList sequence checked later relies on a repeated
        // registration not doubling the callbacks.
        database.registerObserver(recorder);
    }

    @Test
    public void deleteSketchListRemovesExactlyTheGivenSketches() {
        Sketch tree = insert(context, "Tree", 1_000, Color.RED);
        insert(context, "House", 2_000, Color.RED);
        Sketch sun = insert(context, "Sun", 3_000, Color.RED);
        // Deletes the first and last sketches and keeps the middle one.
        database.deleteSketchList(List.of(tree, sun));
        waitFor(() -> !recorder.deleted.isEmpty());
        // The observer receives exactly the given sketches, in the given order.
        assertEquals(List.of(tree, sun), recorder.deleted);
        assertEquals(List.of("House"), savedTitles(context));
    }

    @Test
    public void insertOrUpdateInsertsANewSketchThenUpdatesIt() {
        Sketch sketch = new Sketch();
        // The first call inserts and writes the new id into the same object; the second call, with
        // that id set, updates instead.
        database.insertOrUpdateSketch(sketch);
        waitFor(() -> !recorder.added.isEmpty());
        assertNotEquals(Sketch.ID_NONE, sketch.getId());
        sketch.setTitle("Tree");
        database.insertOrUpdateSketch(sketch);
        waitFor(() -> !recorder.updated.isEmpty());
        assertEquals(List.of("Tree"), savedTitles(context));
    }

    @Test
    public void writesRunningAtOnceAllLandAndAreAnnounced() {
        for (int i = 0; i < 8; i++) {
            Sketch sketch = new Sketch();
            sketch.setTitle("Sketch " + i);
            // Eight inserts are started without waiting; all must be stored and announced.
            database.insertSketch(sketch);
        }
        waitFor(() -> recorder.added.size() == 8);
        assertEquals(8, savedTitles(context).size());
    }

    @Test
    public void onlyALoadWithoutSelectionIsAWholeListLoad() {
        Sketch tree = insert(context, "Tree", 1_000, Color.RED);
        insert(context, "House", 2_000, Color.RED);
        // A load with a selection reports isList false, and a load with null reports true; the
        // sketches loaded are 1 + 2 = 3.
        database.loadSketches("_id = " + tree.getId());
        waitFor(() -> recorder.isList.size() == 1);
        database.loadSketches(null);
        waitFor(() -> recorder.isList.size() == 2);
        assertEquals(List.of(false, true), recorder.isList);
        assertEquals(3, recorder.loaded.size());
        assertEquals("Tree", recorder.loaded.get(0).getTitle());
        // A sketch stored by TestHelper.insert holds one path.
        assertEquals(1, recorder.loaded.get(0).getPaths().size());
    }

    @Test
    public void exportNamesComeFromTheTitleWithoutSlashesAndCountUp() throws Exception {
        Sketch sketch = new Sketch();
        sketch.setTitle("Tree/House\\Sun");
        // Both kinds of slash become '-', and ".jpg" is appended.
        assertEquals("Tree-House-Sun.jpg", sketch.getExportFileName());
        File first = sketch.getExportFile(context, false);
        assertEquals("Tree-House-Sun.jpg", first.getName());
        // Export files go to the app's external files directory "sketches".
        assertEquals(context.getExternalFilesDir("sketches"), first.getParentFile());
        assertTrue(first.createNewFile());
        // Once the plain name exists, the next file takes the " (1)" suffix.
        assertEquals("Tree-House-Sun (1).jpg", sketch.getExportFile(context, false).getName());
        sketch.setTitle("");
        // An empty title falls back to a name starting "Sketch ".
        assertTrue(sketch.getExportFileName().startsWith("Sketch "));
    }

    @Test
    public void sortingPutsTheAdRowFirstThenNewestFirst() {
        Sketch old = new Sketch();
        old.setDateModified(1_000);
        Sketch recent = new Sketch();
        recent.setDateModified(2_000);
        List<Sketch> sketches = new ArrayList<>(List.of(old, recent, Sketch.ads()));
        // A null comparator uses Sketch's natural order.
        sketches.sort(null);
        assertTrue(sketches.get(0).isAds());
        assertEquals(List.of(recent, old), sketches.subList(1, 3));
    }

    private static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void fullImageFitsStrokesAndBackgroundThroughOneMatrixAndASolidColourFills() {
        Sketch sketch = new Sketch();
        // Borrows the paths of a stored sketch drawn in red.
        sketch.setPathsBlob(TestHelper.insert(context, "", 0, Color.RED).getPathsBlob());
        Bitmap image = sketch.getFullImage(700, 900);
        // With no background the strokes are fitted into the image, so its centre is red and a
        // corner stays white.
        assertEquals(Color.RED, image.getPixel(350, 450));
        assertEquals(Color.WHITE, image.getPixel(5, 5));

        // A 1 by 1 bitmap is treated as a solid colour that fills the whole image, corner
        // included.
        sketch.setBitmap(solid(Color.BLUE, 1, 1));
        int corner = sketch.getFullImage(700, 900).getPixel(5, 5);
        assertTrue(Color.blue(corner) > 240 && Color.red(corner) < 16);

        // a strip one pixel high is a picture, not a solid colour
        sketch.setBitmap(solid(Color.BLUE, 600, 1));
        // The 600 by 1 strip is scaled to the image width and centred, so row 450 is blue while
        // row 440, just above it, stays white.
        image = sketch.getFullImage(700, 900);
        assertEquals(Color.WHITE, image.getPixel(5, 440));
        assertTrue(Color.blue(image.getPixel(5, 450)) > 240);
    }
}
