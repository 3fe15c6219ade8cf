/*
 * Drives the register and password-reset screens through Robolectric against a test server,
 * checking both what the screens show and what the server stores. Each test reaches a screen from
 * the login screen or opens it directly, asks for a code with askCode, reads that code back from
 * the server's data, types the fields and taps confirm. settle runs the looper and the background
 * work before toasts, started intents and button states are read. AccountSteps.prepare resets the
 * process-wide state before each test, and the caches are cleared after it so no session reaches
 * the next test.
 */
package com.ellelor.findme.jobs;

import static com.ellelor.findme.jobs.AccountSteps.open;
import static com.ellelor.findme.jobs.AccountSteps.settle;
import static com.ellelor.findme.jobs.AccountSteps.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.login.CacheCleaner;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.FillProfileActivity;
import com.ellelor.findme.ui.activity.LoginActivity;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.RegisterActivity;
import com.ellelor.findme.ui.activity.ResetPasswordActivity;
import com.ellelor.findme.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register with a texted code, and reset a forgotten password, both from the phone login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    @BeforeClass
    public static void server() {
        // Started in @BeforeClass, so all three tests share one server and the users it holds.
        TestApp.startServer();
    }

    @Before
    public void prepare() {
        AccountSteps.prepare();
    }

    @After
    public void logOut() {
        CacheCleaner.clearAll();
    }

    /**
     * EditText.setText notifies the field's text watchers, which is what lets the confirm button
     * turn enabled once the fields are typed.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps "get the code" and answers with the code that the server texted for the scene. */
    private static String askCode(Activity screen, String phone, String scene) throws Exception {
        type(screen, R.id.phone_text, phone);
        TestApp.click(screen.findViewById(R.id.text_on_verify_btn));
        // The code request runs in the background, so the screen is settled before the server's
        // data is read.
        settle(screen);
        // The scene is the key the server files the code under: "0" in the register tests and "2"
        // in the reset test; null means no code was texted.
        return FindMeServer.data().sentCode(phone, scene);
    }

    @Test
    public void registerWithTheTextedCodeOpensTheWizard() throws Exception {
        Activity login = open(LoginActivity.class);
        TestApp.click(login.findViewById(R.id.register_btn));
        // getNextStartedActivity takes the intent that the tap started off the queue, and open
        // builds that activity as the system would.
        Activity register = open(shadowOf(login).getNextStartedActivity());
        assertTrue(register instanceof RegisterActivity);
        // On an empty form confirm starts disabled.
        assertFalse(register.findViewById(R.id.confirm_btn).isEnabled());

        String phone = TestApp.newPhone();
        String code = askCode(register, phone, "0");
        assertNotNull(code);
        TextView verifyBtn = register.findViewById(R.id.text_on_verify_btn);
        assertFalse(verifyBtn.isEnabled());
        String first = verifyBtn.getText().toString();
        // 1.2 s of real time, more than one second, then a settle lets the countdown tick at least
        // once, so its label must differ from the one read right after the request.
        Thread.sleep(1200);
        settle(register);
        assertNotEquals("the countdown runs", first, verifyBtn.getText().toString());
        assertTrue(verifyBtn.getText().toString().contains("秒"));

        type(register, R.id.verifyNo_text, code);
        type(register, R.id.password_text, "newpass1");
        assertTrue(register.findViewById(R.id.confirm_btn).isEnabled());
        TestApp.click(register.findViewById(R.id.confirm_btn));
        Intent wizard = TestApp.waitForStart(register);
        assertEquals(FillProfileActivity.class.getName(), wizard.getComponent().getClassName());

        ServerData.User made = FindMeServer.data().userByPhone(phone);
        // The server keeps the MD5 of the password, so the typed password is hashed the same way
        // to compare.
        assertEquals(Md5Utils.md5String("newpass1"), made.passwordMd5);
        // The wizard intent carries the new user under KEY_USER_INFO, and its id must be the one
        // the server just made.
        assertEquals(made.userId, ((UserInfo) wizard.getSerializableExtra("KEY_USER_INFO")).getUserId());
    }

    @Test
    public void registerRefusesABadPhoneOrPasswordAWrongCodeAndATakenPhone() throws Exception {
        Activity register = open(RegisterActivity.class);
        // A number too short for a phone: no code is asked for.
        String shortPhone = "1390000";
        // Seven digits: askCode returns null because no code was texted, and the screen shows
        // error_phone_no.
        assertNull(askCode(register, shortPhone, "0"));
        assertEquals(register.getString(R.string.error_phone_no), toast());

        String phone = TestApp.newPhone();
        String code = askCode(register, phone, "0");
        type(register, R.id.verifyNo_text, code);
        // Five characters are refused with input_proper_password; six at the next step pass that
        // check and fail on the code instead.
        type(register, R.id.password_text, "12345");
        TestApp.click(register.findViewById(R.id.confirm_btn));
        settle(register);
        assertEquals(register.getString(R.string.input_proper_password), toast());

        type(register, R.id.password_text, "123456");
        // 000000 unless that is the texted code, then 111111, so the typed code differs from the
        // real one whatever the server drew.
        type(register, R.id.verifyNo_text, code.equals("000000") ? "111111" : "000000");
        TestApp.click(register.findViewById(R.id.confirm_btn));
        settle(register);
        assertEquals(register.getString(R.string.wrong_verify_code), toast());
        // A wrong code makes no user on the server.
        assertNull(FindMeServer.data().userByPhone(phone));

        String taken = TestApp.newPhone();
        // The phone is already registered, so the register code request fails: askCode returns
        // null and verify_code_fail is shown.
        TestApp.newUser(taken, "secret1", null, false);
        assertNull(askCode(register, taken, "0"));
        assertEquals(register.getString(R.string.verify_code_fail), toast());
        TextView verifyBtn = register.findViewById(R.id.text_on_verify_btn);
        assertTrue("a failed request ends the countdown", verifyBtn.isEnabled());
        // With no texted code, any six digits are typed; confirm then reports the phone as
        // registered and starts no screen.
        type(register, R.id.verifyNo_text, "123456");
        TestApp.click(register.findViewById(R.id.confirm_btn));
        settle(register);
        assertEquals(register.getString(R.string.phone_already_register), toast());
        assertNull(shadowOf(register).peekNextStartedActivity());
    }

    @Test
    public void resetPasswordWithTheCodeMakesTheNewOneLogIn() throws Exception {
        String phone = TestApp.newPhone();
        TestApp.newUser(phone, "oldpass1", "小李", true);
        Activity login = open(LoginActivity.class);
        TestApp.click(login.findViewById(R.id.forgot_btn));
        Activity reset = open(shadowOf(login).getNextStartedActivity());
        assertTrue(reset instanceof ResetPasswordActivity);

        // Unlike register, the user already exists here, with oldpass1.
        String code = askCode(reset, phone, "2");
        type(reset, R.id.verifyNo_text, code);
        type(reset, R.id.password_text, "newpass2");
        // The confirmation differs from the new password, so the reset is refused and the server
        // still holds the hash of oldpass1.
        type(reset, R.id.confirm_password_text, "newpass3");
        TestApp.click(reset.findViewById(R.id.confirm_btn));
        settle(reset);
        assertEquals(reset.getString(R.string.different_password), toast());
        assertEquals(Md5Utils.md5String("oldpass1"), FindMeServer.data().userByPhone(phone).passwordMd5);

        type(reset, R.id.confirm_password_text, "newpass2");
        TestApp.click(reset.findViewById(R.id.confirm_btn));
        settle(reset);
        // Matching entries succeed and close the reset screen.
        assertTrue(reset.isFinishing());

        // On a fresh login screen the old password now fails, while logIn with newpass2 reaches
        // MainActivity.
        Activity again = open(LoginActivity.class);
        type(again, R.id.phone_text, phone);
        type(again, R.id.password_text, "oldpass1");
        TestApp.click(again.findViewById(R.id.login_btn));
        settle(again);
        assertEquals(again.getString(R.string.phone_or_password_error), toast());
        assertEquals(MainActivity.class.getName(), AccountSteps.logIn(phone, "newpass2").getComponent().getClassName());
    }
}
