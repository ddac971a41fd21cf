package com.ralroza.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ralroza.sketch.BuildConfig;
import com.ralroza.sketch.R;

/**
 * A text field and a send button: sending hands the text to an e-mail app, with the app's name and
 * version in the subject, and closes the screen. An empty text is refused.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowPreferencesManager.applyEdgeToEdgePreference(getWindow());
        setContentView(R.layout.activity_feedback);
        TextInputLayout tilFeedback = findViewById(R.id.til_feedback);
        TextInputEditText etFeedback = findViewById(R.id.et_feedback);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            String text = etFeedback.getText() == null ? "" : etFeedback.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                tilFeedback.setError(getString(R.string.feedback_empty));
                return;
            }
            startActivity(new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + getString(R.string.feedback_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " "
                            + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")")
                    .putExtra(Intent.EXTRA_TEXT, text));
            finish();
        });
    }
}
