package com.velleno.rasa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Job: the language switch closes the screens and the next screen comes up in that language, with its strings. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void chosenLanguageAppliesToTheNextScreen() {
        DeviceConfigActivity config = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_LANGUAGE_SELECTION)).setup().get();
        config.findViewById(R.id.dev_set_ptz_speed_4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AccountSupport.waitFor(config::isFinishing));
        assertEquals(View.VISIBLE, config.findViewById(R.id.dev_set_ptz_speed_4_iv).getVisibility());
        DeviceConfigActivity next = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_LANGUAGE_SELECTION)).setup().get();
        assertEquals(new Locale("fi", "FI"), next.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Kieli", ((TextView) next.findViewById(R.id.tv_top_title)).getText().toString());
    }
}
