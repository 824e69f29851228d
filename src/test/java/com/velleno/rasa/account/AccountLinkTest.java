/*
 * Runs account features against a local cloud server that setUp starts and tearDown stops for
 * every test. The features are linking a third-party sign-in to a phone account with a
 * verification code, signing in from a third-party sign-in reply, unbinding that link, closing the
 * account, listing login history and showing a temporary password from a scanned code. Screens are
 * driven with Robolectric, and outcomes are read from the server's records, the session
 * preferences and the intents each screen starts.
 */
package com.velleno.rasa.account;

import static com.velleno.rasa.account.AccountSupport.OWNER;
import static com.velleno.rasa.account.AccountSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.velleno.cloudstub.CloudStub;
import com.velleno.cloudstub.AccountServerRoutes;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.activity.ScanActivity;
import com.velleno.rasa.activity.ThirdEnrollActivity;
import com.velleno.rasa.activity.TmpPwdByQRCodeActivity;
import com.velleno.rasa.activity.UnbindActivity;
import com.velleno.rasa.activity.logoff.LogoffActivity;
import com.velleno.rasa.wxapi.WXEntryActivity;
import com.velleno.wechatstub.WeChatStub;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign in with WeChat, link and unbind a third-party sign-in, close the account, login history, temporary super password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLinkTest {
    private static final String THIRD_ID = "third-openid-1";
    private static final String PHONE = "13800138000";
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        stub = AccountSupport.startCloud();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The session (account, username, thirdLogin, isLogin, autoLogin) lives in the default shared
     * preferences, which the tests both preset and read back.
     */
    private static SharedPreferences session() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A fixed 600 ms sleep placed after each toast check and after the code request, before the
     * next click on the same form.
     */
    private static void pause() throws InterruptedException {
        Thread.sleep(600);
    }

    @Test
    public void thirdSignInLinksToAPhoneWithItsCodeAndSignsIn() throws Exception {
        // The phone account gets one device, so once linked the camera list must show exactly one
        // entry.
        stub.addAccount(PHONE, "").addDevice("IOTB-000003-KLMNO", "admin", "admin", "Hall");
        // Threads named timer_verify_code are counted before the screen opens, so the final check
        // can tell when this screen's timer thread has ended even if others exist.
        long timers = countdownTimers();
        ActivityController<ThirdEnrollActivity> enrolling = Robolectric.buildActivity(ThirdEnrollActivity.class,
                new Intent().putExtra("username", THIRD_ID)).setup();
        ThirdEnrollActivity enroll = enrolling.get();
        ((EditText) enroll.findViewById(R.id.et_login_name)).setText(PHONE);
        // Asking for a code makes the server record it; lastCode turns non-null once the request
        // has arrived.
        enroll.findViewById(R.id.login_code_tv).performClick();
        assertTrue(AccountSupport.waitFor(() -> AccountServerRoutes.lastCode(PHONE) != null));
        pause();
        // Submitting with the code field still empty must be refused with the input_verify_code
        // toast.
        enroll.findViewById(R.id.register2_next).performClick();
        assertTrue(AccountSupport.toastShown(AccountSupport.string(R.string.input_verify_code)));
        pause();
        EditText code = enroll.findViewById(R.id.et_login_code);
        // Picks a code certain to differ from the one sent: 000000, or 111111 when 000000 was
        // sent, so the submit must bring the verify_code_error toast.
        code.setText(AccountServerRoutes.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        enroll.findViewById(R.id.register2_next).performClick();
        assertTrue(AccountSupport.toastShown(AccountSupport.string(R.string.verify_code_error)));
        pause();
        code.setText(AccountServerRoutes.lastCode(PHONE));
        enroll.findViewById(R.id.register2_next).performClick();

        Intent main = AccountSupport.waitForStarted(enroll);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PHONE, AccountServerRoutes.linkedAccount(THIRD_ID));
        assertTrue(session().getBoolean("thirdLogin", false));
        assertEquals(PHONE, session().getString("account", ""));
        // The camera tab lists the linked account's cameras, which this sign-in didn't load.
        ListView cameras = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.camera_list);
        assertTrue(AccountSupport.waitFor(() -> cameras.getAdapter().getCount() == 1));
        // The closed screen's countdown timer stops with it.
        enrolling.pause().stop().destroy();
        assertTrue(AccountSupport.waitFor(() -> countdownTimers() == timers));
    }

    /**
     * getAllStackTraces lists live threads only, so a timer thread that has ended drops out of the
     * count.
     */
    private static long countdownTimers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "timer_verify_code".equals(t.getName())).count();
    }

    @Test
    public void weChatSignInReplySignsInTheLinkedAccount() {
        WeChatStub.install(stub);
        // The third id is linked to OWNER on the server before the sign-in reply arrives, so the
        // reply must end in OWNER's session.
        AccountServerRoutes.linkThirdId(THIRD_ID, OWNER);
        WeChatStub.grantSignIn(RuntimeEnvironment.getApplication(), THIRD_ID);
        // The granted sign-in shows up as a started activity intent, which becomes
        // WXEntryActivity's launch intent.
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        Intent again = AccountSupport.waitForStarted(entry);
        assertEquals(THIRD_ID, again.getStringExtra(LoginActivity.EXTRA_THIRD_ID));
        assertTrue(entry.isFinishing());

        Intent main = AccountSupport.waitForStarted(Robolectric.buildActivity(LoginActivity.class, again).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(OWNER, session().getString("account", ""));
        // The first device in FList must be AccountSupport.DID, showing the device list was loaded
        // for the account signed in.
        assertEquals(AccountSupport.DID, FList.getInstance().get(0).getDid());
    }

    @Test
    public void unbindingTheThirdSignInReturnsToLogin() {
        AccountServerRoutes.linkThirdId(THIRD_ID, OWNER);
        session().edit().putString("username", THIRD_ID).putString("account", OWNER)
                .putBoolean("thirdLogin", true).putBoolean("isLogin", true).commit();
        UnbindActivity unbind = Robolectric.buildActivity(UnbindActivity.class).setup().get();
        // The click opens a confirmation dialog; its positive button performs the unbind.
        unbind.findViewById(R.id.bt_unbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent login = AccountSupport.waitForStarted(unbind);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(AccountServerRoutes.linkedAccount(THIRD_ID));
        // The defaults make a missing key fail: getBoolean with default true returns false only if
        // thirdLogin was written as false, and username must be present as an empty string, not
        // absent.
        assertFalse(session().getBoolean("thirdLogin", true));
        assertEquals("", session().getString("username", null));
    }

    @Test
    public void closingTheAccountAsksForThePasswordThenEmptiesIt() throws Exception {
        AccountSupport.signIn(stub, OWNER);
        LogoffActivity logoff = Robolectric.buildActivity(LogoffActivity.class).setup().get();
        // With the password field empty, the click must show the login_password toast instead of
        // closing the account.
        logoff.findViewById(R.id.logoff_ok).performClick();
        assertTrue(AccountSupport.toastShown(AccountSupport.string(R.string.login_password)));
        pause();
        ((EditText) logoff.findViewById(R.id.logoff_pwd)).setText(PASSWORD);
        logoff.findViewById(R.id.logoff_ok).performClick();

        Intent login = AccountSupport.waitForStarted(logoff);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(AccountSupport.toastShown(AccountSupport.string(R.string.logoff_suc)));
        // Closing empties the account's device list on the server and replaces its stored
        // password.
        assertTrue(stub.account(OWNER).devices.isEmpty());
        assertFalse(PASSWORD.equals(stub.account(OWNER).password));
    }

    @Test
    public void loginHistoryListsTheAccountsSignIns() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(OWNER);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        AccountSupport.waitForStarted(login);

        DeviceConfigActivity config = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_ACCOUNT_INFO)).setup().get();
        ListView list = config.findViewById(R.id.account_info_list);
        // Exactly one history entry is expected, the sign-in just made, and its text must include
        // the loopback address the local server saw.
        assertTrue(AccountSupport.waitFor(() -> list.getCount() == 1));
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).contains("127.0.0.1"));
    }

    @Test
    public void scannedSuperPasswordCodeShowsTheTemporaryPassword() {
        AccountSupport.signIn(stub, OWNER);
        // Signed in without "remember me", so auto-login is off.
        session().edit().putBoolean("autoLogin", false).commit();
        // Camera permission is granted before the screen is set up; the scan result is then
        // delivered by calling onScanQRCodeSuccess directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.onScanQRCodeSuccess("p6scloud://superpw/SEC42");
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(TmpPwdByQRCodeActivity.class.getName(), next.getComponent().getClassName());

        TmpPwdByQRCodeActivity tmp = Robolectric.buildActivity(TmpPwdByQRCodeActivity.class, next).setup().get();
        EditText pwd = tmp.findViewById(R.id.pwd_server_info);
        // tmpPassword is set by the server route; the wait ends once the password field shows that
        // same value.
        assertTrue(AccountSupport.waitFor(() -> AccountServerRoutes.tmpPassword != null && AccountServerRoutes.tmpPassword.equals(pwd.getText().toString())));
        // The last request the server recorded must carry the signed-in account as info and the
        // text after superpw/ in the scanned code as secret.
        CloudStub.Request req = stub.requests().get(stub.requests().size() - 1);
        assertEquals(OWNER, req.param("info"));
        assertEquals("SEC42", req.param("secret"));
    }
}
