/*
 * Makes a QR image of a given text and stores it in the cache directory. A test ContentProvider
 * serves that file's path, and its URI is returned to ScanActivity as the picture chooser's
 * result. Native graphics mode lets the QR encoder and the screen's decoder work on real bitmaps.
 * A device id before a comma is returned with code 200, and any other text brings up the did_error
 * toast.
 */
package com.velleno.rasa.addcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/** A device id's QR code picked from an album picture is read; a wrong id is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPictureTest {

    /** The album: one picture, served as MediaStore serves it (its DATA column is the file). */
    public static class Album extends ContentProvider {
        /**
         * Shared between pickPicture and the provider. It must be set before the scan screen
         * queries the album.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection, and returns one row whose DATA column is the
         * current path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Write operations do nothing; the screen only reads from the album.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks a picture of content's QR code from the album; returns the screen's result code. */
    private static int pickPicture(String content) throws Exception {
        // Every call overwrites the same file, so each test sees only its own picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encodes the text as a 400-pixel QR bitmap and writes it as PNG at full quality.
            QRCodeEncoder.syncEncodeQRCode(content, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Album.path = file.getAbsolutePath();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The right-hand button of the scan screen opens the picture chooser for a result.
        scan.findViewById(R.id.iv_right_back).performClick();
        Intent chooser = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The URI's authority matches the one Album is registered under in setUp, so the screen's
        // query reaches Album.
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://i6.album/images/1")));
        // Stored in a static field so the calling test can read the returned extras after the
        // call.
        result = shadowOf(scan).getResultIntent();
        return shadowOf(scan).getResultCode();
    }

    private static Intent result;

    @Before
    public void setUp() {
        // Grants camera and storage permissions up front, so ScanActivity can open the camera view
        // and read the picture file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        // Registers Album under "i6.album" for the URI that pickPicture returns.
        Robolectric.setupContentProvider(Album.class, "i6.album");
    }

    @Test
    public void deviceIdPickedFromPictureIsReturned() throws Exception {
        // Only the part before the comma, "IOTB-000004-PQRST", comes back in the "content" extra.
        assertEquals(200, pickPicture("IOTB-000004-PQRST,extra"));
        assertEquals("IOTB-000004-PQRST", result.getStringExtra("content"));
    }

    @Test
    public void pictureOfAnotherCodeIsRefused() throws Exception {
        // The result code is not checked here; refusal is shown by the did_error toast.
        pickPicture("not a device");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.did_error), ShadowToast.getTextOfLatestToast());
    }
}
