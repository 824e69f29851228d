package com.velleno.rasa.account;

import static com.velleno.rasa.account.AccountSupport.DID;
import static com.velleno.rasa.account.AccountSupport.OWNER;
import static com.velleno.rasa.account.AccountSupport.VISITOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.cloudstub.CloudStub;
import com.velleno.cloudstub.AccountServerRoutes;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.ReceiveShareActivity;
import com.velleno.rasa.activity.SharingActivity;
import com.velleno.rasa.activity.SharingSuccessActivity;
import com.velleno.rasa.activity.VisitorSettingsActivity;
import com.velleno.rasa.model.VisitorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: share a device by QR code and accept it by scanning; manage a visitor; leave a share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        stub = AccountSupport.startCloud();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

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
        assertTrue(AccountSupport.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
        String link = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(link, link.startsWith(stub.root() + "/api/mgr/new/QRCode?account=" + OWNER + "&InviteCode="));
        assertTrue(link, link.endsWith("&did=" + DID + "&appName=3"));

        AccountSupport.signIn(stub, VISITOR);
        ReceiveShareActivity receive = Robolectric.buildActivity(ReceiveShareActivity.class, new Intent().putExtra("content", link)).setup().get();
        receive.findViewById(R.id.bt_connect).performClick();
        Intent next = AccountSupport.waitForStarted(receive);
        assertEquals(SharingSuccessActivity.class.getName(), next.getComponent().getClassName());
        CloudStub.Device shared = stub.account(VISITOR).findDevice(DID);
        assertNotNull("the visitor did not get the device", shared);
        assertEquals("1", shared.attr3);
    }

    @Test
    public void ownerSeesTheVisitorChangesItsRightsAndRemovesIt() {
        AccountServerRoutes.share(stub, stub.account(OWNER), DID, stub.account(VISITOR));
        AccountSupport.signIn(stub, OWNER);
        DeviceConfigActivity config = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_SHARE_HOST).putExtra("position", 0)).setup().get();
        ListView list = config.findViewById(R.id.listView);
        TextView shared = config.findViewById(R.id.tv_shared);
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
        assertTrue(AccountSupport.waitFor(() -> "1,2,3,5".equals(AccountServerRoutes.shares.get(0).attr2)));
        assertEquals("1,2,3,5", stub.account(VISITOR).findDevice(DID).firmware);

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
        config.findViewById(R.id.bt_unbind).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AccountSupport.waitFor(() -> config.isFinishing()));
        assertNull(stub.account(VISITOR).findDevice(DID));
        assertTrue(AccountServerRoutes.shares.isEmpty());
        assertNotNull(stub.account(OWNER).findDevice(DID));
    }
}
