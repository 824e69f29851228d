/*
 * Signs in through LoginActivity against a fresh CloudStub and checks the main screen that sign-in
 * starts. It covers the camera tab's rows for the two demo devices and the pencil opening the
 * settings of a one-channel camera and of a four-channel NVR. It also covers tab switches by
 * broadcast and from the account page, a saved snapshot appearing in the files tab, and the
 * by-type file pages after the screen is recreated. Last, it checks a share-offer answer that
 * arrives after the screen was destroyed. signInToMainScreen is the shared entry, also used by
 * other test classes through signInToMain; each test starts from cleared preferences and an empty
 * FList.
 */
package com.velleno.rasa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.DeviceEditActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.fragment.FileManagerByTimesFragment;
import com.velleno.rasa.fragment.FragmentCamera;
import com.velleno.rasa.fragment.FragmentFileManager;
import com.velleno.rasa.files.MediaStoreFake;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.view.ButtomTabLayout;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

/** After sign-in, the main screen's camera tab lists the account's devices. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

    /** Signs in through LoginActivity and opens the MainActivity it starts. */
    public static MainActivity signInToMain() {
        // Only the started activity is returned; use signInToMainScreen when the test must drive
        // the activity's lifecycle.
        return signInToMainScreen().get();
    }

    /**
     * Returns the controller, already set up, so a test can recreate the screen or pause, stop and
     * destroy it. It fails the calling test if no activity is started within 10 s.
     */
    static ActivityController<MainActivity> signInToMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(StartTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(StartTestSupport.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        Intent next = StartTestSupport.waitForStarted(login, 10000);
        assertNotNull("no screen after sign-in", next);
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void cameraTabListsTheAccountsDevices() {
        MainActivity main = signInToMain();
        ListView list = main.findViewById(R.id.camera_list);
        assertNotNull("camera tab not shown", list);

        ListAdapter adapter = list.getAdapter();
        // Two rows, one per device the stub added to the demo account, in the order they were
        // added.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.item_camera_name)).getText().toString());
        assertEquals(StartTestSupport.DID_1, ((TextView) row.findViewById(R.id.item_camera_did)).getText().toString());
        View row2 = adapter.getView(1, null, list);
        assertEquals("Garden", ((TextView) row2.findViewById(R.id.item_camera_name)).getText().toString());
        assertTrue(((TextView) row2.findViewById(R.id.item_camera_status)).getText().length() > 0);
    }

    @Test
    public void pencilOpensTheSettingsOfACameraAndOfAnNvr() {
        // Set before sign-in, so the second device reports four channels and the NVR type when the
        // app asks it.
        PPCS_APIs.describe(StartTestSupport.DID_2).channels = 4;
        PPCS_APIs.describe(StartTestSupport.DID_2).devType = "NVR";
        MainActivity main = signInToMain();
        // Waits up to 20 s until the first device has status 1 and the two devices report 1 and 4
        // channels, so both settings screens open with those values already known.
        assertTrue("channel counts told", StartTestSupport.waitFor(() -> FList.getInstance().get(0).getStatus() == 1
                && FList.getInstance().get(0).getChannelSize() == 1 && FList.getInstance().get(1).getChannelSize() == 4, 20000));

        DeviceEditActivity camera = edit(main, 0);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.dev_edit_ipc_layout).getVisibility());
        TextView version = camera.findViewById(R.id.dev_set_info_tv);
        // The version text is filled in after the screen has opened, so it is polled for up to 5
        // s.
        assertTrue(StartTestSupport.waitFor(() -> "V1.0.0".contentEquals(version.getText()), 5000));

        DeviceEditActivity nvr = edit(main, 1);
        assertEquals(View.VISIBLE, nvr.findViewById(R.id.dev_edit_hvr_layout).getVisibility());
        assertFalse("an NVR's settings list a single camera's row", nvr.findViewById(R.id.dev_set_mirror_layout).isShown());
        ExpandableListView menu = nvr.findViewById(R.id.ex_hvr_config);
        assertEquals(nvr.getString(R.string.deviceManger), menu.getExpandableListAdapter().getChild(0, 0));
    }

    /** Taps the pencil of the camera list's row and opens the settings screen it starts. */
    private static DeviceEditActivity edit(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.camera_list);
        // Builds a fresh row view and taps its pencil; the intent it started is then built into a
        // set-up DeviceEditActivity.
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_camera_edit).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceEditActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceEditActivity.class, started).setup().get();
    }

    @Test
    public void goToFilesAndMyDevicesShowTheirTabs() {
        MainActivity main = signInToMain();
        // What the live view sends when "go to file management" was chosen after a download.
        MyApplication.app.sendBroadcast(new Intent("GET_FILE_FRAGMENT"));
        // The broadcast is handled through the main looper, so 200 ms of idling lets the main
        // screen switch tabs before the check.
        StartTestSupport.waitFor(() -> false, 200);
        assertTrue("files tab not shown", main.findViewById(R.id.content_frame_layout_file).isShown());

        Intent account = new Intent(main, DeviceConfigActivity.class).putExtra("tag", DeviceConfigActivity.TAG_USER);
        // The account page is built directly with TAG_USER; tapping its my-devices entry must make
        // the separate main screen show the camera tab.
        Robolectric.buildActivity(DeviceConfigActivity.class, account).setup().get().findViewById(R.id.user_myDevice).performClick();
        StartTestSupport.waitFor(() -> false, 200);
        assertTrue("camera tab not shown", main.findViewById(R.id.camera_list).isShown());
    }

    @Test
    public void snapshotTakenInLiveViewShowsInFilesTab() {
        // Registers MediaStoreFake under the media authority, so the saved image is stored and
        // found through that provider.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        MainActivity main = signInToMain();
        main.showTab(ButtomTabLayout.TabTag.TAG_FILE);
        // Waits up to 3 s for a broadcast with the GET_IMAFE_TOTAL_SUCCESS action, so the tab's
        // first load is over before the snapshot is added.
        assertTrue(StartTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> FileManagerByTimesFragment.GET_IMAFE_TOTAL_SUCCESS.equals(i.getAction())), 3000));
        // The live view saves the snapshot, then its last frame when it is left.
        assertTrue(MediaManager.saveScreenShot(main, StartTestSupport.DID_1, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Front door"));
        // Announces the snapshot for the first device; the files tab is then left and reopened so
        // it loads its list again.
        MyApplication.app.sendBroadcast(new Intent("SAVE_DEVICE_SNAPSHOT_SUCCESS").putExtra("DID", StartTestSupport.DID_1));
        main.showTab(ButtomTabLayout.TabTag.TAG_CAM);
        main.showTab(ButtomTabLayout.TabTag.TAG_FILE);
        ListView days = main.findViewById(R.id.datalist);
        assertTrue("snapshot not listed", StartTestSupport.waitFor(() -> days.getAdapter().getCount() == 1, 3000));
    }

    @Test
    public void filesByTypeShowTheirPagesAfterTheScreenIsRecreated() {
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        ActivityController<MainActivity> main = signInToMainScreen();
        main.get().showTab(ButtomTabLayout.TabTag.TAG_FILE);
        // Each idle runs the work the previous step posted to the main looper, such as fragment
        // transactions, before the next step relies on it.
        shadowOf(Looper.getMainLooper()).idle();
        fileManager(main.get()).switchItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating destroys and rebuilds the activity from its saved state; switching to item 1
        // again must then still give the by-type fragment a ViewPager with two page views.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        fileManager(main.get()).switchItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = main.get().getSupportFragmentManager().findFragmentByTag(FragmentFileManager.TAGS[1]).getView().findViewById(R.id.viewPager);
        assertEquals(2, pages.getChildCount());
    }

    private static FragmentFileManager fileManager(MainActivity main) {
        // Searches the framework fragment manager, not the support manager used for the by-type
        // page above; returns the first FragmentFileManager found, or null.
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof FragmentFileManager) {
                return (FragmentFileManager) fragment;
            }
        }
        return null;
    }

    @Test
    public void shareOfferAnsweredAfterTheMainScreenHasGoneIsIgnored() {
        JsonObject offer = new JsonObject();
        // Fields the test does not depend on are sent as empty strings.
        for (String key : new String[]{"sn", "host", "visitor", "create_time", "expire_time"}) {
            offer.addProperty(key, "");
        }
        offer.addProperty("id", "1");
        offer.addProperty("did", StartTestSupport.DID_1);
        offer.addProperty("alias", "Front door");
        offer.addProperty("type", "1");
        JsonArray offers = new JsonArray();
        offers.add(offer);
        CountDownLatch release = new CountDownLatch(1);
        // The route blocks on the latch, so the answer to the share-info request is held back
        // until the main screen has been paused, stopped and destroyed.
        stub.route("GET", FragmentCamera.SHARE_INFO_PATH, req -> {
            release.await();
            return CloudStub.ok(offers);
        });
        signInToMainScreen().pause().stop().destroy();
        // No assertion follows: the test passes if running the looper for 1 s while the late
        // answer is handled throws nothing.
        release.countDown();
        StartTestSupport.waitFor(() -> false, 1000);
    }
}
