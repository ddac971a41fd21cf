/*
 * Bottom sheet that lists background colors through BgColorAdapter and forwards the tapped color
 * to the listener set with setOnColorSelectListener, then closes itself. The binding exists only
 * between onCreateView and onDestroyView. It can be shown from an activity or nested inside
 * another fragment.
 */
package com.ralroza.sketch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralroza.sketch.databinding.FragmentBgColorBinding;
import com.ralroza.sketch.widget.BgColorAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BgColorFragment extends BottomSheetDialogFragment {
    private BgColorAdapter.OnColorSelectListener mOnColorSelectListener;
    private FragmentBgColorBinding mBinding;

    public BgColorFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentBgColorBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BgColorAdapter adapter = new BgColorAdapter();
        // The sheet forwards and dismisses only when a listener is set; with none, tapping a color
        // does nothing and the sheet stays open.
        adapter.setOnColorSelectListener(color -> {
            if (mOnColorSelectListener != null) {
                mOnColorSelectListener.onColorSelect(color);
                dismiss();
            }
        });
        mBinding.rvBgColor.setAdapter(adapter);
        mBinding.rvBgColor.setHasFixedSize(true);
    }

    public void show(AppCompatActivity activity) {
        // Shown with the activity's fragment manager and tagged with the class's simple name.
        show(activity.getSupportFragmentManager(), BgColorFragment.class.getSimpleName());
    }

    public void show(Fragment fragment) {
        // Uses the host fragment's child manager, so this sheet is tied to that fragment's
        // lifecycle; BgPickerFragment opens it this way.
        show(fragment.getChildFragmentManager(), BgColorFragment.class.getSimpleName());
    }

    /**
     * Returns this so the listener can be chained between construction and show.
     */
    public BgColorFragment setOnColorSelectListener(BgColorAdapter.OnColorSelectListener listener) {
        mOnColorSelectListener = listener;
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the binding once the view is gone, because the fragment object can outlive its
        // view.
        mBinding = null;
    }
}
