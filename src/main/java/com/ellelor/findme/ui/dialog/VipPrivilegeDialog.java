/*
 * Runs a bottom sheet where a user picks one of three VIP levels and either exchanges
 * invited-friend credits for it or shares an invite image. The constructor binds views, fills
 * invite counts from a VipInviteInfo and preselects the level that matches the current user.
 * Clicks go through onClick: level rows update selectedType, the exchange button checks counts and
 * calls BillingApi.vipExchange, and the share buttons build an image through ShareHelper and pass
 * it to ShareManager. The sharing flag, shared by shareInvite and its callbacks, blocks
 * overlapping shares.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.VipExchangeInfo;
import com.ellelor.findme.model.VipInviteInfo;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.BillingApi;
import com.ellelor.findme.repo.cache.CurrentUserCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.uihelper.ShareHelper;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.ellelor.social.content.ImageShareContent;
import com.ellelor.social.ShareManager;
import com.ellelor.social.SharePlatform;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.List;

public class VipPrivilegeDialog extends Dialog implements View.OnClickListener {
    private View                    shareLayout;
    private TextView                convertText;
    private TextView                inviteText;
    private TextView                inviteNum;
    private TextView                inviteHistoryNum;
    private TextView                vipEffectiveNum;
    private TextView                vipGoldEffectiveNum;
    private TextView                vipDiamondEffectiveNum;
    private View                    vipSelect1;
    private View                    vipUnselect1;
    private View                    vipSelect2;
    private View                    vipUnselect2;
    private View                    vipSelect3;
    private View                    vipUnselect3;
    private TextView                vipTvSelect1;
    private TextView                vipTvSelect2;
    private TextView                vipTvSelect3;
    /**
     * The current user's raw level from getVipType, left at 0 when no user is found; only
     * shareInvite reads it.
     */
    private int                     vipType;
    /**
     * The level an exchange request is made for; the constructor and the row clicks keep it
     * between 1 and 3.
     */
    private int                     selectedType = 1;

    private VipInviteInfo           inviteInfo;
    private Context                 context;
    private String                  shareUrl;
    /**
     * True while an invite image is being built or sent; shareInvite returns early while it is
     * set.
     */
    private boolean                 sharing;

    private ExchangeListener        exchangeListener;

    public VipPrivilegeDialog(@NonNull Context context, VipInviteInfo inviteInfo) {
        super(context, R.style.NormalConfirmDialogStyle);
        // The starting selection stays 1 unless a user is found; then level 1 keeps 1, level 3
        // gives 3 and any other value, 0 included, gives 2.
        int besides = 1;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_privilege, null);
        setContentView(view);

        this.context = context;

        this.setupWindow();
        // bindViews must run before bindInviteInfo and updateVipSelection below, since both write
        // to the views it looks up.
        this.bindViews(view, inviteInfo);

        // Preselect the current user's VIP level; without a user the normal level is selected
        UserInfo userInfo = LoginSession.getCurrentUser();
        if(userInfo != null){
            vipType = userInfo.getVipType();
            if(vipType != 1){
                besides = vipType == 3 ? 3 : 2;
            }
        }
        bindInviteInfo();
        this.updateVipSelection(besides);
    }

    private void setupWindow(){
        this.setCanceledOnTouchOutside(true);
        final Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The full ScreenUtil width with a wrapped height keeps the sheet edge to edge at the
        // bottom of the screen.
        layoutParams.width = ScreenUtil.screenWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Exactly one level shows its selected marks while the other two show their unselected ones; a
     * type outside 1 to 3 would show all three unselected and no text mark.
     */
    private void updateVipSelection(int type){
        this.selectedType = type;
        this.vipSelect1.setVisibility(selectedType == 1 ? View.VISIBLE : View.GONE);
        this.vipUnselect1.setVisibility(selectedType != 1 ? View.VISIBLE : View.GONE);
        this.vipSelect2.setVisibility(selectedType == 2 ? View.VISIBLE : View.GONE);
        this.vipUnselect2.setVisibility(selectedType != 2 ? View.VISIBLE : View.GONE);
        this.vipSelect3.setVisibility(selectedType == 3 ? View.VISIBLE : View.GONE);
        this.vipUnselect3.setVisibility(selectedType != 3 ? View.VISIBLE : View.GONE);
        this.vipTvSelect1.setVisibility(selectedType == 1 ? View.VISIBLE : View.GONE);
        this.vipTvSelect2.setVisibility(selectedType == 2 ? View.VISIBLE : View.GONE);
        this.vipTvSelect3.setVisibility(selectedType == 3 ? View.VISIBLE : View.GONE);
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }

    /**
     * Some views are found through the dialog and some through contentView; both read the same
     * hierarchy because contentView was already set as the content.
     */
    private void bindViews(@NonNull View contentView, VipInviteInfo info){
        this.inviteInfo = info;
        convertText = findViewById(R.id.convert_tv);
        inviteText = findViewById(R.id.invite_tv);
        shareLayout = findViewById(R.id.share_layout);
        inviteNum = findViewById(R.id.invite_num);
        inviteHistoryNum = findViewById(R.id.invite_history_num);
        vipEffectiveNum = findViewById(R.id.vip_effective_num);
        vipGoldEffectiveNum = findViewById(R.id.vip_gold_effective_num);
        vipDiamondEffectiveNum = findViewById(R.id.vip_diamond_effective_num);
        vipSelect1 = contentView.findViewById(R.id.vip_select_1);
        vipUnselect1 = contentView.findViewById(R.id.vip_unselect_1);
        vipSelect2 = contentView.findViewById(R.id.vip_select_2);
        vipUnselect2 = contentView.findViewById(R.id.vip_unselect_2);
        vipSelect3 = contentView.findViewById(R.id.vip_select_3);
        vipUnselect3 = contentView.findViewById(R.id.vip_unselect_3);
        vipTvSelect1 = contentView.findViewById(R.id.vip_tv_select_1);
        vipTvSelect2 = contentView.findViewById(R.id.vip_tv_select_2);
        vipTvSelect3 = contentView.findViewById(R.id.vip_tv_select_3);

        convertText.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_friend_cricle).setOnClickListener(this);
        contentView.findViewById(R.id.normal_vip_layout).setOnClickListener(this);
        contentView.findViewById(R.id.gold_vip_layout).setOnClickListener(this);
        contentView.findViewById(R.id.diamond_vip_layout).setOnClickListener(this);
        contentView.findViewById(R.id.cancel_view).setOnClickListener(view -> onCancelClick(view));
    }

    /**
     * After a successful exchange the user cache is fetched again, the remaining count shown comes
     * from the server reply, and the ExchangeListener, if set, receives that same count.
     */
    private void onExchangeSuccess(VipExchangeInfo info){
        CurrentUserCache.getInstance().fetch();
        inviteNum.setText(String.valueOf(info.getRemainNum()));
        if(exchangeListener != null){
            exchangeListener.onRemainChanged(info.getRemainNum());
        }
        ToastUtils.showMessage(getContext(), getContext().getString(R.string.exchange_success));
    }

    private static void onExchangeError(Throwable throwable){
        // Failures are only logged, and the user sees no message.
        LogUtils.logInfo(throwable.getMessage());
    }

    /**
     * The annotation silences the lint warning for the discarded result of subscribe below.
     */
    @SuppressLint("CheckResult")
    private void shareInvite(boolean toCircle){
        if(sharing){
            return;
        }
        sharing = true;
        // A vipType of 0 is treated as level 1, so a user without a level gets the normal share
        // text and layout.
        int type = vipType == 0 ? 1 : vipType;

        String desc = null;
        String shareDesc = null;
        if(inviteInfo != null){
            List<VipInviteInfo.InfoList> infoLists = inviteInfo.getInfoList();
            if(infoLists != null && infoLists.size() > 0){
                // desc and shareDesc come from the first entry whose level matches; when none
                // matches both stay null and are passed on as null.
                for(int i=0; i<infoLists.size(); i++){
                    if(infoLists.get(i).getVipType() == type){
                        desc = infoLists.get(i).getDesc();
                        shareDesc = infoLists.get(i).getShareDesc();
                        break;
                    }
                }
            }

            // Levels 1 and below use share_normal_layout and any higher level uses
            // share_silver_layout.
            int layoutId = type <= 1 ? R.layout.share_normal_layout : R.layout.share_silver_layout;
            // The observable builds a bitmap from the background image URL, shareUrl and the two
            // texts; success hands it to sendShareImage, while failure clears sharing and logs the
            // message.
            ShareHelper.createCustomShareObservable(inviteInfo.getShareBgImgUrl(),
                    shareUrl, desc, shareDesc, layoutId)
                    .subscribe(bitmap -> sendShareImage(toCircle, bitmap), throwable -> {
                        sharing = false;
                        LogUtils.logInfo(throwable.getMessage());
                    });
        }
    }

    private void sendShareImage(boolean toCircle, Bitmap bitmap){
        if(bitmap != null){
            // The dialog's context must be a BaseLifecycleActivity, as it is cast to one here;
            // toCircle picks which of the two SharePlatform targets receives the image.
            ShareManager.getInstance(context).share((BaseLifecycleActivity) context,
                    toCircle ? SharePlatform.WEIXIN_CIRCLE : SharePlatform.WEIXIN,
                    new ImageShareContent(bitmap), null);
        }
        // sharing is cleared whether or not a bitmap arrived, so a null image ends the attempt
        // without sharing anything.
        sharing = false;
    }

    private void bindInviteInfo(){
        // Without invite info every count keeps its layout text and shareUrl stays null.
        if(inviteInfo == null){
            return;
        }

        this.shareUrl = inviteInfo.getShareUrl();
        inviteNum.setText(String.valueOf(inviteInfo.getRemainNum()));
        inviteHistoryNum.setText(getContext().getString(R.string.invite_history_person, inviteInfo.getHistoryNum()));
        List<VipInviteInfo.InfoList> infoLists = inviteInfo.getInfoList();
        if(infoLists != null && infoLists.size() > 0){
            for(int i=0; i<infoLists.size(); i++){
                // Each entry fills the effective-friend count for level 1, 2 or 3; other levels
                // are ignored, and a later entry for the same level overwrites an earlier one.
                switch(infoLists.get(i).getVipType()){
                    case 1:
                        vipEffectiveNum.setText(getContext().getString(R.string.vip_effective_friend, infoLists.get(i).getNum()));
                        break;
                    case 2:
                        vipGoldEffectiveNum.setText(getContext().getString(R.string.vip_effective_friend, infoLists.get(i).getNum()));
                        break;
                    case 3:
                        vipDiamondEffectiveNum.setText(getContext().getString(R.string.vip_effective_friend, infoLists.get(i).getNum()));
                        break;
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void exchangeVip(){
        // Both counts start at 0, so missing invite info fails the check below.
        int remain = 0;
        int hasOut = 0;
        if(inviteInfo != null){
            remain = inviteInfo.getRemainNum();
            List<VipInviteInfo.InfoList> infoLists = inviteInfo.getInfoList();
            if(infoLists != null && infoLists.size() > 0){
                for(int i=0; i<infoLists.size(); i++){
                    if(infoLists.get(i).getVipType() == selectedType){
                        hasOut = infoLists.get(i).getNum();
                        break;
                    }
                }
            }
        }
        // The exchange is refused when no credits remain or fewer remain than the selected level's
        // num: with 3 remaining and num 5 the toast is shown, with 5 remaining and num 3 the
        // request is sent.
        if(remain <= 0 || remain < hasOut){
            ToastUtils.showMessage(getContext(), getContext().getString(R.string.friend_not_enough));
        }else {
            // The request carries the current user's id, so a logged-in user is required, along
            // with selectedType; success and failure go to onExchangeSuccess and onExchangeError.
            DataProvider.getService(BillingApi.class)
                    .vipExchange(LoginSession.getCurrentUser().getUserId(), selectedType)
                    .compose(RxUtils.ioToMainTransformer())
                    .compose(RxUtils.resultTransformer())
                    .subscribe(info -> onExchangeSuccess(info), throwable -> onExchangeError(throwable));
        }
    }

    public void setExchangeListener(ExchangeListener exchangeListener){
        this.exchangeListener = exchangeListener;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.convert_tv:
                exchangeVip();
                break;
            case R.id.invite_tv:
                // Swaps the two action buttons for the share row; nothing in this class shows them
                // again.
                convertText.setVisibility(View.GONE);
                inviteText.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.normal_vip_layout:
                // The three level rows only change selectedType; nothing is sent until the
                // exchange button is tapped.
                this.updateVipSelection(1);
                break;
            case R.id.gold_vip_layout:
                this.updateVipSelection(2);
                break;
            case R.id.diamond_vip_layout:
                this.updateVipSelection(3);
                break;
            case R.id.share_weixin:
                shareInvite(false);
                break;
            case R.id.share_friend_cricle:
                shareInvite(true);
                break;
        }
    }

    public interface ExchangeListener{
        void onRemainChanged(int remain);
    }
}
