/*
 * Covers sharing between the OWNER and VISITOR accounts that startCloud creates: a share QR code,
 * a transfer, the owner's visitor settings, leaving a share, and the offer list. Screens are built
 * one at a time. When one screen starts another, the test takes the started intent, builds the
 * next screen from it, and hands results back with receiveResult. Server-side effects are checked
 * through the stub's accounts and AccountServerRoutes.shares. The last test uses holdReply to make
 * replies arrive after their screen is destroyed.
 */
package com.velleno.rasa.account;

import static com.velleno.rasa.account.AccountSupport.DID;
import static com.velleno.rasa.account.AccountSupport.OWNER;
import static com.velleno.rasa.account.AccountSupport.VISITOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.cloudstub.CloudStub;
import com.velleno.cloudstub.AccountServerRoutes;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.DeviceShareActivity;
import com.velleno.rasa.activity.ReceiveShareActivity;
import com.velleno.rasa.activity.ShareMessagesActivity;
import com.velleno.rasa.activity.SharingActivity;
import com.velleno.rasa.activity.SharingSuccessActivity;
import com.velleno.rasa.activity.VisitorSettingsActivity;
import com.velleno.rasa.model.ShareInfo;
import com.velleno.rasa.model.VisitorInfo;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** Share a device by QR code and accept it by scanning; transfer a device; manage a visitor; leave a share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * setUp replaces this for each test, and tearDown stops it.
     */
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
     * Copies the ARGB pixels row by row, with a stride of w, into one array and decodes them with
     * ZXing's QR reader. decode throws if no code is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void shareQrCarriesTheServersLinkAndTheScannerGetsTheDevice() throws Exception {
        AccountSupport.signIn(stub, OWNER);
        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, new Intent().putExtra("did", DID)).setup().get();
        ImageView qr = sharing.findViewById(R.id.qr_iv);
        // The QR image appears only after the server's reply, so the test waits for the drawable.
        assertTrue(AccountSupport.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
        String link = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The link starts with the stub's root, the QRCode path, the owner and InviteCode=, and
        // ends with the did and appName=3. The invite code in between is not checked.
        assertTrue(link, link.startsWith(stub.root() + "/api/mgr/new/QRCode?account=" + OWNER + "&InviteCode="));
        assertTrue(link, link.endsWith("&did=" + DID + "&appName=3"));

        // The visitor scans it from the camera tab's add menu and accepts.
        AccountSupport.signIn(stub, VISITOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.camera_add).performClick();
        // Item 2 of the add menu starts the scanner.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        Intent scan = shadowOf(main).getNextStartedActivity();
        // A scanned link without its "&appName" part opens, and connecting says a parameter is missing.
        String cut = stub.root() + "/api/mgr/new/QRCode?account=" + OWNER + "&InviteCode=7&did=" + DID;
        // The scan result is fed back with code 200 and a content extra. The main screen then
        // opens ReceiveShareActivity for it.
        shadowOf(main).receiveResult(scan, 200, new Intent().putExtra("content", cut));
        // cut has no appName part. The page still shows it, but connecting gives
        // share_parameter_empty and the visitor gets no device.
        ReceiveShareActivity refused = Robolectric.buildActivity(ReceiveShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(cut, refused.<TextView>findViewById(R.id.tv_content).getText().toString());
        refused.findViewById(R.id.bt_connect).performClick();
        assertTrue(AccountSupport.toastShown(AccountSupport.string(R.string.share_parameter_empty)));
        assertNull(stub.account(VISITOR).findDevice(DID));

        // A second scan, this time with the full link from the QR code.
        main.findViewById(R.id.camera_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        scan = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scan, 200, new Intent().putExtra("content", link));
        Intent open = shadowOf(main).getNextStartedActivity();
        ReceiveShareActivity receive = Robolectric.buildActivity(ReceiveShareActivity.class, open).setup().get();
        receive.findViewById(R.id.bt_connect).performClick();
        Intent next = AccountSupport.waitForStarted(receive);
        assertEquals(SharingSuccessActivity.class.getName(), next.getComponent().getClassName());
        CloudStub.Device shared = stub.account(VISITOR).findDevice(DID);
        assertNotNull("the visitor did not get the device", shared);
        // The visitor's copy on the server has attr3 set to 1.
        assertEquals("1", shared.attr3);
        // Results are relayed by hand: the success page's result goes to the receiver, then the
        // receiver's result goes to main. After that, main's list should hold the one device.
        shadowOf(receive).receiveResult(next, 200, new Intent());
        shadowOf(main).receiveResult(open, shadowOf(receive).getResultCode(), shadowOf(receive).getResultIntent());
        assertTrue("not in the visitor's list", AccountSupport.waitFor(() -> FList.getInstance().getDeviceInfoById(DID) != null
                && main.<ListView>findViewById(R.id.camera_list).getAdapter().getCount() == 1));
    }

    @Test
    public void transferIsOfferedToTheOtherAccountAndAcceptingMovesTheDevice() {
        AccountSupport.signIn(stub, OWNER);
        // With isAssignment set, the screen for position 0 sends that device to the typed account,
        // and it finishes once this is done.
        DeviceShareActivity transfer = Robolectric.buildActivity(DeviceShareActivity.class,
                new Intent().putExtra("position", 0).putExtra("isAssignment", true)).setup().get();
        ((EditText) transfer.findViewById(R.id.device_share_account)).setText(VISITOR);
        transfer.findViewById(R.id.device_share_transfer).performClick();
        assertTrue(AccountSupport.waitFor(transfer::isFinishing));

        // The visitor's camera tab offers it; the transfer page accepts it.
        AccountSupport.signIn(stub, VISITOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When the visitor's main screen starts, it opens ShareMessagesActivity for the pending
        // offer.
        Intent offer = AccountSupport.waitForStarted(main);
        assertEquals(ShareMessagesActivity.class.getName(), offer.getComponent().getClassName());
        ShareMessagesActivity messages = Robolectric.buildActivity(ShareMessagesActivity.class, offer).setup().get();
        messages.findViewById(R.id.tv_assignment).performClick();
        // The transfer list lives in a fragment tagged PLAYBACK that appears after tv_assignment
        // is tapped, so the test waits for it before reaching into its view.
        assertTrue(AccountSupport.waitFor(() -> messages.getSupportFragmentManager().findFragmentByTag("PLAYBACK") != null));
        RecyclerView rows = messages.getSupportFragmentManager().findFragmentByTag("PLAYBACK").getView().findViewById(R.id.device_recycler_view);
        // RecyclerView has no child views until it is measured and laid out, so both calls are
        // needed before getChildAt(0).
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.ll).performClick();
        // Confirms accepting the first row. The page then finishes, and its result is relayed to
        // main.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AccountSupport.waitFor(messages::isFinishing));
        shadowOf(main).receiveResult(offer, shadowOf(messages).getResultCode(), shadowOf(messages).getResultIntent());
        assertTrue("not moved", AccountSupport.waitFor(() -> FList.getInstance().getDeviceInfoById(DID) != null));
        // The transfer takes the device away from the owner on the server.
        assertNull(stub.account(OWNER).findDevice(DID));
    }

    @Test
    public void ownerSeesTheVisitorChangesItsRightsAndRemovesIt() {
        // The share is created directly on the server, so the owner starts with one existing
        // visitor.
        AccountServerRoutes.share(stub, stub.account(OWNER), DID, stub.account(VISITOR));
        AccountSupport.signIn(stub, OWNER);
        DeviceConfigActivity config = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_SHARE_HOST).putExtra("position", 0)).setup().get();
        ListView list = config.findViewById(R.id.listView);
        TextView shared = config.findViewById(R.id.tv_shared);
        // tv_shared shows the visitor count, which becomes 1 once the list has loaded.
        assertTrue(AccountSupport.waitFor(() -> "1".equals(shared.getText().toString())));
        // XListView puts a header row in front of the visitors
        list.performItemClick(null, 1, 1);
        Intent open = AccountSupport.waitForStarted(config);
        VisitorInfo info = (VisitorInfo) open.getSerializableExtra("info");
        assertEquals(VISITOR, info.account);

        VisitorSettingsActivity settings = Robolectric.buildActivity(VisitorSettingsActivity.class, open).setup().get();
        ((Switch) settings.findViewById(R.id.sh_push)).setChecked(false);
        ((Switch) settings.findViewById(R.id.sh_talk)).setChecked(false);
        settings.findViewById(R.id.bt_save).performClick();
        // Turning off push and talk and saving leaves 1,2,3,5 in the share's attr2, and the same
        // string in the visitor device's firmware field.
        assertTrue(AccountSupport.waitFor(() -> "1,2,3,5".equals(AccountServerRoutes.shares.get(0).attr2)));
        assertEquals("1,2,3,5", stub.account(VISITOR).findDevice(DID).firmware);

        // Deleting removes the share and finishes the screen, and the visitor then has no device.
        settings.findViewById(R.id.bt_delete).performClick();
        assertTrue(AccountSupport.waitFor(() -> AccountServerRoutes.shares.isEmpty() && settings.isFinishing()));
        assertNull(stub.account(VISITOR).findDevice(DID));
    }

    @Test
    public void visitorLeavesAShare() {
        AccountServerRoutes.share(stub, stub.account(OWNER), DID, stub.account(VISITOR));
        AccountSupport.signIn(stub, VISITOR);
        DeviceConfigActivity config = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_SHARE).putExtra("position", 0)).setup().get();
        // TAG_SHARE opens the visitor's side. Unbinding asks for confirmation in an AlertDialog,
        // which is confirmed next.
        config.findViewById(R.id.bt_unbind).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AccountSupport.waitFor(() -> config.isFinishing()));
        assertNull(stub.account(VISITOR).findDevice(DID));
        assertTrue(AccountServerRoutes.shares.isEmpty());
        // Leaving removes only the visitor's copy; the owner keeps the device.
        assertNotNull(stub.account(OWNER).findDevice(DID));
    }

    @Test
    public void rowsShowTheirOwnCheckedStateAfterARejectedShareIsRemoved() {
        AccountSupport.signIn(stub, VISITOR);
        ArrayList<ShareInfo> offers = new ArrayList<>();
        // Both offers to the visitor are built locally and passed in the intent, so no server list
        // is involved.
        offers.add(new ShareInfo("1", "", OWNER, DID, VISITOR, "Front door", "1", "", ""));
        offers.add(new ShareInfo("2", "", OWNER, "IOTB-000009-GARDN", VISITOR, "Garden", "1", "", ""));
        ShareMessagesActivity messages = Robolectric.buildActivity(ShareMessagesActivity.class,
                new Intent().putParcelableArrayListExtra("shareList", offers)).setup().get();
        messages.findViewById(R.id.top_tv_right).performClick();
        // Idling the main looper runs whatever the top right button posted before the rows are
        // laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = messages.findViewById(R.id.device_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Checks the first row and rejects it. Once the adapter holds one item, the remaining row,
        // now at index 0, must show its own unchecked state, not the removed row's.
        rows.getChildAt(0).findViewById(R.id.ll).performClick();
        messages.findViewById(R.id.bt_reject).performClick();
        assertTrue(AccountSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1));
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertFalse(rows.getChildAt(0).<CheckBox>findViewById(R.id.cb).isChecked());
    }

    @Test
    public void leavingAShareOfADeviceNoLongerListedNeitherCrashesNorBlocks() {
        AccountServerRoutes.share(stub, stub.account(OWNER), DID, stub.account(VISITOR));
        AccountSupport.signIn(stub, VISITOR);
        // A position past the list opens the page with no device.
        Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_SHARE).putExtra("position", 1)).setup();
        DeviceConfigActivity config = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_SHARE).putExtra("position", 0)).setup().get();
        // Emptying FList after the page has opened means the device is gone by the time unbind
        // runs.
        FList.getInstance().clear();
        config.findViewById(R.id.bt_unbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passes only if, after the main looper idles, no dialog shown during the test is still
        // showing.
        assertTrue("the loading dialog stays up", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Replies that come after their screen has gone are ignored. */
    @Test
    public void repliesAfterLeavingTheShareAndUnbindingPagesAreIgnored() {
        AccountServerRoutes.share(stub, stub.account(OWNER), DID, stub.account(VISITOR));
        AccountSupport.signIn(stub, OWNER);
        // The held list and queryHost routes answer with this failure, and deleteShare answers
        // with ok. Each answer is released only after its screen is destroyed.
        String refused = CloudStub.fail("1", "Parameter missing");
        CountDownLatch list = holdReply("GET", "/api/mgr/new/list", refused);
        // The host page is created and destroyed while its list request is still held, so the
        // reply arrives with no screen to handle it.
        Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_SHARE_HOST).putExtra("position", 0)).setup().pause().stop().destroy();
        answer(list);

        CountDownLatch lookup = holdReply("*", "/api/mgr/new/queryHost", refused);
        ActivityController<DeviceConfigActivity> unbinding = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_UNBINDING)).setup();
        unbinding.get().<EditText>findViewById(R.id.et_did).setText(DID);
        unbinding.get().findViewById(R.id.tv_query).performClick();
        // Destroyed after the query tap but before the reply is released.
        unbinding.pause().stop().destroy();
        answer(lookup);

        AccountSupport.signIn(stub, VISITOR);
        CountDownLatch leave = holdReply("DELETE", "/api/mgr/new/deleteShare", CloudStub.ok("true"));
        ActivityController<DeviceConfigActivity> share = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_SHARE).putExtra("position", 0)).setup();
        share.get().findViewById(R.id.bt_unbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Destroyed after the unbind is confirmed but before the reply is released.
        share.pause().stop().destroy();
        answer(leave);
    }

    /** The server holds its reply to this request until the returned latch is counted down. */
    private CountDownLatch holdReply(String method, String path, String reply) {
        // A count of one means a single countDown releases the reply. Until then the route handler
        // blocks in await.
        CountDownLatch latch = new CountDownLatch(1);
        stub.route(method, path, req -> {
            latch.await();
            return reply;
        });
        return latch;
    }

    /** Lets the held reply go and runs what it posts to the main thread. */
    private static void answer(CountDownLatch latch) {
        latch.countDown();
        // A condition that never holds makes waitFor run its whole 1000 limit, which gives the
        // released reply time to arrive and be handled.
        StartTestSupport.waitFor(() -> false, 1000);
    }
}
