/*
 * Drives the rate dialog and the feedback screen through their buttons under Robolectric. It
 * checks the intents they start, the stored rate preference and the window flags that edge-to-edge
 * sets.
 */
package com.ralroza.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.ralroza.ratedialog.RateDialog;
import com.ralroza.sketch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPhoneWindow;

/**
 * The rate dialog, the feedback form and the edge-to-edge window.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAndFeedbackTest {

    @Test
    public void rateOpensTheStorePageOnceAndNeverAsksAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new RateDialog(activity).show());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the click before the started intent is read.
        ShadowLooper.idleMainLooper();
        // The store page is for this app's own package.
        assertEquals("market://details?id=com.ralroza.sketch",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Unlike the refusal button, rating leaves the activity open.
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_rate", true));
        // Clears the remembered dialog, so the null below proves that the second call showed none.
        ShadowDialog.reset();
        assertFalse(new RateDialog(activity).show());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAMailWithTheAppAndVersion() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // onCreate has already applied the edge-to-edge window settings.
        assertEquals(Color.TRANSPARENT, feedback.getWindow().getStatusBarColor());
        // Sending with an empty field only sets the error.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("Please write something first",
                ((TextInputLayout) feedback.findViewById(R.id.til_feedback)).getError().toString());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(" Lovely app \n");
        feedback.findViewById(R.id.btn_send).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        // The app name, the version name, then the version code in parentheses.
        assertEquals("Sketch 1.1 (9)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Lovely app", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sending closes the form.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void edgeToEdgeMakesTheSystemBarsTransparent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowPreferencesManager.applyEdgeToEdgePreference(activity.getWindow());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getNavigationBarColor());
        // The decor no longer fits the system windows, so content extends under the bars.
        assertFalse(((ShadowPhoneWindow) Shadow.extract(activity.getWindow())).getDecorFitsSystemWindows());
    }
}
