/*
 * Opens ChannelsManager for a four-channel NVR and checks each row against the channel and status
 * lists the NVR serves. The two config documents are stored in the P2P stub before sign-in. The
 * device is connected before the screen opens. Rows are read from the list's inner adapter once
 * the asynchronously loaded statuses appear.
 */
package com.velleno.rasa.addcamera;

import static com.velleno.rasa.addcamera.AddCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.ChannelsManager;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An NVR's channel list shows each channel the NVR reports with its status. */
@RunWith(RobolectricTestRunner.class)
public class NvrChannelListTest {
    private static final String DID = StartTestSupport.DID_1;
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        PPCS_APIs.reset();
        stub = StartTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void channelsAreListedWithTheirStatus() {
        // Channels 1 and 3 are reported, and channel 3 has an empty DID. With four channels, rows
        // 0 and 2 hold these, while row 1 (channel 2, not reported) should show as disabled.
        PPCS_APIs.putConfig(DID, "/System/FrontConnectDevicetList", "<DevConnectList>"
                + "<DevConnect><ChannelID>1</ChannelID><IP>192.168.1.64</IP><DID>IOTB-000009-CHANL</DID>"
                + "<TutkStatus>intranet-ready</TutkStatus></DevConnect>"
                + "<DevConnect><ChannelID>3</ChannelID><IP>192.168.1.65</IP><DID></DID></DevConnect>"
                + "</DevConnectList>");
        // The two status entries are matched in order to the reported channels: "connect success"
        // goes to channel 1 in row 0, and "login failed" goes to channel 3 in row 2.
        PPCS_APIs.putConfig(DID, "/System/FrontConnectDeviceStatusList", "<DevStatusList>"
                + "<DevStatus><LoginStatus>connect success</LoginStatus></DevStatus>"
                + "<DevStatus><LoginStatus>login failed</LoginStatus></DevStatus>"
                + "</DevStatusList>");
        signInToMain();
        // A non-negative return is treated as a successful connection. The NVR is connected before
        // ChannelsManager opens.
        assertTrue(DevicesManage.connectDevice(DID) >= 0);
        // The channel count is passed as the string "4", and the test expects it to give four
        // rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelsManager.class)
                .putExtra("did", DID).putExtra("channel_count", "4");
        ChannelsManager manager = Robolectric.buildActivity(ChannelsManager.class, intent).setup().get();

        ListView list = manager.findViewById(R.id.lv_dev_manager);
        // Unwraps a header adapter if there is one, so positions 0 to 3 are channel rows and not
        // header views.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        assertEquals(4, adapter.getCount());
        // Statuses arrive after setup, so the test polls on row 2's login status before reading
        // any other row.
        assertTrue("statuses shown", waitFor(() -> manager.getString(R.string.login_fail)
                .equals(text(adapter.getView(2, null, list), R.id.tv_channel_connect))));
        View first = adapter.getView(0, null, list);
        assertEquals("192.168.1.64", text(first, R.id.tv_channel_ip));
        assertEquals("IOTB-000009-CHANL", text(first, R.id.tv_channel_did));
        assertEquals(manager.getString(R.string.setting_connection_succeeded), text(first, R.id.tv_channel_connect));
        assertEquals(manager.getString(R.string.connstus_connected), text(first, R.id.tv_channel_status));
        // The empty DID of channel 3 is shown as the "unknown" string.
        assertEquals(manager.getString(R.string.unknown), text(adapter.getView(2, null, list), R.id.tv_channel_did));
        assertEquals(manager.getString(R.string.channel_status_disabled), text(adapter.getView(1, null, list), R.id.tv_channel_connect));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
