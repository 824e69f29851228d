package com.velleno.rasa.account;

import static com.velleno.rasa.account.AccountSupport.OWNER;
import static com.velleno.rasa.account.AccountSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.cloudstub.CloudStub;
import com.velleno.cloudstub.AccountServerRoutes;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.activity.RegiseterActivity;
import com.velleno.rasa.activity.RegiseterEmailOrPhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs: register with a code and sign in; change the password; the checks of both screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String NEW_USER = "new.user@example.com";
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        stub = AccountSupport.startCloud();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private RegiseterActivity openRegister(String email) {
        RegiseterEmailOrPhoneActivity first = Robolectric.buildActivity(RegiseterEmailOrPhoneActivity.class,
                new Intent().putExtra("TAG", "TAG_REGISTER")).setup().get();
        ((EditText) first.findViewById(R.id.register1_user)).setText(email);
        first.findViewById(R.id.register1_next).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertNotNull("no second step", next);
        return Robolectric.buildActivity(RegiseterActivity.class, next).setup().get();
    }

    private LoginActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void newAccountRegistersWithCodeAndSignsIn() {
        RegiseterActivity register = openRegister(NEW_USER);
        assertEquals(NEW_USER, ((TextView) register.findViewById(R.id.register_account)).getText().toString());
        register.findViewById(R.id.register_get_code).performClick();
        assertTrue(AccountSupport.waitFor(() -> AccountServerRoutes.lastCode(NEW_USER) != null));
        ((EditText) register.findViewById(R.id.register_code)).setText(AccountServerRoutes.lastCode(NEW_USER));
        ((EditText) register.findViewById(R.id.register_pwd)).setText("abc12345");
        ((EditText) register.findViewById(R.id.register_pwd2)).setText("abc12345");
        register.findViewById(R.id.register_ok).performClick();

        Intent login = AccountSupport.waitForStarted(register);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("abc12345", stub.account(NEW_USER).password);
        // the login screen comes up with the new account filled in; signing in opens the main screen
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(NEW_USER, ((EditText) screen.findViewById(R.id.login_account)).getText().toString());
        screen.findViewById(R.id.login_button).performClick();
        Intent main = AccountSupport.waitForStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void malformedEmailAndEmptyOrWrongCodeAreRefused() {
        RegiseterEmailOrPhoneActivity first = Robolectric.buildActivity(RegiseterEmailOrPhoneActivity.class,
                new Intent().putExtra("TAG", "TAG_REGISTER")).setup().get();
        ((EditText) first.findViewById(R.id.register1_user)).setText("not-an-email");
        first.findViewById(R.id.register1_next).performClick();
        assertTrue(AccountSupport.toastShown(AccountSupport.string(R.string.input_email)));
        assertNull(shadowOf(first).getNextStartedActivity());

        RegiseterActivity register = Robolectric.buildActivity(RegiseterActivity.class, new Intent()
                .putExtra("TAG", RegiseterEmailOrPhoneActivity.TAG_EMAIL).putExtra("username", NEW_USER)).setup().get();
        ((EditText) register.findViewById(R.id.register_pwd)).setText("abc12345");
        ((EditText) register.findViewById(R.id.register_pwd2)).setText("abc12345");
        register.findViewById(R.id.register_ok).performClick();
        assertTrue(AccountSupport.toastShown(AccountSupport.string(R.string.input_verify_code)));

        register.findViewById(R.id.register_get_code).performClick();
        assertTrue(AccountSupport.waitFor(() -> AccountServerRoutes.lastCode(NEW_USER) != null));
        String wrong = AccountServerRoutes.lastCode(NEW_USER).equals("000000") ? "111111" : "000000";
        ((EditText) register.findViewById(R.id.register_code)).setText(wrong);
        register.findViewById(R.id.register_ok).performClick();
        assertTrue(AccountSupport.toastShown(AccountSupport.string(R.string.verify_code_error)));
        assertNull(stub.account(NEW_USER));
    }

    @Test
    public void passwordChangesAndTheOldOneIsRefused() {
        AccountSupport.signIn(stub, OWNER);
        DeviceConfigActivity config = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_USRE_PWD)).setup().get();
        ((EditText) config.findViewById(R.id.frag_dev_security_passwd_old)).setText(PASSWORD);
        ((EditText) config.findViewById(R.id.frag_dev_security_passwd_new)).setText("newpass9");
        ((EditText) config.findViewById(R.id.frag_dev_security_passwd_new2)).setText("newpass9");
        config.findViewById(R.id.tv_apply).performClick();

        Intent login = AccountSupport.waitForStarted(config);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("newpass9", stub.account(OWNER).password);
        LoginActivity old = signIn(OWNER, PASSWORD);
        TextView error = old.findViewById(R.id.login_error);
        assertTrue(AccountSupport.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertNull(shadowOf(old).getNextStartedActivity());
        assertNotNull(signInOpensMain("newpass9"));
    }

    private Intent signInOpensMain(String password) {
        LoginActivity login = signIn(OWNER, password);
        return AccountSupport.waitForStarted(login);
    }
}
