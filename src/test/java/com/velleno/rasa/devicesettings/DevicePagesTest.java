/*
 * Covers four small pages, each opened with Intent extras alone: the ICCID page and the 4G traffic
 * web page it launches, the QR page for a device id, the time-zone picker and the NVR channel
 * picker. The QR images are checked by decoding them back with ZXing. The pickers are checked by
 * the result code and extras they finish with, read through Robolectric shadows.
 */
package com.velleno.rasa.devicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.HVRChannelsActivity;
import com.velleno.rasa.activity.QRActivity;
import com.velleno.rasa.activity.TimeZoneActivity;
import com.velleno.rasa.activity.WebViewActivity;
import com.velleno.rasa.utils.RGBLuminanceSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ICCID and 4G traffic, the device id's QR code, the zone picker and the NVR channel picker. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {

    /**
     * Reads the ImageView's bitmap, which must be a BitmapDrawable or the cast throws, then turns
     * it into luminance, binarizes it and returns the decoded QR text. QRCodeReader throws if it
     * finds no code, which fails the test.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap)))).getText();
    }

    @Test
    public void iccidPageShowsItsCodeAndOpensTheTrafficPage() throws Exception {
        DeviceSettingsSupport.camera("IOTB-800015-ICCAA");
        // The ICCID reaches the page as an extra; DeviceSettingsSupport.open is not used because
        // it sets only tag and position.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity.class)
                .putExtra("tag", DeviceConfigActivity.TAG_ICCID).putExtra("position", 0).putExtra("ICCID", "89860012345678901234");
        DeviceConfigActivity page = Robolectric.buildActivity(DeviceConfigActivity.class, open).setup().get();
        // The text view prefixes "ICCID:", while the QR code holds the bare 20-digit number.
        assertEquals("ICCID:89860012345678901234", ((TextView) page.findViewById(R.id.tv_iccid)).getText().toString());
        assertEquals("89860012345678901234", decode(page.findViewById(R.id.iv_iccid)));

        page.findViewById(R.id.bt_query_4g_traffic).performClick();
        // The click starts WebViewActivity; building that activity from the very Intent that was
        // started checks that the ICCID travels in it.
        Intent traffic = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), traffic.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, traffic).setup().get();
        // The web view loads TRAFFIC_URL with the ICCID appended directly, with no separator.
        assertEquals(WebViewActivity.TRAFFIC_URL + "89860012345678901234",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void qrPageShowsTheDeviceId() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QRActivity.class).putExtra("did", "IOTB-800016-QRCAA");
        QRActivity page = Robolectric.buildActivity(QRActivity.class, open).setup().get();
        assertEquals("IOTB-800016-QRCAA", decode(page.findViewById(R.id.acti_qr_iv)));
    }

    @Test
    public void zonePickerReturnsTheTappedWholeHourZone() {
        TimeZoneActivity page = Robolectric.buildActivity(TimeZoneActivity.class).setup().get();
        LinearLayout rows = page.findViewById(R.id.acti_timezone_content);
        assertEquals(24, rows.getChildCount());
        // These asserts fix the row order: the seventh row, index 6, maps to zone -5, returned in
        // the "zone" extra.
        rows.getChildAt(6).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(-5, shadowOf(page).getResultIntent().getIntExtra("zone", 0));
    }

    @Test
    public void nvrChannelPickerReturnsTheTappedChannelOneBased() {
        // As the NVR pages open it: the channel count as text, the current channel zero-based.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HVRChannelsActivity.class)
                .putExtra("channelSize", "4").putExtra("index", 2);
        HVRChannelsActivity page = Robolectric.buildActivity(HVRChannelsActivity.class, open).setup().get();
        ListView list = page.findViewById(R.id.lv_channels);
        // "channelSize" arrives as the text "4" yet yields four rows, and the zero-based index 2
        // becomes the checked row.
        assertEquals(4, list.getCount());
        assertEquals(2, list.getCheckedItemPosition());
        // The fourth row's label ends in 4, so the labels count from 1.
        assertTrue(list.getAdapter().getItem(3).toString().endsWith("4"));
        // Tapping position 0 returns channel 1 as an Integer extra and finishes the page, the same
        // one-based shift the labels use.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(Integer.valueOf(1), shadowOf(page).getResultIntent().getExtras().get("channel"));
        assertTrue(page.isFinishing());
    }
}
