/*
 * Launches the app and saves three screenshots: the list once loading ends, the drawing screen
 * after one touch stroke, and the brush colour sheet. The drawing screen is built from the intent
 * that the list's new-drawing button started, so it opens the same way the app opens it. Each step
 * waits on the main looper before drawing, since layout and posted work must run before the screen
 * is ready.
 */
package com.ralroza.sketch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ralroza.sketch.activity.DrawActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: launches the app as a user does and writes screenshots of the list, the
 * drawing screen and the brush colour sheet to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
    @Before
    public void setUp() throws Exception {
        // Clears the process-wide database helper so the list starts from a fresh database.
        TestHelper.resetDatabase();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = main.findViewById(R.id.progress_circular);
        // The screenshot waits until the spinner stops, so it shows the loaded list.
        TestHelper.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        TestHelper.screenshot(main.getWindow().getDecorView(), "list.png");

        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records started activities, so the recorded intent is used to build the
        // drawing screen.
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        View drawView = draw.findViewById(R.id.draw_view);
        // The width stays zero until the first layout, and the stroke needs real coordinates.
        TestHelper.waitFor(() -> drawView.getWidth() > 0);
        // Four points: down at (100, 100), moves through (200, 250) and (300, 180), up at (400,
        // 400).
        TestHelper.stroke(drawView, 100, 100, 200, 250, 300, 180, 400, 400);
        TestHelper.screenshot(draw.getWindow().getDecorView(), "draw.png");

        draw.findViewById(R.id.btn_color).performClick();
        // The sheet appears through posted work, so the test polls for it.
        TestHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestHelper.screenshot(sheet.getWindow().getDecorView(), "brush_color.png");
    }
}
