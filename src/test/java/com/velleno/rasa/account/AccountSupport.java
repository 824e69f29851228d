/*
 * Prepares shared state for the account tests and waits on asynchronous results. startCloud wipes
 * the default preferences and the FList singleton, then starts a CloudStub with an owner who holds
 * the DID camera and a visitor with no devices. signIn then writes the preferences that a cloud
 * sign-in leaves and fills FList from the chosen account's devices. Call startCloud first, because
 * signIn reads its account and devices from the stub that startCloud returns. Every wait goes
 * through StartTestSupport.waitFor with one shared limit.
 */
package com.velleno.rasa.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.global.FList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Account tests: a fresh app, a signed-in account, waiting while the stand-in answers. */
final class AccountSupport {
    /**
     * Both accounts use PASSWORD, but only OWNER gets a device from startCloud.
     */
    static final String OWNER = "owner@example.com";
    static final String VISITOR = "visitor@example.com";
    static final String PASSWORD = "secret1";
    static final String DID = "IOTB-000001-ABCDE";

    private AccountSupport() {
    }

    /** A fresh install and the cloud stand-in with an owner (one camera) and a visitor account. */
    static CloudStub startCloud() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the preferences drops any login flags an earlier test left, so each test starts
        // signed out.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        FList.getInstance().clear();
        CloudStub stub = CloudStub.start();
        // addAccount returns the account, so addDevice chains onto it and the owner gets one
        // camera with these credentials and alias.
        stub.addAccount(OWNER, PASSWORD).addDevice(DID, "admin", "admin", "Front door");
        stub.addAccount(VISITOR, PASSWORD);
        return stub;
    }

    /** The state LoginActivity leaves after a cloud sign-in, with the account's devices in FList. */
    static void signIn(CloudStub stub, String account) {
        CloudStub.Account a = stub.account(account);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", account).putString("password", a.password).putString("account", account)
                .putString("cloud_local", "cloud").putBoolean("isLogin", true).putBoolean("thirdLogin", false)
                .putLong(account + "_userId", a.userId).commit();
        // Clearing FList again means that signing in as a second account replaces the first
        // account's devices instead of adding to them.
        FList.getInstance().clear();
        for (CloudStub.Device d : a.devices) {
            FList.getInstance().add(new DeviceInfo(d.id, d.did, d.username, d.pwd, d.alias));
        }
        // A second pass copies fields from the server record matched by did. attr3 goes to attr3,
        // and the firmware field goes into attr2.
        for (DeviceInfo info : FList.getInstance().list()) {
            CloudStub.Device d = a.findDevice(info.getDid());
            info.setAttr3(d.attr3);
            info.setAttr2(d.firmware);
        }
    }

    /**
     * Passes a limit of 10000 to StartTestSupport.waitFor and returns whether the condition held.
     */
    static boolean waitFor(BooleanSupplier condition) {
        return StartTestSupport.waitFor(condition, 10000);
    }

    static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took off the queue. The result
        // is null if nothing started within the wait.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * ShadowToast.showedToast matches on the text, so callers pass a resolved string such as the
     * one string(id) returns.
     */
    static boolean toastShown(String text) {
        return waitFor(() -> ShadowToast.showedToast(text));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
