/*
 * Collects nickname, birthday and gender on one card and submits them as a string map through
 * submitForm. Every input change ends in refreshNextButton, which enables the next-step button
 * only when the nickname and birthday text are non-empty and a gender is chosen. The birthday is
 * held in three int fields that both seed the picker and build the submitted date string, while an
 * empty birthday text view marks that no birthday has been applied yet.
 */
package com.ellelor.findme.ui.fillcard;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.activity.BaseLifecycleActivity;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.net.ConnectException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BasicInfoView extends BaseCardView {
    @BindView(R.id.nickname_view)
    EditText mNicknameView;
    @BindView(R.id.birthday_view)
    TextView mBirthdayView;
    @BindView(R.id.male_btn)
    ImageView mMaleBtn;
    @BindView(R.id.fmale_btn)
    TextView mFMaleBtn;
    @BindView(R.id.next_step)
    TextView mNextStep;

    /**
     * Makes the gender warning toast appear only on the first gender tap of this view.
     */
    private boolean genderHintShown;
    /**
     * birthMonth holds a Calendar.MONTH value, since applyBirthday copies it from Calendar.MONTH
     * and onBirthdayClicked hands it back to Calendar.set.
     */
    private int birthYear = 1990;
    private int birthMonth = 1;
    private int birthDay = 1;
    private GenderEnum gender = GenderEnum.UNKNOWN;

    public BasicInfoView(BaseLifecycleActivity activity, SubmitListener submitListener) {
        super(activity, submitListener);
    }

    @OnTextChanged(value = R.id.nickname_view, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterTextChanged() {
        refreshNextButton();
    }

    @OnClick(R.id.birthday_view)
    void onBirthdayClicked(View clickedView) {
        // The soft keyboard from the nickname field is hidden before anything else opens.
        InputMethodManager manager = (InputMethodManager) clickedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && manager.isActive()) {
            manager.hideSoftInputFromWindow(clickedView.getApplicationWindowToken(), 0);
        }

        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        // The picker opens at the picked year, or at the current year minus 20 before a birthday
        // is picked, while month and day keep their last values.
        int pickerYear = TextUtils.isEmpty(mBirthdayView.getText()) ? nowYear - 20 : birthYear;
        now.set(pickerYear, birthMonth, birthDay);
        Calendar startDate = Calendar.getInstance();
        // Only the year is changed on each range bound, so month and day stay today's: with
        // current year N the range runs from 1900 to N-17, and on first use the opening year is
        // N-20.
        startDate.set(Calendar.YEAR, 1900);

        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.YEAR, nowYear - 17);

        //时间选择器
        com.b.a.b.b pvCustomLunar = new com.b.a.b.b(view.getContext(), (date, v) -> applyBirthday(date, v));
        // The lambda given to the constructor above forwards its Date to applyBirthday, which
        // validates it and updates the fields.
        pvCustomLunar.a(new boolean[]{true, true, true, false, false, false})
                .a(ContextCompat.getColor(view.getContext(), R.color.mq_main_color))
                .b(ContextCompat.getColor(view.getContext(), R.color.mq_color_999999))
                .a("", "", "", "", "", "")
                .a(startDate, endDate)
                .c(ContextCompat.getColor(view.getContext(), R.color.mq_main_color))
                .a(now)
                .a()
                .d();
    }

    @OnClick(R.id.male_btn)
    void onMaleClicked() {
        applyGender(true);
    }

    @OnClick(R.id.fmale_btn)
    void onFMaleClicked() {
        applyGender(false);
    }

    @OnClick(R.id.next_step)
    void onNextClicked() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userInfo.getUserId());
        // Built from the same three fields as the birthday text, so the submitted date matches
        // what the user sees.
        map.put("birthday", TimeUtil.getFormatDatetime(birthYear, birthMonth, birthDay));
        map.put("nickname", mNicknameView.getText().toString());
        // Any gender but MALE is sent as F; refreshNextButton keeps the button disabled while
        // gender is UNKNOWN.
        map.put("gender", gender == GenderEnum.MALE ? "M" : "F");
        submitForm(map);
    }

    private void applyBirthday(Date date, View v) {
        // A date later than now is rejected with a toast and leaves the fields and the text
        // unchanged.
        if (date.getTime() > System.currentTimeMillis()) {
            ToastUtils.showMessage(view.getContext(), view.getContext().getString(R.string.select_date_error));
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        refreshBirthdayText();
    }

    private void applyGender(boolean male) {
        if (!genderHintShown) {
            genderHintShown = true;
            ToastUtils.showToast(activity, R.string.gender_choice_do_not_change);
        }

        // The two buttons are set as a pair so exactly one shows selected after any tap.
        if (male) {
            mMaleBtn.setSelected(true);
            mFMaleBtn.setSelected(false);
            this.gender = GenderEnum.MALE;
        } else {
            mMaleBtn.setSelected(false);
            mFMaleBtn.setSelected(true);
            this.gender = GenderEnum.FEMALE;
        }
        refreshNextButton();
    }

    private void refreshBirthdayText() {
        String val = TimeUtil.getFormatDatetime(birthYear, birthMonth, birthDay);
        mBirthdayView.setText(val);
        refreshNextButton();
    }

    private void refreshNextButton() {
        // Also called from init, so the button starts disabled on a fresh card.
        mNextStep.setEnabled(!TextUtils.isEmpty(mNicknameView.getText()) &&
                !TextUtils.isEmpty(mBirthdayView.getText()) &&
                this.gender != GenderEnum.UNKNOWN);
    }

    @Override
    public void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.fill_card_info, null);
        ButterKnife.bind(this, view);
        refreshNextButton();
    }

    @Override
    protected void onError(Throwable e) {
        // A ConnectException gets the network toast; any other failure gets the basic-info error
        // toast.
        if (e instanceof ConnectException) {
            ToastUtils.showToast(activity, R.string.net_connect_error);
        } else {
            ToastUtils.showToast(activity, R.string.setting_basic_info_error);
        }
    }
}
