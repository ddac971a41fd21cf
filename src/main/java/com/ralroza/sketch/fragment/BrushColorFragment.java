/*
 * Bottom sheet for choosing a brush color, with a preview that shows the color, opacity and stroke
 * width passed in by the caller. The caller sets those values and the listeners through chained
 * setters before showing. The stored values are applied to the preview only in onViewCreated, so
 * later setter calls do not change an open preview. Color.TRANSPARENT and -1 serve as "not set"
 * markers. Each tap updates the preview and forwards the color to the listener without closing the
 * sheet.
 */
package com.ralroza.sketch.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;

import com.ralroza.sketch.databinding.FragmentBrushColorBinding;
import com.ralroza.sketch.widget.BrushColorAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BrushColorFragment extends BottomSheetDialogFragment {
    private DialogInterface.OnDismissListener mOnDismissListener;
    private BrushColorAdapter.OnColorSelectListener mOnColorSelectListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnShowListener mOnShowListener;
    private FragmentBrushColorBinding mBinding;
    /**
     * TRANSPARENT doubles as "no preselection", so passing 0x00000000 to setSelectedColor has the
     * same effect as not calling it.
     */
    private int mSelectedColor = Color.TRANSPARENT;
    /**
     * -1 means unset; any other value is passed to setAlphaComponent, which accepts only 0..255.
     */
    private int mOpacity = -1;
    /**
     * -1.0F means unset; any other value sets the preview circle's radius.
     */
    private float mStrokeWidth = -1.0F;

    public BrushColorFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentBrushColorBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BrushColorAdapter adapter = new BrushColorAdapter();
        // The preselected color is marked in the adapter and shown in the preview only when one
        // was set.
        if (mSelectedColor != Color.TRANSPARENT) {
            adapter.setSelectedColor(mSelectedColor);
            mBinding.brushPreview.setColor(mSelectedColor);
        }
        adapter.setOnColorSelectListener(color -> {
            mSelectedColor = color;
            // setAlphaComponent accepts alpha only in 0..255, so an unset opacity leaves the color
            // as it is. For example, 0xFFFF0000 with opacity 128 gives 0x80FF0000.
            mBinding.brushPreview.setColor(mOpacity == -1 ? mSelectedColor
                    : ColorUtils.setAlphaComponent(mSelectedColor, mOpacity));
            if (mOnColorSelectListener != null) {
                // The listener gets the color as picked, without the opacity; with opacity 128,
                // tapping 0xFFFF0000 previews 0x80FF0000 but forwards 0xFFFF0000.
                mOnColorSelectListener.onColorSelect(mSelectedColor);
            }
        });
        mBinding.rvBrushColor.setAdapter(adapter);
        mBinding.rvBrushColor.setHasFixedSize(true);
        // Opacity goes to the preview separately from the initial color, so the preselected color
        // set above is shown with the caller's opacity.
        if (mOpacity != -1) {
            mBinding.brushPreview.setOpacity(mOpacity);
        }
        if (mStrokeWidth != -1.0F) {
            // The stroke width is passed straight through as the circle radius, with no scaling.
            mBinding.brushPreview.setCircleRadius(mStrokeWidth);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The passed tag is ignored; showNow adds the fragment immediately before getDialog is
        // read for the show listener.
        super.showNow(manager, BrushColorFragment.class.getSimpleName());
        if (mOnShowListener != null) {
            mOnShowListener.onShow(getDialog());
        }
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), BrushColorFragment.class.getSimpleName());
    }

    /**
     * Read only in onViewCreated and in the tap handler, so it must be set before show to affect
     * the first preview.
     */
    public BrushColorFragment setOpacity(int opacity) {
        mOpacity = opacity;
        return this;
    }

    public BrushColorFragment setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        return this;
    }

    /**
     * Read in onViewCreated to preselect the color in the adapter and the preview.
     */
    public BrushColorFragment setSelectedColor(int color) {
        mSelectedColor = color;
        return this;
    }

    /**
     * The listener is read on each tap, so it may be set any time before the user picks.
     */
    public BrushColorFragment setOnColorSelectListener(BrushColorAdapter.OnColorSelectListener listener) {
        mOnColorSelectListener = listener;
        return this;
    }

    public BrushColorFragment setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public BrushColorFragment setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public BrushColorFragment setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        mOnShowListener = listener;
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the binding once the view is destroyed, as the fragment can outlive its view.
        mBinding = null;
    }
}
