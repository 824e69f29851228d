/*
 * Tests the cloud firmware upgrade page. On opening, the page sends the camera the firmware server
 * info, queries the firmware server at Api.UPDATE_PATH and fetches the camera's firmware list.
 * Each row's start button checks that row's version against "curVersion", then either refuses or
 * asks the camera to start downloading that firmware. CloudStub serves the firmware server for the
 * test and is stopped in finally even when an assertion fails.
 */
package com.velleno.rasa.devicesettings;

import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.await902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.sent902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.cloudstub.FirmwareServerRoutes;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud firmware upgrade: firmware server, the camera's list, upgrading the one picked. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void listComesFromServerAndCameraAndThePickedOneIsDownloaded() throws Exception {
        String did = "IOTB-800008-UPDAA";
        DeviceSettingsSupport.camera(did);
        PPCS_APIs.putConfig(did, "/System/CloudUpgradeFirmwareList", "<FirmwareList Version=\"1.0\">"
                + "<Firmware><Name>fw_v1.bin</Name><Version>V1.0</Version><TotalSize>5767168</TotalSize><Desc></Desc></Firmware>"
                + "<Firmware><Name>fw_v2.bin</Name><Version>V2.0</Version><TotalSize>6291456</TotalSize><Desc></Desc></Firmware>"
                + "</FirmwareList>");
        CloudStub cloud = CloudStub.start();
        try {
            // As the device's settings row opens it (DeviceEditActivity), with the camera's version.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                    .putExtra("did", did).putExtra("isNvr", false).putExtra("curVersion", "V1.0");
            UpdateActivity page = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();

            // The whole body is compared: the request line, an empty line made by two CRLFs, then
            // exactly FirmwareServerRoutes.SERVER_INFO.
            assertEquals("PUT /System/CloudUpgradeServerInfo\r\n\r\n" + FirmwareServerRoutes.SERVER_INFO, await902(did, "PUT /System/CloudUpgradeServerInfo"));
            // The stub's recorded requests are printed if the assertion fails.
            assertTrue(cloud.requests().toString(), cloud.requests().stream().anyMatch(r -> r.path.equals(Api.UPDATE_PATH)));
            assertNotNull(await902(did, "GET /System/CloudUpgradeFirmwareList?VersionType=default"));
            ListView list = page.findViewById(R.id.acti_update_lv);
            // Both Firmware entries of the stored list become rows.
            assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

            // The version the camera already runs is refused.
            list.getAdapter().getView(0, null, list).findViewById(R.id.item_update_start).performClick();
            // Row 0 is V1.0, equal to curVersion; getView with a null convertView builds a fresh
            // row, and clicking its start button only toasts.
            assertEquals(page.getString(R.string.device_already_new), DeviceSettingsSupport.toast());
            assertNull(sent902(did, "PUT /System/CloudUpgradeDownloadStart"));

            list.getAdapter().getView(1, null, list).findViewById(R.id.item_update_start).performClick();
            String put = await902(did, "PUT /System/CloudUpgradeDownloadStart");
            assertNotNull(put);
            // Row 1 starts the download of fw_v2.bin, named by its Name element.
            assertTrue(put, put.contains("<FirmwareName>fw_v2.bin</FirmwareName>"));
        } finally {
            cloud.stop();
        }
    }
}
