/*
 * Shows a bottom sheet with a slider for brush opacity and a preview that draws the brush in the
 * chosen color, opacity and radius. Callers set values through chained setters before showing it.
 * onViewCreated copies those stored values into the preview and slider, with 0 and -1 meaning "not
 * set". Each user drag updates the stored opacity, redraws the preview and reports the
 * whole-number value through Callback. Dialog show, dismiss and cancel events are passed on to
 * optional listeners.
 */
package com.ralroza.sketch.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ralroza.sketch.databinding.FragmentBrushOpacityBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BrushOpacityFragment extends BottomSheetDialogFragment {
    /**
     * Holds a value only between onCreateView and onDestroyView and is null outside that window.
     */
    private FragmentBrushOpacityBinding mBinding;
    private Callback mCallback;
    /**
     * In these three fields 0 or -1 means not set, so the layout defaults stay. They are read only
     * in onViewCreated, so setters called after the view exists do not change what is shown.
     */
    private int mSelectedColor = 0;
    private int mOpacity = -1;
    private float mStrokeWidth = -1;

    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnShowListener mOnShowListener;

    public BrushOpacityFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentBrushOpacityBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSelectedColor != 0) {
            mBinding.brushPreview.setColor(mSelectedColor);
        }

        if (mOpacity != -1) {
            mBinding.brushPreview.setOpacity(mOpacity);
            mBinding.sbBrushOpacity.setValue(mOpacity);
        }

        if (mStrokeWidth != -1) {
            mBinding.brushPreview.setCircleRadius(mStrokeWidth);
        }

        mBinding.sbBrushOpacity.addOnChangeListener((slider, value, fromUser) -> {
            // Skips value changes made in code, so only user drags update the state and notify the
            // callback. The float is cut to an int, so 42.7 becomes 42.
            if (fromUser) {
                mOpacity = (int) value;
                mBinding.brushPreview.setOpacity(mOpacity);
                if (mCallback != null) {
                    mCallback.onOpacitySelect(mOpacity);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        // The tag argument is not used and the fragment is always added under this fixed tag.
        // showNow runs the transaction at once, so the listener below gets the dialog in the same
        // call.
        super.showNow(fragmentManager, "BrushOpacityFragment");

        // The show transaction is executed immediately, so getDialog() is on screen here.
        if (mOnShowListener != null) {
            mOnShowListener.onShow(getDialog());
        }
    }

    public void show(AppCompatActivity appCompatActivity) {
        // Uses the activity's support fragment manager and goes through the overload above.
        this.show(appCompatActivity.getSupportFragmentManager(), "BrushOpacityFragment");
    }

    /**
     * Each setter returns this for chaining, as in new
     * BrushOpacityFragment().setOpacity(x).setCallback(cb).show(activity).
     */
    public BrushOpacityFragment setOpacity(int opacity) {
        mOpacity = opacity;

        return this;
    }

    public BrushOpacityFragment setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;

        return this;
    }

    public BrushOpacityFragment setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;

        return this;
    }

    public BrushOpacityFragment setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;

        return this;
    }

    public BrushOpacityFragment setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;

        return this;
    }

    public BrushOpacityFragment setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        mOnShowListener = onShowListener;

        return this;
    }

    public BrushOpacityFragment setCallback(Callback callback) {
        mCallback = callback;

        return this;
    }

    public interface Callback {
        void onOpacitySelect(int value);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the binding so the fragment keeps no hold on the destroyed view hierarchy while it
        // lives on without a view.
        mBinding = null;
    }
}
