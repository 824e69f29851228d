/*
 * Serializable flat record of device capabilities that mixes text flags with real booleans. String
 * fields start empty, except cloud_upgrade and PeopleTrack, which start as "false"; boolean fields
 * start false. Audio alarm types appear twice, as AudioAlarmType_* strings and as booleans with
 * matching names, and the two forms are separate fields, so a value written to one is not seen in
 * the other.
 */
package com.velleno.rasa.model.xmlconfig;

import java.io.Serializable;

public class DEVICECAP implements Serializable {
    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit.
     */
    public String _4G = "";
    public String cloud_upgrade = "false";
    public String ChannelID = "";
    public boolean ColorNight = false;
    public String ColorNightDetail = "";
    public boolean IntelligentNight = false;
    public String IntelligentNightDetail = "";
    public String AudioAlarm = "";
    public String AudioAlarmType_Custom = "";
    public String AudioAlarmType_Alarm = "";
    public String AudioAlarmType_dog = "";
    public String AudioAlarmType_warning = "";
    public String AudioAlarmType_monitoring = "";
    public String AudioAlarmType_welcome = "";
    public String AudioAlarmType_DeepWater = "";
    public String AudioAlarmType_PrivateTerritory = "";
    public String AudioAlarmType_DangerZone = "";
    public String AudioAlarmType_ValuableObjects = "";
    public String AudioAlarmType_HighWarning = "";
    public String isShakingHead = "";
    /**
     * Seven graded levels from Highest to Lowest, each a separate boolean, so any mix of them can
     * be true at once.
     */
    public boolean Highest = false;
    public boolean Higher = false;
    public boolean High = false;
    public boolean Middle = false;
    public boolean Low = false;
    public boolean Lower = false;
    public boolean Lowest = false;
    public boolean fastPlayback = false;
    /**
     * Here AudioAlarmType is a single boolean, while DEVICE_CAP has a nested type of the same name
     * holding one boolean per alarm type.
     */
    public boolean AudioAlarmType = false;
    public boolean Custom = false;
    public boolean Alarm = false;
    public boolean dog = false;
    public boolean warning = false;
    public boolean monitoring = false;
    public boolean welcome = false;
    public boolean DeepWater = false;
    public boolean PrivateTerritory = false;
    public boolean DangerZone = false;
    public boolean ValuableObjects = false;
    public boolean HighWarning = false;
    public boolean PrivateParking = false;
    /**
     * These text flags stay empty until set, so "" means no value was given rather than "false".
     */
    public String IrCutMode_VariableInfrared = "";
    public String IrCutMode_VariableWhite = "";
    public String SmartEvent_PeopleDetect = "";
    public String PeopleTrack = "false";
    public String ImageMode_enable = "";
    public String ImageMode_Normal = "";
    public String ImageMode_FaceNoExposure = "";
    public String ImageMode_LicensePlate = "";
    public String isDisableIrLed = "";
    public String isWiredNetwork = "";

}
