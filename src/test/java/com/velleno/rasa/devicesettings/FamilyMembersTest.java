/*
 * Tests the face list page: ImagePersonMap entries with Remark true fill the known list, and those
 * with Remark false fill the unknown list. Naming an unknown face through its dialog sends a
 * command-902 PUT of that entry with the trimmed name and Remark true. The entry then moves from
 * the unknown list to the known one.
 */
package com.velleno.rasa.devicesettings;

import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.await902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The faces the camera knows and does not know; naming an unknown one. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest {

    /**
     * Measures and lays out the window at exactly 1080x1920; RecyclerView creates its row views
     * only in a layout pass, so without this findViewHolderForAdapterPosition returns null.
     */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void unknownFaceIsNamedAndMovesToTheFamily() {
        String did = "IOTB-800019-FAMAA";
        DeviceSettingsSupport.camera(did);
        PPCS_APIs.putConfig(did, "/FaceGroup/ImagePersonMap", "<ImagePersonMapList Version=\"1.0\">"
                + "<ImagePersonMap><ItemIndex>1</ItemIndex><ImageName>face1.jpg</ImageName><PersonName>Mom</PersonName><Remark>true</Remark></ImagePersonMap>"
                + "<ImagePersonMap><ItemIndex>2</ItemIndex><ImageName>face2.jpg</ImageName><PersonName></PersonName><Remark>false</Remark></ImagePersonMap>"
                + "</ImagePersonMapList>");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_FAMILY);
        RecyclerView known = page.findViewById(R.id.family_recycle_know);
        RecyclerView unknown = page.findViewById(R.id.family_recycle_notKnow);
        // Mom (Remark true) is known and the nameless face2 (Remark false) is unknown, one row in
        // each list.
        assertTrue(waitFor(() -> known.getAdapter().getItemCount() == 1 && unknown.getAdapter().getItemCount() == 1));

        layOut(page.getWindow().getDecorView());
        unknown.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.family_et)).setText(" Dad ");
        // The name typed with spaces around it is sent trimmed, as "Dad".
        edit.findViewById(R.id.tv_ok).performClick();

        String put = await902(did, "PUT /FaceGroup/ImagePersonMap");
        assertNotNull(put);
        // Only entry 2 is sent, with its index and image name as loaded.
        assertTrue(put, put.contains("<ItemIndex>2</ItemIndex>\n<ImageName>face2.jpg</ImageName>\n<PersonName>Dad</PersonName>\n<Remark>true</Remark>"));
        // The known list reaches 2 and the unknown list 0 without the page being reopened.
        assertTrue(waitFor(() -> known.getAdapter().getItemCount() == 2));
        assertEquals(0, unknown.getAdapter().getItemCount());
        assertEquals(page.getString(R.string.modify_success), DeviceSettingsSupport.toast());
    }
}
