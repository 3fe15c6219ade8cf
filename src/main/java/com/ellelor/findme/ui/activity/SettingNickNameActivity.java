/*
 * Lets the logged-in user change their nickname and send it to the server. onCreate sets up the
 * input with a ChineseLengthFilter and shows the current nickname. Both the Enter key and the
 * title bar's right action run the same non-empty check before saveNickName posts the userId and
 * the new name. On success the returned user is stored in LoginSession and the screen closes; on
 * failure a toast is shown and the screen stays open.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.uihelper.ChineseLengthFilter;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingNickNameActivity extends TitleActivity {
    private EditText nickNameInput;
    private TextView currentNickName;
    private UserInfo user;

    private void onSaveSuccess( UserInfo user){
        ToastUtils.showToast(SettingNickNameActivity.this,getString(R.string.modify_nick_name_success));
        LoginSession.saveUser(user);
        finish();
    }

    private void onSaveFailed(Throwable e){
        ToastUtils.showToast(SettingNickNameActivity.this,getString(R.string.modify_nick_name_failed));
    }

    /**
     * Handles only Enter on key-down: empty input shows a toast, otherwise the soft keyboard is
     * hidden if active and the name is saved. Returning true consumes that event; every other key
     * event, including Enter's key-up, returns false.
     */
    private boolean onKey(View v, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String nickName = nickNameInput.getText().toString();
            if (TextUtils.isEmpty(nickName)) {
                ToastUtils.showToast(SettingNickNameActivity.this, getString(R.string.nick_name_is_not_empty));
            } else {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                saveNickName(nickName);
            }
            return true;
        }
        return false;
    }

    @SuppressLint("CheckResult")
    private void saveNickName(String nickName) {
        Map<String, String> nick = new HashMap<>();
        nick.put("userId",user.getUserId());
        nick.put("nickname",nickName);
        DataProvider.getService(UserApi.class)
                .updateUserInfo(nick)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onSaveSuccess,this::onSaveFailed);
    }

    @Override
    protected void onRightAction() {
        String nickName = nickNameInput.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showToast(this, getString(R.string.nick_name_is_not_empty));
        } else {
            saveNickName(nickName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_nick_name);
        setTitle(getString(R.string.modify_nick_name));
        setRightText(getString(R.string.save));
        setRightTextColor(ContextCompat.getColor(this, R.color.mq_main_color));
        this.nickNameInput = (EditText) findViewById(R.id.upload_nick_name_txt);
        InputFilter[] inputFilters = new InputFilter[1];
        // The new array replaces any filters the EditText had, so this filter with argument 20 is
        // the only one.
        inputFilters[0] = new ChineseLengthFilter(this, 20);
        this.nickNameInput.setFilters(inputFilters);
        this.currentNickName = (TextView) findViewById(R.id.current_nick_name_txt);
        nickNameInput.setOnKeyListener((v, keyCode, event) -> onKey(v, keyCode, event));
        // The user is read here, after the key listener is set but before any key or title-bar
        // event can reach saveNickName.
        this.user = LoginSession.getCurrentUser();
        currentNickName.setText(user.getNickname());
    }
}
