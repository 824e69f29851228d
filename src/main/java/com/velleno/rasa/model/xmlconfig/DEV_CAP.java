/*
 * Serializable flat capability record for one channel, close to DEVICECAP but with added fields
 * for sharing, alarm output, PTZ, audio codecs, cloud storage, one-click alarm, and line and
 * region detection. String flags start empty unless a default is shown, and booleans start false.
 */
package com.velleno.rasa.model.xmlconfig;

import java.io.Serializable;

public class DEV_CAP implements Serializable {
    public String ChannelID = "";
    public boolean ColorNight = false;
    public String ColorNightDetail = "";
    public boolean IntelligentNight = false;
    public String IntelligentNightDetail = "";
    public String cloud_upgrade = "";
    public String AudioAlarm = "";
    /**
     * AlarmOutCount is a boolean here, although DEVICE_CAP keeps AlarmOutCount as an int.
     */
    public boolean AlarmOutCount = false;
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
    public String AudioAlarmType_PrivateParking = "";
    public String isShakingHead = "";
    public String isDeviceShared = "";
    public boolean Highest = false;
    public boolean Higher = false;
    public boolean High = false;
    public boolean Middle = false;
    public boolean Low = false;
    public boolean Lower = false;
    public boolean Lowest = false;
    public boolean fastPlayback = false;
    public String IrCutMode_VariableInfrared = "";
    public String IrCutMode_VariableWhite = "";
    public boolean PeopleDetect = false;
    /**
     * PeopleTrack is text defaulting to "false" while PeopleDetect is a real boolean, so reading
     * PeopleTrack needs a string comparison.
     */
    public String PeopleTrack = "false";
    public String ImageMode_enable = "";
    public String ImageMode_Normal = "";
    public String ImageMode_FaceNoExposure = "";
    public String ImageMode_LicensePlate = "";
    public String isDisableIrLed = "";
    public String isWiredNetwork = "";
    public boolean PTZ_Advance_Cruise = false;
    public boolean PTZ_Advance_Watch = false;
    public boolean G711u = false;
    public boolean AMR = false;
    /**
     * LightCapability has no initializer, but as a primitive it still starts false.
     */
    public boolean LightCapability;
    public String CloudStorage_Support = "";
    public boolean oneClickAlarmTrigger = false;
    public boolean TraverseLine = false;
    public boolean PolygonRegion = false;
    /**
     * PolygonRegionMaxLine defaults to 0 when no value has been set.
     */
    public int PolygonRegionMaxLine = 0;


}
