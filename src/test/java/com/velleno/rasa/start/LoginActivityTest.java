package com.velleno.rasa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LoginActivity;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs: sign in with an account the cloud server holds; a refused sign-in; an empty field. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        stub = StartTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private LoginActivity signIn(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void goodSignInStoresLoginAndOpensMainWithDevices() {
        LoginActivity activity = signIn(StartTestSupport.ACCOUNT, StartTestSupport.PASSWORD);

        Intent next = StartTestSupport.waitForStarted(activity, 10000);
        assertNotNull("no screen after sign-in", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("cloud", sp.getString("cloud_local", null));
        assertEquals(StartTestSupport.ACCOUNT, sp.getString("username", null));
        assertTrue(sp.getBoolean("isLogin", false));
        assertEquals(stub.account(StartTestSupport.ACCOUNT).userId, sp.getLong(StartTestSupport.ACCOUNT + "_userId", -1));
        assertEquals(2, FList.getInstance().size());
        assertEquals(StartTestSupport.DID_1, FList.getInstance().get(0).getDid());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        LoginActivity activity = signIn(StartTestSupport.ACCOUNT, "wrong");
        TextView error = activity.findViewById(R.id.login_error);

        assertTrue(StartTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Wrong account or password", error.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, FList.getInstance().size());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeSending() {
        LoginActivity activity = signIn(StartTestSupport.ACCOUNT, "");
        StartTestSupport.waitFor(() -> false, 300);

        TextView error = activity.findViewById(R.id.login_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.password_empty), error.getText().toString());
        assertTrue(stub.requests().isEmpty());
    }
}
