package com.velleno.rasa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmDidActivity;
import com.velleno.rasa.activity.PushImgActivity;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.view.ButtomTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the alarm tab shows each device's unread alarms and opens its alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {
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

    private static String countOf(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView count = row.findViewById(R.id.item_alarm_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void alarmTabShowsUnreadCountsAndOpensAlarms() {
        MainActivity main = MainScreenTest.signInToMain();
        // Three pushes counted for the first camera, one unread alarm picture for the second.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putInt(StartTestSupport.ACCOUNT + StartTestSupport.DID_1, 3)
                .putInt(StartTestSupport.ACCOUNT + "totalMsg", 3).commit();
        new DatabaseManager(main).addPushData(StartTestSupport.DID_2, "0", "2024-01-02 03:04:05", "1", "motion", "", "1");

        main.showTab(ButtomTabLayout.TabTag.TAG_MSG);
        StartTestSupport.waitFor(() -> false, 200);
        ListView list = main.findViewById(R.id.alarm_list);
        assertNotNull("alarm tab not shown", list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("3", countOf(list, 0));
        assertEquals("1", countOf(list, 1));

        list.performItemClick(null, 0, 0);
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmDidActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(StartTestSupport.DID_1, first.getStringExtra("did"));
        list.performItemClick(null, 1, 1);
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals(PushImgActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(StartTestSupport.DID_2, second.getStringExtra("did"));
    }
}
