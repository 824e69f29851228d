/*
 * Exercises small helpers of the utils package under Robolectric with a plain Application, so the
 * app's own Application class is not started. A QR bitmap is generated and read back with zxing,
 * empty content is refused, and Base64Util, RegexUtil and ObsTimeParser are checked with fixed
 * inputs and round trips.
 */
package com.velleno.rasa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.EnumMap;
import java.util.Map;

/**
 * The QR bitmap a device page shows decodes again through RGBLuminanceSource, the way a picture
 * picked from the album is read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapUtilsTest {

    @Test
    public void qrOfADeviceIdDecodesBackFromTheBitmap() throws Exception {
        Bitmap bitmap = BitmapUtils.generateBitmap("ABCD-123456-EFGH", 400, 400);
        assertNotNull(bitmap);
        assertEquals(400, bitmap.getWidth());

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // The decoder is told UTF-8, so the text comes back as the same characters it was encoded
        // from.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // RGBLuminanceSource turns the bitmap's pixels into luminance values, and HybridBinarizer
        // turns those into the black and white grid that the QR reader walks.
        Result result = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap))), hints);
        assertEquals("ABCD-123456-EFGH", result.getText());
    }

    @Test
    public void emptyContentGivesNoBitmap() {
        assertNull(BitmapUtils.generateBitmap("", 400, 400));
    }

    @Test
    public void base64AndRegexHelpers() {
        assertEquals("TXlXaWZp", Base64Util.encode("MyWifi".getBytes()));
        assertEquals("MyWifi", new String(Base64Util.decode("TXlXaWZp".getBytes())));
        // getValue gives the whole first match: the letters-digits-letters prefix stops before the
        // underscore, so the time and file-name suffix is dropped.
        assertEquals("ABC-123456-XYZ", RegexUtil.getValue("([A-Za-z]+)-(\\d+?)-([A-Za-z]+)",
                "ABC-123456-XYZ_2024_01_05_rasaCH_1_imageNameCam.jpg"));
        // No match gives an empty string, not null.
        assertEquals("", RegexUtil.getValue("\\d+", "none"));
        assertEquals(true, RegexUtil.matches("\\d+", "13800000000"));
        assertEquals(false, RegexUtil.matches("\\d+", "a@b.c"));
        // Converting a time text to milliseconds, back to text and again to milliseconds must give
        // the same number.
        assertEquals(ObsTimeParser.time2Mills("20240105 081500"),
                ObsTimeParser.time2Mills(ObsTimeParser.timeMill2Date(ObsTimeParser.time2Mills("20240105 081500"))));
        assertEquals("20240105 081500", ObsTimeParser.timeMill2Date(ObsTimeParser.time2Mills("20240105 081500")));
    }
}
