/*
 * Shows a full-width dialog at the bottom of the screen with one of two uses. It either lets the
 * user send a profess with a flower count and a message to a target user, or lets them accept or
 * refuse one received as a ProfessItem. The constructor chosen fixes the mode: the ProfessItem
 * constructor sets isReceiving before initViews, which then shows the receive layouts and wires
 * accept and refuse, while the other constructor wires the flower stepper, the content field and
 * submit. Accept, refuse and send each read the logged-in user from LoginSession, call
 * ExpressionApi, and on success show a toast and dismiss; accept and refuse also post a
 * ProfessEvent on RxBus.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.event.ProfessEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.BillInfo;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.ProfessItem;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ExpressionApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.repo.cache.BillCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.ui.activity.WalletActivity;
import com.ellelor.findme.ui.uihelper.KeyboardScrollHelper;
import com.ellelor.findme.util.DisplayUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class ProfessDialog extends Dialog implements View.OnClickListener {

    private EditText flowerEdit, contentEdit;
    private ProfessItem item;//用于是否接受的情况
    private TextView limitText;//限制文本长度
    private KeyboardScrollHelper scrollHelper;
    private TextView rechargeText;
    private String targetUserId;
    /**
     * Set only by the ProfessItem constructor, before initViews reads it to pick the layout. In
     * receive mode, flowerEdit, contentEdit, limitText and rechargeText stay null.
     */
    private boolean isReceiving;

    public ProfessDialog(Context context, ProfessItem param) {
        super(context, R.style.dialog_activity_style);
        isReceiving = true;
        // The item's id becomes targetUserId, the other party in the accept and refuse requests.
        initViews(context, param, param.getId(), param.getUser().getAvatar(),
                param.getUser().getNickname(), param.getUser().getVipType());

    }

    public ProfessDialog(Context context, String address, String avatar, String nickname, int vipType) {
        super(context, R.style.dialog_activity_style);
        // Send mode: item stays null, and address is the id the profess is sent to.
        initViews(context, null, address, avatar, nickname, vipType);
    }

    @SuppressLint("CheckResult")
    private void refuseProfess() {
        UserInfo userInfo = LoginSession.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        DataProvider.getService(ExpressionApi.class).
                denyExpression(userInfo.getUserId(), targetUserId).
                compose(RxUtils.ioToMainTransformer()).
                compose(RxUtils.optionalTransformer()).
                subscribe(optional -> onRefuseResult(optional), throwable -> onRefuseError(throwable));
    }

    /**
     * Parses the field, counting empty as 0, adds change, and writes back only results from 0 to
     * 99999. For example, 99999 + 1 = 100000 has six digits and is dropped, and 0 - 1 is negative
     * and dropped. The cursor is then moved to the end of the new text.
     */
    private void changeFlowerCount(int change) {
        String text = flowerEdit.getText().toString();
        int count = (TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text)) + change;
        if (count >= 0) {
            String countString = String.valueOf(count);
            if (countString.length() <= 5) {
                flowerEdit.setText(countString);
                flowerEdit.setSelection(countString.length());
            }
        }
    }

    private void initViews(Context context, ProfessItem param, String address, String avatar, String nickname, int vipType) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_profess, null);
        setContentView(view);
        item = param;
        targetUserId = address;
        HeadImageView avatarImage = (HeadImageView) view.findViewById(R.id.avatar_image);
        if (!TextUtils.isEmpty(avatar)) {
            avatarImage.loadBuddyAvatarWithUrl(address, avatar);
        }
        if (!TextUtils.isEmpty(nickname)) {
            TextView nicknameView = (TextView) view.findViewById(R.id.nickname_tv);
            nicknameView.setText(nickname);
        }
        view.findViewById(R.id.cancel).setOnClickListener(v -> onCancelClick(v));
        ImageView vipImage = view.findViewById(R.id.vip_image);
        DisplayUtils.setVipIcon(vipImage, vipType);
        if (isReceiving) {
            view.findViewById(R.id.send_profess_layout).setVisibility(View.GONE);
            view.findViewById(R.id.send_profess_layout_2).setVisibility(View.GONE);
            view.findViewById(R.id.receive_profess_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.receive_profess_layout_2).setVisibility(View.VISIBLE);
            TextView flowerView = (TextView) view.findViewById(R.id.receive_flower_count);
            // Shows the count with an x prefix, e.g. "x3".
            flowerView.setText(String.valueOf("x" + param.getFlowerCount()));
            TextView numberView = (TextView) view.findViewById(R.id.content_tv);
            numberView.setText(param.getContent());
            // getExpireIn is divided by 60: 30 gives 0.5, which is shown with one decimal; 150
            // gives 2.5, which is cast down to 2 and shown as "2".
            float expireMins = (float) param.getExpireIn() / 60f;
            if (expireMins < 1) {
                ((TextView) view.findViewById(R.id.receive_time_tip)).setText(context.getString(R.string.profess_content_tip_3, String.format("%.1f", expireMins)));
            } else {
                ((TextView) view.findViewById(R.id.receive_time_tip)).setText(context.getString(R.string.profess_content_tip_3, String.valueOf((int) expireMins)));
            }
            view.findViewById(R.id.refuse_tv).setOnClickListener(v -> onRefuseClick(v));
            view.findViewById(R.id.accept_tv).setOnClickListener(v -> onAcceptClick(v));
        } else {
            view.findViewById(R.id.receive_profess_layout).setVisibility(View.GONE);
            view.findViewById(R.id.receive_profess_layout_2).setVisibility(View.GONE);
            view.findViewById(R.id.send_profess_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.send_profess_layout_2).setVisibility(View.VISIBLE);
            limitText = (TextView) view.findViewById(R.id.limit_char_tv);
            // The submit button uses this class's onClick, the only control wired that way.
            view.findViewById(R.id.submit_profess_tv).setOnClickListener(this);
            rechargeText = (TextView) view.findViewById(R.id.recharge_tv);
            rechargeText.setOnClickListener(v -> onRechargeClick(v));
            flowerEdit = (EditText) view.findViewById(R.id.flower_edit);
            bindFlowerWatcher(flowerEdit);
            contentEdit = (EditText) view.findViewById(R.id.content_edit);
            bindContentWatcher(contentEdit);
            // Adding zero turns an empty field into "0" when the dialog opens.
            changeFlowerCount(0);
            view.findViewById(R.id.minus_iv).setOnClickListener(v -> onMinusClick(v));
            view.findViewById(R.id.add_iv).setOnClickListener(v -> onAddClick(v));
        }
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = display.getWidth();
        window.setAttributes(layoutParams);
        // Cancelling by an outside touch goes through dismiss(), so the override below still stops
        // the scroll helper.
        setCanceledOnTouchOutside(true);
        // Giving focus to the avatar means neither edit field starts focused; the content field
        // turns on keyboard scrolling only when it gains focus.
        avatarImage.setFocusable(true);
        avatarImage.setFocusableInTouchMode(true);
        avatarImage.requestFocus();
        // The context must be a BaseLifecycleActivity, or this cast throws. The helper runs from
        // here until dismiss stops it.
        scrollHelper = new KeyboardScrollHelper((BaseLifecycleActivity) context,
                (ScrollView) view.findViewById(R.id.scroll_view));
        scrollHelper.start();
    }

    private void onAddClick(View v) {
        changeFlowerCount(1);
    }

    private void bindFlowerWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips leading zeros: "007" becomes "7", and "000" becomes "" and then "0". The
                // setText call fires this watcher again, but the new text is "0" or has no leading
                // zero, so it stops there. A lone "0" is left alone.
                String input = s.toString();
                if (!input.equals("0")) {
                    if (input.startsWith("0")) {
                        input = input.replaceAll("^(0+)", "");
                        if (TextUtils.isEmpty(input)) {
                            input = "0";
                        }
                        editText.setText(input);
                        editText.setSelection(input.length());
                    }
                }
            }
        });
    }

    /**
     * Runs only after the accept request succeeds; the posted event carries the item this dialog
     * was built with.
     */
    private void onAcceptResult(Optional optional) {
        // 1: accepted
        RxBus.get().post(new ProfessEvent(1, item));
        ToastUtils.showToast(getContext(), R.string.profess_accept_success);
        this.dismiss();
    }

    private void onAcceptError(Throwable throwable) {
        ToastUtils.showToast(getContext(), R.string.profess_accept_fail);
    }

    @SuppressLint("CheckResult")
    private void acceptProfess() {
        // Returns silently when no user is logged in; any failure shows the accept-failure toast.
        UserInfo userInfo = LoginSession.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        DataProvider.getService(ExpressionApi.class).
                acceptExpression(userInfo.getUserId(), targetUserId).
                compose(RxUtils.ioToMainTransformer()).
                compose(RxUtils.optionalTransformer()).
                subscribe(optional -> onAcceptResult(optional), throwable -> onAcceptError(throwable));
    }

    @SuppressLint("CheckResult")
    private void sendProfess(int flowerCount) {
        UserInfo userInfo = LoginSession.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        // If getVideoAuth() is not 2, CheckProfileDialog opens and no request is made. The flower
        // count is not checked again here, because onClick has already done that.
        if (userInfo.getVideoAuth() != 2) {
            new CheckProfileDialog(getContext(), 0).show();
            return;
        }
        // An empty message field is sent as an empty string.
        String content = "";
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            content = contentEdit.getText().toString();
        }
        DataProvider.getService(ExpressionApi.class).
                commonExpress(userInfo.getUserId(), targetUserId, flowerCount, content).
                compose(RxUtils.ioToMainTransformer()).
                compose(RxUtils.optionalTransformer()).
                subscribe(optional -> onSendResult(optional), throwable -> onSendError(throwable));
    }

    private void onMinusClick(View v) {
        changeFlowerCount(-1);
    }

    private void bindContentWatcher(EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Scrolling on the keyboard is enabled only while the message field has focus.
                if (hasFocus) {
                    scrollHelper.setScrollOnKeyboard(true);
                } else {
                    scrollHelper.setScrollOnKeyboard(false);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Only displays the length out of 100, e.g. 12 characters shows "12/100"; this
                    // watcher does not cap the input.
                    limitText.setText(String.valueOf(s.length() + "/100"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onRefuseResult(Optional optional) {
        // 2: refused
        RxBus.get().post(new ProfessEvent(2, item));
        ToastUtils.showToast(getContext(), R.string.profess_refuse_success);
        this.dismiss();
    }

    private void onRefuseError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            int code = ((ApiException) throwable).getCode();
            showSendError(code);
        }
    }

    private void onSendSuccess() {
        ToastUtils.showToast(getContext(), R.string.profess_success);
        this.dismiss();
    }

    private void showSendError(int code) {
        // Used only by onRefuseError: 9002 and 9004 get their own messages, and any other code
        // shows the refuse-failure text.
        switch (code) {
            case 9002:
                ToastUtils.showToast(getContext(), R.string.profess_fail_1);
                break;
            case 9004:
                ToastUtils.showToast(getContext(), R.string.profess_fail_2);
                break;
            default:
                ToastUtils.showToast(getContext(), R.string.profess_refuse_fail);
                break;
        }
    }

    private void onRechargeClick(View v) {
        WalletActivity.start(getContext());
    }

    /**
     * The response value is not inspected; any success closes the dialog with the success toast.
     */
    private void onSendResult(Optional optional) {
        onSendSuccess();
    }

    private void onSendError(Throwable throwable) {
        // Code 2016 from the API gets the not-enough-money message, the same one onClick shows
        // from the cached bill. Every other failure, from the API or not, gets the generic send
        // failure.
        if (throwable instanceof ApiException) {
            ApiException exception = (ApiException) throwable;
            if (exception.getCode() == 2016) {
                ToastUtils.showToast(getContext(), R.string.profess_money_not_enough);
                return;
            }
        }
        ToastUtils.showToast(getContext(), R.string.profess_fail);
    }

    private void onAcceptClick(View v) {
        acceptProfess();
    }

    private void onRefuseClick(View v) {
        refuseProfess();
    }

    private void onCancelClick(View v) {
        this.dismiss();
    }

    @Override
    public void dismiss() {
        // Cancel, accept, refuse, send success and outside-touch cancellation all come through
        // here, which stops the helper started in initViews.
        scrollHelper.stop();
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Only the submit view is registered with this listener.
        if (view.getId() == R.id.submit_profess_tv) {
            String number = flowerEdit.getText().toString();
            // Empty or zero counts are rejected before any request is made.
            int flowerNumber = TextUtils.isEmpty(number) ? 0 : Integer.parseInt(number);
            if (flowerNumber <= 0) {
                ToastUtils.showToast(getContext(), R.string.flower_empty);
                return;
            }
            // The balance is checked only when a bill is cached, and it must be at least five per
            // flower, so 3 flowers need 15. With no cached bill the request goes out anyway, and a
            // low-balance reply is handled in onSendError.
            BillInfo billInfo = BillCache.getInstance().getBill();
            if (billInfo != null) {
                //余额少于发送所需款项
                if (billInfo.getBalance() < flowerNumber * 5) {
                    ToastUtils.showToast(getContext(), R.string.profess_money_not_enough);
                    rechargeText.setVisibility(View.VISIBLE);
                    return;
                }
            }
            sendProfess(flowerNumber);
        }
    }
}
