/*
 * Shows a two-step guide overlay, once, over rootView. showGuide returns at once if the KEY_GUIDE
 * preference is set. Otherwise it prepares step one (guide_one plus the user's avatar) and step
 * two (guide_two and guide_bottom), installs a touch listener that advances the steps, and after
 * 200 ms shifts step one to line up with the fragment's head view. The flag is stored before any
 * touch, so the guide is set up at most once per stored flag.
 */
package com.ellelor.findme.ui.uihelper;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.ui.fragment.FindMeFragment;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class GuideOverlay {

    @SuppressLint("ClickableViewAccessibility")
    public static void showGuide(View rootView, FindMeFragment fragment) {
        // This check guards the single showing, because the same flag is written at the end of
        // this method.
        if (PrefsStore.getBoolean("KEY_GUIDE")) {
            return;
        }

        ImageView overlayImageOne = rootView.findViewById(R.id.guide_one);
        HeadImageView headImageView = rootView.findViewById(R.id.guide_head_view);
        ImageView overlayImageTwo = rootView.findViewById(R.id.guide_two);
        ImageView overlayImageThree = rootView.findViewById(R.id.guide_bottom);

        UserInfo userInfo = LoginSession.getCurrentUser();
        // The overlay is made visible only for a logged-in user. Without one, the views are still
        // configured and the flag is still stored.
        if (userInfo != null) {
            rootView.setVisibility(View.VISIBLE);
        }

        // Steps two and three start hidden; step one keeps its visibility from the layout.
        overlayImageTwo.setVisibility(View.GONE);
        overlayImageThree.setVisibility(View.GONE);

        overlayImageOne.setImageResource(R.drawable.guide_1);
        overlayImageTwo.setImageResource(R.drawable.guide_2);

        if (userInfo != null) {
            headImageView.loadBuddyAvatarWithUrl(userInfo.getUserId(), userInfo.getAvatar());
        }

        overlayImageThree.setImageResource(R.drawable.match_icon);

        // Returning true consumes every touch that reaches rootView while the overlay is up. The
        // return value of onGuideTouch is not used.
        rootView.setOnTouchListener((v, event) ->  {
            onGuideTouch(overlayImageOne, headImageView, overlayImageTwo, overlayImageThree, rootView, v, event);
            return true;
        });

        // Positions are measured 200 ms later, after the views have had time to be laid out in the
        // window.
        rootView.postDelayed(() -> {
            alignGuideViews(headImageView, fragment, overlayImageOne);
        }, 200);

        // The flag is written now rather than on dismissal, so leaving without tapping still
        // counts as having seen the guide.
        PrefsStore.putBoolean("KEY_GUIDE", true);
    }

    private static boolean onGuideTouch(ImageView overlayImageOne,
                                        HeadImageView headImageView,
                                        ImageView overlayImageTwo,
                                        ImageView imageThree,
                                        View rootView,
                                        View v,
                                        MotionEvent event) {
        // Only ACTION_DOWN advances the guide. The first press, with step one visible, swaps to
        // step two. The next press finds guide_one GONE and hides the whole overlay.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (overlayImageOne.getVisibility() == View.VISIBLE) {
                headImageView.setVisibility(View.GONE);
                overlayImageOne.setVisibility(View.GONE);
                overlayImageTwo.setVisibility(View.VISIBLE);
                imageThree.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }

        return true;
    }

    /**
     * Moves the overlay head and guide_one by the vertical gap to the fragment's head view. For
     * example, overlay head at y 300 and fragment head at y 340 give gap 40, so both top margins
     * grow by 40. Both views must sit in a FrameLayout, because of the casts.
     */
    private static void alignGuideViews(HeadImageView view, FindMeFragment fragment, ImageView imageOne) {
        int[] position1 = new int[2];
        view.getLocationInWindow(position1);

        int[] positionAvatar = new int[2];
        fragment.getHeadView().getLocationInWindow(positionAvatar);
        int gap = positionAvatar[1] - position1[1];

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin += gap;
        view.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) imageOne.getLayoutParams();
        params.topMargin += gap;
        imageOne.setLayoutParams(params);
    }
}
