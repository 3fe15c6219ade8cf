/*
 * Walks a newly signed-up user through seven profile cards shown in a ViewPager, then logs in to
 * the messaging service and opens the main screen. onCreate must keep its order. Views are bound
 * before the status bar is set up. The user is read from the intent and saved to LoginSession
 * before the pager asks LoginSession for the starting page. The card list exists before the
 * adapter is attached, because getCount reads it. Each card moves the pager forward through a
 * callback; the last card calls saveProfile, whose result comes back through listener.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.login.NimLoginManager;
import com.ellelor.findme.repo.cache.EducationCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.fillcard.BaseCardView;
import com.ellelor.findme.ui.fillcard.BasicInfoView;
import com.ellelor.findme.ui.fillcard.ContrastView;
import com.ellelor.findme.ui.fillcard.HobbyView;
import com.ellelor.findme.ui.fillcard.PersonalLabelView;
import com.ellelor.findme.ui.fillcard.UploadAvatarView;
import com.ellelor.findme.util.StatusBarUtils;
import com.ellelor.findme.util.ToastUtils;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class FillProfileActivity extends BaseLifecycleActivity {

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.top_bg)
    ImageView mTopBg;

    @BindView(R.id.status_bar)
    View mStatusBar;

    private UserInfo userInfo;


    /**
     * Fixed list of seven cards indexed by pager position; the adapter, the page-selection
     * handlers and onActivityResult all index straight into it.
     */
    private List<BaseCardView> fillCards;

    private NimLoginManager presenter;

    /**
     * Login result handler given to NimLoginManager: success opens MainActivity and finishes this
     * screen, failure shows a toast and leaves the user on the last card.
     */
    private NimLoginManager.LoginCallback listener = success -> setEventObservers(success);

    /**
     * Pages are the cards' own views, so instantiateItem returns the view as the page key and
     * isViewFromObject compares by identity. A card is initialised each time its page is created
     * and released when the pager drops it, which can happen many times as the user swipes beyond
     * the offscreen limit.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            fillCards.get(position).release();
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return fillCards.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            fillCards.get(position).init(FillProfileActivity.this);
            container.addView(fillCards.get(position).getView());
            return fillCards.get(position).getView();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

    private void goToPage(int page) {
        mViewPager.setCurrentItem(page);
    }

    /**
     * The extra key must match the one loadUserInfo reads, and loadUserInfo reads the value back
     * with getSerializableExtra.
     */
    public static void start(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, FillProfileActivity.class);
        intent.putExtra("KEY_USER_INFO", userInfo);
        context.startActivity(intent);
    }

    private void setEventObservers(boolean success) {
        if (success) {
            MainActivity.start(this, null);
            finish();
        } else {
            ToastUtils.showToast(this, R.string.login_fail);
        }
    }

    private void notifyPageSelected(int position) {
        fillCards.get(position).refreshUserInfo();
    }

    private void loadUserInfo() {
        userInfo = (UserInfo) getIntent().getSerializableExtra("KEY_USER_INFO");
        // presenter is used only later, by saveProfile after the last card.
        presenter = new NimLoginManager(this, listener);
        LoginSession.saveUser(userInfo);
    }

    /**
     * Each callback moves the pager one page on: index 0 goes to 1, 1 to 2, 2 to 3, 3 to 4 (or
     * back to 2 through its second callback), 4 to 5, 5 to 6, and the card at 6 saves the profile.
     * The trailing 0, 1 and 2 are passed as given to the three PersonalLabelView cards.
     */
    private void initFillCards() {
        fillCards = new ArrayList<>();
        fillCards.add(new HobbyView(this, () -> jumpToHobbyPage()));
        fillCards.add(new BasicInfoView(this, () -> jumpToBasicInfoPage()));
        fillCards.add(new UploadAvatarView(this, () -> jumpToAvatarPage()));
        fillCards.add(new ContrastView(this, () -> jumpToContrastPage(), ()->jumpToPageTwo(), true));
        fillCards.add(new PersonalLabelView(this, () -> jumpToLabelPageFive(), 0));
        fillCards.add(new PersonalLabelView(this, () -> jumpToLabelPageSix(), 1));
        fillCards.add(new PersonalLabelView(this, () -> saveProfile(), 2));
    }

    private void initViewPager() {
        mViewPager.setAdapter(pagerAdapter);
        Glide.with(this).load(R.drawable.lg_top_one).into(mTopBg);
        int profileStatus = LoginSession.getProfileStatus(userInfo);
        // profileStatus must be a valid index from 0 to 6, because notifyPageSelected below
        // indexes fillCards directly.
        mViewPager.setCurrentItem(profileStatus);
        // Setting the item to the page the pager is already on, such as 0 on a first start, raises
        // no selection event, so this delayed call makes the starting card refresh; for other
        // pages the card may refresh twice.
        mViewPager.postDelayed(() -> notifyPageSelected(profileStatus), 100);
    }

    /**
     * Warms EducationCache for three degree lists. The subscriptions are not kept and both data
     * and errors go to empty consumers, hence the suppressed CheckResult lint.
     */
    @SuppressLint("CheckResult")
    private void preloadData() {
        EducationCache.getInstance().observeDegrees(8).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        EducationCache.getInstance().observeDegrees(3).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        EducationCache.getInstance().observeDegrees(7).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    private void saveProfile() {
        // Logs in with the session's current user, not with the userInfo field read from the
        // intent.
        presenter.login2(LoginSession.getCurrentUser());
    }

    private void jumpToLabelPageSix() {
        goToPage(6);
    }

    private void jumpToLabelPageFive() {
        goToPage(5);
    }

    private void jumpToPageTwo() {
        goToPage(2);
    }

    private void jumpToContrastPage() {
        goToPage(4);
    }

    private void jumpToAvatarPage() {
        goToPage(3);
    }

    private void jumpToBasicInfoPage() {
        goToPage(2);
    }

    private void jumpToHobbyPage() {
        goToPage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every card sees every result; this loop does no filtering by request code.
        for (BaseCardView fillCard : fillCards) {
            fillCard.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_profile);
        ButterKnife.bind(this);
        StatusBarUtils.setupImmersive(this, mStatusBar);
        loadUserInfo();
        initFillCards();
        initViewPager();
        preloadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every card, including cards whose pages the pager has already destroyed and
        // released.
        for (BaseCardView fillCard : fillCards) {
            fillCard.release();
        }
    }

    @OnPageChange(value = R.id.view_pager, callback = OnPageChange.Callback.PAGE_SELECTED)
    void onPageChanged(int position) {
        fillCards.get(position).refreshUserInfo();
    }
}
