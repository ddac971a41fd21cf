package com.ralroza.sketch.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ralroza.sketch.R;
import com.ralroza.sketch.database.Sketch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * SketchAdapter's filter, selection and ad row, and the progress dialog's count.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Sketch sketch(long id, String title) {
        Sketch sketch = new Sketch();
        sketch.setId(id);
        sketch.setTitle(title);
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
        assertEquals(4, adapter.getItemCount());
        adapter.filter("tREE");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("sketch");
        assertEquals(1, adapter.getItemCount());
        adapter.filter("");
        assertEquals(0, adapter.getItemCount());
        assertTrue(adapter.isEmpty());
        adapter.refresh();
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void theAdRowNeedsTwoSketchesAndIsNeverSelected() {
        SketchAdapter adapter = adapter();
        adapter.setSketchList(List.of(sketch(1, "Tree")));
        assertEquals(1, adapter.getItemCount());
        adapter.add(List.of(sketch(2, "House"), sketch(2, "House")));
        assertEquals(3, adapter.getItemCount());
        assertFalse(adapter.isEmpty());

        adapter.setSelectAll(true);
        assertEquals(2, adapter.getSelectedItems().size());
        assertTrue(adapter.isAllItemsSelected());
        adapter.updateCheckState(sketch(1, "Tree"));
        assertFalse(adapter.isAllItemsSelected());
        adapter.updateSelectAll();
        assertEquals(2, adapter.getSelectedItems().size());
    }

    @Test
    public void removeAndUpdateReachSketchesHiddenByTheFilter() {
        SketchAdapter adapter = adapter();
        adapter.setSketchList(List.of(sketch(1, "Tree"), sketch(2, "House")));
        adapter.filter("Tree");
        adapter.remove(sketch(2, "House"));
        adapter.update(sketch(1, "Oak"));
        adapter.refresh();
        assertEquals(1, adapter.getItemCount());
        adapter.filter("oak");
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void progressCountsFinishedItemsAndIgnoresMoreThanTheMax() {
        MyProgressDialog dialog = new MyProgressDialog(activity);
        dialog.setMax(3);
        dialog.show();
        dialog.setProgress(2);
        dialog.setProgress(4);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("66%", ((TextView) shown.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals("2/3", ((TextView) shown.findViewById(R.id.tv_current)).getText().toString());
    }
}
