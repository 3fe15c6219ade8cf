/*
 * Lets the user edit a personal signature of up to 30 characters and save it to the server. The
 * starting text comes from the intent's "signature" extra, and a counter shows how many characters
 * remain. Saving starts from the title bar's right action or the Enter key. If the text is
 * unchanged (ignoring case), the screen closes without a request. Otherwise userId and userSign
 * are sent to the user-update call: on success the returned user replaces the session's user and
 * the screen closes, and on failure a toast is shown.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class SignatureActivity extends TitleActivity  {


    private EditText signatureEdit;
    private TextView lengthText;
    private String signature;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        setTitle(getString(R.string.user_signature));
        setRightText(getString(R.string.save));
        setRightTextColor(ContextCompat.getColor(this, R.color.mq_main_color));
        bindViews();
    }


    private void bindViews(){
        userInfo = LoginSession.getCurrentUser();

        signatureEdit  = findViewById(R.id.user_signature_edit);
        // The launching intent must carry extras. When the "signature" key is absent, the field
        // starts empty.
        signature = getIntent().getExtras().getString("signature","");
        signatureEdit.setText(signature);
        signatureEdit.addTextChangedListener(getTextWatcher());

        signatureEdit.setOnKeyListener((v, keyCode, event) -> onEditorKey(v,keyCode,event));
        // Moves the cursor to the end of the prefilled text so that typing appends to it.
        signatureEdit.setSelection(signatureEdit.getText().length());

        lengthText = findViewById(R.id.user_signature_len_txt);
        // Remaining count: a 12-character signature shows 18.
        lengthText.setText(String.valueOf(30 - signature.length()));
    }


    @Override
    protected void onRightAction() {
        saveSignature();
    }

    @SuppressLint("CheckResult")
    private void saveSignature(){
        // The edited text is trimmed before comparing and sending, but the stored original is not
        // trimmed.
        String signature = signatureEdit.getText().toString().trim();
        if(this.signature.compareToIgnoreCase(signature) == 0){
            finish();
            return;
        }

        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("userId",userInfo.getUserId());
        paramMap.put("userSign",signature);

        DataProvider.getService(UserApi.class).updateUserInfo(paramMap)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onSaveSuccess, this::onSaveFailure);


    }

    private void onSaveFailure(Throwable throwable){
        ToastUtils.showToast(this,getString(R.string.user_modify_signature_failed));
    }
    private void onSaveSuccess(UserInfo result){
        LoginSession.saveUser(result);
        // Keeps the field in step with the value now stored on the server.
        this.signature = signatureEdit.getText().toString().trim();
        ToastUtils.showToast(this,getString(R.string.user_modify_signature_success));
        finish();
    }

    private boolean onEditorKey(View v,int i, KeyEvent e){
        // Only ACTION_DOWN is handled, so one Enter press saves once rather than on both down and
        // up. Returning true consumes the key, so no newline reaches the field.
        if((i ==  KeyEvent.KEYCODE_ENTER) && (e.getAction() == KeyEvent.ACTION_DOWN)){
            InputMethodManager inputMethodManager = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            if(inputMethodManager.isActive()) inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );
            saveSignature();
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanging(CharSequence s, int start, int before, int count) {
        int len = s.length();
        // The toast appears only at exactly 30 characters, when the counter reaches 0.
        if (len == 30){
            ToastUtils.showToast(this, R.string.signature_max_length);
        }
        lengthText.setText(String.valueOf(30 - len));
    }
}
