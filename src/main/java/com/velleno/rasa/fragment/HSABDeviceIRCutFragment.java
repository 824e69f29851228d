/*
 * Customises the IR-cut settings screen of DeviceIRCutFragment by overriding four of its hooks.
 * The variable-white control spinner is built from the labels in the hsab string array, paired
 * with the values in varWhiteControlMethodArray and filtered by the device capability flags. The
 * normal-white limits are validated, the threshold row's visibility is reset from the current work
 * mode, and the normal-white option is turned off. All of these read and write the parent's shared
 * ircut, mDeviceCap and view fields.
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

public class HSABDeviceIRCutFragment extends DeviceIRCutFragment {

    /**
     * Labels and values are matched by position. With LightCapability, both lists are rebuilt from
     * ManualThreshold and ManualPlan. For example, if only ManualPlan is set, the spinner has one
     * entry, labelled spControlArr[1], which maps to varWhiteControlMethodArray[1]. Without
     * LightCapability, the full label array is shown against the full value array.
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
        // The spinner selects the current VarWhiteWorkMode, or the first entry when that mode is
        // not offered.
        if (controlList.contains(ircut.VarWhiteWorkMode)) {
            spVarWhiteControlMethod.setSelection(controlList.indexOf(ircut.VarWhiteWorkMode));
        } else {
            spVarWhiteControlMethod.setSelection(0);
        }
        spVarWhiteControlMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With LightCapability but neither manual flag set, controlList is empty, so a
                // selection is ignored rather than looked up.
                if (controlList.size() == 0) {
                    return;
                }
                String mode = controlList.get(position);
                // Threshold mode hides the timing section. With LightCapability, the threshold row
                // follows ManualThresholdOpen; without it, the row is always shown.
                if (TextUtils.equals(mode, "threshold")) {
                    llVarWhiteTimingMode.setVisibility(View.GONE);
                    if (mDeviceCap.LightCapability) {
                        UIUtils.setVisibility(llThreshold, mDeviceCap.VarWhite.ManualThresholdOpen);
                    } else {
                        llThreshold.setVisibility(View.VISIBLE);
                    }
                } else {
                    llVarWhiteTimingMode.setVisibility(View.VISIBLE);
                    llThreshold.setVisibility(View.GONE);
                }
                if (ircut != null) ircut.VarWhiteWorkMode = mode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The light-on and light-off threshold rows are always hidden in this variant.
        UIUtils.setVisibility(llVarWhiteThresholdLightOn, false);
        UIUtils.setVisibility(llVarWhiteThresholdLightOff, false);

        initVarWhiteTimeMode();
    }

    /**
     * Only with LightCapability and mode "normal white" (any case) must the on limit be strictly
     * above the off limit. For example, on 50 and off 50 shows a toast and returns false; every
     * other case passes.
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
     * Any work mode other than "threshold" or "timing" leaves the row's visibility as it is.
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
