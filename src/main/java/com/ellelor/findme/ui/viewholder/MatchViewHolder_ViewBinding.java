/*
 * Connects MatchViewHolder's view fields to the views in its item layout, and clears them again.
 * The constructor looks up each id under the source view and assigns it to the matching field.
 * findRequiredViewAsType both requires the view to exist and casts it to the field's type, so a
 * missing id or a wrong widget type fails at bind time rather than on first use. unbind nulls
 * every field and drops the holder reference, so it can run only once.
 */
package com.ellelor.findme.ui.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.widget.MatchBanner;

public class MatchViewHolder_ViewBinding implements Unbinder {
    private MatchViewHolder target;

    @UiThread
    public MatchViewHolder_ViewBinding(MatchViewHolder target, View source) {
        this.target = target;

        target.mMatchBanner = Utils.findRequiredViewAsType(source, R.id.match_banner, "field 'mMatchBanner'", MatchBanner.class);
        target.mVipMark = Utils.findRequiredViewAsType(source, R.id.vip_mark, "field 'mVipMark'", ImageView.class);
        target.mNickNameText = Utils.findRequiredViewAsType(source, R.id.nick_name_text, "field 'mNickNameText'", TextView.class);
        target.mAgeText = Utils.findRequiredViewAsType(source, R.id.age_text, "field 'mAgeText'", TextView.class);
        target.mGender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGender'", ImageView.class);
        target.mUserSign = Utils.findRequiredViewAsType(source, R.id.user_sign, "field 'mUserSign'", TextView.class);
        target.mProfessionalOne = Utils.findRequiredViewAsType(source, R.id.professional_one, "field 'mProfessionalOne'", TextView.class);
        target.mProfessionalTwo = Utils.findRequiredViewAsType(source, R.id.professional_two, "field 'mProfessionalTwo'", TextView.class);
        target.mMatchLove = Utils.findRequiredViewAsType(source, R.id.match_love, "field 'mMatchLove'", ImageView.class);
        target.mMatchFlower = Utils.findRequiredViewAsType(source, R.id.match_flower, "field 'mMatchFlower'", ImageView.class);
        target.mMatchCall = Utils.findRequiredViewAsType(source, R.id.match_call, "field 'mMatchCall'", ImageView.class);
        target.mMatchMsg = Utils.findRequiredViewAsType(source, R.id.match_msg, "field 'mMatchMsg'", ImageView.class);
        target.mLeftNum = Utils.findRequiredViewAsType(source, R.id.left_num, "field 'mLeftNum'", TextView.class);
        target.mFriend = Utils.findRequiredViewAsType(source, R.id.friends, "field 'mFriend'", ImageView.class);
        // friend_view is kept as a plain View, so only its presence is checked, not its type.
        target.mFriendView = Utils.findRequiredView(source, R.id.friend_view, "field 'mFriendView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MatchViewHolder target = this.target;
        // A second unbind throws instead of silently doing nothing, because the reference was
        // nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the holder stop referencing the layout's views after unbinding.
        target.mMatchBanner = null;
        target.mVipMark = null;
        target.mNickNameText = null;
        target.mAgeText = null;
        target.mGender = null;
        target.mUserSign = null;
        target.mProfessionalOne = null;
        target.mProfessionalTwo = null;
        target.mMatchLove = null;
        target.mMatchFlower = null;
        target.mMatchCall = null;
        target.mMatchMsg = null;
        target.mLeftNum = null;
        target.mFriend = null;
        target.mFriendView = null;
    }
}
