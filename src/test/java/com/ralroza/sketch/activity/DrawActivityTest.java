/*
 * Robolectric tests that drive DrawActivity through its own views and check real rendered pixels,
 * since graphics run in native mode. The fixed screen qualifiers keep coordinates such as (150,
 * 150) inside the canvas. open() starts the activity for a new or stored sketch and waits until
 * the canvas is laid out and the name field is filled. Each call replaces the shared draw and
 * drawView fields, so later assertions always refer to the newest instance. Helpers read canvas
 * pixels, open a tool's sheet by clicking its button and waiting for the latest dialog, render a
 * sheet's preview and tap sliders. saved() reads the stored sketch back through an observer.
 */
package com.ralroza.sketch.activity;

import static com.ralroza.sketch.TestHelper.findText;
import static com.ralroza.sketch.TestHelper.savedTitles;
import static com.ralroza.sketch.TestHelper.stroke;
import static com.ralroza.sketch.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.ralroza.sketch.BuildConfig;
import com.ralroza.sketch.FakeMediaStore;
import com.ralroza.sketch.MainActivity;
import com.ralroza.sketch.R;
import com.ralroza.sketch.TestHelper;
import com.ralroza.sketch.database.SQLHelper;
import com.ralroza.sketch.database.Sketch;
import com.ralroza.sketch.draw.DrawView;
import com.ralroza.sketch.draw.PaintOptions;
import com.ralroza.sketch.fragment.BgPickerFragment;
import com.ralroza.sketch.fragment.BrushColorFragment;
import com.ralroza.sketch.fragment.BrushOpacityFragment;
import com.ralroza.sketch.fragment.BrushSizeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawing screen, driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class DrawActivityTest {
    /**
     * Application context used to build intents, read strings and reach the database and content
     * resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Activity under test; reassigned by every open(), so an earlier instance is no longer
     * reachable through it after reopening.
     */
    private DrawActivity draw;
    private DrawView drawView;

    @Before
    public void setUp() throws Exception {
        // Resets the database before each test, so saved titles and counts start from the same
        // state.
        TestHelper.resetDatabase();
    }

    private void open(Sketch sketch) {
        Intent intent = new Intent(context, DrawActivity.class);
        // With null no id extra is added and a new, empty sketch opens; otherwise the stored
        // sketch's id selects what to load.
        if (sketch != null) intent.putExtra(DrawActivity.EXTRA_SKETCH_ID, sketch.getId());
        // setup() runs the lifecycle through resume and lays out the views.
        draw = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        drawView = draw.findViewById(R.id.draw_view);
        EditText name = draw.findViewById(R.id.et_sketch_name);
        // Waits for two things: layout, so pixel coordinates are valid, and a filled name field,
        // which the tests treat as the sketch having loaded. Without this wait, strokes or name
        // edits could race the load.
        waitFor(() -> drawView.getWidth() > 0 && name.length() > 0);
    }

    /** The colour on screen at a point of the view. */
    private int pixel(float x, float y) {
        // Reads the DrawView's own bitmap, so the result includes both background and strokes;
        // coordinates are truncated to ints.
        return drawView.getBitmap().getPixel((int) x, (int) y);
    }

    private static Bitmap jpeg(int color) {
        // 40 by 20, so the aspect ratio is 2:1, which assertBackgroundIs relies on when it expects
        // a height of half the view's width.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private Dialog sheet(int toolId) {
        // The sheet may appear after posted work, so this waits until the most recent dialog is
        // actually showing.
        draw.findViewById(toolId).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The colour at the centre of a brush sheet's preview. */
    private static int previewColour(Dialog sheet) {
        View preview = sheet.findViewById(R.id.brush_preview);
        // Renders the preview into an offscreen bitmap of the same size, because a view's pixels
        // cannot be read directly; its centre pixel is compared with the brush colour.
        Bitmap drawn = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(drawn));
        return drawn.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
    }

    /** A tap on a slider: a stroke that goes nowhere. */
    private static void tap(View slider, float x) {
        // Start and end are the same point at mid-height, so the slider jumps to the value at x
        // without dragging.
        stroke(slider, x, slider.getHeight() / 2f, x, slider.getHeight() / 2f);
    }

    @Test
    public void touchDrawsStrokesThatUndoRedoAndTheEraserActOn() {
        open(null);
        // One three-point stroke through (150, 150) becomes a single path, drawn black by the
        // default brush.
        stroke(drawView, 100, 100, 150, 150, 200, 200);
        assertEquals(1, drawView.getPaths().size());
        assertEquals(Color.BLACK, pixel(150, 150));
        draw.findViewById(R.id.btn_undo).performClick();
        assertEquals(0, drawView.getPaths().size());
        // After undo the point is white, the canvas colour with no background.
        assertEquals(Color.WHITE, pixel(150, 150));
        draw.findViewById(R.id.btn_redo).performClick();
        assertEquals(Color.BLACK, pixel(150, 150));
        // A second, vertical stroke; the eraser button then removes both paths, and a point on the
        // second stroke turns white again.
        stroke(drawView, 300, 100, 300, 300);
        draw.findViewById(R.id.btn_eraser).performClick();
        assertEquals(0, drawView.getPaths().size());
        assertEquals(Color.WHITE, pixel(300, 200));
    }

    @Test
    public void brushSheetsSetColourOpacityAndSizeForTheNextStrokesAndAreRemembered() {
        open(null);
        View btnColor = draw.findViewById(R.id.btn_color);
        Dialog colors = sheet(R.id.btn_color);
        // The tool button stays selected while its sheet is open and is deselected once the sheet
        // is dismissed.
        assertTrue(btnColor.isSelected());
        RecyclerView palette = colors.findViewById(R.id.rv_brush_color);
        waitFor(() -> palette.getChildCount() > 2);
        // The third palette entry's colour becomes the brush colour at once, and the open sheet's
        // preview follows it.
        palette.getChildAt(2).performClick();
        assertEquals(0xFF3498DB, drawView.getBrushColor());
        assertEquals(0xFF3498DB, previewColour(colors));
        colors.dismiss();
        // The dismiss callbacks run through the main looper, so it is idled before the button
        // state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(btnColor.isSelected());

        Dialog opacity = sheet(R.id.btn_opacity);
        Slider opacitySlider = opacity.findViewById(R.id.sb_brush_opacity);
        // A fresh brush starts fully opaque at 255.
        assertEquals(255, opacitySlider.getValue(), 0);
        tap(opacitySlider, opacitySlider.getWidth() / 2f);
        // A tap at half the width should land roughly halfway, so the check accepts a range rather
        // than an exact value.
        assertTrue(drawView.getBrushOpacity() > 100 && drawView.getBrushOpacity() < 155);
        opacity.dismiss();

        Dialog size = sheet(R.id.btn_width);
        Slider sizeSlider = size.findViewById(R.id.sb_brush_size);
        // A tap at 90% of the width must give a width above 50.
        tap(sizeSlider, sizeSlider.getWidth() * 0.9f);
        assertTrue(drawView.getBrushStrokeWidth() > 50);
        size.dismiss();

        stroke(drawView, 100, 100, 200, 200);
        // The new stroke's paint options carry the chosen colour, opacity and width, so sheet
        // settings apply to the strokes drawn after them.
        PaintOptions brush = new ArrayList<>(drawView.getPaths().values()).get(0);
        assertEquals(0xFF3498DB, brush.getColor());
        assertEquals(drawView.getBrushOpacity(), brush.getAlpha());
        assertEquals(drawView.getBrushStrokeWidth(), brush.getStrokeWidth(), 0);

        int alpha = drawView.getBrushOpacity();
        float width = drawView.getBrushStrokeWidth();
        // Finishing and opening a new instance shows that all three brush settings are kept.
        draw.finish();
        open(null);
        assertEquals(0xFF3498DB, drawView.getBrushColor());
        assertEquals(alpha, drawView.getBrushOpacity());
        assertEquals(width, drawView.getBrushStrokeWidth(), 0);
    }

    @Test
    public void backgroundNeedsTheImagePermissionAndARefusalOffersTheSettings() {
        open(null);
        draw.findViewById(R.id.btn_bg).performClick();
        // Without the permission, the background button requests READ_MEDIA_IMAGES instead of
        // opening the picker.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(draw).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back with the same request code the activity used, so the activity
        // handles it as its own request.
        draw.onRequestPermissionsResult(shadowOf(draw).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(refused.getWindow().getDecorView(),
                context.getString(R.string.msg_read_permission_denied)));
        // The refusal dialog's positive button opens this app's details screen in the system
        // settings.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(draw).getNextStartedActivity().getAction());
    }

    private RecyclerView picker() {
        // The permission is granted first, so the button opens the picker sheet directly.
        shadowOf(draw.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Dialog picker = sheet(R.id.btn_bg);
        assertTrue(draw.findViewById(R.id.btn_bg).isSelected());
        RecyclerView photos = picker.findViewById(R.id.rv_photo);
        // The tests treat row 0 as removing the background, row 1 as the camera and row 2 as the
        // gallery; any stored device photos follow.
        waitFor(() -> photos.getChildCount() >= 3);
        return photos;
    }

    @Test
    public void backgroundFromASolidColourAndNone() {
        open(null);
        picker();
        // picker() returns the photo list, so the sheet itself is taken from the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn_bg_color).performClick();
        // The colour button opens a second dialog; waiting for the latest dialog to change ensures
        // the lookup below reads the colour sheet.
        waitFor(() -> ShadowDialog.getLatestDialog() != picker);
        RecyclerView colors = ShadowDialog.getLatestDialog().findViewById(R.id.rv_bg_color);
        waitFor(() -> colors.getChildCount() > 1);
        colors.getChildAt(1).performClick();
        waitFor(() -> drawView.getPaintBackground() != null);
        // A solid colour is stored as a 1-pixel bitmap yet fills the whole view, as the checks at
        // two opposite corners show.
        assertEquals(1, drawView.getPaintBackground().getWidth());
        assertEquals(0xFF2ECC71, pixel(5, 5));
        assertEquals(0xFF2ECC71, pixel(drawView.getWidth() - 5, drawView.getHeight() - 5));

        // Row 0 removes the background and closes the picker, which deselects its button.
        picker().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(drawView.getPaintBackground());
        assertFalse(draw.findViewById(R.id.btn_bg).isSelected());
    }

    private void writeJpeg(Uri uri, int color) throws Exception {
        // Writes through the content resolver, so it works for both the capture output URI and a
        // fake media store row.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Quality 95 keeps the decoded colour close, and assertBackgroundIs still allows a
            // difference of 12 in the red channel.
            jpeg(color).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The photo fills the view's width, aspect kept, centred. */
    private void assertBackgroundIs(int color) {
        waitFor(() -> drawView.getPaintBackground() != null);
        // The 40 by 20 photo is scaled to the view's width, so its height is width/2, within 1 for
        // rounding.
        assertEquals(drawView.getWidth(), drawView.getPaintBackground().getWidth());
        assertEquals(drawView.getWidth() / 2, drawView.getPaintBackground().getHeight(), 1);
        int shown = pixel(drawView.getWidth() / 2f, drawView.getHeight() / 2f);
        // JPEG is lossy, so only the red channel is compared, with a tolerance of 12.
        assertEquals(Color.red(color), Color.red(shown), 12);
        // The scaled photo is shorter than the tall portrait view and centred, so the top-left
        // corner stays white.
        assertEquals(Color.WHITE, pixel(5, 5));
    }

    @Test
    public void backgroundFromTheCamera() throws Exception {
        // The fake media store is registered before the activity opens, so the activity's resolver
        // reaches it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        open(null);
        picker().getChildAt(1).performClick();
        Intent capture = shadowOf(draw).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target lies under the app's own files authority, not the media store.
        assertEquals(BuildConfig.FILES_AUTHORITY, output.getAuthority());
        // The image is written to the output URI as a camera would, and the result has no data
        // intent, so the activity must read the URI it supplied.
        writeJpeg(output, Color.RED);
        shadowOf(draw).receiveResult(capture, Activity.RESULT_OK, null);
        assertBackgroundIs(Color.RED);
    }

    @Test
    public void backgroundFromTheGalleryAndFromTheDevicePhotos() throws Exception {
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // One stored photo, which the picker later lists after its three fixed rows.
        Uri photo = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writeJpeg(photo, Color.BLUE);
        open(null);
        picker().getChildAt(2).performClick();
        Intent getContent = shadowOf(draw).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        // The gallery result carries the chosen photo's URI as its data.
        shadowOf(draw).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(photo));
        assertBackgroundIs(Color.BLUE);

        // The background is cleared, so the second check proves that the device-photo row set it
        // again.
        drawView.setBackground((Bitmap) null);
        RecyclerView photos = picker();
        // Three fixed rows plus the one stored photo.
        waitFor(() -> photos.getChildCount() == 4);
        photos.getChildAt(3).performClick();
        assertBackgroundIs(Color.BLUE);
    }

    @Test
    public void leavingANewSketchSavesItOnlyWhenChangedWithTheTypedName() {
        open(null);
        // The up button finishes the activity; with no strokes and an untouched name, nothing is
        // saved.
        shadowOf(draw).clickMenuItem(android.R.id.home);
        assertTrue(draw.isFinishing());
        // Lets background work finish before the titles are read, so an unwanted save would show
        // up.
        TestHelper.settle();
        assertEquals(List.of(), savedTitles(context));

        // MainActivity stays open, so its list growing to one row shows the save reaching
        // observers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(null);
        stroke(drawView, 100, 100, 200, 200);
        draw.finish();
        RecyclerView list = main.findViewById(R.id.rv_sketch);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The stored sketch holds the one stroke.
        assertEquals(1, saved().getPaths().size());

        open(null);
        ((EditText) draw.findViewById(R.id.et_sketch_name)).setText("Tree");
        draw.finish();
        waitFor(() -> savedTitles(context).contains("Tree"));
    }

    @Test
    public void leavingBeforeTheSketchHasLoadedNeitherCrashesNorChangesIt() throws Exception {
        // Stored with modified date 1000, which must be unchanged at the end.
        Sketch sketch = TestHelper.insert(context, "Tree", 1_000, Color.RED);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on a background thread is collected here instead of ending the run,
        // so a crash fails the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // the database is held, so the load cannot come back before the user leaves
            synchronized (SQLHelper.getInstance(context)) {
                // Built without open(), because open() waits for the name field, which the blocked
                // load would fill.
                draw = Robolectric.buildActivity(DrawActivity.class, new Intent(context, DrawActivity.class)
                        .putExtra(DrawActivity.EXTRA_SKETCH_ID, sketch.getId())).setup().get();
                draw.finish();
                // Gives the load time to block on the held lock while the activity is already
                // finishing.
                Thread.sleep(300);
            }
            // Once the lock is released, the pending load completes against a finished activity.
            TestHelper.settle();
        } finally {
            // Restores the previous handler even when the test fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), crashes);
        // The modified date is unchanged, so leaving before the load wrote nothing.
        assertEquals(1_000, saved().getDateModified());
    }

    @Test
    public void sheetsShownWithNoBrushSetTellTheirShowListenerAndTakeAColour() {
        open(null);
        List<DialogInterface> shown = new ArrayList<>();
        // Each sheet is shown straight from a new fragment rather than from its tool button; each
        // must still call its show listener and be visible.
        new BrushColorFragment().setOnShowListener(shown::add).show(draw);
        // Captured now, because each later sheet becomes the latest dialog.
        Dialog colors = ShadowDialog.getLatestDialog();
        new BrushOpacityFragment().setOnShowListener(shown::add).show(draw);
        new BrushSizeFragment().setOnShowListener(shown::add).show(draw);
        new BgPickerFragment().setOnShowListener(shown::add).show(draw);
        assertEquals(4, shown.size());
        for (DialogInterface dialog : shown) assertTrue(((Dialog) dialog).isShowing());

        RecyclerView palette = colors.findViewById(R.id.rv_brush_color);
        waitFor(() -> palette.getChildCount() > 2);
        palette.getChildAt(2).performClick();
        // Even when opened this way, the colour sheet's preview takes the picked palette colour.
        assertEquals(0xFF3498DB, previewColour(colors));
    }

    private Sketch saved() {
        // Settles first, so a write started by finish() is stored before reading.
        TestHelper.settle();
        TestHelper.Recorder recorder = new TestHelper.Recorder();
        // Registers a recorder, asks for the whole list with a null selection, waits for that list
        // and unregisters, so later events are not collected.
        SQLHelper.getInstance(context).registerObserver(recorder);
        SQLHelper.getInstance(context).loadSketches(null);
        waitFor(() -> !recorder.isList.isEmpty());
        SQLHelper.getInstance(context).unregisterObserver(recorder);
        // Returns the first loaded sketch; each caller has stored exactly one.
        return recorder.loaded.get(0);
    }

    @Test
    public void leavingAnOpenedSketchUpdatesItOnlyWhenChanged() {
        open(null);
        // A blue 40 by 20 background and one stroke make up the first save.
        drawView.setBackground(jpeg(Color.BLUE));
        stroke(drawView, 100, 100, 200, 200);
        draw.finish();
        Sketch sketch = saved();

        open(sketch);
        // An untitled sketch shows its date-based title in the name field.
        assertEquals(sketch.getTitleByDate(), ((EditText) draw.findViewById(R.id.et_sketch_name)).getText().toString());
        assertEquals(1, drawView.getPaths().size());
        assertEquals(Color.BLACK, pixel(150, 150));
        assertEquals(Color.BLUE, pixel(drawView.getWidth() / 2f, drawView.getHeight() / 2f), 0x0A0A0A);
        draw.finish();
        // Opening and leaving without any change keeps the stored modified date.
        assertEquals(sketch.getDateModified(), saved().getDateModified());

        open(sketch);
        ((EditText) draw.findViewById(R.id.et_sketch_name)).setText("House");
        // A new name and a second stroke are both stored, and the modified date moves.
        stroke(drawView, 10, 10, 50, 50);
        draw.finish();
        Sketch changed = saved();
        assertEquals("House", changed.getTitle());
        assertEquals(2, changed.getPaths().size());
        assertNotEquals(sketch.getDateModified(), changed.getDateModified());
    }

    @Test
    public void exportAndShareTheDrawingFromTheMenu() throws Exception {
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        open(null);
        stroke(drawView, 100, 100, 200, 200);
        shadowOf(draw).clickMenuItem(R.id.action_export);
        // Waits for the "Show in gallery" message, which is shown once the export has finished.
        waitFor(() -> findText(draw.getWindow().getDecorView(), "Show in gallery") != null);
        // The exported row's IS_PENDING is back to 0.
        assertEquals(0, (int) media.rows.get(0).getAsInteger(MediaStore.Images.Media.IS_PENDING));
        Bitmap exported = BitmapFactory.decodeFile(media.files.get(0).getPath());
        // The exported image keeps the view's width.
        assertEquals(drawView.getWidth(), exported.getWidth());
        findText(draw.getWindow().getDecorView(), "Show in gallery").performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(draw).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at the first row of the fake media store.
        assertEquals("content://media/external_primary/images/media/1", view.getDataString());

        // Share starts a chooser whose EXTRA_INTENT holds the send intent with the image stream.
        shadowOf(draw).clickMenuItem(R.id.action_share);
        waitFor(() -> shadowOf(draw).peekNextStartedActivity() != null);
        Intent send = shadowOf(draw).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image has the view's height.
        assertEquals(drawView.getHeight(),
                BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri)).getHeight());
    }
}
