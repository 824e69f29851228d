package com.velleno.rasa.scan.decoding;

import android.os.Handler;
import android.os.Looper;

/**
 * The scan screen's handler for decode messages. Scanning itself is done by the scan view, so
 * this only has to be stopped: quitSynchronously() drops every pending message.
 */
public class CaptureActivityHandler extends Handler {

    public CaptureActivityHandler() {
        super(Looper.getMainLooper());
    }

    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
    }
}
