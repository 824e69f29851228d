/*
 * Drives the add-camera flow end to end and checks the Wi-Fi QR code the phone shows for the
 * camera to scan. setUp resets the app, starts the cloud stub and gives the phone a Wi-Fi
 * connection. The test then goes from the main screen to the charge screen and the QR-setup
 * screen, then to the scan screen. It decodes the bitmap that screen shows with ZXing and checks
 * each field of the text inside it.
 */
package com.velleno.rasa.addcamera;

import static com.velleno.rasa.addcamera.AddCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceAddTypeQRActivity;
import com.velleno.rasa.activity.DeviceAddTypeQRScanActivity;
import com.velleno.rasa.activity.DeviceOnChargeActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.velleno.rasa.utils.RGBLuminanceSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The Wi-Fi QR code shown to the camera carries the phone's SSID and the password typed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiQrCodeTest {
    /**
     * Created in setUp and stopped in tearDown, so each test starts with a fresh cloud stub.
     */
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        // The app is reset before the cloud stub starts, so nothing from an earlier test carries
        // over into the sign-in.
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        stub = StartTestSupport.startCloud();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Android reports an SSID in double quotes, so the SSID is given in that form; the screen
        // must strip the quotes to show plain Home Net.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Home Net\"");
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void qrCodeShownToTheCameraCarriesSsidAndPassword() throws Exception {
        MainActivity main = signInToMain();
        main.findViewById(R.id.camera_add).performClick();
        // The add button opens a list dialog, and its second item leads to the charge screen
        // started just below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent toCharge = shadowOf(main).getNextStartedActivityForResult().intent;
        DeviceOnChargeActivity charge = Robolectric.buildActivity(DeviceOnChargeActivity.class, toCharge).setup().get();
        tap(charge, R.id.dev_type_qr);
        Intent toQr = shadowOf(charge).getNextStartedActivityForResult().intent;
        assertEquals(DeviceAddTypeQRActivity.class.getName(), toQr.getComponent().getClassName());
        DeviceAddTypeQRActivity qr = Robolectric.buildActivity(DeviceAddTypeQRActivity.class, toQr).setup().get();
        // The SSID field is filled from the phone's connection, with the quotes removed.
        assertEquals("Home Net", ((EditText) qr.findViewById(R.id.dev_qr_wifi)).getText().toString());
        type(qr, R.id.dev_qr_pwd, "pa55 word");
        Thread.sleep(1200); // the screen's timer reads the phone's address once a second

        tap(qr, R.id.dev_qr_next);
        Intent toScan = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertNotNull("QR screen opened", toScan);
        DeviceAddTypeQRScanActivity scan = Robolectric.buildActivity(DeviceAddTypeQRScanActivity.class, toScan).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.qr_scan_qr)).getDrawable()).getBitmap();
        // NATIVE graphics mode gives the bitmap real pixels to decode, and PURE_BARCODE tells
        // ZXing the image holds only the code.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown))),
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();

        Map<String, String> fields = new HashMap<>();
        // Fields are joined by "&" and each is a letter, a separator and a value, so "K=abcde"
        // gives key "K" and value "abcde".
        for (String field : text.split("&")) {
            fields.put(field.substring(0, 1), field.substring(2));
        }
        // The SSID and password are Base64 of their UTF-8 bytes, so the space in "pa55 word"
        // survives the decode.
        assertEquals("Home Net", new String(Base64.decode(fields.get("S"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("pa55 word", new String(Base64.decode(fields.get("P"), Base64.DEFAULT), StandardCharsets.UTF_8));
        // The K value is five lowercase letters, and the same key reaches the scan screen as the
        // qrKey extra.
        assertTrue(fields.get("K").matches("[a-z]{5}"));
        assertEquals(fields.get("K"), toScan.getStringExtra("qrKey"));
    }
}
