/*
 * Bottom sheet for choosing a canvas background: a solid color through a nested BgColorFragment, a
 * new camera photo, a gallery pick, a "none" entry, or one of the device images listed from
 * MediaStore. Every choice goes to Callback.onBackgroundPick as a Uri, a 1x1 Bitmap or null, and
 * the sheet then dismisses itself. Device image URIs are queried on a background thread and handed
 * to PhotoAdapter on the UI thread. The callback and listeners come from chained setters, and the
 * show override calls the show listener right after showing.
 */
package com.ralroza.sketch.fragment;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ralroza.sketch.databinding.FragmentBgPickerBinding;
import com.ralroza.sketch.provider.ShareProvider;
import com.ralroza.sketch.widget.PhotoAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BgPickerFragment extends BottomSheetDialogFragment {
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnShowListener mOnShowListener;
    private FragmentBgPickerBinding mBinding;
    /**
     * Holds the URI given to the camera, because the TakePicture result only reports success and
     * not where the photo was written.
     */
    private Uri mTakeUri;
    private Callback mCallback;
    /**
     * Launchers are registered as field initializers, that is during construction, since
     * registerForActivityResult must be called before the fragment reaches the created state.
     */
    private final ActivityResultLauncher<Uri> mTakePhotoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), taken -> {
        // A cancelled or failed capture returns false and leaves the sheet open.
        if (taken) {
            if (mCallback != null) {
                mCallback.onBackgroundPick(mTakeUri);
            }
            dismiss();
        }
    });
    private final ActivityResultLauncher<String> mGetPhotoLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        // GetContent returns null when the user backs out, in which case nothing is reported and
        // the sheet stays open.
        if (uri != null) {
            if (mCallback != null) {
                mCallback.onBackgroundPick(uri);
            }
            dismiss();
        }
    });

    public BgPickerFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentBgPickerBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The color sheet is shown with this fragment's child manager, so it closes itself after
        // forwarding a color, and this picker then dismisses too.
        mBinding.btnBgColor.setOnClickListener(v -> new BgColorFragment().setOnColorSelectListener(color -> {
            if (mCallback != null) {
                // A solid color is delivered as a 1x1 ARGB_8888 bitmap filled with it, so the
                // callback receives a Bitmap instead of a Uri or a raw int.
                Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                mCallback.onBackgroundPick(bitmap);
            }
            dismiss();
        }).show(BgPickerFragment.this));
        PhotoAdapter adapter = new PhotoAdapter();
        adapter.setOnItemClickListener((v, item) -> {
            // The adapter hands over either one of three fixed marker strings or a content URI
            // string of a listed photo; anything matching no marker falls to the default branch
            // and is parsed as a Uri.
            switch (item) {
                case "com.ralroza.sketch.widget.PhotoAdapter.ITEM_CAMERA":
                    try {
                        // Creates a file in the app's external "sketches" directory and turns it
                        // into a shareable URI for the camera to write into; any failure is only
                        // logged and the camera is not launched.
                        File file = File.createTempFile("tmp_image_file", ".jpg", getActivity().getExternalFilesDir("sketches"));
                        file.createNewFile();
                        file.deleteOnExit();
                        mTakeUri = ShareProvider.getUriForFile(getActivity(), file);
                        mTakePhotoLauncher.launch(mTakeUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.ralroza.sketch.widget.PhotoAdapter.ITEM_GALLERY":
                    mGetPhotoLauncher.launch("image/*");
                    break;
                case "com.ralroza.sketch.widget.PhotoAdapter.ITEM_NONE":
                    if (mCallback != null) {
                        // null tells the callback that the background is to be cleared.
                        mCallback.onBackgroundPick(null);
                    }
                    dismiss();
                    break;
                default:
                    if (mCallback != null) {
                        mCallback.onBackgroundPick(Uri.parse(item));
                    }
                    dismiss();
                    break;
            }
        });
        mBinding.rvPhoto.setAdapter(adapter);
        mBinding.rvPhoto.setHasFixedSize(true);
        // The MediaStore query runs off the main thread; the getActivity checks stop work once the
        // fragment is no longer attached.
        new Thread(() -> {
            if (getActivity() == null) {
                return;
            }
            // Only the _ID column is read because each URI is rebuilt from the id, and rows come
            // newest-modified first.
            try (Cursor cursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    null,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
                if (null != cursor) {
                    List<String> photoList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                        photoList.add(uri.toString());
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // The list is posted to the UI thread because adapter data must change on
                        // the main thread, and only while the activity is not finishing.
                        getActivity().runOnUiThread(() -> adapter.setPhotoList(photoList));
                    }
                }
            } catch (Exception e) {
                // Query failures, such as a SecurityException without storage permission, are only
                // logged and no photo list is set.
                e.printStackTrace();
            }
        }).start();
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
        // The passed tag is ignored; showNow commits right away instead of posting, so the dialog
        // is read for the show listener after the fragment has been added.
        super.showNow(manager, BgPickerFragment.class.getSimpleName());
        if (mOnShowListener != null) {
            mOnShowListener.onShow(getDialog());
        }
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), BgPickerFragment.class.getSimpleName());
    }

    /**
     * The callback is read when a choice is made, so it only has to be set before the user picks.
     */
    public BgPickerFragment setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public BgPickerFragment setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public BgPickerFragment setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public BgPickerFragment setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        mOnShowListener = listener;
        return this;
    }

    @Override
    public void onDestroyView() {
        // The binding is cleared here because the fragment can outlive its view.
        mBinding = null;
        super.onDestroyView();
    }

    /**
     * selected is a Uri for camera, gallery or listed photos, a Bitmap for a solid color, or null
     * for the "none" entry.
     */
    public interface Callback {
        void onBackgroundPick(@Nullable Object selected);
    }
}
