/*
 * Runs a two-page verification flow in a ViewPager: page 0 holds an upload-avatar card and page 1
 * a contrast card. initViews builds the cards and applyStatusBar then sets up the pager, whose
 * adapter reads them, so that order is required. A card is initialised when its page is created
 * and released when the page is destroyed or the activity ends, and every activity result is
 * forwarded to all cards. Callbacks handed to the cards switch pages or finish the activity.
 */
package com.ellelor.findme.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.fillcard.BaseCardView;
import com.ellelor.findme.ui.fillcard.ContrastView;
import com.ellelor.findme.ui.fillcard.UploadAvatarView;
import com.ellelor.findme.ui.uihelper.ZoomPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class AuthVideoActivity extends AuthTitleActivity {
    private UserInfo userInfo;
    private ViewPager pager;
    private List<BaseCardView> cards;

    public static void start(Context context) {
        Intent starter = new Intent(context, AuthVideoActivity.class);
        context.startActivity(starter);
    }

    private void initViews() {
        cards = new ArrayList<>();
        // The upload card moves on to page 1 through its callback. The contrast card gets
        // callbacks to finish the flow and to go back to page 0.
        cards.add(new UploadAvatarView(this,this::showContrastPage));
        cards.add(new ContrastView(this,this::finishAuth,this::showUploadPage,false));

    }

    /**
     * Assigns pager, which showContrastPage and showUploadPage use, so those callbacks work only
     * after this has run.
     */
    private void applyStatusBar() {
        pager = findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter(){

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                cards.get(position).release();
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return cards.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // init runs each time a page is created, including after destroyItem has released
                // that card. The card's view is both added to the container and returned as the
                // page key.
                cards.get(position).init(AuthVideoActivity.this);
                container.addView(cards.get(position).getView());
                return cards.get(position).getView();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // An identity check is enough because instantiateItem returns the card's view
                // itself as the key.
                return view == o;
            }
        });
        pager.setCurrentItem(0);
        pager.setPageTransformer(true,new ZoomPageTransformer());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page's card refreshes its user info whenever that page becomes current.
                cards.get(position).refreshUserInfo();
            }
        });
    }
    private void showContrastPage(){
        pager.setCurrentItem(1);
    }

    private void showUploadPage(){
        pager.setCurrentItem(0);
    }

    private void finishAuth(){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every card receives every result, so each card must ignore request codes that are not
        // its own.
        for(BaseCardView cardView : cards){
            cardView.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_video);
        setTitle(getString(R.string.auth_video));
        userInfo = LoginSession.getCurrentUser();
        initViews();
        applyStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every card when the activity ends, whether or not its page is still attached.
        for(BaseCardView cardView : cards){
            cardView.release();
        }
    }
}
