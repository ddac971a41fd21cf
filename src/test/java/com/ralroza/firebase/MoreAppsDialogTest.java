/*
 * Shows the more-apps dialog on a fixed screen size, both with and without a loaded native ad. It
 * checks the dialog's buttons and its connectivity rule, and the adapter's cap of six items.
 */
package com.ralroza.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.firebase.moreapps.MoreAppsAdapter;
import com.ralroza.firebase.moreapps.MoreAppsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The more-apps exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MoreAppsDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void withNoAdYetItOffersUpToSixAppsAndATapOpensTheStore() {
        // The looper has not been idled yet, so the dialog opens before any ad has loaded.
        MoreAppsDialog dialog = new MoreAppsDialog(activity);
        assertTrue(dialog.show());
        Dialog shown = ShadowDialog.getLatestDialog();
        RecyclerView apps = shown.findViewById(R.id.recycler_view);
        // The list shows at most six of the built-in apps.
        assertEquals(6, apps.getAdapter().getItemCount());
        // Runs pending main-looper work before the first item is clicked.
        ShadowLooper.idleMainLooper();
        apps.getChildAt(0).performClick();
        String opened = shadowOf(activity).getNextStartedActivity().getDataString();
        // Only the store prefix is checked, not a particular app.
        assertTrue(opened.startsWith("market://details?id=com.ralroza."));

        // No closes the dialog and keeps the activity.
        shown.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withAnAdLoadedItShowsTheAdAndYesFinishes() {
        MoreAppsDialog dialog = new MoreAppsDialog(activity);
        // Idling before show lets the ad load, so the dialog includes it.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.show());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Sample ad", ((TextView) shown.findViewById(R.id.ad_title)).getText().toString());
        // Yes closes the dialog and finishes the activity.
        shown.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineOrWithNothingToShowItStaysHidden() {
        // An empty app list leaves nothing to show.
        assertFalse(new MoreAppsDialog(activity, "[]").show());
        // Offline, the dialog is not shown, even with the built-in list.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(new MoreAppsDialog(activity).show());
    }

    @Test
    public void adapterShowsSixShuffledAppsOfMany() {
        // The adapter takes the raw JSON: of 17 apps it shows six, before and after a shuffle,
        // while getMoreApps keeps all of them.
        MoreAppsAdapter adapter = new MoreAppsAdapter(activity, FragileFirebase.MORE_APPS, null);
        assertEquals(6, adapter.getItemCount());
        adapter.shuffle();
        assertEquals(6, adapter.getItemCount());
        assertEquals(17, adapter.getMoreApps().size());
        // With fewer than six apps, all of them are shown.
        assertEquals(1, new MoreAppsAdapter(activity,
                "[{\"appName\":\"Other\",\"packageName\":\"com.ralroza.other\"}]", null).getItemCount());
    }
}
