/*
 * Fills one match card from a MatchItem: name, age, gender icon, a randomly chosen signature
 * phrase, up to two profession tags, a VIP badge, a shared-friend avatar and the photo banner. The
 * type passed at construction fixes which action icon the holder shows for its whole lifetime.
 * bindItem resets per-item state first because the holder is reused for other items. The animation
 * methods (startAnimation, resetLoveIcon, setLeftNum) are called from outside and only affect the
 * love icon and the remaining-count label. Clicks on action icons go through the base onClick to
 * the item listener, while friend and banner clicks open screens directly.
 */
package com.ellelor.findme.ui.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ellelor.findme.R;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.util.CollectionUtils;
import com.ellelor.findme.util.ScreenUtils;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.model.SameFriend;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.activity.WebViewActivity;
import com.ellelor.findme.ui.widget.MatchBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class MatchViewHolder extends BaseViewHolder<MatchItem> {
    @BindView(R.id.match_banner)
    MatchBanner mMatchBanner;
    @BindView(R.id.vip_mark)
    ImageView mVipMark;
    @BindView(R.id.nick_name_text)
    TextView mNickNameText;
    @BindView(R.id.age_text)
    TextView mAgeText;
    @BindView(R.id.gender)
    ImageView mGender;
    @BindView(R.id.user_sign)
    TextView mUserSign;
    @BindView(R.id.professional_one)
    TextView mProfessionalOne;
    @BindView(R.id.professional_two)
    TextView mProfessionalTwo;
    @BindView(R.id.match_love)
    ImageView mMatchLove;
    @BindView(R.id.match_flower)
    ImageView mMatchFlower;
    @BindView(R.id.match_call)
    ImageView mMatchCall;
    @BindView(R.id.match_msg)
    ImageView mMatchMsg;
    @BindView(R.id.left_num)
    TextView mLeftNum;
    @BindView(R.id.friends)
    ImageView mFriend;
    @BindView(R.id.friend_view)
    View mFriendView;
    /**
     * Only used to pick which signature phrase to show, so the same item can show a different
     * phrase each time it is bound.
     */
    private Random random;

    private int type;
    /**
     * Set by startAnimation and cleared by bindItem, resetLoveIcon and stopAnimation; it is read
     * only through isAnimating.
     */
    private boolean animating;

    public MatchViewHolder(View view, int type) {
        super(view);
        this.type = type;
        this.random = new Random();
        // Only the chosen icon is made visible here; the other icons keep the visibility they have
        // in the layout.
        showActionIcon();
    }

    // type 1 shows the love button, type 0 the flower button, anything else the message button
    private void showActionIcon(){
        if (type == 1) {
            mMatchLove.setVisibility(View.VISIBLE);
        } else if (type == 0) {
            mMatchFlower.setVisibility(View.VISIBLE);
        } else {
            mMatchMsg.setVisibility(View.VISIBLE);
        }
    }

    public void release() {
    }

    @Override
    public void bindItem(int position, MatchItem item) {
        // Cleared before binding because a reused holder may still carry the flag from the
        // previous item.
        animating = false;
        // bindBasicInfo also resets the remaining-count label and the love icon. bindSignature
        // then overwrites or hides the signature text set here.
        bindBasicInfo(item);
        bindSignature(item);
        bindProfessions(item);
        setVipBadge(item.getVipType());
        bindFriend(item.getSameFriend());
        bindBanner(item);
        bindClickListeners(item);
    }

    private void bindFriend(SameFriend friend){
        if (friend == null) {
            mFriendView.setVisibility(View.GONE);
        } else {
            mFriendView.setVisibility(View.VISIBLE);
            // If the avatar fails to load, the default avatar drawable is shown instead.
            Glide.with(itemView.getContext()).load(friend.getAvatar()).error(R.drawable.def_avatar).into(mFriend);
        }
    }

    private void bindBasicInfo(MatchItem item) {
        mNickNameText.setText(item.getNickname());
        mUserSign.setText(item.getUserSign());
        mAgeText.setText(String.valueOf(item.getAge()));
        mGender.setImageResource(item.isMale() ? R.drawable.icon_male_white : R.drawable.icon_fmale_white);
        // Clears any view animation left over from the previous item before the label is hidden
        // and the love icon goes back to its static image.
        mLeftNum.clearAnimation();
        mLeftNum.setVisibility(View.GONE);
        mMatchLove.clearAnimation();
        mMatchLove.setImageResource(R.drawable.match_love1);
    }

    private void bindSignature(MatchItem item) {
        // The candidates are the raw signature, interests, characters (with a boy or girl word as
        // the second argument) and date preferences, each added only when present. One is picked
        // at random; for example, with a signature and an interest list, nextInt(2) picks either
        // of them.
        List<Phrase> phrases = new ArrayList<>();
        if (!TextUtils.isEmpty(item.getUserSign())) {
            phrases.add(new Phrase(0, item.getUserSign()));
        }

        if (CollectionUtils.isNotEmpty(item.getInterestList())) {
            phrases.add(new Phrase(R.string.pair_i_love, joinDescriptions(item.getInterestList())));
        }

        if (CollectionUtils.isNotEmpty(item.getCharacterList())) {
            String gender = item.isMale() ? itemView.getContext().getString(R.string.boy)
                    : itemView.getContext().getString(R.string.girl);
            phrases.add(new Phrase(R.string.pair_i_was, joinDescriptions(item.getCharacterList()), gender));
        }

        if (CollectionUtils.isNotEmpty(item.getDateList())) {
            phrases.add(new Phrase(R.string.pair_i_can, joinDescriptions(item.getDateList())));
        }

        String phrase;
        // nextInt needs a positive bound, so the case with no candidates is handled separately.
        if (phrases.size() == 0) {
            phrase = "";
        } else {
            int index = random.nextInt(phrases.size());
            phrase = phrases.get(index).resolve();
        }

        if (!TextUtils.isEmpty(phrase)) {
            // A non-empty phrase is shown with a trailing "..."; an empty result hides the view.
            mUserSign.setText(String.format("%s...", phrase));
            mUserSign.setVisibility(View.VISIBLE);
        } else {
            mUserSign.setVisibility(View.GONE);
        }
    }

    /**
     * A resId of 0 marks a raw string that is used as is; otherwise args fill the format
     * placeholders of that string resource.
     */
    private class Phrase {
        int resId;
        String[] args;

        private Phrase(int resId, String... args) {
            this.resId = resId;
            this.args = args;
        }

        String resolve() {
            // With no args the result is an empty string, which hides the signature.
            if (args == null || args.length == 0) {
                return "";
            } else if (resId == 0) {
                return args[0];
            } else {
                return AppSession.getAppContext().getString(resId, (Object[]) args);
            }
        }
    }

    /**
     * The caller must pass a non-empty list, because the first element seeds the builder. For
     * example, descriptions a, b and c give "a、b、c".
     */
    private String joinDescriptions(List<RelatedInfo> list) {
        StringBuilder sb = new StringBuilder(list.get(0).getDescription());
        for (int i = 1; i < list.size(); i++) {
            sb.append("、");
            sb.append(list.get(i).getDescription());
        }
        return sb.toString();
    }

    private void setVipBadge(int vipType) {
        // Values other than 1 to 3 leave the previous image in place, but any positive value still
        // shows the badge; zero or a negative value hides it.
        if (vipType == 1) {
            mVipMark.setImageResource(R.drawable.vip_normal_mark);
        } else if (vipType == 2) {
            mVipMark.setImageResource(R.drawable.vip_gold_mark);
        } else if (vipType == 3) {
            mVipMark.setImageResource(R.drawable.vip_diamonds_mark);
        }
        mVipMark.setVisibility(vipType > 0 ? View.VISIBLE : View.GONE);
    }

    private void addTag(List<TextTag> tags, boolean auth, String text) {
        if (!TextUtils.isEmpty(text)) {
            tags.add(new TextTag(auth, text));
        }
    }

    private void bindBanner(MatchItem item) {
        int def = item.isMale() ? R.drawable.dcard_male : R.drawable.dcard_fmale;
        mMatchBanner.setImages(item.getAlbumList(), def);
    }

    /**
     * Takes and removes the head of tags, so two calls in a row fill the two views with the first
     * and second entries. Text longer than six characters is cut to its first six plus "...", so
     * an eight-character name shows six characters and then "...".
     */
    private void bindTag(TextView tagView, List<TextTag> tags) {
        if (tags.isEmpty()) {
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        TextTag tag = tags.remove(0);
        String text = tag.text;
        if (text.length() > 6) {
            text = text.substring(0, 6) + "...";
        }
        tagView.setText(text);
        setAuthBadge(tagView, tag.authenticated);
    }

    private void bindProfessions(MatchItem item) {
        // Both tags are hidden first so a reused holder does not keep old tags when the new item
        // has fewer than two.
        mProfessionalOne.setVisibility(View.GONE);
        mProfessionalTwo.setVisibility(View.GONE);

        List<TextTag> tags = new ArrayList<>();
        // The order sets priority: company, title, university, education, vocation, industry, with
        // empty values skipped. Auth flag 3 marks the company as verified and flag 2 marks the
        // university.
        addTag(tags, hasAuthFlag(item, 3), item.getCompanyAbbr());
        addTag(tags, false, item.getTitle());
        addTag(tags, hasAuthFlag(item, 2), item.getUniversityAbbr());
        addTag(tags, false, item.getEducation());
        addTag(tags, false, item.getVocation());
        addTag(tags, false, item.getIndustry());

        bindTag(mProfessionalOne, tags);
        bindTag(mProfessionalTwo, tags);
    }

    private void setAuthBadge(TextView textView, boolean auth) {
        if (auth) {
            Drawable drawable = ContextCompat.getDrawable(textView.getContext(), R.drawable.match_other_auth);
            assert drawable != null;
            // setCompoundDrawables draws using the drawable's bounds, so they must be set first or
            // the badge has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        } else {
            // Cleared explicitly because the view may have shown a verified tag for the previous
            // item.
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    public void resetLoveIcon() {
        animating = false;
        mMatchLove.clearAnimation();
        // Shows the animated drawable's image without starting it.
        mMatchLove.setImageResource(R.drawable.match_love_anim);
    }

    public void setLeftNum(int leftNum) {
        // The count is formatted into the left_number string resource.
        mLeftNum.setText(itemView.getContext().getString(R.string.left_number, leftNum));
        startLeftNumAnimation();
    }

    private void startLeftNumAnimation() {
        // Grows the label from the love icon's height to 150dp over 350ms, making it visible as it
        // starts. It then waits one second, shrinks back over 350ms and hides the label when done.
        ViewAnimator.animate(mLeftNum)
                .height(mMatchLove.getHeight(), ScreenUtils.dpToPx(150.0F))
                .onStart(()->{
                    // 显示view
                    showLeftNum();
                })
                .duration(350L)
                .thenAnimate(mLeftNum)
                .height(ScreenUtils.dpToPx(150.0F), mMatchLove.getHeight())
                .startDelay(1000L)
                .duration(350L)
                .onStop(()->{
                    // 隐藏view
                    hideLeftNum();
                })
                .start();

    }

    private void hideLeftNum() {
        mLeftNum.setVisibility(View.GONE);
    }

    private void showLeftNum() {
        mLeftNum.setVisibility(View.VISIBLE);
    }


    public void stopAnimation() {
        // Changes only the flag; the drawable that is running is left untouched.
        animating = false;
    }

    public void startAnimation() {
        animating = true;
        mMatchLove.setImageResource(R.drawable.match_love_anim);
        ((AnimationDrawable) mMatchLove.getDrawable()).start();
    }

    public boolean isAnimating() {
        return animating;
    }

    private void bindClickListeners(MatchItem item) {
        // These four icons go to the base onClick, which passes the clicked view and the adapter
        // position to the item listener, so the listener tells them apart by view.
        mMatchLove.setOnClickListener(this);
        mMatchCall.setOnClickListener(this);
        mMatchMsg.setOnClickListener(this);
        mMatchFlower.setOnClickListener(this);
        // The lambdas capture this item and are replaced on every bind, so clicks refer to the
        // item bound last.
        mFriend.setOnClickListener(v -> onFriendClicked(item, v));
        mMatchBanner.setClickListener(v -> openUser(item, v));
    }

    private boolean hasAuthFlag(MatchItem item, int flag) {
        if (TextUtils.isEmpty(item.getAuth())) {
            return false;
        }
        // The flag's digits are searched for anywhere in the auth string, so auth "2,3" with flag
        // 3 gives true. A null or empty auth gives false.
        Pattern pattern = Pattern.compile(String.valueOf(flag));
        return pattern.matcher(item.getAuth()).find();
    }

    private void onFriendClicked(MatchItem item, View v) {
        openFriendWebView(item);
    }

    private void openFriendWebView(MatchItem item) {
        // Reads the shared friend's URL; this is reached from the friend avatar click.
        WebViewActivity.startWithTitle(itemView.getContext(), item.getSameFriend().getUrl(),
                itemView.getContext().getString(R.string.national_withdrawal));
    }

    private void openUser(MatchItem item, View view) {
        UserActivity.start(itemView.getContext(), item.getUserId());
    }

    private class TextTag {
        boolean authenticated;
        String text;

        private TextTag(boolean authenticated, String text) {
            this.authenticated = authenticated;
            this.text = text;
        }
    }
}
