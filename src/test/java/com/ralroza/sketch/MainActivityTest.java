/*
 * Drives the sketch list screen through its views, menus and dialogs, then checks the database,
 * the fake gallery provider and the intents the screen starts. Each test seeds rows with
 * TestHelper.insert before launch, which builds the activity and waits for the first load. The row
 * helpers then find laid-out view holders by title. Loading, exports and shares post their results
 * to the main looper, so checks poll with waitFor instead of reading at once. setUp resets the
 * process-wide database helper so rows from one test never show up in another.
 */
package com.ralroza.sketch;

import static com.ralroza.sketch.TestHelper.findText;
import static com.ralroza.sketch.TestHelper.insert;
import static com.ralroza.sketch.TestHelper.savedTitles;
import static com.ralroza.sketch.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.ralroza.feedback.FeedbackActivity;
import com.ralroza.sketch.activity.DrawActivity;
import com.ralroza.sketch.database.Sketch;
import com.ralroza.sketch.widget.SketchAdapter;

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
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The sketch list, driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MainActivityTest {
    /**
     * Application context, used to seed the table before launch and to read it back afterwards.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * main, list and adapter are set only by launch, so every test calls launch before using the
     * helpers below.
     */
    private MainActivity main;
    private RecyclerView list;
    private SketchAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestHelper.resetDatabase();
    }

    private void launch() {
        // setup takes the activity through create, start, resume and visible before returning it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_sketch);
        adapter = (SketchAdapter) list.getAdapter();
        View progress = main.findViewById(R.id.progress_circular);
        // The first load is done once the progress spinner stops being visible; tests that read
        // rows rely on this wait.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** The shown row of the sketch with that title, once it is laid out. */
    private SketchAdapter.SketchViewHolder row(String title) {
        // Rows may not be bound yet, so this polls; waitFor fails after its timeout if the title
        // never appears.
        waitFor(() -> find(title) != null);
        return find(title);
    }

    private SketchAdapter.SketchViewHolder find(String title) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only laid-out positions have a holder; the others give null and are skipped.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // contentEquals compares the shown CharSequence, which is a Spanned while a search
            // marks the match.
            if (holder instanceof SketchAdapter.SketchViewHolder && title.contentEquals(
                    ((SketchAdapter.SketchViewHolder) holder).binding.tvSketchTitle.getText())) {
                return (SketchAdapter.SketchViewHolder) holder;
            }
        }
        return null;
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Any position whose holder is missing or not a sketch row is recorded as "ad". With
            // two sketches and a different item at position 0, the result is ["ad", newest title,
            // older title].
            titles.add(holder instanceof SketchAdapter.SketchViewHolder
                    ? ((SketchAdapter.SketchViewHolder) holder).binding.tvSketchTitle.getText().toString()
                    : "ad");
        }
        return titles;
    }

    private void rowMenu(String title, int itemId) {
        // Opens the row's overflow popup; ShadowPopupMenu keeps a reference to the one just shown.
        row(title).binding.btnMore.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is handed straight to the popup's listener, just as a tap on it would be.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private ActionMode actionMode() throws Exception {
        // The action mode is held only in this private field, read by reflection; it is null when
        // no selection is active.
        Field field = MainActivity.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(main);
    }

    private FakeMediaStore mediaStore() {
        // Registers FakeMediaStore under the MediaStore authority so the app's exports reach it;
        // it must be called before the export starts.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    private static Bitmap decode(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    @Test
    public void openShowsSavedSketchesNewestFirstWithThumbnailsAndTitles() {
        // Dates 1000 and 2000 make the untitled sketch the newer one.
        insert(context, "Old", 1_000, Color.RED);
        Sketch untitled = insert(context, "", 2_000, Color.RED);
        launch();
        assertEquals(View.GONE, main.findViewById(R.id.group_empty).getVisibility());
        waitFor(() -> adapter.getItemCount() == 3);
        // Newest first: the untitled sketch shows its date-based title, and position 0 is not a
        // sketch row.
        assertEquals(List.of("ad", untitled.getTitleByDate(), "Old"), shownTitles());
        waitFor(() -> row("Old").binding.ivSketch.getDrawable() != null);
        Bitmap thumbnail = ((BitmapDrawable) row("Old").binding.ivSketch.getDrawable()).getBitmap();
        // The red stroke from insert must cover the middle pixel of the thumbnail.
        assertEquals(Color.RED, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
    }

    @Test
    public void openWithNoSketchShowsTheEmptyView() {
        launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_empty).getVisibility());
        // The list itself is hidden, not just left empty.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void newDrawingButtonOpensANewSketch() {
        launch();
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        // A new sketch is told apart from an opened one only by the missing id extra.
        assertFalse(intent.hasExtra(DrawActivity.EXTRA_SKETCH_ID));
    }

    @Test
    public void tappingARowOpensThatSketch() {
        Sketch sketch = insert(context, "Tree", 1_000, Color.RED);
        launch();
        row("Tree").binding.cvSketch.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        // With a default of -1, a missing extra fails the check instead of matching.
        assertEquals(sketch.getId(), intent.getLongExtra(DrawActivity.EXTRA_SKETCH_ID, -1));
    }

    @Test
    public void renameSavesTheTrimmedTitle() {
        insert(context, "Tree", 1_000, Color.RED);
        launch();
        rowMenu("Tree", R.id.action_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.et_title);
        // The dialog opens filled in with the current title.
        assertEquals("Tree", title.getText().toString());
        // The spaces around the name must be trimmed, so the saved title is "House".
        title.setText("  House ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the renamed row so the update has been written before the table is read.
        row("House");
        assertEquals(List.of("House"), savedTitles(context));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteAfterConfirmingRemovesTheSketch() {
        insert(context, "Tree", 1_000, Color.RED);
        insert(context, "House", 2_000, Color.RED);
        launch();
        rowMenu("Tree", R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the row going away and the "Deleted" message arrive through the main looper, so
        // both are awaited.
        waitFor(() -> find("Tree") == null && findText(main.getWindow().getDecorView(), "Deleted") != null);
        assertEquals(List.of("House"), savedTitles(context));
    }

    @Test
    public void exportWritesA700By900JpegToTheGalleryAndOffersToShowIt() throws Exception {
        FakeMediaStore mediaStore = mediaStore();
        Sketch sketch = insert(context, "Tree", 1_000, Color.RED);
        launch();
        rowMenu("Tree", R.id.action_export);
        // Waiting for the "Show in gallery" action lets the export finish before the provider is
        // read.
        waitFor(() -> findText(main.getWindow().getDecorView(), "Show in gallery") != null);
        ContentValues row = mediaStore.rows.get(0);
        assertEquals(sketch.getExportFileName(), row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("Pictures/com.ralroza.sketch/Sketches/", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // IS_PENDING 0 shows the app cleared the pending flag through update after writing the
        // file.
        assertEquals(0, (int) row.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        // files.get(0) holds what the app wrote through openFile for row index 0.
        Bitmap image = BitmapFactory.decodeFile(mediaStore.files.get(0).getPath());
        assertEquals(700, image.getWidth());
        assertEquals(900, image.getHeight());

        // Tapping the action must open the exported image in a viewer.
        findText(main.getWindow().getDecorView(), "Show in gallery").performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
    }

    @Test
    public void shareSendsTheJpegThroughTheShareProvider() throws Exception {
        insert(context, "Tree", 1_000, Color.RED);
        launch();
        rowMenu("Tree", R.id.action_share);
        // peek leaves the intent queued, so the next line still receives it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The receiving app needs the read grant to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the app's FileProvider, whose cached roots resetDatabase clears for
        // each test.
        assertEquals(BuildConfig.FILES_AUTHORITY, uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Reads the shared file back through the resolver; 900 is the export height.
            assertEquals(900, decode(in).getHeight());
        }
    }

    @Test
    public void searchFiltersByTitleAndMarksTheMatch() {
        insert(context, "Tree", 1_000, Color.RED);
        insert(context, "Street", 2_000, Color.RED);
        insert(context, "House", 3_000, Color.RED);
        launch();
        // Three sketches plus the one non-sketch item.
        waitFor(() -> adapter.getItemCount() == 4);
        MaterialToolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("tree", false);
        // The filtered list has no extra item and stays newest first: Street (date 2000) before
        // Tree (date 1000).
        waitFor(() -> shownTitles().equals(List.of("Street", "Tree")));
        Spanned title = (Spanned) row("Street").binding.tvSketchTitle.getText();
        ForegroundColorSpan mark = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        // In "Street" the match "tree" covers indices 1 to 4, so the span runs from 1 to an
        // exclusive end of 5.
        assertEquals(1, title.getSpanStart(mark));
        assertEquals(5, title.getSpanEnd(mark));

        search.collapseActionView();
        // Collapsing the search restores every row and the extra item.
        waitFor(() -> shownTitles().equals(List.of("ad", "House", "Street", "Tree")));
    }

    @Test
    public void longPressStartsSelectionAndTapsToggleIt() throws Exception {
        insert(context, "Tree", 1_000, Color.RED);
        insert(context, "House", 2_000, Color.RED);
        launch();
        // A long press starts selection with this row already selected.
        row("Tree").binding.cvSketch.performLongClick();
        ActionMode mode = actionMode();
        assertEquals("1", mode.getTitle().toString());
        assertEquals(View.VISIBLE, row("Tree").binding.checkbox.getVisibility());
        // During selection a tap toggles the row instead of opening it; the null started activity
        // below confirms this.
        row("House").binding.cvSketch.performClick();
        assertEquals("2", mode.getTitle().toString());
        // With every row selected, the toggle item reads "Deselect all".
        assertEquals("Deselect all", mode.getMenu().findItem(R.id.action_select_all).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The first press deselects everything (0 selected), the second selects both again (2).
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("0", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2", mode.getTitle().toString());
        row("Tree").binding.cvSketch.performClick();
        assertEquals("1", mode.getTitle().toString());
        // Once not every row is selected, the toggle reads "Select all" again.
        assertEquals("Select all", mode.getMenu().findItem(R.id.action_select_all).getTitle().toString());
    }

    /**
     * The first long press starts selection, and each later one adds its row, so the bulk tests
     * below act on every title passed in.
     */
    private ActionMode selectAll(String... titles) throws Exception {
        for (String title : titles) {
            row(title).binding.cvSketch.performLongClick();
        }
        return actionMode();
    }

    @Test
    public void bulkDeleteRemovesTheSelectionAfterConfirming() throws Exception {
        insert(context, "Tree", 1_000, Color.RED);
        insert(context, "House", 2_000, Color.RED);
        insert(context, "Sun", 3_000, Color.RED);
        launch();
        selectAll("Tree", "House").getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> find("Tree") == null && find("House") == null);
        assertEquals(List.of("Sun"), savedTitles(context));
        // Finishing the delete ends the selection, so the field is null again.
        assertNull(actionMode());
        // the interstitial follows a second later
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void bulkExportWritesEverySelectedSketch() throws Exception {
        FakeMediaStore mediaStore = mediaStore();
        insert(context, "Tree", 1_000, Color.RED);
        insert(context, "House", 2_000, Color.RED);
        launch();
        selectAll("Tree", "House").getMenu().performIdentifierAction(R.id.action_export, 0);
        // A dialog shows while the exports run and must be gone once the success message appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> findText(main.getWindow().getDecorView(), "Exported to the gallery") != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // One provider row for each selected sketch.
        assertEquals(2, mediaStore.rows.size());
        // The second export was also finished and written at the 700-pixel width.
        assertEquals(0, (int) mediaStore.rows.get(1).getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertEquals(700, BitmapFactory.decodeFile(mediaStore.files.get(1).getPath()).getWidth());
    }

    @Test
    public void aSecondExportWhileTheFirstRunsWritesEachSketchUnderItsOwnName() throws Exception {
        FakeMediaStore mediaStore = mediaStore();
        insert(context, "Tree", 1_000, Color.RED);
        insert(context, "House", 2_000, Color.GREEN);
        insert(context, "Sun", 3_000, Color.BLUE);
        launch();
        // the gallery is held until both exports have started
        synchronized (mediaStore) {
            // While the test holds the provider's monitor, every synchronized insert blocks, so
            // both exports are running before either can add a row.
            rowMenu("Tree", R.id.action_export);
            selectAll("House", "Sun").getMenu().performIdentifierAction(R.id.action_export, 0);
        }
        // The monitor is taken for each check so the reads never overlap an insert or update.
        waitFor(() -> {
            synchronized (mediaStore) {
                // Three rows, all with IS_PENDING 0, mean both exports have finished writing.
                return mediaStore.rows.size() == 3 && mediaStore.rows.stream()
                        .allMatch(row -> row.getAsInteger(MediaStore.Images.Media.IS_PENDING) == 0);
            }
        });
        List<String> exported = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each image is identified by its colour at the centre (350, 450) of the 700 by 900
            // export; for example, red above 200 marks Tree.
            int pixel = BitmapFactory.decodeFile(mediaStore.files.get(i).getPath()).getPixel(350, 450);
            String colour = Color.red(pixel) > 200 ? "Tree" : Color.green(pixel) > 200 ? "House" : "Sun";
            exported.add(mediaStore.rows.get(i).getAsString(MediaStore.Images.Media.DISPLAY_NAME) + " " + colour);
        }
        // Sorted because the exports can finish in any order; pairing each name with its colour
        // shows that no export wrote another sketch's image under its own name.
        exported.sort(null);
        assertEquals(List.of("House.jpg House", "Sun.jpg Sun", "Tree.jpg Tree"), exported);
    }

    @Test
    public void bulkShareSendsEverySelectedSketch() throws Exception {
        insert(context, "Tree", 1_000, Color.RED);
        insert(context, "House", 2_000, Color.RED);
        launch();
        selectAll("Tree", "House").getMenu().performIdentifierAction(R.id.action_share, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The send intent travels inside the chooser's EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One URI for each selected sketch.
        assertEquals(2, uris.size());
        try (InputStream in = context.getContentResolver().openInputStream(uris.get(1))) {
            assertEquals(700, decode(in).getWidth());
        }
    }

    @Test
    public void drawerItemsOpenFeedbackStorePagesPolicyAndShare() {
        launch();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_rate_app, 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        // A store deep link with the app's package id, aimed at the store app through setPackage.
        assertEquals("market://details?id=com.ralroza.sketch", rate.getDataString());
        assertEquals("com.android.vending", rate.getPackage());

        // with no store app, the web page opens instead
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, only intents that have a registered resolver can start. Here
        // the only resolver is a fake browser for this web page, so the more-apps item must fall
        // back to it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        nav.getMenu().performIdentifierAction(R.id.nav_more_apps, 0);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        // Turned off again so the remaining intents start without a resolver.
        shadowOf(main.getApplication()).checkActivities(false);

        nav.getMenu().performIdentifierAction(R.id.nav_privacy_policy, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ralroza.sketch"));
    }

    @Test
    public void backClosesTheDrawerThenAsksForARatingAndNoThanksLeaves() {
        launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // the drawer slides as frames are drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(822, 1462, Bitmap.Config.ARGB_8888));
        // 822 by 1462 pixels is the configured 411 by 731 dp at xhdpi, which is twice as many
        // pixels as dp.
        drawer.openDrawer(GravityCompat.START);
        waitFor(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // The first back only closes the drawer and shows no dialog.
        main.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertNull(ShadowDialog.getLatestDialog());

        // The second back, with the drawer shut and no rating given yet, asks for a rating instead
        // of leaving.
        main.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(rate.getWindow().getDecorView(), "Enjoying Sketch?"));
        assertFalse(main.isFinishing());
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The finish runs from work posted to the main looper, so the looper is idled before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // Declining stores show_rate as false; the next test starts from that state.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_rate", true));
    }

    @Test
    public void backOnceRatedShowsTheMoreAppsDialogAndOfflineFinishes() {
        // commit, not apply, so the value is written before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_rate", false).commit();
        launch();
        main.getOnBackPressedDispatcher().onBackPressed();
        View exit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The exit dialog is recognised by a button from the firebase module's layout.
        assertNotNull(exit.findViewById(com.ralroza.firebase.R.id.btn_yes));
        assertFalse(main.isFinishing());

        ShadowDialog.getLatestDialog().dismiss();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // With no active network, the next back finishes at once instead of showing the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }
}
