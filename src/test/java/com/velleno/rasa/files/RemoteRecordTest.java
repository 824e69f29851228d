/*
 * Covers remote file lists and downloads against the camera served through PPCS_APIs. Each test
 * registers a device in FList, connects it through DevicesManage, and stores a page of file
 * entries under the camera's list path before opening a screen. The recording test sets the range
 * through the custom search result, checks the range the screen writes back, and then downloads
 * the single row. The snapshot tests list today's snapshots and download one. Each download is
 * checked by the saved file's bytes, which hold the remote path and file name. The last test runs
 * a refused download before a listed one on the same device.
 */
package com.velleno.rasa.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.RemoteImageActivity;
import com.velleno.rasa.activity.RemoteImageCustomSearchActivity;
import com.velleno.rasa.activity.RemoteImageDownloadActivity;
import com.velleno.rasa.activity.RemoteRecordActivity;
import com.velleno.rasa.activity.RemoteRecordDownloadActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.RemoteImageBean;
import com.velleno.rasa.start.StartTestSupport;
import com.velleno.rasa.utils.MediaManager;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The camera's recordings are asked for with the range picked on the
 * custom search screen, a range holding a single recording lists it, and a picked one is downloaded
 * to the phone over the camera's file channel. The camera's snapshots of the day
 * are listed and a picked one is downloaded; a download the camera refuses lets a later one run.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRecordTest {
    private static final String DID = "IOTB-100011-RECAA";

    /**
     * Polls for up to 5000 ms; it is package-visible so that SavedRecordingPlayTest can reuse it.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return StartTestSupport.waitFor(condition, 5000);
    }

    /**
     * Builds one RecordFile entry with a fixed remote folder and a 2048-byte size; start and stop
     * take the "yyyyMMdd HHmmss" form.
     */
    private static String recordFile(String name, String start, String stop) {
        return "<RecordFile><PathName>/mnt/sd/rec</PathName><FileName>" + name + "</FileName><StartTime>" + start
                + "</StartTime><StopTime>" + stop + "</StopTime><FileSize>2048</FileSize></RecordFile>";
    }

    @Test
    public void pickedRangeIsAskedForAndPickedRecordingDownloads() throws Exception {
        DeviceInfo device = new DeviceInfo(1, DID, "admin", "", "Garden");
        FList.getInstance().put(device);
        // The connect must report 0 before the screens are opened.
        assertEquals(0, DevicesManage.connectDevice(DID));
        // Only page 1 is stored, holding one recording from 08:30 to 08:40, which lies inside the
        // range picked below.
        PPCS_APIs.putConfig(DID, "/RecordFileList/Pages/1", "<RecordFileList>"
                + recordFile("a0830.avi", "20240102 083000", "20240102 084000") + "</RecordFileList>");

        final RemoteRecordActivity activity = Robolectric.buildActivity(RemoteRecordActivity.class,
                new Intent().putExtra("did", DID)).setup().get();
        // The top-right button shows the range popup, which is held in the private field window
        // and reached by reflection to click its rows.
        activity.findViewById(R.id.iv_right_back).performClick();
        // The range popup's "custom" row opens the custom search screen for a result.
        Field window = RemoteRecordActivity.class.getDeclaredField("window");
        window.setAccessible(true);
        ((PopupWindow) window.get(activity)).getContentView().findViewById(R.id.tv_search_custom).performClick();
        Intent custom = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteImageCustomSearchActivity.class.getName(), custom.getComponent().getClassName());
        // The picked range is 08:00 to 09:30 on the same day; month 1 comes out as 01 in the
        // attribute.
        Intent picked = new Intent().putExtra("searchStartYear", 2024).putExtra("searchStartMonth", 1)
                .putExtra("searchStartDay", 2).putExtra("searchStartHour", 8).putExtra("searchStartMinute", 0)
                .putExtra("searchEndYear", 2024).putExtra("searchEndMonth", 1).putExtra("searchEndDay", 2)
                .putExtra("searchEndHour", 9).putExtra("searchEndMinute", 30);
        // The custom screen itself is not run; its result is delivered directly with the started
        // intent.
        shadowOf(activity).receiveResult(custom, Activity.RESULT_OK, picked);

        String attribute = PPCS_APIs.getConfig(DID, "/RecordFileList/Attribute");
        // The end is widened to the last second of its minute (09:30 becomes 093059), while the
        // start keeps 080000.
        assertTrue(attribute, attribute.contains("<begin_time>20240102 080000</begin_time>")
                && attribute.contains("<end_time>20240102 093059</end_time>"));
        final ListView list = activity.findViewById(R.id.lv_remote_image);
        // The list fills after the camera replies, so the row count is polled with headers and
        // footers subtracted.
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));

        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.iv_download).performClick();
        // The row's download icon opens a dialog whose download option starts
        // RemoteRecordDownloadActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteRecordDownloadActivity.class.getName(), download.getComponent().getClassName());
        RemoteRecordDownloadActivity downloading = Robolectric.buildActivity(RemoteRecordDownloadActivity.class, download).setup().get();
        final View play = downloading.findViewById(R.id.id_image_Play);
        // The play button becomes visible once the download has finished.
        assertTrue(waitFor(() -> play.getVisibility() == View.VISIBLE));
        // Exactly one file lands in the record folder under the root path, and its content is the
        // remote path joined with the file name.
        File[] saved = new File(MediaManager.getRootPath(downloading) + MediaManager.RECORD_VIDEO_PATH).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertEquals("/mnt/sd/rec/a0830.avi", new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
    }

    /**
     * Builds one SnapshotFile entry with a fixed remote folder and the given name and time.
     */
    private static String snapshotFile(String name, String time) {
        return "<SnapshotFile><PathName>/mnt/sd/pic</PathName><FileName>" + name + "</FileName><SnapshotTime>" + time
                + "</SnapshotTime></SnapshotFile>";
    }

    @Test
    public void daySnapshotsListAndPickedOneDownloads() throws Exception {
        String did = "IOTB-100016-PICAA";
        FList.getInstance().put(new DeviceInfo(1, did, "admin", "", "Gate"));
        assertEquals(0, DevicesManage.connectDevice(did));
        // Page 1 holds two snapshots, at 08:00 and 09:00.
        PPCS_APIs.putConfig(did, "/SnapshotFileList/Pages/1", "<SnapshotFileList>"
                + snapshotFile("p0800.jpg", "20240102 080000") + snapshotFile("p0900.jpg", "20240102 090000")
                + "</SnapshotFileList>");

        RemoteImageActivity activity = Robolectric.buildActivity(RemoteImageActivity.class,
                new Intent().putExtra("did", did)).setup().get();
        final ListView list = activity.findViewById(R.id.lv_remote_image);
        // Both snapshots are listed once the reply arrives.
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
        String attribute = PPCS_APIs.getConfig(did, "/SnapshotFileList/Attribute");
        // The screen asks from midnight of the phone's current date in yyyyMMdd form, whatever
        // dates the returned entries carry.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        assertTrue(attribute, attribute.contains("<begin_time>" + today + " 000000</begin_time>"));

        // Clicking the first data row opens the download dialog for the 08:00 snapshot.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteImageDownloadActivity.class.getName(), download.getComponent().getClassName());
        RemoteImageDownloadActivity downloading = Robolectric.buildActivity(RemoteImageDownloadActivity.class, download).setup().get();
        final View done = downloading.findViewById(R.id.jump_to_file_management);
        // The jump-to-file-management view appears when the download ends.
        assertTrue(waitFor(() -> done.getVisibility() == View.VISIBLE));
        File[] saved = new File(MediaManager.getRootPath(downloading) + MediaManager.SCREEN_SHOT_PATH).listFiles();
        assertEquals(1, saved.length);
        final File got = saved[0];
        // The file can exist before its bytes arrive, so its length is polled before the content
        // is read.
        assertTrue(waitFor(() -> got.length() > 0));
        assertEquals("/mnt/sd/pic/p0800.jpg", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
    }

    @Test
    public void refusedDownloadIsFollowedByWorkingOne() throws Exception {
        String did = "IOTB-100017-REFAA";
        FList.getInstance().put(new DeviceInfo(1, did, "admin", "", "Porch"));
        assertEquals(0, DevicesManage.connectDevice(did));
        PPCS_APIs.putConfig(did, "/SnapshotFileList/Pages/1", "<SnapshotFileList>"
                + snapshotFile("p0800.jpg", "20240102 080000") + "</SnapshotFileList>");
        // This entry names a file that page 1 does not list.
        RemoteImageBean gone = new RemoteImageBean();
        gone.pathName = "/mnt/sd/pic";
        gone.fileName = "gone.jpg";
        gone.snapshotTime = "20240102 070000";
        // The activity is destroyed straight after setup, leaving the refused transfer to finish
        // on the SDK side.
        Robolectric.buildActivity(RemoteImageDownloadActivity.class, new Intent().putExtra("did", did)
                .putExtra("remoteImageBean", gone)).setup().destroy();
        // The camera refuses a file it never listed; the SDK stops its file thread itself.
        assertNotNull(PPCS_APIs.awaitCommand(did, 109, 5000));

        RemoteImageBean listed = new RemoteImageBean();
        listed.pathName = "/mnt/sd/pic";
        listed.fileName = "p0800.jpg";
        listed.snapshotTime = "20240102 080000";
        // The second download uses an entry that page 1 lists, on the same device.
        RemoteImageDownloadActivity downloading = Robolectric.buildActivity(RemoteImageDownloadActivity.class,
                new Intent().putExtra("did", did).putExtra("remoteImageBean", listed)).setup().get();
        final File dir = new File(MediaManager.getRootPath(downloading) + MediaManager.SCREEN_SHOT_PATH);
        // The refused start leaves its empty file behind; the working one fills its own.
        final File[] got = new File[1];
        // The loop keeps the last non-empty file it finds and polls until one exists.
        assertTrue(waitFor(() -> {
            for (File f : dir.listFiles()) {
                got[0] = f.length() > 0 ? f : got[0];
            }
            return got[0] != null;
        }));
        // The non-empty file carries the listed entry's path, which shows the later download ran
        // after the refusal.
        assertEquals("/mnt/sd/pic/p0800.jpg", new String(Files.readAllBytes(got[0].toPath()), "UTF-8"));
    }
}
