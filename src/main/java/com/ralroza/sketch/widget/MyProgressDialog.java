package com.ralroza.sketch.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.ralroza.sketch.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Wraps a Material alert dialog around a custom layout holding a linear progress indicator, a
 * percent label and a current/max label. The constructor inflates the layout, finds the three
 * views and builds the dialog, optionally with a cancel button, and the other methods either
 * forward to the dialog or update the views. Call setMax before setProgress, since setProgress
 * drops values above the current max and divides by it.
 */
public class MyProgressDialog {
  private final LinearProgressIndicator mProgressIndicator;
  private final TextView mTvPercent;
  private final TextView mTvCurrent;
  private final AlertDialog mAlertDialog;

  public MyProgressDialog(Context context) {
    this(context, false);
  }

  public MyProgressDialog(Context context, boolean showCancel) {
    // A null root with attachToRoot false is used because the dialog, not a parent view, hosts the
    // layout.
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false);
    mProgressIndicator = view.findViewById(R.id.progress_indicator);
    mTvPercent = view.findViewById(R.id.tv_percent);
    mTvCurrent = view.findViewById(R.id.tv_current);
    AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context)
            .setView(view)
            .setCancelable(false);
    if (showCancel) {
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // mAlertDialog is assigned before any click can happen; cancel() is used so a listener
          // from setOnCancelListener runs.
          mAlertDialog.cancel();
        }
      });
    }
    mAlertDialog = builder.create();
  }

  public void setTitle(CharSequence title) {
    mAlertDialog.setTitle(title);
  }

  public void setTitle(@StringRes int title) {
    mAlertDialog.setTitle(title);
  }

  public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    mAlertDialog.setOnCancelListener(listener);
  }

  public void setOnShowListener(DialogInterface.OnShowListener listener) {
    mAlertDialog.setOnShowListener(listener);
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    mAlertDialog.setOnDismissListener(listener);
  }

  @SuppressLint("SetTextI18n")
  public void setMax(int max) {
    mProgressIndicator.setMax(max);
    // The label reuses the indicator's current progress, so with progress 3 calling setMax(40)
    // shows 3/40.
    mTvCurrent.setText(mProgressIndicator.getProgress() + "/" + max);
  }

  @SuppressLint("SetTextI18n")
  public void setProgress(int progress) {
    // Values above max are ignored, leaving the bar and both labels unchanged.
    if (progress > mProgressIndicator.getMax()) return;
    mProgressIndicator.setProgress(progress);
    // Multiplying before dividing keeps precision in integer math: progress 2 of max 3 gives 200 /
    // 3 = 66%, while 2 / 3 * 100 would give 0%.
    mTvPercent.setText(progress * 100 / mProgressIndicator.getMax() + "%");
    mTvCurrent.setText(mProgressIndicator.getProgress() + "/" + mProgressIndicator.getMax());
  }

  public boolean isShowing() {
    return mAlertDialog.isShowing();
  }

  public void dismiss() {
    mAlertDialog.dismiss();
  }

  public void cancel() {
    // Unlike dismiss(), this also triggers the listener from setOnCancelListener before closing.
    mAlertDialog.cancel();
  }

  public void show() {
    mAlertDialog.show();
  }
}
