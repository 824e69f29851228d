package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The SD card page (format, then the camera's result), its JSON twin and the NVR disk table. */
@RunWith(RobolectricTestRunner.class)
public class SdCardPagesTest {
    private static final String DID = "IOTB-700003-SDCRD";
    private static final String DID_JSON = "IOTB-700004-SDJSN";
    private static final String DID_NVR = "IOTB-700005-NVRDK";

    /**
     * Capacities 30720 and 10240 show as "30.0 G" and "10.0 G", each divided by 1024 with one
     * decimal.
     */
    private static String disks(String attribute, String format) {
        return "<DiskList Version=\"1.0\"><Disk><DiskID>1</DiskID><DiskTypeName>SD1</DiskTypeName>"
                + "<TotalCapacity>30720</TotalCapacity><AvailableCapacity>10240</AvailableCapacity>"
                + "<DiskStorageAttribute>" + attribute + "</DiskStorageAttribute>"
                + "<DiskFormatStatus>" + format + "</DiskFormatStatus></Disk></DiskList>";
    }

    private static void confirm() {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Taps the positive button of the latest alert dialog, then idles the main looper so the
        // click's work runs.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsCardAndFormatsIt() {
        camera(DID, 1);
        PPCS_APIs.putConfig(DID, "/Disk", disks("readwrite", "idle"));
        Activity page = openRow(R.id.dev_set_sdcard_layout);
        TextView total = page.findViewById(R.id.frag_sdcard_total);
        // Waiting for "30.0 G" means the Disk reply has been applied before the other fields are
        // read.
        assertTrue("disk loaded", waitFor(() -> "30.0 G".equals(total.getText().toString())));
        assertEquals("10.0 G", ((TextView) page.findViewById(R.id.frag_sdcard_use)).getText().toString());
        // Attribute readwrite shows as the read-write status text.
        assertEquals(page.getString(R.string.sdcard_set_status_rw),
                ((TextView) page.findViewById(R.id.frag_sdcard_status)).getText().toString());

        // Swapped to formatted before the tap, so a disk read after the format call finds a
        // finished format.
        PPCS_APIs.putConfig(DID, "/Disk", disks("readwrite", "formatted"));
        page.findViewById(R.id.frag_sdcard_format).performClick();
        confirm();
        // The format request reaches the camera as a PUT on /Record/Format/Call.
        awaitPut(DID, "/Record/Format/Call");
        String done = page.getString(R.string.tips_format_sdcard_success);
        // The result shows in a dialog's text view; the latest dialog can be null or lack that
        // view, so both cases count as not yet shown.
        assertTrue("format result shown", waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView tv = d == null ? null : d.findViewById(R.id.dialog_format_result_tv);
            return tv != null && done.equals(tv.getText().toString());
        }));
    }

    @Test
    public void jsonSdCardPageShowsCardAndFormatResult() {
        camera(DID_JSON, 1);
        // JSON sizes use a larger unit: 31457280 / 1048576 gives "30.0 G" and 1572864 / 1048576
        // gives "1.5 G"; status ro shows as read-only.
        PPCS_APIs.setReply(DID_JSON, 600, (short) 0, "{\"result\":\"ok\",\"sdcard_name\":\"TF\","
                + "\"total\":\"31457280\",\"available\":\"1572864\",\"status\":\"ro\"}");
        PPCS_APIs.setReply(DID_JSON, 601, (short) 0, "{\"result\":\"ok\"}");
        Activity page = openTag("tag_sdcard");
        TextView total = page.findViewById(R.id.frag_sdcard_total);
        assertTrue("card loaded", waitFor(() -> "30.0 G".equals(total.getText().toString())));
        assertEquals("1.5 G", ((TextView) page.findViewById(R.id.frag_sdcard_use)).getText().toString());
        assertEquals(page.getString(R.string.sdcard_set_status_ro),
                ((TextView) page.findViewById(R.id.frag_sdcard_status)).getText().toString());

        page.findViewById(R.id.frag_sdcard_format).performClick();
        confirm();
        // The message lists every command received, so a failure shows what was sent instead of
        // command 601.
        assertTrue(PPCS_APIs.received(DID_JSON).toString(), PPCS_APIs.awaitCommand(DID_JSON, 601, 5000) != null);
        awaitToast(page, R.string.tips_format_sdcard_success);
    }

    @Test
    public void nvrDiskTableListsEveryDisk() {
        camera(DID_NVR, 4);
        // The helper's DiskList tags are stripped so its disk joins a second disk inside one list.
        PPCS_APIs.putConfig(DID_NVR, "/Disk", "<DiskList>" + disks("readwrite", "idle").replaceAll("</?DiskList[^>]*>", "")
                + "<Disk><DiskID>2</DiskID><DiskTypeName>HDD2</DiskTypeName><TotalCapacity>2048</TotalCapacity>"
                + "<AvailableCapacity>1024</AvailableCapacity><DiskStorageAttribute>readonly</DiskStorageAttribute></Disk></DiskList>");
        Activity page = openTag("tag_disk_hvr");
        TableLayout table = page.findViewById(R.id.dev_disk_layout);
        // Rows are read from the end of the table; the last row must hold HDD2 before the table
        // counts as filled.
        assertTrue("disks listed", waitFor(() -> table.getChildCount() > 0
                && "HDD2".equals(cell(table, table.getChildCount() - 1, 1))));
        assertEquals("SD1", cell(table, table.getChildCount() - 2, 1));
        // Attribute readonly shows the same read-only text as the JSON ro status, and 2048 shows
        // as "2.0".
        assertEquals(page.getString(R.string.sdcard_set_status_ro), cell(table, table.getChildCount() - 1, 2));
        assertEquals("2.0", cell(table, table.getChildCount() - 1, 3));
    }

    private static String cell(TableLayout table, int row, int column) {
        View r = table.getChildAt(row);
        // Returns null when the row is not a TableRow or lacks that column, so waitFor keeps
        // polling instead of throwing while the table fills.
        return r instanceof TableRow && ((TableRow) r).getChildCount() > column
                ? ((TextView) ((TableRow) r).getChildAt(column)).getText().toString() : null;
    }
}
