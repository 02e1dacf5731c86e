package com.zaldenia.sdk.model.update;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.R;

import app.update.UpdateDialogFragment;

/**
 * The update prompt that init opens on force_update 1: it hosts UpdateDialogFragment with the
 * bundle {force_update, download_link} it was opened with. A forced update can't be skipped with
 * back.
 */
public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_main);
        // On re-creation the fragment manager restores the fragment. Adding it again would stack a
        // second one.
        if (savedInstanceState == null) {
            UpdateDialogFragment fragment = new UpdateDialogFragment();
            fragment.setArguments(getIntent().getBundleExtra("bundle"));
            getSupportFragmentManager().beginTransaction().add(R.id.sp_main_content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on a forced update (force_update 1), so the prompt can't be skipped.
        if (getIntent().getBundleExtra("bundle").getInt("force_update") != 1) {
            super.onBackPressed();
        }
    }
}
