/*
 * Reads the Version passed by start, shows its name, and on a button tap starts a DownloadManager,
 * passing this activity, which is the DownloadCallback. The downloading flag and the disabled
 * button keep it to one download at a time. onProgress updates the progress text, onComplete opens
 * the file with the system installer, and onError resets the screen so the user can try again.
 */
package com.ellelor.findme.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.Version;
import com.ellelor.findme.ui.match2.DownloadManager;
import com.ellelor.findme.util.ToastUtils;

import java.io.File;

/**
 * Shows the new version CheckUpgradeActivity found and downloads its package on request, then
 * hands the file to the system installer.
 */
public class UpgradeActivity extends TitleActivity implements DownloadManager.DownloadCallback {

    private Version version;
    private TextView progressText;
    private TextView upgradeButton;
    private boolean downloading;

    public static void start(Context context, Version version) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("version", version);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        setTitle(getString(R.string.check_upgrade));
        // start must have put the Version under this key, because the name read just below needs
        // it.
        version = (Version) getIntent().getSerializableExtra("version");

        ((TextView) findViewById(R.id.upgrade_version_txt))
                .setText(getString(R.string.upgrade_version, version.getVersionName()));
        progressText = findViewById(R.id.upgrade_progress_txt);
        upgradeButton = findViewById(R.id.upgrade_btn);
        upgradeButton.setOnClickListener(v -> startDownload());
    }

    private void startDownload() {
        // Ignores taps while a download runs, on top of the disabled button.
        if (downloading) {
            return;
        }
        downloading = true;
        upgradeButton.setEnabled(false);
        // The progress text starts from 0 before the first callback arrives.
        progressText.setText(getString(R.string.upgrade_progress, 0));
        new DownloadManager(this).startDownload(version);
    }

    @Override
    public void onProgress(int progress) {
        progressText.setText(getString(R.string.upgrade_progress, progress));
    }

    @Override
    public void onComplete(File downloadFile) {
        downloading = false;
        upgradeButton.setEnabled(true);
        progressText.setText(R.string.upgrade_downloaded);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is offered with the APK media type, and NEW_TASK lets the installer open as its
        // own task.
        intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            ToastUtils.showToast(this, R.string.upgrade_install_failed);
        }
    }

    @Override
    public void onError() {
        // Clearing the flag and enabling the button lets the next tap start a fresh download.
        downloading = false;
        upgradeButton.setEnabled(true);
        progressText.setText("");
        ToastUtils.showToast(this, R.string.upgrade_download_failed);
    }
}
