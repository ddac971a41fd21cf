/*
 * Runs one drawing screen. It loads a sketch by id from SQLHelper, replays the sketch's stored
 * paths and background onto drawView, lets the user change brush and background through dialog
 * fragments, and saves any changes when the screen finishes. Loading is asynchronous: onCreate
 * registers this activity as a DatabaseObserver and sends an id query, and onSketchesLoaded then
 * fills mSketch, which the share, export and save code all read. Share and export compress
 * drawView's bitmap to JPEG on worker threads and post results back with runOnUiThread, each
 * guarded by isFinishing. Brush color, opacity and width are kept in default shared preferences:
 * finish writes them and onCreate reads them back.
 */
package com.ralroza.sketch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralroza.feedback.WindowPreferencesManager;
import com.ralroza.firebase.ads.InterstitialAds;
import com.ralroza.sketch.R;
import com.ralroza.sketch.database.DatabaseObserver;
import com.ralroza.sketch.database.SQLHelper;
import com.ralroza.sketch.database.Sketch;
import com.ralroza.sketch.databinding.ActivityDrawBinding;
import com.ralroza.sketch.draw.MyPath;
import com.ralroza.sketch.draw.PaintOptions;
import com.ralroza.sketch.fragment.BgPickerFragment;
import com.ralroza.sketch.fragment.BrushColorFragment;
import com.ralroza.sketch.fragment.BrushOpacityFragment;
import com.ralroza.sketch.fragment.BrushSizeFragment;
import com.ralroza.sketch.provider.ShareProvider;
import com.ralroza.sketch.utils.Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the DatabaseObserver callbacks, only onSketchesLoaded does any work here. The add, update and
 * delete callbacks are left empty.
 */
public class DrawActivity extends AppCompatActivity implements DatabaseObserver {
    /**
     * Holds the id of an existing sketch. Its presence is also tested by the home button and by
     * finish to tell an opened sketch from a new one.
     */
    public static final String EXTRA_SKETCH_ID = "extra_sketch_id";
    private static final String PREF_BRUSH_COLOR = "brush_color";
    private static final String PREF_BRUSH_STROKE_WIDTH = "brush_stroke_width";
    private static final String PREF_BRUSH_OPACITY = "brush_opacity";
    /**
     * From Android 13 (TIRAMISU) on, reading gallery images needs READ_MEDIA_IMAGES, and earlier
     * releases need READ_EXTERNAL_STORAGE. The permission check and the permission request both
     * use this one value, so they always ask about the same permission.
     */
    private static final String READ_IMAGES_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
            Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    private ActivityDrawBinding mBinding;
    /**
     * These launchers are field initializers because registerForActivityResult has to be called
     * before the activity starts. Coming back from the settings screen brings no usable result, so
     * the callback checks the permission again and opens the picker only if the user granted it
     * there.
     */
    private final ActivityResultLauncher<Intent> mPickerResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (ContextCompat.checkSelfPermission(this, READ_IMAGES_PERMISSION) == PackageManager.PERMISSION_GRANTED)
                    showPhotoPicker();
            });
    /**
     * If the request is denied, a dialog that can't be dismissed by tapping outside offers the
     * app's system settings page. Opening it goes through mPickerResultLauncher, which retries on
     * return, while Cancel drops the request.
     */
    private final ActivityResultLauncher<String> mPickerPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) showPhotoPicker();
                else
                    new MaterialAlertDialogBuilder(this)
                            .setCancelable(false)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.msg_read_permission_denied)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                mPickerResultLauncher.launch(intent);
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                            .show();
            });
    /**
     * Works the same way as the picker pair above, but for WRITE_EXTERNAL_STORAGE, which only the
     * pre-Q export path asks for.
     */
    private final ActivityResultLauncher<Intent> mExportResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    exportSketchBelowQ();
            });
    private final ActivityResultLauncher<String> mExportPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) exportSketchBelowQ();
                else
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
            });
    /**
     * Stays null until onSketchesLoaded runs. After that it is either the loaded row or a new
     * Sketch built from the empty canvas.
     */
    private Sketch mSketch;
    private InterstitialAds mInterstitialAds;

    /**
     * On each touch-down, if an EditText has focus and the touch falls outside its on-screen
     * bounds, the focus is cleared and the keyboard hidden. The event is still passed to super, so
     * the same touch also reaches the view under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowPreferencesManager.applyEdgeToEdgePreference(getWindow());
        mBinding = ActivityDrawBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mInterstitialAds = new InterstitialAds(this);

        setSupportActionBar(mBinding.toolbar);

        // Each brush dialog is given the current color, opacity and width before it opens. The
        // show and dismiss listeners keep the button selected only while its dialog is open.
        mBinding.btnColor.setOnClickListener(v -> {
            BrushColorFragment fragment = new BrushColorFragment();
            fragment.setSelectedColor(mBinding.drawView.getBrushColor())
                    .setOpacity(mBinding.drawView.getBrushOpacity())
                    .setStrokeWidth(mBinding.drawView.getBrushStrokeWidth())
                    .setOnColorSelectListener(color -> mBinding.drawView.setBrushColor(color))
                    .setOnShowListener(dialog -> mBinding.btnColor.setSelected(true))
                    .setOnDismissListener(dialog -> mBinding.btnColor.setSelected(false))
                    .show(this);
        });

        mBinding.btnOpacity.setOnClickListener(v -> {
            BrushOpacityFragment fragment = new BrushOpacityFragment();
            fragment.setSelectedColor(mBinding.drawView.getBrushColor())
                    .setOpacity(mBinding.drawView.getBrushOpacity())
                    .setStrokeWidth(mBinding.drawView.getBrushStrokeWidth())
                    .setCallback(opacity -> mBinding.drawView.setBrushOpacity(opacity))
                    .setOnShowListener(dialog -> mBinding.btnOpacity.setSelected(true))
                    .setOnDismissListener(dialog -> mBinding.btnOpacity.setSelected(false))
                    .show(this);
        });

        mBinding.btnWidth.setOnClickListener(v -> {
            BrushSizeFragment fragment = new BrushSizeFragment();
            fragment.setSelectedColor(mBinding.drawView.getBrushColor())
                    .setOpacity(mBinding.drawView.getBrushOpacity())
                    .setStrokeWidth(mBinding.drawView.getBrushStrokeWidth())
                    .setCallback(strokeWidth -> mBinding.drawView.setBrushStrokeWidth(strokeWidth))
                    .setOnShowListener(dialog -> mBinding.btnWidth.setSelected(true))
                    .setOnDismissListener(dialog -> mBinding.btnWidth.setSelected(false))
                    .show(this);
        });

        // If the image permission is already granted, the picker opens at once. Otherwise the
        // request result arrives in mPickerPermissionLauncher.
        mBinding.btnBg.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, READ_IMAGES_PERMISSION) == PackageManager.PERMISSION_GRANTED)
                showPhotoPicker();
            else mPickerPermissionLauncher.launch(READ_IMAGES_PERMISSION);
        });

        mBinding.btnEraser.setOnClickListener(v -> mBinding.drawView.clearCanvas());
        mBinding.btnUndo.setOnClickListener(v -> mBinding.drawView.undo());
        mBinding.btnRedo.setOnClickListener(v -> mBinding.drawView.redo());

        // A stored 0 for color, or -1 for opacity or width, is read as "nothing saved", and
        // drawView keeps its own default. For example, on a first run getInt returns 0 and
        // setBrushColor is skipped.
        int brushColor = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(PREF_BRUSH_COLOR, 0);
        if (brushColor != 0) mBinding.drawView.setBrushColor(brushColor);

        int brushOpacity = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(PREF_BRUSH_OPACITY, -1);
        if (brushOpacity != -1) mBinding.drawView.setBrushOpacity(brushOpacity);

        float brushStrokeWidth = PreferenceManager.getDefaultSharedPreferences(this)
                .getFloat(PREF_BRUSH_STROKE_WIDTH, -1f);
        if (brushStrokeWidth != -1f)
            mBinding.drawView.setBrushStrokeWidth(brushStrokeWidth);

        // Registering before the query below lets its result reach onSketchesLoaded.
        SQLHelper.getInstance(this).registerObserver(this);
        // With no extra the id is ID_NONE, which matches no row. onSketchesLoaded then gets an
        // empty list and sets up a new sketch.
        SQLHelper.getInstance(this).loadSketches("_id = " +
                getIntent().getLongExtra(EXTRA_SKETCH_ID, Sketch.ID_NONE));
    }

    /**
     * Forces icons to show in the overflow menu by calling setOptionalIconsVisible on MenuBuilder
     * through reflection. The class-name test avoids other Menu types, and any reflection failure
     * is only printed, so the menu still shows without icons.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.draw_menu, menu);
        try {
            // Show icons in the overflow menu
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // An opened sketch came in with a scene transition, so finishAfterTransition lets the
            // shared element animate back. A new sketch uses a plain finish. Both paths run the
            // overridden finish, which saves the sketch.
            case android.R.id.home:
                if (getIntent().hasExtra(EXTRA_SKETCH_ID))
                    finishAfterTransition();
                else finish();
                return true;
            case R.id.action_export:
                exportSketch();
                return true;
            case R.id.action_share:
                shareSketch();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On a worker thread, writes drawView's bitmap as a JPEG at quality 80 to the file from
     * getExportFile(this, false), removing any earlier file first. It then hands the file to
     * ShareProvider on the UI thread. Errors are only printed, and the user sees nothing.
     */
    private void shareSketch() {
        new Thread(() -> {
            try {
                File file = mSketch.getExportFile(this, false);
                file.delete();
                FileOutputStream out = new FileOutputStream(file);
                Bitmap bitmap = mBinding.drawView.getBitmap();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();

                // The isFinishing check keeps UI work from running on an activity that is closing.
                if (!isFinishing())
                    runOnUiThread(() -> ShareProvider.shareFile(this, file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * On Q and above (Utils.isAboveQ), writes through MediaStore and needs no storage permission.
     * Below Q, WRITE_EXTERNAL_STORAGE is needed and is requested when missing; the result arrives
     * in mExportPermissionLauncher.
     */
    private void exportSketch() {
        if (Utils.isAboveQ()) {
            new Thread(() -> {
                try {
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, mSketch.getExportFileName());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // Places the image under Pictures/<package name>/Sketches/ in shared storage.
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                            + "/" + getPackageName() + "/Sketches/");
                    // IS_PENDING set to 1 keeps the new entry hidden from other apps while its
                    // bytes are written. The update below sets it back to 0 after the stream is
                    // closed, which publishes the image.
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);
                    Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                            values);
                    OutputStream out = resolver.openOutputStream(uri);
                    Bitmap bitmap = mBinding.drawView.getBitmap();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);

                    if (!isFinishing())
                        runOnUiThread(() -> showSnackbar(R.string.export_success, R.string.show_in_gallery,
                                v -> mInterstitialAds.show(shown -> {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "image/jpeg");
                                    startActivity(intent);
                                })));
                } catch (Exception e) {
                    // Any exception from the insert, write or update steps ends in a short
                    // export_failed snackbar.
                    if (!isFinishing()) runOnUiThread(() -> showSnackbar(R.string.export_failed));
                }
            }).start();
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            exportSketchBelowQ();
        else mExportPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes the JPEG to getExportFile(this, true) and then asks MediaScannerConnection to index
     * it. The scan finishes later and reports through its callback, so UI work there is posted
     * with runOnUiThread.
     */
    private void exportSketchBelowQ() {
        new Thread(() -> {
            try {
                File file = mSketch.getExportFile(this, true);
                FileOutputStream out = new FileOutputStream(file);
                Bitmap bitmap = mBinding.drawView.getBitmap();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();

                MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null,
                        (path, uri) -> {
                            if (uri != null) {
                                if (!isFinishing())
                                    runOnUiThread(() -> showSnackbar(R.string.export_success, R.string.show_in_gallery,
                                            v -> mInterstitialAds.show(shown -> {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(uri, "image/jpeg");
                                                startActivity(intent);
                                            })));
                            } else {
                                // Scanner gave no uri, so add the image to the media store by hand
                                try {
                                    String name = file.getName();
                                    // The title is the file name without its extension, for
                                    // example "doodle.jpg" becomes "doodle". A name with no dot
                                    // makes lastIndexOf return -1 and substring throw, which the
                                    // catch below prints.
                                    String title = name.substring(0, name.lastIndexOf("."));
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.ImageColumns.DATA, path);
                                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
                                    values.put(MediaStore.Images.ImageColumns.TITLE, title);
                                    values.put(MediaStore.Images.ImageColumns.SIZE, new File(path).length());
                                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                                    // Registers the file with MediaStore directly, using its path
                                    // and size. If insert returns null, no snackbar appears.
                                    Uri insertedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    if (insertedUri != null) {
                                        if (!isFinishing())
                                            runOnUiThread(() -> showSnackbar(R.string.export_success, R.string.show_in_gallery,
                                                    v -> mInterstitialAds.show(shown -> {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(insertedUri, "image/jpeg");
                                                        startActivity(intent);
                                                    })));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                // Catches failures in writing the file. Failures inside the scan callback are
                // handled there, since it runs later.
                if (!isFinishing()) runOnUiThread(() -> showSnackbar(R.string.export_failed));
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer registered in onCreate, so SQLHelper keeps no callback into a
        // destroyed activity.
        SQLHelper.getInstance(this).unregisterObserver(this);
        super.onDestroy();
    }

    /**
     * The picker's callback hands null or a Bitmap straight to drawView.setBackground. Any other
     * object is given to Glide as a load source, decoded into a Bitmap asynchronously, and applied
     * when ready. onLoadCleared is empty because the target keeps no reference to that bitmap.
     */
    private void showPhotoPicker() {
        BgPickerFragment fragment = new BgPickerFragment();
        fragment.setCallback(obj -> {
            if (obj == null || obj instanceof Bitmap) {
                if (!isFinishing()) mBinding.drawView.setBackground((Bitmap) obj);
            } else {
                Glide.with(this).asBitmap().load(obj).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap,
                                                @Nullable Transition<? super Bitmap> transition) {
                        if (!isFinishing()) mBinding.drawView.setBackground(bitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        }).setOnShowListener(dialog -> mBinding.btnBg.setSelected(true))
                .setOnDismissListener(dialog -> mBinding.btnBg.setSelected(false))
                .show(this);
    }

    @Override
    public void finish() {
        // apply() writes the brush preferences in the background. onCreate reads them back with
        // the same keys and sentinel values.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt(PREF_BRUSH_COLOR, mBinding.drawView.getBrushColor())
                .putInt(PREF_BRUSH_OPACITY, mBinding.drawView.getBrushOpacity())
                .putFloat(PREF_BRUSH_STROKE_WIDTH, mBinding.drawView.getBrushStrokeWidth())
                .apply();

        // The title, background and paths are captured here on the UI thread before the worker
        // starts, so the worker compares against the state at the moment the user left.
        boolean isAdded = getIntent().hasExtra(EXTRA_SKETCH_ID);
        final String title = mBinding.etSketchName.getText().toString();
        Bitmap background = mBinding.drawView.getPaintBackground();
        LinkedHashMap<MyPath, PaintOptions> paths = mBinding.drawView.getPaths();
        new Thread(() -> {
            // Leaving before the load has come back leaves nothing loaded to compare or save.
            if (mSketch == null) return;
            boolean isChanged = false;
            // The title field is compared with the sketch's title, or for a new sketch with the
            // text it starts with, so a name the user typed is kept.
            if (!(isAdded ? mSketch.getTitleByDate() : getString(R.string.new_drawing))
                    .equals(title)) {
                mSketch.setTitle(title);
                isChanged = true;
            }
            // Changes are found by comparing serialized bytes. When the background blob equals the
            // stored one, this part does not count as a change.
            byte[] newBytes = Utils.bitmapToBlob(background);
            if (!Arrays.equals(newBytes, mSketch.getBitmapBlob())) {
                mSketch.setBitmapBlob(newBytes);
                isChanged = true;
            }
            newBytes = Utils.pathsToBlob(paths);
            if (!Arrays.equals(newBytes, mSketch.getPathsBlob())) {
                mSketch.setPathsBlob(newBytes);
                isChanged = true;
            }
            // The database is written only when the title, background or paths differ, so leaving
            // without changes does no write.
            if (isChanged) {
                SQLHelper.getInstance(this).insertOrUpdateSketch(mSketch);
            }
        }).start();
        // super.finish runs right after the worker starts, so the save goes on while the screen
        // closes.
        super.finish();
        // A new sketch opened with slide_in_top leaves with slide_out_bottom. An opened sketch
        // relies on its scene transition instead.
        if (!isAdded) overridePendingTransition(android.R.anim.fade_in,
                R.anim.slide_out_bottom);
    }

    @Override
    public void onAddSketches(List<Sketch> sketches) {

    }

    @Override
    public void onUpdateSketches(List<Sketch> sketches) {
    }

    @Override
    public void onDeleteSketches(List<Sketch> sketches) {
    }

    @Override
    public void onSketchesLoaded(List<Sketch> sketches, boolean isList) {
        // isList loads are full-list loads, not the id query from onCreate, so this screen ignores
        // them.
        if (!isList && !isFinishing()) {
            if (sketches.size() > 0) {
                mSketch = sketches.get(0);
                mBinding.etSketchName.setText(mSketch.getTitleByDate());
            } else {
                mSketch = new Sketch();
                mSketch.setBitmap(mBinding.drawView.getPaintBackground());
                mSketch.setPaths(mBinding.drawView.getPaths());
                mBinding.etSketchName.setText(R.string.new_drawing);
            }

            LinkedHashMap<MyPath, PaintOptions> paths = mSketch.getPaths();
            if (paths != null) {
                for (Map.Entry<MyPath, PaintOptions> entry : paths.entrySet()) {
                    mBinding.drawView.addPath(entry.getKey(), entry.getValue());
                }
            }
            // The stored background is applied after the paths are added.
            mBinding.drawView.setBackground(mSketch.getBitmap());
        }
    }

    /**
     * Both snackbar helpers anchor to coordinatorLayout and show for Snackbar.LENGTH_SHORT.
     */
    private void showSnackbar(int resId) {
        Snackbar.make(mBinding.coordinatorLayout, resId, Snackbar.LENGTH_SHORT)
                .show();
    }

    private void showSnackbar(int resId, int actionResId, View.OnClickListener onClickListener) {
        Snackbar.make(mBinding.coordinatorLayout, resId, Snackbar.LENGTH_SHORT)
                .setAction(actionResId, onClickListener)
                .show();
    }

    /**
     * Opens an empty canvas: no id extra is sent, so the id query matches nothing and a new sketch
     * is created.
     */
    public static void start(Activity activity) {
        start(activity, null, null);
    }

    /**
     * With a sketch, sends its id and runs a scene transition that ties transitionView to the
     * sketch_transition name. Without one, plays slide_in_top over fade_out;
     * overridePendingTransition has to follow startActivity directly to take effect.
     */
    public static void start(Activity activity, @Nullable Sketch sketch, @Nullable View transitionView) {
        Intent intent = new Intent(activity, DrawActivity.class);
        if (sketch != null) {
            intent.putExtra(EXTRA_SKETCH_ID, sketch.getId());
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity,
                    Pair.create(transitionView, activity.getString(R.string.sketch_transition)))
                    .toBundle());
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_top, android.R.anim.fade_out);
        }
    }
}
