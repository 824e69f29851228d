/*
 * Customises the multi-channel IR-cut screen of DeviceIRCutMultiChannelFragment. It builds the
 * night-mode spinner from capability flags, the variable-white control spinner, the normal-white
 * limit check and the threshold visibility reset. Each spinner pairs a label list with a value
 * list by position, so a selected index maps straight to a mode string, which is written back into
 * the shared ircut object. Devices with LightCapability defer night-mode handling to the parent
 * and get the capability-filtered control options; other devices use the full control list and
 * leave the threshold rows untouched.
 */
package com.velleno.rasa.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HSABDeviceIRCutMultiChannelFragment extends DeviceIRCutMultiChannelFragment {
    @Override
    protected void showNightMode() {
        // Devices with LightCapability use the parent's night-mode logic unchanged.
        if (mDeviceCap.LightCapability) {
            super.showNightMode();
        } else {
            // Each label added to spList is matched by a value appended to the parent's
            // nightCapList in the same order, so spinner position i corresponds to value i.
            List<String> spList = new ArrayList<String>();
            // Switching on a String requires ircut.Mode to be non-null. A mode not listed here
            // adds no entries.
            switch (ircut.Mode) {
                // In these modes, normal infrared is always offered first, colour and intelligent
                // follow when supported, and the spinner stays editable.
                case "passivity":
                case "day":
                case "night":
                case "initiative":
                case "time":
                    showNormalNight = true;
                    spList.add(getString(R.string.config_ircut_night_normal));
                    nightCapList.add("normal_infrared");
                    if (mDeviceCap.ColorNight) {
                        spList.add(getString(R.string.config_ircut_night_color));
                        nightCapList.add("color");
                    }
                    if (mDeviceCap.IntelligentNight) {
                        spList.add(getString(R.string.config_ircut_night_intelligence));
                        nightCapList.add("intelligent");
                    }
                    spNightMode.setEnabled(true);
                    break;
                // Colour and intelligent modes share the same list-building branch.
                case "color":
                    // Normal infrared is offered unless the device reports NormalInfrared as "false"
                case "intelligent":
                    showNormalNight = !"false".equalsIgnoreCase(mDeviceCap.NormalInfrared);
                    if (showNormalNight) {
                        spList.add(getString(R.string.config_ircut_night_normal));
                        nightCapList.add("normal_infrared");
                    }
                    if (mDeviceCap.ColorNight) {
                        spList.add(getString(R.string.config_ircut_night_color));
                        nightCapList.add("color");
                    }
                    if (mDeviceCap.IntelligentNight) {
                        spList.add(getString(R.string.config_ircut_night_intelligence));
                        nightCapList.add("intelligent");
                    }
                    spNightMode.setEnabled(true);
                    break;
                // The variable-light modes list only the supported variable infrared and white
                // options and disable the spinner, so the user cannot switch away.
                case "variableinfraredlight":
                case "variablewhitelight":
                    showNormalNight = false;
                    if (mDeviceCap.VarInfrared.Support) {
                        spList.add(getString(R.string.dev_ircut_red));
                        nightCapList.add("variableinfraredlight");
                    }
                    if (mDeviceCap.VarWhite.Support) {
                        spList.add(getString(R.string.dev_ircut_white));
                        nightCapList.add("variablewhitelight");
                    }
                    spNightMode.setEnabled(false);
                    break;
            }
            ArrayAdapter adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, spList);
            spNightMode.setAdapter(adapter);
            // For example, with Mode "color", NormalInfrared "true", ColorNight set and
            // IntelligentNight unset, an initially empty nightCapList becomes [normal_infrared,
            // color] and index 1 is selected. A mode not in the list selects index 0 either way.
            if (nightCapList.contains(ircut.Mode)) {
                spNightMode.setSelection(nightCapList.indexOf(ircut.Mode));
            } else {
                if (showNormalNight) {
                    spNightMode.setSelection(0);
                } else {
                    spNightMode.setSelection(0);
                }
            }
        }
    }

    /**
     * Builds the control spinner in the same way as the single-channel HSAB fragment, but the
     * threshold rows are changed only when the device has LightCapability.
     */
    @Override
    protected void initVarWhiteControlMethod() {
        String[] spControlArr = getResources().getStringArray(R.array.dev_ircut_var_white_control_method_hsab);
        List<String> controlList = new ArrayList<String>(Arrays.asList(varWhiteControlMethodArray));

        if (mDeviceCap.LightCapability) {
            List<String> spList = new ArrayList<String>();
            controlList.clear();
            if (mDeviceCap.VarWhite.ManualThreshold) {
                spList.add(spControlArr[0]);
                controlList.add(varWhiteControlMethodArray[0]);
            }
            if (mDeviceCap.VarWhite.ManualPlan) {
                spList.add(spControlArr[1]);
                controlList.add(varWhiteControlMethodArray[1]);
            }
            spControlArr = spList.toArray(new String[spList.size()]);
        }
        spVarWhiteControlMethod.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, spControlArr));
        if (controlList.contains(ircut.VarWhiteWorkMode)) {
            spVarWhiteControlMethod.setSelection(controlList.indexOf(ircut.VarWhiteWorkMode));
        } else {
            spVarWhiteControlMethod.setSelection(0);
        }
        spVarWhiteControlMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An empty controlList occurs when LightCapability is set but neither
                // ManualThreshold nor ManualPlan is, and the selection is then ignored.
                if (controlList.size() == 0) {
                    return;
                }
                String mode = controlList.get(position);
                if (TextUtils.equals(mode, "threshold")) {
                    llVarWhiteTimingMode.setVisibility(View.GONE);
                    // Without LightCapability, selecting threshold leaves llThreshold as it was;
                    // only the timing section is toggled.
                    if (mDeviceCap.LightCapability) {
                        UIUtils.setVisibility(llThreshold, mDeviceCap.VarWhite.ManualThresholdOpen);
                    }
                } else {
                    llVarWhiteTimingMode.setVisibility(View.VISIBLE);
                    if (mDeviceCap.LightCapability) {
                        llThreshold.setVisibility(View.GONE);
                    }
                }
                if (ircut != null) ircut.VarWhiteWorkMode = mode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The light-on and light-off threshold rows are hidden only for LightCapability devices.
        if (mDeviceCap.LightCapability) {
            UIUtils.setVisibility(llVarWhiteThresholdLightOn, false);
            UIUtils.setVisibility(llVarWhiteThresholdLightOff, false);
        }

        initVarWhiteTimeMode();
    }

    /**
     * Normal-white limits are checked only with LightCapability and mode "normal white" (any
     * case). An on limit equal to or below the off limit shows a toast and returns false.
     */
    @Override
    protected boolean checkThreshold() {
        if (mDeviceCap.LightCapability && "normal white".equalsIgnoreCase(ircut.Mode)) {
            if (ircut.NormalWhiteLightOnLimit <= ircut.NormalWhiteLightOffLimit) {
                showToast(R.string.on_light_value_off_light_value);
                return false;
            }
        }
        return true;
    }

    /**
     * Any work mode other than "threshold" or "timing" leaves llThreshold unchanged.
     */
    @Override
    protected void resetVarWhiteThreshold() {
        if (TextUtils.equals(ircut.VarWhiteWorkMode, "threshold")) {
            llThreshold.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(ircut.VarWhiteWorkMode, "timing")) {
            llThreshold.setVisibility(View.GONE);
        }
    }

    /**
     * Always reports false, so the normal-white option is never shown.
     */
    @Override
    protected boolean showNormalWhite() {
        return false;
    }
}
