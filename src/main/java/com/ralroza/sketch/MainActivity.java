/*
 * Main screen that lists the user's sketches and opens the drawing screen to create or edit one.
 * It loads sketches from the shared SQLHelper and keeps the adapter in step through the
 * DatabaseObserver callbacks, so deletes and renames only ask the helper and wait for the callback
 * to change the list. A long press starts a multi-select action mode, and expanding search filters
 * the adapter; both hide the floating button and detach the scroll listener until they end. Export
 * writes JPEGs either as pending MediaStore rows when Utils.isAboveQ() is true or as plain files
 * plus a media scan, which first needs the write permission. mExportSketchList carries the chosen
 * sketches through the permission request and the settings round trip.
 */
package com.ralroza.sketch;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;

import com.ralroza.feedback.FeedbackActivity;
import com.ralroza.feedback.WindowPreferencesManager;
import com.ralroza.firebase.FragileFirebase;
import com.ralroza.firebase.ads.InterstitialAds;
import com.ralroza.firebase.moreapps.MoreAppsDialog;
import com.ralroza.ratedialog.RateDialog;
import com.ralroza.sketch.activity.DrawActivity;
import com.ralroza.sketch.database.DatabaseObserver;
import com.ralroza.sketch.database.SQLHelper;
import com.ralroza.sketch.database.Sketch;
import com.ralroza.sketch.databinding.ActivityMainBinding;
import com.ralroza.sketch.provider.ShareProvider;
import com.ralroza.sketch.utils.Utils;
import com.ralroza.sketch.widget.MyProgressDialog;
import com.ralroza.sketch.widget.SimpleScrollListener;
import com.ralroza.sketch.widget.SketchAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity serves as its own database observer and its own action mode callback. It registers
 * with SQLHelper in onCreate and unregisters in onDestroy.
 */
public class MainActivity extends AppCompatActivity implements DatabaseObserver, ActionMode.Callback {
    private ActivityMainBinding mBinding;
    private MenuItem mSearchMenuItem;
    private SketchAdapter mSketchAdapter;
    private ActionMode mActionMode;
    /**
     * The floating button follows scroll direction only while this listener is attached. Search
     * and action mode detach it and hide the button, then attach it again when they end.
     */
    private final SimpleScrollListener mScrollListener = new SimpleScrollListener() {
        @Override
        public void onScrollDown() {
            mBinding.fab.show();
        }

        @Override
        public void onScrollUp() {
            mBinding.fab.hide();
        }
    };
    private MoreAppsDialog mMoreAppsDialog;
    private InterstitialAds mInterstitialAds;
    /**
     * Holds the sketches waiting to be exported between the menu action, the permission flow and
     * the worker thread. It is null or empty when no export is pending, and exportSketchList
     * returns at once in that case.
     */
    private List<Sketch> mExportSketchList;

    /**
     * Runs when the user comes back from the app settings page. The permission may have been
     * granted there, so it is checked again; if it is still missing, the pending list is dropped
     * so a later export starts fresh.
     */
    private final ActivityResultLauncher<Intent> mExportResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            exportSketchList();
                        } else {
                            mExportSketchList = null;
                        }
                    });

    /**
     * Both launchers are registered as field initializers, which meets the rule that
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String> mExportPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(), isGranted -> {
                        if (isGranted) {
                            exportSketchList();
                        } else {
                            // On denial, the dialog can only leave through its buttons. OK opens
                            // this app's settings page, and the outcome comes back through
                            // mExportResultLauncher.
                            new MaterialAlertDialogBuilder(this)
                                    .setCancelable(false)
                                    .setTitle(R.string.warning)
                                    .setMessage(R.string.msg_write_permission_denied)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + getPackageName()));
                                        mExportResultLauncher.launch(intent);
                                    })
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                                    .show();
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FragileFirebase.init(this);
        super.onCreate(savedInstanceState);
        WindowPreferencesManager.applyEdgeToEdgePreference(getWindow());
        mBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mInterstitialAds = new InterstitialAds(this);
        loadMoreApps();

        setSupportActionBar(mBinding.toolbar);
        // Each handled item returns true. Unknown ids return false, so the navigation view does
        // not show them as selected.
        mBinding.navView.setNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.nav_feedback:
                    startActivity(new Intent(this, FeedbackActivity.class));
                    break;
                case R.id.nav_more_apps:
                    try {
                        // A market: URI bound to one store package is tried first. When no
                        // activity can take it, startActivity throws and the catch opens the https
                        // page instead.
                        Intent moreApps = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID"))
                                .setPackage("com.android.vending");
                        startActivity(moreApps);
                    } catch (Exception e) {
                        Intent moreApps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                        startActivity(moreApps);
                    }
                    break;
                case R.id.nav_privacy_policy:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/smart-mobile-tools/")));
                    break;
                case R.id.nav_rate_app:
                    try {
                        // Same fallback pattern as the item above, here for this app's own details
                        // page.
                        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
                                .setPackage("com.android.vending");
                        startActivity(rate);
                    } catch (Exception e) {
                        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(rate);
                    }
                    break;
                case R.id.nav_share:
                    startActivity(new Intent(Intent.ACTION_SEND)
                            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                            .putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName())
                            .setType("text/plain"));
                    break;
                default:
                    return false;
            }
            return true;
        });

        // Ends selection and collapses search before opening a blank drawing screen, so the list
        // is back in its normal state on return.
        mBinding.fab.setOnClickListener(v -> {
            if (mActionMode != null)
                mActionMode.finish();
            collapseSearchView();
            DrawActivity.start(this);
        });

        mSketchAdapter = new SketchAdapter(this);
        // Outside action mode a tap opens the sketch in the drawing screen. Inside it, the tap
        // only toggles that sketch's selection and refreshes the count in the title.
        mSketchAdapter.setOnItemClickListener((view, sketch) -> {
            if (mActionMode == null) {
                collapseSearchView();
                DrawActivity.start(this, sketch, view);
            } else {
                updateCheckState(sketch);
            }
        });
        // The first long press starts action mode. Later ones, while it is active, just toggle
        // selection the same way a tap does.
        mSketchAdapter.setOnItemLongClickListener((view, sketch) -> {
            if (mActionMode == null) {
                mActionMode = startSupportActionMode(this);
            }
            updateCheckState(sketch);
            return true;
        });
        mSketchAdapter.setOnMoreClickListener((view, sketch) -> {
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.sketch_popup_menu);
            // PopupMenu.setForceShowIcon exists only from API level 29, hence the guard.
            if (Utils.isAboveQ()) popupMenu.setForceShowIcon(true);
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        confirmDeleteSketch(sketch);
                        return true;
                    case R.id.action_export:
                        // An immutable one-element list becomes the pending export. Without
                        // Utils.isAboveQ() the legacy write permission is checked before any file
                        // is written.
                        mExportSketchList = Collections.singletonList(sketch);
                        if (Utils.isAboveQ()) exportSketchList();
                        else checkPermissionToExport();
                        return true;
                    case R.id.action_rename:
                        renameSketch(sketch);
                        return true;
                    case R.id.action_share:
                        shareSketch(sketch);
                        return true;
                    default:
                        return false;
                }
            });
            popupMenu.show();
        });
        mBinding.rvSketch.setAdapter(mSketchAdapter);
        mBinding.rvSketch.setHasFixedSize(true);
        mBinding.rvSketch.addOnScrollListener(mScrollListener);

        // Registering before the load makes sure the load callback with isList true reaches this
        // activity and fills the adapter.
        SQLHelper.getInstance(this).registerObserver(this);
        SQLHelper.getInstance(this).loadSketches(null);

        // Back presses follow a fixed order: an open drawer is closed first. Otherwise the rate
        // dialog, then the more-apps dialog, each report true when they showed, and only when
        // neither shows does the activity finish. For example, with the drawer closed and the rate
        // dialog shown, the press is used up and the screen stays.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mBinding.drawerLayout.closeDrawer(GravityCompat.START);
                } else if (!showRateDialog() && !showMoreAppsDialog()) {
                    finish();
                }
            }
        });
    }

    /**
     * While "show_rate" is true (its default), mMoreAppsDialog stays null, so showMoreAppsDialog
     * returns false. This runs only in onCreate, so a change to the preference takes effect on the
     * next creation.
     */
    private void loadMoreApps() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPreferences.getBoolean("show_rate", true)) return; // Do not load if rate dialog show
        if (mMoreAppsDialog == null)
            mMoreAppsDialog = new MoreAppsDialog(this);
    }

    /**
     * Renders the sketch on a background thread as a 700 by 900 JPEG at quality 80 into the file
     * from getExportFile(this, false). The share is then started on the UI thread, and failures
     * are only printed.
     */
    private void shareSketch(Sketch sketch) {
        new Thread(() -> {
            try {
                File tempFile = sketch.getExportFile(this, false);
                //noinspection ResultOfMethodCallIgnored
                tempFile.delete();
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                sketch.getFullImage(700, 900).compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.close();
                // The share is skipped when the activity is finishing, since it is started from
                // this activity.
                if (!isFinishing()) {
                    runOnUiThread(() -> ShareProvider.shareFile(this, tempFile));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void renameSketch(Sketch sketch) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(MainActivity.this)
                .setTitle(R.string.rename)
                .setView(R.layout.dialog_rename_sketch)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.cancel())
                .show();
        // The title field and the buttons exist only after show(), so they are looked up
        // afterwards. A custom click listener replaces the button's automatic dismiss, which is
        // why dismiss is called explicitly.
        TextInputEditText etTitle = dialog.findViewById(R.id.et_title);
        // The field is prefilled from getTitleByDate and the cursor is placed at the end of that
        // text.
        String sketchDefTitle = sketch.getTitleByDate();
        etTitle.setText(sketchDefTitle);
        etTitle.setSelection(sketchDefTitle.length());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String newTitle = etTitle.getText().toString().trim();
            // The trimmed text is written to the database only when it differs from the current
            // title, so an unchanged name causes no update.
            if (!sketch.getTitle().equals(newTitle)) {
                sketch.setTitle(newTitle);
                SQLHelper.getInstance(MainActivity.this).updateSketch(sketch);
            }
            dialog.dismiss();
        });
    }

    private void confirmDeleteSketch(Sketch sketch) {
        // Only the database is asked to delete here; the adapter changes later, in
        // onDeleteSketches.
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.msg_confirm_delete_item)
                .setPositiveButton(R.string.yes, (dialog, which)
                        -> SQLHelper.getInstance(this).deleteSketch(sketch))
                .setNegativeButton(R.string.no, null)
                .show();
    }


    @Override
    protected void onDestroy() {
        if (mMoreAppsDialog != null)
            mMoreAppsDialog.destroyAds();
        // Unregistering keeps the helper from getInstance from calling back into a destroyed
        // activity.
        SQLHelper.getInstance(this).unregisterObserver(this);
        super.onDestroy();
    }

    private boolean showRateDialog() {
        return new RateDialog(this).show();
    }

    private boolean showMoreAppsDialog() {
        // The more-apps dialog is shown only in portrait, only if loadMoreApps created it, and
        // only when its own show reports true.
        return !isLandscape()
                && mMoreAppsDialog != null
                && mMoreAppsDialog.show();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.enter_sketch_name));
        // Expanding search installs the query listener, resets the filter, detaches the scroll
        // listener and hides the button. Collapsing undoes each of these steps.
        mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Each keystroke refilters the list and scrolls back to the top, so the
                        // first match is in view.
                        mSketchAdapter.filter(s);
                        mBinding.rvSketch.smoothScrollToPosition(0);
                        return true;
                    }
                });
                mSketchAdapter.filter(null);
                mBinding.rvSketch.removeOnScrollListener(mScrollListener);
                mBinding.fab.hide();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.setOnQueryTextListener(null);
                // refresh restores the full list after filtering. updateView runs afterwards
                // because deletions made during search skip it.
                mSketchAdapter.refresh();
                mBinding.fab.show();
                mBinding.rvSketch.addOnScrollListener(mScrollListener);
                updateView();
                return true;
            }
        });
        // The search item shows only when there is something to search; updateView keeps this in
        // sync later.
        mSearchMenuItem.setVisible(!mSketchAdapter.isEmpty());
        return true;
    }

    private void collapseSearchView() {
        if (isSearchViewExpanded()) {
            mSearchMenuItem.collapseActionView();
        }
    }

    private boolean isSearchViewExpanded() {
        return mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home button toggles the drawer; every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                mBinding.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mBinding.drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSketchesLoaded(List<Sketch> sketches, boolean isList) {
        // Only a load of the whole table fills the adapter. Later add, update and delete changes
        // arrive through their own callbacks.
        if (isList) {
            mBinding.progressCircular.hide();
            mSketchAdapter.setSketchList(sketches);
            updateView();
        }
    }

    @Override
    public void onAddSketches(List<Sketch> sketches) {
        // updateView is needed here because adding to an empty list must swap the empty group for
        // the list.
        mSketchAdapter.add(sketches);
        mBinding.rvSketch.smoothScrollToPosition(0);
        updateView();
    }

    @Override
    public void onUpdateSketches(List<Sketch> sketches) {
        // Updates do not change the item count, so there is no updateView call.
        mSketchAdapter.update(sketches);
        mBinding.rvSketch.smoothScrollToPosition(0);
    }

    @Override
    public void onDeleteSketches(List<Sketch> sketches) {
        // Action mode ends before the removal so the selection is cleared. While search is
        // expanded, updateView is left to the collapse handler.
        if (mActionMode != null) mActionMode.finish();
        showSnackbar(R.string.deleted);
        mSketchAdapter.remove(sketches);
        mBinding.rvSketch.smoothScrollToPosition(0);
        if (!isSearchViewExpanded()) updateView();
        // Only bulk deletions of more than one sketch show an interstitial, posted 1000 ms later
        // so the snackbar appears first.
        if (sketches.size() > 1) {
            mBinding.coordinatorLayout.postDelayed(() -> mInterstitialAds.show(true, null),
                    1000);
        }
    }

    /**
     * Toggles between the list and the empty-state group and hides the search item when there is
     * nothing to search. When the menu is not created yet, onCreateOptionsMenu sets that
     * visibility itself.
     */
    private void updateView() {
        if (mSketchAdapter.isEmpty()) {
            mBinding.rvSketch.setVisibility(View.GONE);
            mBinding.groupEmpty.setVisibility(View.VISIBLE);
            if (mSearchMenuItem != null)
                mSearchMenuItem.setVisible(false);
        } else {
            mBinding.rvSketch.setVisibility(View.VISIBLE);
            mBinding.groupEmpty.setVisibility(View.GONE);
            if (mSearchMenuItem != null)
                mSearchMenuItem.setVisible(true);
        }
    }

    private void showSnackbar(int msg) {
        // Anchoring to the floating button places the snackbar above it instead of covering it.
        Snackbar.make(mBinding.coordinatorLayout, msg, Snackbar.LENGTH_SHORT)
                .setAnchorView(mBinding.fab)
                .show();
    }

    private void showSnackbar(int msg, int action, View.OnClickListener listener) {
        Snackbar.make(mBinding.coordinatorLayout, msg, Snackbar.LENGTH_SHORT)
                .setAction(action, listener)
                .setAnchorView(mBinding.fab)
                .show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Switching the adapter into selection mode and hiding the button keeps the button from
        // reappearing on scroll while items are being selected.
        mSketchAdapter.setActionMode(true);
        mode.getMenuInflater().inflate(R.menu.action_mode, menu);
        mBinding.rvSketch.removeOnScrollListener(mScrollListener);
        mBinding.fab.hide();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        try {
            // Calls setOptionalIconsVisible(true) through reflection, but only when the menu's
            // class is named MenuBuilder, so item icons also show in the overflow. Any failure is
            // printed and the mode is still prepared.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Delete, export and share do nothing on an empty selection, while select all
                // always runs.
                if (!mSketchAdapter.getSelectedItems().isEmpty()) {
                    confirmDeleteSelectedSketches();
                }
                break;
            case R.id.action_export:
                if (!mSketchAdapter.getSelectedItems().isEmpty()) {
                    // The selection is copied into a new list, so later selection changes do not
                    // alter a running export.
                    mExportSketchList = new ArrayList<>(mSketchAdapter.getSelectedItems());
                    if (Utils.isAboveQ()) {
                        exportSketchList();
                    } else {
                        checkPermissionToExport();
                    }
                }
                break;
            case R.id.action_select_all:
                mSketchAdapter.updateSelectAll();
                updateActionModeTitle();
                break;
            case R.id.action_share:
                if (!mSketchAdapter.getSelectedItems().isEmpty()) {
                    shareSelectedSketches();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void checkPermissionToExport() {
        // An empty or missing pending list ends the call here. If the permission is already
        // granted, the export starts at once; otherwise the request result continues in
        // mExportPermissionLauncher.
        if (mExportSketchList == null || mExportSketchList.isEmpty()) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            exportSketchList();
        } else {
            mExportPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void exportSketchList() {
        // There are four paths: with or without Utils.isAboveQ(), each for one sketch or several.
        // A single sketch reports success or failure in a snackbar. A batch shows a progress
        // dialog, counts every sketch whether or not it was written, prints failures, and ends
        // with the success snackbar. For example, with three sketches where the second throws,
        // progress reads 1, 2, 3 and success is still shown.
        if (mExportSketchList == null || mExportSketchList.isEmpty()) return;
        // Each export keeps its own list, since a second export may replace the field meanwhile.
        final List<Sketch> exportList = mExportSketchList;
        if (Utils.isAboveQ()) {
            if (exportList.size() == 1) {
                new Thread(() -> {
                    try {
                        // Insert a pending MediaStore entry, write the image, then publish it
                        ContentResolver resolver = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, exportList.get(0).getExportFileName());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                                + "/" + getPackageName() + "/Sketches/");
                        // The row stays hidden from other apps while IS_PENDING is 1 and appears
                        // once it is reset to 0 below. RELATIVE_PATH puts the file under
                        // Pictures/<package>/Sketches/; for package com.ralroza.sketch that
                        // is "Pictures/com.ralroza.sketch/Sketches/".
                        values.put(MediaStore.Images.Media.IS_PENDING, 1);

                        // insert returns the content URI of the new row, and that URI is where the
                        // image bytes are written.
                        Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                        OutputStream outputStream = resolver.openOutputStream(uri);
                        exportList.get(0).getFullImage(700, 900).compress(
                                Bitmap.CompressFormat.JPEG, 80, outputStream);
                        outputStream.close();

                        // The values are cleared so the update changes only IS_PENDING and leaves
                        // the name and path as inserted.
                        values.clear();
                        values.put(MediaStore.Images.Media.IS_PENDING, 0);
                        resolver.update(uri, values, null, null);

                        if (!isFinishing()) {
                            // The snackbar action opens the newly published image in any viewer
                            // that takes image/jpeg.
                            runOnUiThread(() -> showSnackbar(R.string.export_success, R.string.show_in_gallery, view -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "image/jpeg");
                                startActivity(intent);
                            }));
                        }
                    } catch (Exception e) {
                        if (!isFinishing()) {
                            runOnUiThread(() -> showSnackbar(R.string.export_failed));
                        }
                    }
                    // Cleared whether the export succeeded or failed, unless a newer export has
                    // replaced it.
                    if (mExportSketchList == exportList) mExportSketchList = null;
                }).start();
            } else {
                // The progress dialog is built and shown on the UI thread before the worker
                // starts, because the worker only posts progress to it.
                MyProgressDialog progressDialog = new MyProgressDialog(this);
                progressDialog.setTitle(R.string.exporting);
                progressDialog.setMax(exportList.size());
                progressDialog.show();
                new Thread(() -> {
                    for (int i = 0; i < exportList.size(); ++i) {
                        Sketch sketch = exportList.get(i);
                        try {
                            // Insert a pending MediaStore entry, write the image, then publish it
                            ContentResolver resolver = getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, sketch.getExportFileName());
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                                    + "/" + getPackageName() + "/Sketches/");
                            values.put(MediaStore.Images.Media.IS_PENDING, 1);

                            Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                            OutputStream outputStream = resolver.openOutputStream(uri);
                            sketch.getFullImage(700, 900).compress(
                                    Bitmap.CompressFormat.JPEG, 80, outputStream);
                            outputStream.close();

                            values.clear();
                            values.put(MediaStore.Images.Media.IS_PENDING, 0);
                            resolver.update(uri, values, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Once the activity is finishing, the worker stops after the current
                        // sketch and posts nothing more to it.
                        if (isFinishing()) return;
                        // The progress value is the number of sketches done so far, i+1. After the
                        // first sketch it reads 1, and after the last it equals the dialog's max.
                        // It is copied to a final local because the posted lambda needs it.
                        final int position = i + 1;
                        runOnUiThread(() -> progressDialog.setProgress(position));
                    }
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            showSnackbar(R.string.export_success);
                            mBinding.coordinatorLayout.postDelayed(() -> mInterstitialAds.show(true, null),
                                    1000);
                        });
                    }
                    if (mExportSketchList == exportList) mExportSketchList = null;
                }).start();
            }
        } else {
            // Legacy path: the JPEG is written straight to the file from getExportFile(this, true)
            // and then handed to the media scanner so galleries can list it.
            if (exportList.size() == 1) {
                new Thread(() -> {
                    try {
                        File exportedFile = exportList.get(0).getExportFile(this, true);
                        FileOutputStream outputStream = new FileOutputStream(exportedFile);
                        exportList.get(0).getFullImage(700, 900).compress(
                                Bitmap.CompressFormat.JPEG, 80, outputStream);
                        outputStream.close();
                        MediaScannerConnection.scanFile(this, new String[]{exportedFile.getPath()},
                                null, (path, uri) -> {
                                    if (uri == null) {
                                        try {
                                            String name = exportedFile.getName();
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Images.Media.DATA, path);
                                            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                                            values.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf(".")));
                                            values.put(MediaStore.Images.Media.SIZE, new File(path).length());
                                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                            Uri saveUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                            if (saveUri != null && !isFinishing()) {
                                                runOnUiThread(() -> showSnackbar(R.string.export_success, R.string.show_in_gallery, view -> {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(saveUri, "image/jpeg");
                                                    startActivity(intent);
                                                }));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (!isFinishing()) {
                                        // When the scan did produce a URI, the snackbar action
                                        // opens that URI directly.
                                        runOnUiThread(() -> showSnackbar(R.string.export_success, R.string.show_in_gallery, view -> {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/jpeg");
                                            startActivity(intent);
                                        }));
                                    }
                                });
                    } catch (Exception e) {
                        if (!isFinishing()) {
                            runOnUiThread(() -> showSnackbar(R.string.export_failed));
                        }
                    }
                    // This runs right after scanFile returns, which can be before the scan
                    // callback fires.
                    if (mExportSketchList == exportList) mExportSketchList = null;
                }).start();
            } else {
                MyProgressDialog progressDialog = new MyProgressDialog(this);
                progressDialog.setTitle(R.string.exporting);
                progressDialog.setMax(exportList.size());
                progressDialog.show();
                new Thread(() -> {
                    for (int i = 0; i < exportList.size(); ++i) {
                        Sketch sketch = exportList.get(i);
                        try {
                            File exportedFile = sketch.getExportFile(this, true);
                            FileOutputStream outputStream = new FileOutputStream(exportedFile);
                            sketch.getFullImage(700, 900).compress(
                                    Bitmap.CompressFormat.JPEG, 80, outputStream);
                            outputStream.close();
                            // In a batch, the scan callback only inserts missing MediaStore rows,
                            // and success is reported once at the end.
                            MediaScannerConnection.scanFile(this, new String[]{exportedFile.getPath()},
                                    null, (path, uri) -> {
                                        if (uri == null) {
                                            try {
                                                String name = exportedFile.getName();
                                                ContentValues values = new ContentValues();
                                                values.put(MediaStore.Images.Media.DATA, path);
                                                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                                                values.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf(".")));
                                                values.put(MediaStore.Images.Media.SIZE, new File(path).length());
                                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isFinishing()) return;
                        final int position = i + 1;
                        runOnUiThread(() -> progressDialog.setProgress(position));
                    }
                    // The dialog is dismissed and the single success snackbar shown after the last
                    // sketch, followed by an interstitial one second later.
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            showSnackbar(R.string.export_success);
                            mBinding.coordinatorLayout.postDelayed(() -> mInterstitialAds.show(true, null),
                                    1000);
                        });
                    }
                    if (mExportSketchList == exportList) mExportSketchList = null;
                }).start();
            }
        }
    }

    /**
     * Writes each selected sketch to its file from getExportFile(this, false), advancing the
     * progress dialog per sketch. Only files that were written are shared; sketches that fail are
     * left out, and nothing is shared when all fail.
     */
    private void shareSelectedSketches() {
        List<Sketch> exportedList = mSketchAdapter.getSelectedItems();
        MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.setTitle(R.string.writing_files);
        progressDialog.setMax(exportedList.size());
        progressDialog.show();
        new Thread(() -> {
            List<File> files = new ArrayList<>();
            for (int i = 0; i < exportedList.size(); ++i) {
                Sketch sketch = exportedList.get(i);
                try {
                    File tempFile = sketch.getExportFile(this, false);
                    //noinspection ResultOfMethodCallIgnored
                    tempFile.delete();
                    FileOutputStream outputStream = new FileOutputStream(tempFile);
                    sketch.getFullImage(700, 900).compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    outputStream.close();
                    files.add(tempFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the activity is finishing, the loop stops and nothing is shared.
                if (isFinishing()) return;
                final int position = i + 1;
                runOnUiThread(() -> progressDialog.setProgress(position));
            }
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    if (!files.isEmpty())
                        ShareProvider.shareFiles(this, files);
                });
            }
        }).start();
    }

    private void confirmDeleteSelectedSketches() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.msg_confirm_delete_items)
                .setPositiveButton(R.string.yes, (dialog, which)
                        -> SQLHelper.getInstance(this).deleteSketchList(new ArrayList<>(mSketchAdapter.getSelectedItems())))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets the next long press start a new action mode.
        mActionMode = null;
        mSketchAdapter.setActionMode(false);
        // Leaving selection mode also clears every check, so the next action mode starts with
        // nothing selected.
        mSketchAdapter.setSelectAll(false);
        // The button and scroll listener come back only when search is not expanded, because
        // search keeps them off until it collapses.
        if (!isSearchViewExpanded()) {
            mBinding.fab.show();
            mBinding.rvSketch.addOnScrollListener(mScrollListener);
        }
    }

    /**
     * Toggles the sketch in the adapter, then refreshes the count shown in the action mode title.
     */
    private void updateCheckState(Sketch sketch) {
        mSketchAdapter.updateCheckState(sketch);
        updateActionModeTitle();
    }

    private void updateActionModeTitle() {
        if (mActionMode != null) {
            // The title is just the count of selected sketches, such as "3". The select-all item
            // switches to deselect-all once every item is selected.
            mActionMode.setTitle(String.valueOf(mSketchAdapter.getSelectedItems().size()));
            mActionMode.getMenu().findItem(R.id.action_select_all)
                    .setTitle(mSketchAdapter.isAllItemsSelected()
                            ? R.string.deselect_all : R.string.select_all);
        }
    }
}
