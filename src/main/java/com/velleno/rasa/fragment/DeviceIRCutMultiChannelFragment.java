/*
 * Switches the IR-cut screen between the channels of a multi-channel device and reloads the
 * settings when a different channel is picked.
 */
package com.velleno.rasa.fragment;

/**
 * 多通道专用
 */
public class DeviceIRCutMultiChannelFragment extends DeviceIRCutFragment {

    public void onChannelClicked(int pos) {
        // List positions start at 0 and channels start at 1.
        int clickedChannel = pos + 1;
        if (curChannel != clickedChannel) {
            curChannel = clickedChannel;
            mDeviceCap = null;
            mLightCap = null;
            ircut = null;
            move = null;

            exitDialog.show();
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 12000L);
            sendCmd();
        }
    }
}
