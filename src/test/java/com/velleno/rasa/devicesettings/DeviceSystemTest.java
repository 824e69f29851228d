/*
 * Tests the camera password page and the reboot page. Password changes go out as command 12 and
 * are judged by the camera's reply. On success the page updates the DeviceInfo in the device list
 * and finishes. Local checks (length, mismatch) stop before anything is sent, and an
 * "auth_failure" reply keeps the old password. Reboot needs the confirmation dialog's positive
 * button before the command-902 PUT /System/Reboot goes out.
 */
package com.velleno.rasa.devicesettings;

import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.await902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Camera password and reboot, from the device's settings rows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSystemTest {

    /**
     * Fills the old, new and repeated password and taps apply; each call overwrites all three
     * fields, so consecutive calls in one test carry no text over.
     */
    private static void type(DeviceConfigActivity page, String oldPwd, String newPwd, String again) {
        ((EditText) page.findViewById(R.id.frag_dev_security_passwd_old)).setText(oldPwd);
        ((EditText) page.findViewById(R.id.frag_dev_security_passwd_new)).setText(newPwd);
        ((EditText) page.findViewById(R.id.frag_dev_security_passwd_new2)).setText(again);
        page.findViewById(R.id.tv_apply).performClick();
    }

    @Test
    public void newPasswordIsSentAndUsedForTheNextSignIn() throws Exception {
        String did = "IOTB-800002-PWDAA";
        DeviceInfo dev = DeviceSettingsSupport.camera(did);
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_SECURITY);
        type(page, "admin", "Secret123", "Secret123");
        // awaitCommand waits up to 2000 ms for command 12 and returns null if none arrives.
        PPCS_APIs.Command cmd = PPCS_APIs.awaitCommand(did, 12, 2000);
        assertNotNull(cmd);
        // Only the user name is checked in the JSON body; how the new password appears in it is
        // not asserted.
        assertTrue(cmd.body, cmd.body.contains("\"username\":\"admin\""));
        assertTrue(waitFor(() -> page.isFinishing()));
        assertEquals(page.getString(R.string.modify_suc), DeviceSettingsSupport.toast());
        // The device list is what the camera tab signs in with (verification(did, user, password)).
        assertEquals("Secret123", dev.getPassword());
    }

    @Test
    public void refusedPasswordsAndAFailedChangeKeepTheOldOne() throws Exception {
        String did = "IOTB-800003-PWDBB";
        DeviceInfo dev = DeviceSettingsSupport.camera(did);
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_SECURITY);
        // A 21-character new password is refused as too long.
        type(page, "admin", "abcdefghijklmnopqrstu", "abcdefghijklmnopqrstu");
        assertEquals(page.getString(R.string.new_pwd_too_long), DeviceSettingsSupport.toast());
        type(page, "admin", "Secret123", "Secret124");
        assertEquals(page.getString(R.string.pwd_inconsistence), DeviceSettingsSupport.toast());
        // A short 200 ms wait is enough to show that neither refused attempt produced a command
        // 12.
        assertNull(PPCS_APIs.awaitCommand(did, 12, 200));

        // From here the camera answers command 12 with result auth_failure, so the change is sent
        // but fails.
        PPCS_APIs.setReply(did, 12, (short) 0, "{\"result\":\"auth_failure\"}");
        type(page, "wrong", "Secret123", "Secret123");
        assertNotNull(PPCS_APIs.awaitCommand(did, 12, 2000));
        assertTrue(waitFor(() -> page.getString(R.string.modify_fail).equals(DeviceSettingsSupport.toast())));
        // The DeviceInfo still holds "admin", so the password is stored only after a successful
        // reply.
        assertEquals("admin", dev.getPassword());
    }

    @Test
    public void rebootIsSentAfterTheConfirmation() {
        String did = "IOTB-800004-RBTAA";
        DeviceSettingsSupport.camera(did);
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_REBOOT);
        page.findViewById(R.id.frag_dev_info_remote_reboot).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog is the confirmation the reboot button opened; without this tap no
        // reboot request goes out.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(await902(did, "PUT /System/Reboot"));
        assertTrue(waitFor(() -> page.getString(R.string.dev_reboot_success).equals(DeviceSettingsSupport.toast())));
    }
}
