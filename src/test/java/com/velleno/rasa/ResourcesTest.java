/*
 * Inflates a layout from the app's own resources and checks view types by id, the app name string,
 * and a format string whose two arguments give 3/7.
 */
package com.velleno.rasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's own resources, made by aapt from src/main/res, are what Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void inflatesAnOwnLayoutAndReadsOwnStrings() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.activity_add_device_type, null);
        // findViewById returns null for an id the layout lacks, and null instanceof anything is
        // false, so these checks also catch an absent view.
        assertTrue(root.findViewById(R.id.acti_add_type_ap) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.top_tv) instanceof TextView);
        assertEquals("Rasa", context.getString(R.string.app_name));
        assertEquals("3/7", context.getString(R.string.viewpager_indicator, 3, 7));
    }
}
