/*
 * Shows a bottom sheet with a slider for brush stroke width and a preview circle that uses the
 * chosen color, opacity and width as its radius. Values set through chained setters are applied
 * once, when the view is created, and 0 or -1 leaves the layout defaults in place. User drags
 * store the new width, resize the preview and report the raw float through Callback. Dialog show,
 * dismiss and cancel events are passed on to optional listeners set by the caller.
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

import com.ralroza.sketch.databinding.FragmentBrushSizeBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BrushSizeFragment extends BottomSheetDialogFragment {
    /**
     * Holds a value only while the view exists and is reset to null in onDestroyView.
     */
    private FragmentBrushSizeBinding mBinding;
    private Callback mCallback;
    /**
     * 0 means no color and -1 means no opacity or width. These fields are read only in
     * onViewCreated, so they must be set before show.
     */
    private int mSelectedColor = 0;
    private int mOpacity = -1;
    private float mStrokeWidth = -1;

    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnShowListener mOnShowListener;

    public BrushSizeFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentBrushSizeBinding.inflate(inflater, container, false);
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
        }

        if (mStrokeWidth != -1) {
            mBinding.brushPreview.setCircleRadius(mStrokeWidth);
            // The stored width must fit the slider's configured range and step, because the
            // Material Slider rejects values outside them.
            mBinding.sbBrushSize.setValue(mStrokeWidth);
        }

        mBinding.sbBrushSize.addOnChangeListener((slider, value, fromUser) -> {
            // Only user drags get through. The width is stored and reported unrounded, so 12.5
            // reaches onSizeSelect as 12.5 and also becomes the preview circle's radius.
            if (fromUser) {
                mStrokeWidth = value;
                mBinding.brushPreview.setCircleRadius(mStrokeWidth);
                if (mCallback != null) {
                    mCallback.onSizeSelect(mStrokeWidth);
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
        // The tag passed in is not used and this fixed tag always is. Because showNow commits at
        // once, getDialog returns the dialog for the listener below.
        super.showNow(fragmentManager, "BrushSizeFragment");

        // The show transaction has run, so the dialog is on screen at this point.
        if (mOnShowListener != null) {
            mOnShowListener.onShow(getDialog());
        }
    }

    public void show(AppCompatActivity appCompatActivity) {
        // A shortcut that takes the support fragment manager from the given activity.
        this.show(appCompatActivity.getSupportFragmentManager(), "BrushSizeFragment");
    }

    /**
     * Each setter stores its value and returns this so calls can be chained before show.
     */
    public BrushSizeFragment setOpacity(int opacity) {
        mOpacity = opacity;

        return this;
    }

    public BrushSizeFragment setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;

        return this;
    }

    public BrushSizeFragment setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;

        return this;
    }

    public BrushSizeFragment setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;

        return this;
    }

    public BrushSizeFragment setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;

        return this;
    }

    public BrushSizeFragment setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        mOnShowListener = onShowListener;

        return this;
    }

    public BrushSizeFragment setCallback(Callback callback) {
        mCallback = callback;

        return this;
    }

    public interface Callback {
        void onSizeSelect(float value);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the binding once the view is gone so the fragment holds no stale view references.
        mBinding = null;
    }
}
