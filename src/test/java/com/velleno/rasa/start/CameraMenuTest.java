/*
 * Checks that a row's menu on the camera tab offers the SD-card album only for a device that
 * reported a card. Before sign-in, PPCS_APIs describes the second device as having no card. The
 * test then waits until the first device's card flag is set and command 201 has reached the second
 * device. It opens each row's menu through albumCell and looks for the album label in the newest
 * dialog. Tapping the first row's album cell must start RemoteImageActivity for the first device's
 * DID.
 */
package com.velleno.rasa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.RemoteImageActivity;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A camera's menu on the camera tab offers its SD-card album when the camera reports a card. A
 * class of its own: the camera SDK's sessions live as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraMenuTest {
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        stub = StartTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void cameraMenuOffersTheSdCardAlbumOnlyForACameraWithACard() {
        PPCS_APIs.describe(StartTestSupport.DID_2).sdCard = false;
        MainActivity main = MainScreenTest.signInToMain();
        assertTrue("card told", StartTestSupport.waitFor(() -> FList.getInstance().get(0).isSDCard, 20000));
        assertNotNull(PPCS_APIs.awaitCommand(StartTestSupport.DID_2, 201, 20000));
        // A 300 ms looper run with a condition that never holds lets work posted after that
        // command be handled before the second row's menu is built.
        StartTestSupport.waitFor(() -> false, 300);
        assertNull("album offered without a card", albumCell(main, 1));

        albumCell(main, 0).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoteImageActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(StartTestSupport.DID_1, album.getStringExtra("did"));
    }

    /** Opens the menu of the camera list's row; its SD-card album cell, or null. */
    private static View albumCell(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.camera_list);
        // Builds a fresh row view, with no view to reuse, and taps its menu button, which is
        // expected to show a dialog.
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_camera_menu).performClick();
        View label = StartTestSupport.findText(StartTestSupport.rootOf(ShadowDialog.getLatestDialog()), main.getString(R.string.equipment_album));
        // The cell is taken as the label's grandparent, so this depends on the label sitting two
        // levels inside the clickable cell.
        return label == null ? null : (View) label.getParent().getParent();
    }
}
