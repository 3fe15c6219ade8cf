/*
 * Shows this app's version and asks the server whether a newer one exists. onCreate binds the
 * views and immediately calls onDefaultChosen, which queries the version endpoint off the main
 * thread and delivers the reply on it. A returned Version is stored and shown with an upgrade
 * button, an empty reply shows the no-update text, and an error shows a toast. Clicking the
 * upgrade button opens UpgradeActivity for the stored version.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.Version;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.MiscApi;
import com.ellelor.findme.util.FastClickChecker;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;

public class CheckUpgradeActivity extends TitleActivity implements View.OnClickListener {

    private TextView versionText;
    private TextView currentVersionText;
    private TextView newVersionText;
    private TextView noVersionText;
    private View upgradeButtonView;
    /**
     * Holds the last version from the server; onClick relies on it being non-null before it opens
     * the upgrade screen.
     */
    private Version upgradeVersion;

    private void onVersionLoaded(Optional<Version> optional) {
        // get can yield null when the server sent no version, and showVersion turns that into the
        // no-update state.
        showVersion(optional.get());
    }

    private void showVersion(Version version) {
        this.upgradeVersion = version;
        // The two branches toggle the same four views in opposite ways, so only one state is
        // visible at a time.
        if (version == null){
            this.noVersionText.setVisibility(View.VISIBLE);
            this.newVersionText.setVisibility(View.GONE);
            this.currentVersionText.setVisibility(View.GONE);
            this.upgradeButtonView.setVisibility(View.GONE);
        } else {
            this.noVersionText.setVisibility(View.GONE);
            currentVersionText.setText(getString(R.string.current_version, "1.0.0"));
            currentVersionText.setVisibility(View.VISIBLE);
            newVersionText.setText(getString(R.string.upgrade_version, version.getVersionName()));
            newVersionText.setVisibility(View.VISIBLE);
            upgradeButtonView.setVisibility(View.VISIBLE);
        }
    }

    private void onCheckFailed(Throwable throwable) {
        onDismissed();
    }

    /**
     * Any check failure, whatever the throwable, ends in this one generic toast.
     */
    private void onDismissed(){
        ToastUtils.showToast(this, getString(R.string.check_upgrade_failed));
    }

    @SuppressLint("CheckResult")
    public void onDefaultChosen(){
        // Sends a fixed value as the version argument.
        DataProvider.getService(MiscApi.class).checkVersion(String.valueOf(766))
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(optional -> onVersionLoaded(optional),
                        throwable -> onCheckFailed(throwable));
    }

    @Override
    public void onClick(View view) {
        // A click inside the fast-click window is ignored.
        if (FastClickChecker.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.upgrade_btn_view && upgradeVersion != null) {
            UpgradeActivity.start(this, upgradeVersion);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_upgrade);
        setTitle(getString(R.string.check_upgrade));
        versionText = findViewById(R.id.version_txt);
        versionText.setText("v1.0.0");
        currentVersionText = findViewById(R.id.current_version_txt);
        newVersionText = findViewById(R.id.new_version_txt);
        noVersionText = findViewById(R.id.no_version_txt);
        upgradeButtonView = findViewById(R.id.upgrade_btn_view);
        upgradeButtonView.setOnClickListener(this);

        // Runs after every view is bound, because showVersion writes to them.
        onDefaultChosen();
    }
}
