/*
 * Caches capability objects per device and channel in one process-wide instance. put and get build
 * the same string key, so get finds only what an earlier put stored under an identical snid and
 * channel, and a repeated put replaces the entry.
 */
package com.velleno.rasa.model.devicecap;

import com.velleno.rasa.model.xmlconfig.DEVICE_CAP;

import java.util.HashMap;
import java.util.Map;

public class DeviceCapManager {
    private static volatile DeviceCapManager instance;
    private Map<String, DEVICE_CAP> mCapMap = new HashMap<>();

    private DeviceCapManager() {

    }

    public static DeviceCapManager getInstance() {
        if (instance == null) {
            synchronized (DeviceCapManager.class) {
                if (instance == null) {
                    instance = new DeviceCapManager();
                }
            }
        }
        return instance;
    }

    public void put(String snid, int channel, DEVICE_CAP caps) {
        String key = getKey(snid, channel);
        mCapMap.put(key, caps);
    }

    public DEVICE_CAP get(String snid, int channel) {
        String key = getKey(snid, channel);
        return mCapMap.get(key);
    }

    /**
     * Joins the two parts with an underscore: snid "ABC" and channel 2 give "ABC_2", and a null
     * snid yields "null_2".
     */
    public static String getKey(String snid, int channel) {
        return snid + "_" + channel;
    }

}
