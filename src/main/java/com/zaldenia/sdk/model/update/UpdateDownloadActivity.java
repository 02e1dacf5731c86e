package com.zaldenia.sdk.model.update;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.R;

/**
 * Downloads the new .apk (download_link of the update bundle) with the system's DownloadManager,
 * whose notification installs it when done, and shows the link.
 */
public class UpdateDownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_update_download);
        String link = getIntent().getBundleExtra("bundle").getString("download_link");
        ((TextView) findViewById(R.id.tv_update_link)).setText(link);
        // Enqueued only on first creation, so a rotation doesn't start a second download.
        if (savedInstanceState == null) {
            // The package MIME type marks the file as an .apk. VISIBLE_NOTIFY_COMPLETED keeps the
            // notification after the download ends.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link))
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        }
    }
}
