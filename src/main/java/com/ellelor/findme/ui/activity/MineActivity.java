/*
 * Shows the logged-in user's profile header and a three-column grid of menu shortcuts, each
 * opening another screen. onCreate finds the views, caches the current user, builds the menu from
 * two parallel resource arrays and, when a user exists, fetches auth status from UserApi. That
 * result sets the dot on the auth menu item and may show CheckProfileDialog under a flag and a
 * shown-count limit. The header is re-read from LoginSession on every onResume, and the dialog is
 * dismissed and dropped in onStop.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.AuthStatus;
import com.ellelor.findme.model.MineMenuItem;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.ui.adapter.MenuAdapter;
import com.ellelor.findme.ui.dialog.CheckProfileDialog;
import com.ellelor.findme.util.DisplayUtils;
import com.ellelor.findme.util.FastClickChecker;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.StatusBarUtils;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseLifecycleActivity implements
        MenuAdapter.OnMenuItemClickListener {

    private RecyclerView recyclerView;
    private MenuAdapter menuAdapter;
    private HeadImageView avatarView;
    private TextView nicknameView;
    private ImageView vipImage;
    private TextView universityView;
    private TextView companyView;
    private TextView userIdView;

    private CheckProfileDialog profileDialog;
    /**
     * Captured once in initViews and used for the auth request and the avatar click; the header
     * reads a fresh user in refreshUserInfo instead.
     */
    private UserInfo currentUser;

    /**
     * Parallel to menuTitles: initMenu indexes both with the same position up to menuIcons.length,
     * so the arrays must stay the same length and order.
     */
    private int[] menuIcons = {
            R.drawable.mine_profile_icon,
            R.drawable.mine_auth_icon,
            R.drawable.mine_money_icon,
            R.drawable.mine_vip_icon,
            R.drawable.mine_single_icon
    };

    //菜单标题，值为R.string的id值
    private int[] menuTitles = {
            R.string.edit_user_info,
            R.string.user_auth,
            R.string.mine_money,
            R.string.mine_vip,
            R.string.national_withdrawal,
    };

    public static void start(Activity context) {
        Intent intent = new Intent(context, MineActivity.class);
        context.startActivity(intent);
    }

    private void onSettingsClick(View view) {
        SettingsActivity.launch(this);
    }

    /**
     * Opens the web page only when a user is logged in.
     */
    private void openWithdrawalPage() {
        UserInfo currentUser = LoginSession.getCurrentUser();
        if (currentUser != null) {
            WebViewActivity.startWithTitle(this, "https://h5.app.example/H5/#!/Friend/Home", getString(R.string.national_withdrawal));
        }
    }

    @SuppressLint("CheckResult")
    private void loadAuthStatus() {
        // bindToLifecycle ends the request with the screen; errors are ignored, leaving the menu
        // dot and the dialog unchanged.
        DataProvider.getService(UserApi.class)
                .getAuthInfo(currentUser.getUserId())
                .compose(bindToLifecycle())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onAuthStatusLoaded, Functions.emptyConsumer());
    }

    private void onAuthStatusLoaded(AuthStatus authStatus) {
        // 更新菜单项
        boolean noAuth = true;

        // noAuth stays true when the list is null or empty; only a non-empty list clears the dot.
        if (authStatus.getAuthStatusList() != null) {
            if (authStatus.getAuthStatusList().size() == 0) {
                noAuth = true;
            } else {
                noAuth = false;
            }
        } else {
            noAuth = true;
        }

        List<MineMenuItem> menuItems = menuAdapter.getItems();
        // The auth item is found by its title id, and the loop stops at the first match.
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getTitleId() == R.string.user_auth) {
                if (noAuth) {
                    menuItems.get(i).setShowDot(true);
                } else {
                    menuItems.get(i).setShowDot(false);
                }
                break;
            }
        }
        menuAdapter.notifyDataSetChanged();

        //认证进度小于50%且本次未提示过时弹出弹窗
        if (authStatus.getAuthProgress() < 50 && !PrefCache.getBoolean("key_mine_auth")) {//未完成认证
            int showAuthCount = PrefsStore.getIntOrZero("key_mine_auth");
            if (showAuthCount < 3) {//如果提示次数小于3
                PrefCache.putBoolean("key_mine_auth", true);
                PrefsStore.putInt("key_mine_auth", showAuthCount + 1);
                // profileDialog exists only when a user was present in initViews and becomes null
                // in onStop, so a result that arrives after stop shows nothing.
                if (profileDialog != null)
                    profileDialog.show();
            }
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAvatarClick(View view) {
        if (currentUser != null) {
            UserActivity.start(this, currentUser.getUserId());
        }
    }

    private void initViews() {
        StatusBarUtils.applyStatusBarHeight(this, findViewById(R.id.status_bar));
        currentUser = LoginSession.getCurrentUser();
        recyclerView = findViewById(R.id.recycler_view);
        vipImage = findViewById(R.id.vip_image);
        avatarView = findViewById(R.id.avatar_image);
        avatarView.setOnClickListener(this::onAvatarClick);
        findViewById(R.id.title_left_layout).setOnClickListener(this::onBackClick);
        findViewById(R.id.title_right_layout).setOnClickListener(this::onSettingsClick);
        nicknameView = findViewById(R.id.nickname);
        universityView = findViewById(R.id.university);
        companyView = findViewById(R.id.company);
        userIdView = findViewById(R.id.user_id);
        // Without a user the dialog is never created, and every later use checks for null.
        if (currentUser != null) {
            profileDialog = new CheckProfileDialog(this, 1);
        }
    }

    private void initMenu() {
        menuAdapter = new MenuAdapter(this);
        // Three columns: the five items fill one full row and a second row of two.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(menuAdapter);

        List<MineMenuItem> items = new ArrayList<>();
        for (int i = 0; i < menuIcons.length; i++) {
            MineMenuItem entity = new MineMenuItem();
            entity.setImgId(menuIcons[i]);
            entity.setTitleId(menuTitles[i]);
            entity.setShowDot(false);
            items.add(entity);
        }
        menuAdapter.setItems(items);
        menuAdapter.setOnItemClickListener(this);
        menuAdapter.notifyDataSetChanged();
    }

    private void refreshUserInfo() {
        // Read fresh on every resume so edits made on other screens appear on return; a null
        // university or company is shown as an empty string.
        UserInfo currentUser = LoginSession.getCurrentUser();
        if (currentUser != null) {
            avatarView.loadBuddyAvatarWithUrl(currentUser.getUserId(), currentUser.getAvatar());
            nicknameView.setText(currentUser.getNickname());
            DisplayUtils.setVipIcon(vipImage, currentUser.getVipType());
            universityView.setText(currentUser.getUniversity() == null ? "" : currentUser.getUniversity());
            companyView.setText(currentUser.getCompany() == null ? "" : currentUser.getCompany());
            userIdView.setText(String.valueOf("ID: " + currentUser.getUserCode()));
            ImageView videoIcon = findViewById(R.id.video_state);
            // Only videoAuth 2 selects the authenticated icon; any other value shows the
            // unauthenticated one.
            if(currentUser.getVideoAuth() == 2){
                videoIcon.setImageResource(R.drawable.match_video_auth);
            }else {
                videoIcon.setImageResource(R.drawable.video_unauth);
            }
        }
    }

    @Override
    public void onItemClick(View view, int id) {
        if (FastClickChecker.isFastClick()) return;

        switch (id) {
            case R.string.edit_user_info: {
                UserInfoSettingActivity.start(this);
            }
            break;
            case R.string.user_auth:
                UserAuthActivity.start(this);
                break;
            case R.string.mine_money:
                WalletActivity.start(this);
                break;
            case R.string.mine_vip:
                VipActivity.start(this);
                break;
            case R.string.national_withdrawal:
                openWithdrawalPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        PrefsStore.putBoolean("KEY_AVATAR", true);
        initViews();
        initMenu();
        // loadAuthStatus calls currentUser.getUserId(), so it runs only when a user was found.
        if (currentUser != null) {
            loadAuthStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次resume的时候刷新资料
        refreshUserInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because onCreate does not run again on return, a stopped screen will not show the auth
        // dialog again.
        if (profileDialog != null) {
            profileDialog.dismiss();
            profileDialog = null;
        }
    }
}
