package com.velleno.rasa.account;

import static com.velleno.rasa.account.AccountSupport.DID;
import static com.velleno.rasa.account.AccountSupport.OWNER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.velleno.cloudstub.CloudStub;
import com.velleno.cloudstub.ObsStub;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.ObsWebViewActivity;
import com.velleno.rasa.utils.ObsServerApi;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job: a device's cloud storage shows "not bought" and offers the store; a recorded purchase counts. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    private static final String NOT_BOUGHT = "购买套餐";
    private static final String BOUGHT = "已购买套餐，去显示订单信息";
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        stub = AccountSupport.startCloud();
        AccountSupport.signIn(stub, OWNER);
        FList.getInstance().get(0).deviceId = "obs-" + DID;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private DeviceConfigActivity open() {
        return Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_OBS).putExtra("position", 0)).setup().get();
    }

    @Test
    public void notBoughtOffersTheStorePage() {
        DeviceConfigActivity config = open();
        Button buy = config.findViewById(R.id.obs_buy);
        assertTrue(AccountSupport.waitFor(() -> NOT_BOUGHT.equals(buy.getText().toString())));
        buy.performClick();
        Intent store = Shadows.shadowOf(config).getNextStartedActivity();
        assertEquals(ObsWebViewActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(ObsServerApi.OBS_SALE_LIST, store.getStringExtra("url"));
        assertEquals("1", store.getStringExtra("operateType"));
        assertTrue(ObsStub.requests().get(0).contains("deviceId=obs-" + DID + "&channel=1"));
    }

    @Test
    public void onlyARecordedPurchaseCountsAsBought() {
        ObsStub.buy("obs-" + DID, 2);
        Button other = open().findViewById(R.id.obs_buy);
        assertTrue(AccountSupport.waitFor(() -> NOT_BOUGHT.equals(other.getText().toString())));

        ObsStub.buy("obs-" + DID, 1);
        Button buy = open().findViewById(R.id.obs_buy);
        assertTrue(AccountSupport.waitFor(() -> BOUGHT.equals(buy.getText().toString())));
    }
}
