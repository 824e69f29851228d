/*
 * Turns a device capability XML string into a flat DEVICE_CAP object, and merges light-capability
 * data into DEVICE_CAP or DEV_CAP objects. getDeviceCap runs the XML path in a fixed order.
 * ModelConverter maps the XML onto a DeviceCap tree, and initEveryAttr fills missing nested beans
 * so later dotted reads and writes find objects. parseSomeError then re-reads the same XML as JSON
 * to patch the image mode, variable infrared and alarm audio format beans, and toDEVICECAP copies
 * the result field by field. convertToDeviceCap and convertToDevCap work the same way on a
 * LightCapBean: initLightCapBean first creates every nested level they read, then values are
 * copied over. All methods are static and keep no state; the helpers change the beans passed to
 * them in place.
 */
package com.velleno.rasa.model.devicecap;

import android.text.TextUtils;

import com.velleno.rasa.model.LightCapBean;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.xmlconfig.DEVICE_CAP;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCapUtils {


    /**
     * Returns null when the converter yields no DeviceCap; otherwise the result always has
     * motionSensitive, imageMode, audioAlarmType, VarInfrared and VarWhite set, because
     * toDEVICECAP creates them. initEveryAttr must run before parseSomeError, whose parse methods
     * assign into FunctionListAboutChannelBean.ChannelListBean.ChannelBean and would throw
     * NullPointerException on a missing level. parseSomeError takes the raw xml again because it
     * re-reads it through JSON rather than through the DeviceCap tree.
     */
    public static DEVICE_CAP getDeviceCap(String xml) {
        DeviceCap deviceCap = ModelConverter.convertXml(xml, DeviceCap.class);
        if (deviceCap == null) {
            return null;
        }

        deviceCap = initEveryAttr(deviceCap);

        // The JSON patches must land before the copy, since toDEVICECAP reads ImageModeBean,
        // IrCutModeBean and ChannelAudioAlarmAudioFormatBean from the patched tree.
        DEVICE_CAP devcap = toDEVICECAP(parseSomeError(xml, deviceCap));
        return devcap;
    }

    /**
     * Fills null nested beans in place so later steps can walk the tree, and returns the same
     * instance. The channel chain is built top-down, FunctionListAboutChannelBean then
     * ChannelListBean then ChannelBean, because each check dereferences the level above. The
     * channel's own sub-beans are filled only after that chain exists.
     */
    private static DeviceCap initEveryAttr(DeviceCap deviceCap) {
        if (deviceCap.FunctionListSdCardBean == null) {
            deviceCap.FunctionListSdCardBean = new DeviceCap.FunctionListSdCardBean();
        }
        if (deviceCap.XVRChnResourceBean == null) {
            deviceCap.XVRChnResourceBean = new DeviceCap.XVRChnResourceBean();
        }

        deviceCap = initFunctionListAttrs(deviceCap);

        if (deviceCap.FunctionListAboutChannelBean == null) {
            deviceCap.FunctionListAboutChannelBean = new DeviceCap.FunctionListAboutChannelBean();
        }
        if (deviceCap.FunctionListAboutChannelBean.ChannelListBean == null) {
            deviceCap.FunctionListAboutChannelBean.ChannelListBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean();
        }
        if (deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean == null) {
            deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean();
        }


        deviceCap = initFunctionListAboutChannelAttrs(deviceCap, deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean);
        return deviceCap;
    }

    /**
     * Sub-beans such as AlarmBean or CloudStorageBean are created only when FunctionListBean
     * itself was null and had to be made here. A FunctionListBean that came from the XML keeps its
     * sub-bean fields exactly as parsed, null or not. LightCapabilityBean is not among those
     * filled, and toDEVICECAP checks it separately.
     */
    private static DeviceCap initFunctionListAttrs(DeviceCap deviceCap) {
        if (deviceCap.FunctionListBean == null) {
            deviceCap.FunctionListBean = new DeviceCap.FunctionListBean();
            if (deviceCap.FunctionListBean.AlarmBean == null) {
                deviceCap.FunctionListBean.AlarmBean = new DeviceCap.FunctionListBean.AlarmBean();
            }

            if (deviceCap.FunctionListBean.CloudStorageBean == null) {
                deviceCap.FunctionListBean.CloudStorageBean = new DeviceCap.FunctionListBean.CloudStorageBean();
            }

            if (deviceCap.FunctionListBean.AIWorkModeBean == null) {
                deviceCap.FunctionListBean.AIWorkModeBean = new DeviceCap.FunctionListBean.AIWorkModeBean();
            }

            if (deviceCap.FunctionListBean.AlarmOutBean == null) {
                deviceCap.FunctionListBean.AlarmOutBean = new DeviceCap.FunctionListBean.AlarmOutBean();
            }

            if (deviceCap.FunctionListBean.AudioAlarmAudioFormatBean == null) {
                deviceCap.FunctionListBean.AudioAlarmAudioFormatBean = new DeviceCap.FunctionListBean.AudioAlarmAudioFormatBean();
            }

            if (deviceCap.FunctionListBean.AudioAlarmTypeBean == null) {
                deviceCap.FunctionListBean.AudioAlarmTypeBean = new DeviceCap.FunctionListBean.AudioAlarmTypeBean();
            }

            if (deviceCap.FunctionListBean.CenterServerBean == null) {
                deviceCap.FunctionListBean.CenterServerBean = new DeviceCap.FunctionListBean.CenterServerBean();
            }

            if (deviceCap.FunctionListBean.PhotoSensitiveDetectBean == null) {
                deviceCap.FunctionListBean.PhotoSensitiveDetectBean = new DeviceCap.FunctionListBean.PhotoSensitiveDetectBean();
            }

            if (deviceCap.FunctionListBean.SecurityBean == null) {
                deviceCap.FunctionListBean.SecurityBean = new DeviceCap.FunctionListBean.SecurityBean();
            }

            if (deviceCap.FunctionListBean.SystemLanguageBean == null) {
                deviceCap.FunctionListBean.SystemLanguageBean = new DeviceCap.FunctionListBean.SystemLanguageBean();
            }

        }
        return deviceCap;
    }

    /**
     * Mutates channelBean in place. Each missing capability bean becomes a fresh default object,
     * and FaceSnapFilterRegionList becomes an empty list rather than null so callers can iterate
     * it. VariableInfraredBean is created after IrCutModeBean because it hangs off it, and
     * toDEVICECAP reads it without a check of its own.
     */
    private static DeviceCap initFunctionListAboutChannelAttrs(DeviceCap deviceCap, DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean channelBean) {
        if (channelBean.IrCutModeBean == null) {
            channelBean.IrCutModeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean();
        }
        if (channelBean.IrCutModeBean.VariableInfraredBean == null) {
            channelBean.IrCutModeBean.VariableInfraredBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean.VariableInfraredBean();
        }
        if (channelBean.ImageModeBean == null) {
            channelBean.ImageModeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ImageModeBean();
        }
        if (channelBean.ChannelAudioAlarmTypeBean == null) {
            channelBean.ChannelAudioAlarmTypeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmTypeBean();
        }
        if (channelBean.MotionSenstiveBean == null) {
            channelBean.MotionSenstiveBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.MotionSenstiveBean();
        }
        if (channelBean.ChannelAudioAlarmAudioFormatBean == null) {
            channelBean.ChannelAudioAlarmAudioFormatBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmAudioFormatBean();
        }
        if (channelBean.AudioCodecBean == null) {
            channelBean.AudioCodecBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.AudioCodecBean();
        }
        if (channelBean.LinkageAlarmSourceBean == null) {
            channelBean.LinkageAlarmSourceBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.LinkageAlarmSourceBean();
        }
        if (channelBean.LocalRecordFormatBean == null) {
            channelBean.LocalRecordFormatBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.LocalRecordFormatBean();
        }
        if (channelBean.MaskDetectBean == null) {
            channelBean.MaskDetectBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.MaskDetectBean();
        }
        if (channelBean.osdBean == null) {
            channelBean.osdBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.OsdBean();
        }
        if (channelBean.SmartEventBean == null) {
            channelBean.SmartEventBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.SmartEventBean();
        }
        if (channelBean.FaceSnapFilterRegionList == null) {
            channelBean.FaceSnapFilterRegionList = new ArrayList<>();
        }
        deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean = channelBean;
        return deviceCap;
    }

    /**
     * Re-reads the original XML as JSON to fill three channel groups whose layout varies. Each
     * group arrives either as a nested element with child flags or as a single flag whose siblings
     * sit directly under Channel. Only the JSONObject constructor can throw here, since the opt
     * calls don't. So on a JSONException the stack trace is printed and deviceCap comes back
     * unchanged.
     */
    private static DeviceCap parseSomeError(String xml, DeviceCap deviceCap) {
        String json = ModelConverter.xmlToJson(xml);
        try {
            // With no FunctionListAboutChannel, ChannelList or single Channel object, the three
            // channel beans stay as the XML converter and initEveryAttr left them.
            JSONObject aboutChannel = new JSONObject(json).optJSONObject("FunctionListAboutChannel");
            JSONObject channelList = aboutChannel == null ? null : aboutChannel.optJSONObject("ChannelList");
            JSONObject channel = channelList == null ? null : channelList.optJSONObject("Channel");
            if (channel != null) {
                // Each call returns the same deviceCap after writing into its channel bean. The
                // order doesn't matter, as the three calls touch different beans.
                deviceCap = parseImageMode(channel, deviceCap);
                deviceCap = parseVariableInfrared(channel, deviceCap);
                deviceCap = parseAudioAlarmAudioFormat(channel, deviceCap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceCap;
    }

    /**
     * Always replaces ImageModeBean with a fresh bean, so any value the XML converter put there is
     * discarded. Two layouts are accepted: ImageMode as an object holding enable, Normal,
     * FaceNoExposure and LicensePlate, or ImageMode as a plain flag with the other three as
     * siblings on Channel. optBoolean yields false for a missing key and also accepts the strings
     * "true" and "false". Example: {"ImageMode":"true","Normal":"true"} has no ImageMode object,
     * so the else branch gives enable true, Normal true, FaceNoExposure false and LicensePlate
     * false.
     */
    private static DeviceCap parseImageMode(JSONObject channel, DeviceCap deviceCap) {

        DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ImageModeBean imageModeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ImageModeBean();

        JSONObject optJSONObject = channel.optJSONObject("ImageMode");
        if (optJSONObject != null) {
            imageModeBean.enable = optJSONObject.optBoolean("enable");
            imageModeBean.Normal = optJSONObject.optBoolean("Normal");
            imageModeBean.FaceNoExposure = optJSONObject.optBoolean("FaceNoExposure");
            imageModeBean.LicensePlate = optJSONObject.optBoolean("LicensePlate");
        } else {
            imageModeBean.enable = channel.optBoolean("ImageMode");
            imageModeBean.Normal = channel.optBoolean("Normal");
            imageModeBean.FaceNoExposure = channel.optBoolean("FaceNoExposure");
            imageModeBean.LicensePlate = channel.optBoolean("LicensePlate");
        }
        deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ImageModeBean = imageModeBean;
        return deviceCap;
    }

    /**
     * Handles three layouts, the first two here. If IrCutMode is an object holding a
     * VariableInfrared object, Enable, WorkMode and Brightness come from that inner object. If
     * IrCutMode is an object where VariableInfrared is a plain flag, that flag gives Enable, and
     * WorkMode and Brightness are read as siblings inside IrCutMode. In both cases only
     * VariableInfraredBean is replaced, so the IrCutModeBean's other fields keep what the
     * converter set.
     */
    private static DeviceCap parseVariableInfrared(JSONObject channel, DeviceCap deviceCap) {

        DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean.VariableInfraredBean variableInfraredBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean.VariableInfraredBean();

        JSONObject optJSONObject1 = channel.optJSONObject("IrCutMode");
        if (optJSONObject1 != null) {
            JSONObject optJSONObject = optJSONObject1.optJSONObject("VariableInfrared");
            if (optJSONObject != null) {
                variableInfraredBean.Enable = optJSONObject.optBoolean("Enable");
                variableInfraredBean.WorkMode = optJSONObject.optBoolean("WorkMode");
                variableInfraredBean.Brightness = optJSONObject.optBoolean("Brightness");
            } else {
                variableInfraredBean.Enable = optJSONObject1.optBoolean("VariableInfrared");
                variableInfraredBean.WorkMode = optJSONObject1.optBoolean("WorkMode");
                variableInfraredBean.Brightness = optJSONObject1.optBoolean("Brightness");
            }
            deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean.VariableInfraredBean = variableInfraredBean;
        } else {
            DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean irCutModeBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean();
            irCutModeBean.VariableWhite = channel.optBoolean("VariableWhite");
            irCutModeBean.VarWriteControlMode = channel.optBoolean("VarWriteControlMode");
            variableInfraredBean.Enable = channel.optBoolean("VariableInfrared");
            irCutModeBean.VariableInfraredBean = variableInfraredBean;
            deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.IrCutModeBean = irCutModeBean;
        }
        return deviceCap;
    }

    /**
     * Unlike the other two parsers, this one replaces the format bean only when an
     * AudioAlarmAudioFormat object exists. Otherwise the bean from the converter or initEveryAttr
     * stays, and no flat-flag layout is read.
     */
    private static DeviceCap parseAudioAlarmAudioFormat(JSONObject channel, DeviceCap deviceCap) {

        DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmAudioFormatBean channelAudioAlarmAudioFormatBean = new DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmAudioFormatBean();

        JSONObject optJSONObject = channel.optJSONObject("AudioAlarmAudioFormat");
        if (optJSONObject != null) {
            channelAudioAlarmAudioFormatBean.AMR = optJSONObject.optBoolean("AMR");
            channelAudioAlarmAudioFormatBean.G711u = optJSONObject.optBoolean("G711u");
            deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean.ChannelAudioAlarmAudioFormatBean = channelAudioAlarmAudioFormatBean;
        }
        return deviceCap;
    }


    /**
     * Builds a new DEVICE_CAP and only reads from deviceCap. The five sub-objects are created up
     * front so they are non-null even when the matching source bean is missing, leaving their
     * fields at defaults. The null checks let this public method take a DeviceCap that never went
     * through initEveryAttr; a missing group just leaves its targets at their defaults.
     */
    public static DEVICE_CAP toDEVICECAP(DeviceCap deviceCap) {
        DEVICE_CAP devCap = new DEVICE_CAP();
        devCap.motionSensitive = new DEVICE_CAP.MotionSensitive();
        devCap.imageMode = new DEVICE_CAP.ImageMode();
        devCap.audioAlarmType = new DEVICE_CAP.AudioAlarmType();
        devCap.VarInfrared = new DEVICE_CAP.VarInfrared();
        devCap.VarWhite = new DEVICE_CAP.VarWhite();

        // Counts come straight from the tree root, so they are copied even when every nested group
        // is missing.
        devCap.StreamCount = deviceCap.StreamCount;
        devCap.AlarmOutCount = deviceCap.AlarmOutCount;
        devCap.AlarmInCount = deviceCap.AlarmInCount;

        if (deviceCap.FunctionListSdCardBean != null) {
            devCap.fastPlayback = deviceCap.FunctionListSdCardBean.fastPlayback;
        }

        if (deviceCap.FunctionListBean != null) {
            DeviceCap.FunctionListBean functionListBean = deviceCap.FunctionListBean;
            devCap.AudioAlarm = functionListBean.AudioAlarm;
            devCap.CloudUpgrade = functionListBean.cloudUpgrade;

            if (functionListBean.CloudStorageBean != null) {
                devCap.CloudStorageSupport = functionListBean.CloudStorageBean.Support;
            }

            if (functionListBean.AlarmBean != null) {
                devCap.OneClickAlarmTrigger = functionListBean.AlarmBean.OneClickAlarmTrigger;
            }

            devCap.DisableIrLed = functionListBean.DisableIrLed;
            devCap.ShakingHead = functionListBean.ShakingHead;
            devCap.WiredNetwork = functionListBean.WiredNetwork;

            if (functionListBean.LightCapabilityBean != null) {
                devCap.LightCapability = functionListBean.LightCapabilityBean.Support;
            }
        }

        // Channel-level fields need the whole three-level chain. A break anywhere skips every
        // channel copy below, including ChannelID.
        if (deviceCap.FunctionListAboutChannelBean != null
                && deviceCap.FunctionListAboutChannelBean.ChannelListBean != null
                && deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean != null) {
            DeviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean bean = deviceCap.FunctionListAboutChannelBean.ChannelListBean.ChannelBean;
            devCap.ChannelID = bean.ChannelID;
            devCap.ColorNight = bean.ColorNight;
            devCap.ColorNightDetail = bean.ColorNightDetail;
            devCap.WarmLight = bean.WarmLight;
            devCap.NormalWhite = bean.NormalWhite;
            devCap.NormalInfrared = bean.NormalInfrared;
            devCap.AutoFocus = bean.AutoFocus;
            devCap.IntelligentNight = bean.IntelligentNight;
            devCap.IntelligentNightDetail = bean.IntelligentNightDetail;

            if (bean.ChannelAudioAlarmAudioFormatBean != null) {
                devCap.G711u = bean.ChannelAudioAlarmAudioFormatBean.G711u;
                devCap.AMR = bean.ChannelAudioAlarmAudioFormatBean.AMR;
            }

            if (bean.MotionSenstiveBean != null) {
                devCap.motionSensitive.Highest = bean.MotionSenstiveBean.Highest;
                devCap.motionSensitive.Higher = bean.MotionSenstiveBean.Higher;
                devCap.motionSensitive.High = bean.MotionSenstiveBean.High;
                devCap.motionSensitive.Middle = bean.MotionSenstiveBean.Middle;
                devCap.motionSensitive.Low = bean.MotionSenstiveBean.Low;
                devCap.motionSensitive.Lower = bean.MotionSenstiveBean.Lower;
                devCap.motionSensitive.Lowest = bean.MotionSenstiveBean.Lowest;
            }

            if (bean.ImageModeBean != null) {
                devCap.imageMode.enable = bean.ImageModeBean.enable;
                devCap.imageMode.Normal = bean.ImageModeBean.Normal;
                devCap.imageMode.FaceNoExposure = bean.ImageModeBean.FaceNoExposure;
                devCap.imageMode.LicensePlate = bean.ImageModeBean.LicensePlate;
            }

            // VariableInfraredBean is read without its own check, so this depends on it being
            // non-null whenever IrCutModeBean is. On the getDeviceCap path, initEveryAttr and
            // parseVariableInfrared both keep that true. Brightness is not carried over.
            if (bean.IrCutModeBean != null) {
                devCap.VarWhite.Support = bean.IrCutModeBean.VariableWhite;
                devCap.VarWhite.ControlMode = bean.IrCutModeBean.VarWriteControlMode;
                devCap.VarInfrared.Support = bean.IrCutModeBean.VariableInfraredBean.Enable;
                devCap.VarInfrared.WorkMode = bean.IrCutModeBean.VariableInfraredBean.WorkMode;
            }

            if (bean.ChannelAudioAlarmTypeBean != null) {
                devCap.audioAlarmType.Custom = bean.ChannelAudioAlarmTypeBean.Custom;
                devCap.audioAlarmType.Alarm = bean.ChannelAudioAlarmTypeBean.Alarm;
                devCap.audioAlarmType.dog = bean.ChannelAudioAlarmTypeBean.dog;
                devCap.audioAlarmType.warning = bean.ChannelAudioAlarmTypeBean.warning;
                devCap.audioAlarmType.monitoring = bean.ChannelAudioAlarmTypeBean.monitoring;
                devCap.audioAlarmType.welcome = bean.ChannelAudioAlarmTypeBean.welcome;
                devCap.audioAlarmType.DeepWater = bean.ChannelAudioAlarmTypeBean.DeepWater;
                devCap.audioAlarmType.PrivateTerritory = bean.ChannelAudioAlarmTypeBean.PrivateTerritory;
                devCap.audioAlarmType.DangerZone = bean.ChannelAudioAlarmTypeBean.DangerZone;
                devCap.audioAlarmType.ValuableObjects = bean.ChannelAudioAlarmTypeBean.ValuableObjects;
                devCap.audioAlarmType.HighWarning = bean.ChannelAudioAlarmTypeBean.HighWarning;
                devCap.audioAlarmType.PrivateParking = bean.ChannelAudioAlarmTypeBean.PrivateParking;
                devCap.audioAlarmType.HasFaceMask = bean.ChannelAudioAlarmTypeBean.HasFaceMask;
                devCap.audioAlarmType.NoFaceMask = bean.ChannelAudioAlarmTypeBean.NoFaceMask;
            }
        }

        return devCap;
    }

    /**
     * Returns true only for a non-empty string that contains both a '{' and a '}' anywhere, in any
     * order; null or empty gives false through TextUtils.isEmpty. It checks characters and does
     * not parse. So "a}b{" counts as true, "<x/>" as false, and {"a":1} passes both contains
     * checks and returns true.
     */
    public static boolean isJsonObject(String xml) {
        boolean flag = false;
        if (!TextUtils.isEmpty(xml)) {
            if (xml.contains("{")
                    && xml.contains("}")) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Writes light-capability values into deviceCap in place and returns it. Both arguments must
     * be non-null, since deviceCap is written to directly and initLightCapBean reads
     * lightCapBean.LightMode. Fields toDEVICECAP already filled are overwritten, such as
     * ColorNight, NormalWhite, WarmLight and the VarInfrared and VarWhite flags. So calling this
     * after getDeviceCap lets the LightCapBean values replace the XML-derived ones.
     */
    public static DEVICE_CAP convertToDeviceCap(DEVICE_CAP deviceCap, LightCapBean lightCapBean) {
        // Creating every nested level first is what lets the long dotted reads below run without
        // null checks.
        lightCapBean = initLightCapBean(lightCapBean);
        // Concatenating with an empty string stores the support value as text, unlike the other
        // fields, which are copied as they are.
        deviceCap.NormalInfrared = lightCapBean.LightMode.NormalInfrared.Support + "";
        deviceCap.AutoActive = lightCapBean.LightMode.NormalInfrared.AutoActive.Support;
        deviceCap.AutoPassive = lightCapBean.LightMode.NormalInfrared.AutoPassive.Support;
        deviceCap.Day = lightCapBean.LightMode.NormalInfrared.Day.Support;
        deviceCap.Night = lightCapBean.LightMode.NormalInfrared.Night.Support;
        deviceCap.Plan = lightCapBean.LightMode.NormalInfrared.Plan.Support;

        deviceCap.NormalWhite = lightCapBean.LightMode.NormalWhite.Support;
        deviceCap.NormalWhiteOpenLight = lightCapBean.LightMode.NormalWhite.OpenLight.Support;
        deviceCap.NormalWhiteOpenLightMin = lightCapBean.LightMode.NormalWhite.OpenLight.MinThreshold;
        deviceCap.NormalWhiteOpenLightMax = lightCapBean.LightMode.NormalWhite.OpenLight.MaxThreshold;
        deviceCap.NormalWhiteCloseLight = lightCapBean.LightMode.NormalWhite.CloseLight.Support;
        deviceCap.NormalWhiteCloseLightMin = lightCapBean.LightMode.NormalWhite.CloseLight.MinThreshold;
        deviceCap.NormalWhiteCloseLightMax = lightCapBean.LightMode.NormalWhite.CloseLight.MaxThreshold;

        deviceCap.ColorNight = lightCapBean.LightMode.ColorNight.Support;
        deviceCap.ColorNightAuto = lightCapBean.LightMode.ColorNight.Auto.Support;
        deviceCap.ColorNightAutoThreshold = lightCapBean.LightMode.ColorNight.Auto.Threshold.Support;
        deviceCap.ColorNightAutoThresholdMin = lightCapBean.LightMode.ColorNight.Auto.Threshold.Min;
        deviceCap.ColorNightAutoThresholdMax = lightCapBean.LightMode.ColorNight.Auto.Threshold.Max;
        deviceCap.ColorNightPlan = lightCapBean.LightMode.ColorNight.Plan.Support;
        // WarmLight is derived rather than read: it is true when either the auto or the plan
        // color-night mode is supported. For example, Auto false and Plan true gives true, and
        // both false gives false.
        deviceCap.WarmLight = deviceCap.ColorNightAuto || deviceCap.ColorNightPlan;

        deviceCap.IntelligentNight = lightCapBean.LightMode.IntelligentNight.Support;
        deviceCap.IntelligentNightDelayTime = lightCapBean.LightMode.IntelligentNight.DelayTime.Support;
        deviceCap.IntelligentNightDelayTimeMin = lightCapBean.LightMode.IntelligentNight.DelayTime.MinDelay;
        deviceCap.IntelligentNightDelayTimeMax = lightCapBean.LightMode.IntelligentNight.DelayTime.MaxDelay;
        deviceCap.IntelligentNightSensitivity = lightCapBean.LightMode.IntelligentNight.Sensitivity.Support;
        deviceCap.IntelligentNightSensitivityMin = lightCapBean.LightMode.IntelligentNight.Sensitivity.MinLevel;
        deviceCap.IntelligentNightSensitivityMax = lightCapBean.LightMode.IntelligentNight.Sensitivity.MaxLevel;
        deviceCap.IntelligentNightThreshold = lightCapBean.LightMode.IntelligentNight.Threshold.Support;
        deviceCap.IntelligentNightThresholdMin = lightCapBean.LightMode.IntelligentNight.Threshold.Min;
        deviceCap.IntelligentNightThresholdMax = lightCapBean.LightMode.IntelligentNight.Threshold.Max;

        // VarInfrared and VarWhite are created only when absent. A DEVICE_CAP built by toDEVICECAP
        // keeps its existing sub-objects, and only the fields set here change.
        if (deviceCap.VarInfrared == null) {
            deviceCap.VarInfrared = new DEVICE_CAP.VarInfrared();
        }
        deviceCap.VarInfrared.Support = lightCapBean.LightMode.VariableInfrared.Support;
        deviceCap.VarInfrared.Auto = lightCapBean.LightMode.VariableInfrared.Auto.Support;
        deviceCap.VarInfrared.AutoMinBT = lightCapBean.LightMode.VariableInfrared.Auto.MinBT;
        deviceCap.VarInfrared.AutoMaxBT = lightCapBean.LightMode.VariableInfrared.Auto.MaxBT;
        deviceCap.VarInfrared.Manual = lightCapBean.LightMode.VariableInfrared.Manual.Support;
        deviceCap.VarInfrared.ManualThreshold = lightCapBean.LightMode.VariableInfrared.Manual.Threshold.Support;
        deviceCap.VarInfrared.ManualThresholdMinBT = lightCapBean.LightMode.VariableInfrared.Manual.Threshold.MinBT;
        deviceCap.VarInfrared.ManualThresholdMaxBT = lightCapBean.LightMode.VariableInfrared.Manual.Threshold.MaxBT;
        deviceCap.VarInfrared.ManualRedLight = lightCapBean.LightMode.VariableInfrared.Manual.RedLight.Support;
        deviceCap.VarInfrared.ManualRedLightMinRL = lightCapBean.LightMode.VariableInfrared.Manual.RedLight.MinRL;
        deviceCap.VarInfrared.ManualRedLightMaxRL = lightCapBean.LightMode.VariableInfrared.Manual.RedLight.MaxRL;
        // WorkMode follows the same either-or rule: Auto true and Manual false gives WorkMode
        // true, and only when neither mode is supported is it false.
        deviceCap.VarInfrared.WorkMode = deviceCap.VarInfrared.Auto || deviceCap.VarInfrared.Manual;

        if (deviceCap.VarWhite == null) {
            deviceCap.VarWhite = new DEVICE_CAP.VarWhite();
        }
        deviceCap.VarWhite.Support = lightCapBean.LightMode.VariableWhite.Support;
        deviceCap.VarWhite.Auto = lightCapBean.LightMode.VariableWhite.Auto.Support;
        deviceCap.VarWhite.AutoMinBT = lightCapBean.LightMode.VariableWhite.Auto.MinBT;
        deviceCap.VarWhite.AutoMaxBT = lightCapBean.LightMode.VariableWhite.Auto.MaxBT;
        deviceCap.VarWhite.Manual = lightCapBean.LightMode.VariableWhite.Manual.Support;

        deviceCap.VarWhite.ManualPlan = lightCapBean.LightMode.VariableWhite.Manual.Plan.Support;
        deviceCap.VarWhite.ManualPlanWhiteLight = lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight.Support;
        deviceCap.VarWhite.ManualPlanWhiteLightMin = lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight.Min;
        deviceCap.VarWhite.ManualPlanWhiteLightMax = lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight.Max;

        // Values under the inner Manual.Manual bean go to the ManualThreshold fields, and those
        // under Manual.Plan above go to the ManualPlan fields. Both sit beneath the outer Manual
        // bean whose support flag was copied into VarWhite.Manual.
        deviceCap.VarWhite.ManualThreshold = lightCapBean.LightMode.VariableWhite.Manual.Manual.Support;
        deviceCap.VarWhite.ManualThresholdOpen = lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold.Support;
        deviceCap.VarWhite.ManualThresholdOpenMin = lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold.Min;
        deviceCap.VarWhite.ManualThresholdOpenMax = lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold.Max;
        deviceCap.VarWhite.ManualThresholdClose = lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold.Support;
        deviceCap.VarWhite.ManualThresholdCloseMin = lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold.Min;
        deviceCap.VarWhite.ManualThresholdCloseMax = lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold.Max;
        deviceCap.VarWhite.ManualThresholdWhiteLight = lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight.Support;
        deviceCap.VarWhite.ManualThresholdWhiteLightMin = lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight.Min;
        deviceCap.VarWhite.ManualThresholdWhiteLightMax = lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight.Max;

        // ControlMode is set from the outer Manual support flag alone, whatever the Plan or inner
        // Manual sub-modes hold.
        deviceCap.VarWhite.ControlMode = deviceCap.VarWhite.Manual;
        return deviceCap;
    }

    /**
     * Unlike convertToDeviceCap, this accepts a null target and returns null. Only ColorNight and
     * IntelligentNight are copied. lightCapBean must still be non-null, because initLightCapBean
     * dereferences it.
     */
    public static DEV_CAP convertToDevCap(DEV_CAP devCap, LightCapBean lightCapBean) {
        if (devCap == null) {
            return null;
        }
        lightCapBean = initLightCapBean(lightCapBean);
        devCap.ColorNight = lightCapBean.LightMode.ColorNight.Support;
        devCap.IntelligentNight = lightCapBean.LightMode.IntelligentNight.Support;
        return devCap;
    }

    /**
     * Creates, in place, every nested level that convertToDeviceCap and convertToDevCap read, and
     * returns the same instance; existing beans are left untouched. Each parent is created before
     * its children are checked, because every check dereferences the level above it, so the order
     * of these blocks matters. Leaf values in newly created beans keep their constructor defaults.
     */
    private static LightCapBean initLightCapBean(LightCapBean lightCapBean) {
        if (lightCapBean.LightMode == null) {
            lightCapBean.LightMode = new LightCapBean.LightModeBean();
        }
        if (lightCapBean.LightMode.NormalInfrared == null) {
            lightCapBean.LightMode.NormalInfrared = new LightCapBean.LightModeBean.NormalInfraredBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.AutoActive == null) {
            lightCapBean.LightMode.NormalInfrared.AutoActive = new LightCapBean.LightModeBean.NormalInfraredBean.AutoActiveBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.AutoPassive == null) {
            lightCapBean.LightMode.NormalInfrared.AutoPassive = new LightCapBean.LightModeBean.NormalInfraredBean.AutoPassiveBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.Day == null) {
            lightCapBean.LightMode.NormalInfrared.Day = new LightCapBean.LightModeBean.NormalInfraredBean.DayBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.Night == null) {
            lightCapBean.LightMode.NormalInfrared.Night = new LightCapBean.LightModeBean.NormalInfraredBean.NightBean();
        }
        if (lightCapBean.LightMode.NormalInfrared.Plan == null) {
            lightCapBean.LightMode.NormalInfrared.Plan = new LightCapBean.LightModeBean.NormalInfraredBean.PlanBean();
        }
        if (lightCapBean.LightMode.NormalWhite == null) {
            lightCapBean.LightMode.NormalWhite = new LightCapBean.LightModeBean.NormalWhiteBean();
        }
        if (lightCapBean.LightMode.NormalWhite.OpenLight == null) {
            lightCapBean.LightMode.NormalWhite.OpenLight = new LightCapBean.LightModeBean.NormalWhiteBean.OpenLightBeanX();
        }
        if (lightCapBean.LightMode.NormalWhite.CloseLight == null) {
            lightCapBean.LightMode.NormalWhite.CloseLight = new LightCapBean.LightModeBean.NormalWhiteBean.CloseLightBeanX();
        }
        if (lightCapBean.LightMode.ColorNight == null) {
            lightCapBean.LightMode.ColorNight = new LightCapBean.LightModeBean.ColorNightBean();
        }
        if (lightCapBean.LightMode.ColorNight.Auto == null) {
            lightCapBean.LightMode.ColorNight.Auto = new LightCapBean.LightModeBean.ColorNightBean.AutoBeanXX();
        }
        if (lightCapBean.LightMode.ColorNight.Auto.Threshold == null) {
            lightCapBean.LightMode.ColorNight.Auto.Threshold = new LightCapBean.LightModeBean.ColorNightBean.AutoBeanXX.ThresholdBeanXXX();
        }
        if (lightCapBean.LightMode.ColorNight.Plan == null) {
            lightCapBean.LightMode.ColorNight.Plan = new LightCapBean.LightModeBean.ColorNightBean.PlanBeanXX();
        }
        if (lightCapBean.LightMode.IntelligentNight == null) {
            lightCapBean.LightMode.IntelligentNight = new LightCapBean.LightModeBean.IntelligentNightBean();
        }
        if (lightCapBean.LightMode.IntelligentNight.DelayTime == null) {
            lightCapBean.LightMode.IntelligentNight.DelayTime = new LightCapBean.LightModeBean.IntelligentNightBean.DelayTimeBean();
        }
        if (lightCapBean.LightMode.IntelligentNight.Sensitivity == null) {
            lightCapBean.LightMode.IntelligentNight.Sensitivity = new LightCapBean.LightModeBean.IntelligentNightBean.SensitivityBean();
        }
        if (lightCapBean.LightMode.IntelligentNight.Threshold == null) {
            lightCapBean.LightMode.IntelligentNight.Threshold = new LightCapBean.LightModeBean.IntelligentNightBean.ThresholdBeanXXXX();
        }
        if (lightCapBean.LightMode.VariableInfrared == null) {
            lightCapBean.LightMode.VariableInfrared = new LightCapBean.LightModeBean.VariableInfraredBean();
        }
        if (lightCapBean.LightMode.VariableInfrared.Auto == null) {
            lightCapBean.LightMode.VariableInfrared.Auto = new LightCapBean.LightModeBean.VariableInfraredBean.AutoBean();
        }
        if (lightCapBean.LightMode.VariableInfrared.Manual == null) {
            lightCapBean.LightMode.VariableInfrared.Manual = new LightCapBean.LightModeBean.VariableInfraredBean.ManualBean();
        }
        if (lightCapBean.LightMode.VariableInfrared.Manual.Threshold == null) {
            lightCapBean.LightMode.VariableInfrared.Manual.Threshold = new LightCapBean.LightModeBean.VariableInfraredBean.ManualBean.ThresholdBean();
        }
        if (lightCapBean.LightMode.VariableInfrared.Manual.RedLight == null) {
            lightCapBean.LightMode.VariableInfrared.Manual.RedLight = new LightCapBean.LightModeBean.VariableInfraredBean.ManualBean.RedLightBean();
        }
        if (lightCapBean.LightMode.VariableWhite == null) {
            lightCapBean.LightMode.VariableWhite = new LightCapBean.LightModeBean.VariableWhiteBean();
        }
        if (lightCapBean.LightMode.VariableWhite.Auto == null) {
            lightCapBean.LightMode.VariableWhite.Auto = new LightCapBean.LightModeBean.VariableWhiteBean.AutoBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual == null) {
            lightCapBean.LightMode.VariableWhite.Manual = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.OpenLightBean();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.OpenLight.Threshold = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.OpenLightBean.ThresholdBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.CloseLightBean();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.CloseLight.Threshold = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.CloseLightBean.ThresholdBeanXX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Manual.WhiteLight = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.ManualBeanX.WhiteLightBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Plan == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Plan = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.PlanBeanX();
        }
        if (lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight == null) {
            lightCapBean.LightMode.VariableWhite.Manual.Plan.WhiteLight = new LightCapBean.LightModeBean.VariableWhiteBean.ManualBeanXX.PlanBeanX.WhiteLightBean();
        }
        return lightCapBean;
    }
}
