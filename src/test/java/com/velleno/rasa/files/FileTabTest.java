/*
 * Registers MediaStoreFake as the "media" provider, saves small bitmaps through
 * MediaManager.saveScreenShot on a bare FragmentActivity, and checks what the file screens build
 * from those rows. The first test adds the by-time fragment, then replaces it with the by-device
 * fragment, polling because the lists fill in after the commit. The second test reads the saved
 * row ids back into content uris and opens ImagePagerActivity on the second one. It checks that a
 * confirmed delete reaches the provider's call method with that uri, and that the page count drops
 * only on a RESULT_OK reply.
 */
package com.velleno.rasa.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.ImagePagerActivity;
import com.velleno.rasa.fragment.FileManagerByDeviceFragment;
import com.velleno.rasa.fragment.FileManagerByTimesFragment;
import com.velleno.rasa.model.ImageBean;
import com.velleno.rasa.start.StartTestSupport;
import com.velleno.rasa.utils.MediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Snapshots the app saves to the phone's album show in the file views, grouped
 * by day and by device. A snapshot viewed full screen is handed to the system's delete
 * request when deleted, and the pager goes on with the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTabTest {
    private static final String DID_A = "IOTB-100012-FILEA";
    private static final String DID_B = "IOTB-100013-FILEB";

    /**
     * Polls the condition for up to 3000 ms through StartTestSupport.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return StartTestSupport.waitFor(condition, 3000);
    }

    @Test
    public void savedSnapshotsShowByDayAndByDevice() throws Exception {
        // Each test registers a new provider, whose onCreate makes a new in-memory table, so rows
        // from one test do not reach the other.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A 4x4 bitmap is enough, since the checks only look at the saved rows.
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(MediaManager.saveScreenShot(host, DID_A, 0, bm, "Hall"));
        assertTrue(MediaManager.saveScreenShot(host, DID_A, 1, bm, "Hall"));
        // Three snapshots are saved: two from DID_A on channels 0 and 1, and one from DID_B.
        assertTrue(MediaManager.saveScreenShot(host, DID_B, 0, bm, "Yard"));

        FileManagerByTimesFragment byTime = new FileManagerByTimesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, byTime).commitNow();
        final ListView days = byTime.getView().findViewById(R.id.datalist);
        // All three are saved on the same day, so the by-time list has a single day group.
        assertTrue(waitFor(() -> days.getAdapter().getCount() == 1));
        // That single group holds all three snapshots.
        assertEquals(3, ((ImageBean) days.getAdapter().getItem(0)).imageStateBeanLists.size());

        FileManagerByDeviceFragment byDevice = new FileManagerByDeviceFragment(false);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, byDevice).commitNow();
        final ListView devices = byDevice.getView().findViewById(R.id.list_view_video);
        // Grouped by device instead, the same three rows give two entries, one for each did.
        assertTrue(waitFor(() -> devices.getAdapter().getCount() == 2));
    }

    @Test
    public void fullScreenDeleteAsksSystemToDeleteShownSnapshot() {
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(MediaManager.saveScreenShot(host, DID_A, 0, bm, "Hall"));
        assertTrue(MediaManager.saveScreenShot(host, DID_A, 1, bm, "Hall"));
        ArrayList<String> urls = new ArrayList<>();
        // Rows come back ordered by _id, so urls keeps the save order and index 1 is the second
        // snapshot.
        try (Cursor c = host.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "_id")) {
            while (c.moveToNext()) {
                urls.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + c.getLong(0));
            }
        }
        assertEquals(2, urls.size());
        // The pager opens on this uri, so the delete request has to carry it.
        String shown = urls.get(1);

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, new Intent()
                .putExtra("image_urls", urls).putExtra("image_index", 1)).setup().get();
        TextView indicator = pager.findViewById(R.id.indicator);
        // The indicator reads 2 of 2, because image_index 1 counts from zero.
        assertEquals(pager.getString(R.string.viewpager_indicator, 2, 2), indicator.getText().toString());
        pager.findViewById(R.id.ll_del_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the delete request reach the provider before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // The system prompt is started through an IntentSender with request code 1, the code that
        // the onActivityResult calls below reply with.
        assertEquals(1, shadowOf(pager).getLastIntentSenderRequest().requestCode);
        // MediaStoreFake.call keeps the request extras, and clip_data lists the uris the system
        // would ask about.
        android.content.ClipData asked = MediaStoreFake.lastRequest.getParcelable("clip_data");
        assertEquals(1, asked.getItemCount());
        assertEquals(shown, asked.getItemAt(0).getUri().toString());
        // The page stays when the user declines the system's prompt, and goes once they agree.
        pager.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(pager.getString(R.string.viewpager_indicator, 2, 2), indicator.getText().toString());
        pager.findViewById(R.id.ll_del_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pager.onActivityResult(1, Activity.RESULT_OK, null);
        // After RESULT_OK the deleted page is gone and the indicator reads 1 of 1.
        assertEquals(pager.getString(R.string.viewpager_indicator, 1, 1), indicator.getText().toString());
    }
}
