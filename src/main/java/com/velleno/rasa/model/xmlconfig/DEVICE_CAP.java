/*
 * Typed device capability record: booleans for supported features, int Max/Min pairs that follow
 * some of those flags, and nested groups for audio alarm types, image modes, motion levels, and
 * variable infrared and white light. No field has an initializer, so booleans start false, ints
 * start 0, and the nested groups and NormalInfrared start null. The nested groups therefore need a
 * null check before any member is read. Unlike DEV_CAP and DEVICECAP, it uses real booleans and
 * ints rather than text flags.
 */
package com.velleno.rasa.model.xmlconfig;

public class DEVICE_CAP {
    /**
     * The VarInfrared and VarWhite groups stay null until assigned, so reading VarInfrared.Support
     * on a fresh object throws NullPointerException.
     */
    public VarInfrared VarInfrared;
    public VarWhite VarWhite;
    public boolean CloudStorageSupport;
    public boolean WiredNetwork;
    public boolean Night;
    public boolean Day;
    public boolean Plan;
    public boolean AMR;
    public boolean ColorNightPlan;
    public boolean ShakingHead;
    public boolean DisableIrLed;
    /**
     * NormalInfrared is the only String among the top-level fields, so it defaults to null, not
     * false.
     */
    public String NormalInfrared;
    public boolean NormalWhite;
    public boolean WarmLight;
    /**
     * Counts here are ints, unlike DEV_CAP and CAP_ALARM, which keep AlarmOutCount as a boolean.
     */
    public int AlarmInCount;
    public boolean CloudUpgrade;
    public int ChannelID;
    public boolean IntelligentNight;
    public boolean AudioAlarm;
    public AudioAlarmType audioAlarmType;
    public int AlarmOutCount;
    public int StreamCount;
    public boolean OneClickAlarmTrigger;
    public boolean AutoPassive;
    /**
     * Each of these flags is followed by its Max and Min ints; both default to 0, so an unset
     * range reads as 0 to 0.
     */
    public boolean IntelligentNightThreshold;
    public int IntelligentNightThresholdMax;
    public int IntelligentNightThresholdMin;
    public boolean IntelligentNightDelayTime;
    public int IntelligentNightDelayTimeMax;
    public int IntelligentNightDelayTimeMin;
    public boolean G711u;
    public boolean LightCapability;
    public boolean IntelligentNightDetail;
    public boolean NormalWhiteOpenLight;
    public int NormalWhiteOpenLightMax;
    public int NormalWhiteOpenLightMin;
    public boolean ColorNightAuto;
    public boolean IntelligentNightSensitivity;
    public int IntelligentNightSensitivityMax;
    public int IntelligentNightSensitivityMin;
    public boolean NormalWhiteCloseLight;
    public int NormalWhiteCloseLightMax;
    public int NormalWhiteCloseLightMin;
    public boolean PeopleDetect;
    public boolean PeopleTrack;
    public boolean ColorNightAutoThreshold;
    public int ColorNightAutoThresholdMax;
    public int ColorNightAutoThresholdMin;
    /**
     * motionSensitive holds seven levels as independent booleans, each false until set.
     */
    public MotionSensitive motionSensitive;
    public boolean PTZAdvanceCruise;
    public boolean PTZAdvanceTrack;
    public boolean PTZAdvanceWatch;
    public boolean AutoFocus;
    public boolean AutoActive;
    public ImageMode imageMode;
    public boolean fastPlayback;
    public boolean ColorNightDetail;
    public boolean ColorNight;

    /**
     * Lists one boolean per audio alarm type; all start false.
     */
    public static class AudioAlarmType {
        public boolean Custom;
        public boolean Alarm;
        public boolean dog;
        public boolean warning;
        public boolean monitoring;
        public boolean welcome;
        public boolean DeepWater;
        public boolean PrivateTerritory;
        public boolean DangerZone;
        public boolean ValuableObjects;
        public boolean HighWarning;
        /**
         * HasFaceMask and NoFaceMask appear only in this type and have no field in DEV_CAP or
         * DEVICECAP.
         */
        public boolean HasFaceMask;
        public boolean NoFaceMask;
        public boolean PrivateParking;

    }

    /**
     * Image mode support: an enable flag and one flag for each of three modes.
     */
    public static class ImageMode {
        public boolean enable;
        public boolean Normal;
        public boolean FaceNoExposure;
        public boolean LicensePlate;
    }

    public static class MotionSensitive {
        public boolean Highest;
        public boolean Higher;
        public boolean High;
        public boolean Middle;
        public boolean Low;
        public boolean Lower;
        public boolean Lowest;
    }

    /**
     * Variable infrared support: Auto and Manual flags, each followed by Max/Min int pairs, and a
     * WorkMode flag.
     */
    public static class VarInfrared {
        public boolean Support;
        public boolean Auto;
        public int AutoMaxBT;
        public int AutoMinBT;
        public boolean Manual;
        public boolean ManualThreshold;
        public int ManualThresholdMaxBT;
        public int ManualThresholdMinBT;
        public boolean ManualRedLight;
        public int ManualRedLightMaxRL;
        public int ManualRedLightMinRL;
        public boolean WorkMode;
    }

    /**
     * Variable white light support, laid out like VarInfrared, with open, close, white light and
     * plan sub-settings that each carry Max/Min ints.
     */
    public static class VarWhite {
        public boolean Support;
        public boolean ControlMode;
        public boolean Auto;
        public int AutoMaxBT;
        public int AutoMinBT;
        public boolean Manual;
        public boolean ManualThreshold;
        public boolean ManualThresholdOpen;
        public int ManualThresholdOpenMax;
        public int ManualThresholdOpenMin;
        public boolean ManualThresholdOpenThreshold;
        public boolean ManualThresholdClose;
        public int ManualThresholdCloseMax;
        public int ManualThresholdCloseMin;
        public boolean ManualThresholdCloseThreshold;
        public boolean ManualThresholdWhiteLight;
        public int ManualThresholdWhiteLightMax;
        public int ManualThresholdWhiteLightMin;
        public boolean ManualPlan;
        public boolean ManualPlanWhiteLight;
        public int ManualPlanWhiteLightMax;
        public int ManualPlanWhiteLightMin;
    }
}
