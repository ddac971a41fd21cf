/*
 * Robolectric tests of SketchAdapter's filtering, selection and ad row, PhotoAdapter's handling of
 * a recycled row, and MyProgressDialog's text, all hosted by a bare Activity. adapter() idles the
 * main looper after construction so the ad has loaded; item counts then include an ad row once
 * there are at least two sketches, and the row positions in the tests put that row at 0. sketch()
 * makes the modified date equal to the id, so a higher id is newer.
 */
package com.ralroza.sketch.widget;

import static com.ralroza.sketch.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.sketch.R;
import com.ralroza.sketch.database.Sketch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SketchAdapter's filter, selection and ad row, PhotoAdapter's rows, and the progress dialog's
 * count.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Sketch sketch(long id, String title) {
        Sketch sketch = new Sketch();
        sketch.setId(id);
        sketch.setTitle(title);
        // The date equals the id, so a higher id sorts as newer.
        sketch.setDateModified(id);
        return sketch;
    }

    /** An adapter whose native ad has loaded. */
    private SketchAdapter adapter() {
        SketchAdapter adapter = new SketchAdapter(activity);
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    @Test
    public void filterMatchesTitlesIgnoringCaseAndRefreshBringsAllBack() {
        SketchAdapter adapter = adapter();
        Sketch untitled = sketch(3, "");
        adapter.setSketchList(List.of(sketch(1, "Tree"), sketch(2, "House"), untitled));
        // Three sketches plus the ad row.
        assertEquals(4, adapter.getItemCount());
        adapter.filter("tREE");
        assertEquals(1, adapter.getItemCount());
        // "sketch" matches only the untitled sketch, so the filter uses a fallback title for empty
        // titles.
        adapter.filter("sketch");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("");
        // An empty query matches nothing; refresh() is what brings back all four rows.
        assertEquals(0, adapter.getItemCount());
        assertTrue(adapter.isEmpty());
        adapter.refresh();
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void theAdRowNeedsTwoSketchesAndIsNeverSelected() {
        SketchAdapter adapter = adapter();
        adapter.setSketchList(List.of(sketch(1, "Tree")));
        // A single sketch shows no ad row.
        assertEquals(1, adapter.getItemCount());
        // The duplicate id counts once: two sketches plus the ad row make 3.
        adapter.add(List.of(sketch(2, "House"), sketch(2, "House")));
        assertEquals(3, adapter.getItemCount());
        assertFalse(adapter.isEmpty());

        adapter.setSelectAll(true);
        // Select-all covers the two sketches and never the ad row.
        assertEquals(2, adapter.getSelectedItems().size());
        assertTrue(adapter.isAllItemsSelected());
        // Toggling one sketch ends the all-selected state; updateSelectAll() then selects both
        // sketches again.
        adapter.updateCheckState(sketch(1, "Tree"));
        assertFalse(adapter.isAllItemsSelected());
        adapter.updateSelectAll();
        assertEquals(2, adapter.getSelectedItems().size());
    }

    @Test
    public void removeAndUpdateReachSketchesHiddenByTheFilter() {
        SketchAdapter adapter = adapter();
        adapter.setSketchList(List.of(sketch(1, "Tree"), sketch(2, "House"), sketch(3, "Sun")));
        adapter.filter("Tree");
        // Remove and update reach the full list even though the filter shows only Tree.
        adapter.remove(sketch(2, "House"));
        adapter.update(sketch(1, "Oak"));
        adapter.addOrUpdate(sketch(3, "Star"));
        // The filtered view still holds only the renamed row.
        assertEquals(1, adapter.getItemCount());
        adapter.refresh();
        // The two remaining sketches, Oak and Star, plus the ad row.
        assertEquals(3, adapter.getItemCount());
        adapter.filter("oak");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("s");
        // "s" matches only Star, since Oak has no s.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void updatingAdjacentRowsAtOnceRedrawsEachOfThem() {
        SketchAdapter adapter = adapter();
        adapter.setSketchList(List.of(sketch(1, "Tree"), sketch(2, "House")));
        List<Integer> redrawn = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                for (int i = 0; i < itemCount; i++) redrawn.add(positionStart + i);
            }
        });
        // Each row is reported as changed; positions 1 and 2 because the ad row sits at 0.
        adapter.update(List.of(sketch(1, "Oak"), sketch(2, "Hut")));
        assertEquals(List.of(1, 2), redrawn);
    }

    @Test
    public void aRecycledPhotoRowKeepsItsTileWhenTheOldPhotoArrives() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RecyclerView photos = new RecyclerView(activity);
        photos.setLayoutManager(new GridLayoutManager(activity, 3));
        // With two photo paths, the photos sit at positions 3 and 4, after the three fixed rows.
        photos.setAdapter(new PhotoAdapter(List.of(photo.getPath(), photo.getPath())));
        activity.setContentView(photos);
        // laid out by hand, so the rows' loads wait for the first frame
        photos.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 600, 800);
        // Rows 3 and 4 both show the same photo and start loading it.
        PhotoAdapter.PhotoViewHolder recycled = (PhotoAdapter.PhotoViewHolder) photos.findViewHolderForAdapterPosition(3);
        PhotoAdapter.PhotoViewHolder other = (PhotoAdapter.PhotoViewHolder) photos.findViewHolderForAdapterPosition(4);
        // The other row's drawable while its load is still pending.
        Drawable loading = other.binding.ivPhoto.getDrawable();
        // Rebinds the row at position 3 to fixed position 1 before its photo load finishes.
        photos.getAdapter().bindViewHolder(recycled, 1);
        Drawable camera = recycled.binding.ivPhoto.getDrawable();
        // Once the other row's photo has arrived, the earlier load has also had time to finish.
        waitFor(() -> other.binding.ivPhoto.getDrawable() != loading);
        // The recycled row still shows what position 1 set, so the late photo was not put on it.
        assertSame(camera, recycled.binding.ivPhoto.getDrawable());
    }

    @Test
    public void progressCountsFinishedItemsAndIgnoresMoreThanTheMax() {
        MyProgressDialog dialog = new MyProgressDialog(activity);
        dialog.setMax(3);
        dialog.show();
        // 4 exceeds the max of 3 and is ignored, so the progress stays 2: 2 * 100 / 3 gives "66%"
        // and the count shows "2/3".
        dialog.setProgress(2);
        dialog.setProgress(4);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("66%", ((TextView) shown.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals("2/3", ((TextView) shown.findViewById(R.id.tv_current)).getText().toString());
    }
}
