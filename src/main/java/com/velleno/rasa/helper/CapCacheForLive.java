/*
 * Caches per-channel capability data for live view in three maps, device capability, light
 * capability and IR-cut settings, all keyed by the same 1-based channel index. Callers fill the
 * maps through put, putLightCap and putDoubleIrCutSupport, then query isGotForChannel, isSoftLight
 * and isSupportDoubleIrCut, which combine entries for one index with the channel count given at
 * construction.
 */
package com.velleno.rasa.helper;

import android.text.TextUtils;

import com.velleno.rasa.model.LightCapBean;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.IRCUT;

import java.util.HashMap;
import java.util.Map;

public class CapCacheForLive {

    /**
     * Only isSupportDoubleIrCut reads this, to apply its light-mode rule only when the device has
     * more than one channel.
     */
    private int mChannelSize;

    // key 1-based index
    private Map<Integer, DEV_CAP> mCapMap;
    /**
     * Same 1-based keys as mCapMap.
     */
    private Map<Integer, LightCapBean> mLightCapMap;
    private Map<Integer, IRCUT> mIrCutMap;

    public CapCacheForLive(int channelSize) {
        mCapMap = new HashMap<>();
        mLightCapMap = new HashMap<>();
        mIrCutMap = new HashMap<>();

        mChannelSize = channelSize;
    }

    /**
     * 记录能力数据
     *
     * @param cap 以其ChannelID（0-based）+ 1 作为下标
     */
    public void put(DEV_CAP cap) {
        // ChannelID为空时不记录
        if (!TextUtils.isEmpty(cap.ChannelID)) {
            // ChannelID "0" is stored under key 1, so it lines up with get(1); a non-numeric
            // ChannelID makes parseInt throw NumberFormatException.
            mCapMap.put(Integer.parseInt(cap.ChannelID) + 1, cap);
        }
    }

    /**
     * 记录能力数据
     *
     * @param index 1-based 下标
     */
    public void put(int index, DEV_CAP cap) {
        // The index is stored as given, with no shift, so the caller must already pass the 1-based
        // value.
        mCapMap.put(index, cap);
    }

    /**
     * 获取能力数据
     *
     * @param index 1-based 下标
     */
    public DEV_CAP get(int index) {
        if (mCapMap == null) {
            return null;
        }
        return mCapMap.get(index);
    }

    public void putLightCap(int index, LightCapBean cap) {
        mLightCapMap.put(index, cap);
    }

    public LightCapBean getLightCap(int index) {
        if (mLightCapMap == null) {
            return null;
        }
        return mLightCapMap.get(index);
    }

    public void putDoubleIrCutSupport(int index, IRCUT ircut) {
        // A null IRCUT is dropped, so isGotForChannel stays false for that index until a non-null
        // one is stored.
        if (ircut == null) return;
        mIrCutMap.put(index, ircut);
    }

    public IRCUT getIrCut(int index) {
        if (mIrCutMap == null) {
            return null;
        }
        return mIrCutMap.get(index);
    }

    public boolean isGotForChannel(int index) {
        // Both a DEV_CAP and an IRCUT must be cached for the index; light capability is not
        // required here.
        return get(index) != null && getIrCut(index) != null;
    }

    private boolean isDoubleIrCut(int index) {
        DEV_CAP cap = get(index);
        if (cap == null) {
            return false;
        }
        // Both night flags must be set for the channel to count as double IR-cut.
        return cap.ColorNight && cap.IntelligentNight;
    }

    public boolean isSupportDoubleIrCut(int index) {
        IRCUT irCut = getIrCut(index);
        DEV_CAP cap = get(index);
        if (irCut == null || cap == null) {
            return false;
        }
        // Example: ColorNight and IntelligentNight true, LightCapability false, 4 channels, Mode
        // "variablewhitelight" gives false here, and isSoftLight cannot turn it back to true
        // because it needs LightCapability.
        boolean support = isDoubleIrCut(index);

        if (!cap.LightCapability && mChannelSize > 1
                && (TextUtils.equals(irCut.Mode, "variableinfraredlight")
                || TextUtils.equals(irCut.Mode, "variablewhitelight"))) {
            support = false;
        }

        // Soft light overrides both rules above and forces support to true.
        if (isSoftLight(index)) {
            support = true;
        }

        return support;
    }

    public boolean isSoftLight(int index) {
        DEV_CAP cap = get(index);
        LightCapBean lightCapBean = getLightCap(index);
        return cap != null && lightCapBean != null
                && cap.LightCapability
                && isChannelSoftLight(lightCapBean);
    }

    public static boolean isChannelSoftLight(LightCapBean LightCap) {
        if (LightCap == null || LightCap.LightMode == null) {
            return false;
        }
        // Both the IntelligentNight support flag and its threshold support flag must be true.
        return (LightCap.LightMode.IntelligentNight.Support
                && LightCap.LightMode.IntelligentNight.Threshold.Support);
    }
}
