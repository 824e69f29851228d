/*
 * Seeds the first camera's capability document with cloud storage support and opens its live view.
 * It then waits until the device list's first entry carries the flag, builds the cloud-device
 * picker and expects exactly one row.
 */
package com.velleno.rasa.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.SelectObsDeviceActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A camera that reports cloud storage in its capabilities is listed for cloud storage once its live view has read them. */
public class CloudStorageListingTest extends LiveTestSupport {
    @Test
    public void cloudCapableCameraIsListedForCloudStorage() {
        // Must be in place before openLive, because the capabilities are read while the live view
        // starts.
        PPCS_APIs.putConfig(StartTestSupport.DID_1, "/System/DeviceCap",
                "<Device><FunctionList><CloudStorage><Support>true</Support></CloudStorage></FunctionList></Device>");
        openLive();
        assertTrue("capabilities not read", StartTestSupport.waitFor(() -> FList.getInstance().get(0).cloudStorageSupport, 10000));
        RecyclerView list = Robolectric.buildActivity(SelectObsDeviceActivity.class).setup().get().findViewById(R.id.device_recycler_view);
        // The count is exact, so a further camera in the picker fails the test.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
