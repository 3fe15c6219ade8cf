/*
 * Full-screen viewer for a user's album: the caller passes a UserDetail and a start position as
 * extras. onCreate hands the banner a BannerImageLoader, the user's album list and a click
 * callback, then jumps to the position; any tap closes the screen. onDestroy passes null to the
 * banner's click setter before its final call.
 */
package com.ellelor.findme.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ellelor.findme.R;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.ui.uihelper.BannerImageLoader;
import com.youth.banner.DBanner;

public class PhotoActivity extends BaseLifecycleActivity {

    private DBanner photoBanner;

    /**
     * The position is ignored; a tap on any photo closes the viewer.
     */
    private void onBannerClick(int position) {
        finish();
    }

    public static void start(Activity activity, UserDetail user, int position) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra("KEY_USER", user);
        intent.putExtra("KEY_POSITION", position);
        activity.startActivity(intent);
    }

    // 用户相册详情页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo);
        photoBanner = findViewById(R.id.user_banner);
        UserDetail user = (UserDetail) getIntent().getSerializableExtra("KEY_USER");
        // Defaults to 0, the first photo, when the extra is missing.
        int position = getIntent().getIntExtra("KEY_POSITION", 0);

        photoBanner.a(new BannerImageLoader());
        photoBanner.a(user.getAlbumList());
        photoBanner.a();
        photoBanner.setCurrentItem(position);
        photoBanner.a(this::onBannerClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cast selects which a overload receives null.
        photoBanner.a((com.youth.banner.b.b) null);
        photoBanner.e();
    }
}
