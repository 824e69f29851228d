/*
 * Holds a device capability tree that Gson fills from JSON by reflection, matching each JSON key
 * to the public field whose @SerializedName carries it. Top-level counts and flags sit on
 * DeviceCap itself. Device-wide features sit under FunctionList and SD card options under
 * FunctionListSdCard. One channel's capabilities are reached through FunctionListAboutChannel,
 * ChannelList and Channel, and the XVRChnResource integers come last. No methods run, so every
 * value comes from the parse. A key missing from the JSON leaves its field at the Java default:
 * booleans read false, ints 0, and nested beans and lists null, so callers must null-check before
 * reaching into a sub-object.
 */
package com.velleno.rasa.model.devicecap;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Device capability set, mapped from JSON by Gson.
 */
public class DeviceCap {

    /**
     * Read as a JSON number; when the key is absent the count stays 0, which cannot be told apart
     * from a device reporting zero.
     */
    @SerializedName("AlarmInCount")
    public int AlarmInCount;
    @SerializedName("AlarmOutCount")
    public int AlarmOutCount;
    @SerializedName("StreamCount")
    public int StreamCount;
    /**
     * Like every boolean here, false means either that the device reported false or that the key
     * was missing.
     */
    @SerializedName("SubHistoryStreamSupport")
    public boolean SubHistoryStreamSupport;

    /**
     * The field shares its name with the nested type. In an expression inside DeviceCap the bare
     * name FunctionListBean refers to this field, while in a declaration it names the class; the
     * same holds for the other fields named after their types.
     */
    @SerializedName("FunctionList")
    public FunctionListBean FunctionListBean;
    /**
     * Null when the JSON has no FunctionListSdCard object, so fastPlayback can only be reached
     * after a null check.
     */
    @SerializedName("FunctionListSdCard")
    public FunctionListSdCardBean FunctionListSdCardBean;
    @SerializedName("FunctionListAboutChannel")
    public FunctionListAboutChannelBean FunctionListAboutChannelBean;

    /**
     * Device-wide feature switches: the nested beans group related options, and the flat booleans
     * and ints read single capabilities straight from keys of the FunctionList object.
     */
    public static class FunctionListBean {

        @SerializedName("AlarmOut")
        public AlarmOutBean AlarmOutBean;

        @SerializedName("SystemLanguage")
        public SystemLanguageBean SystemLanguageBean;

        @SerializedName("Alarm")
        public AlarmBean AlarmBean;

        @SerializedName("Security")
        public SecurityBean SecurityBean;

        @SerializedName("AIWorkMode")
        public AIWorkModeBean AIWorkModeBean;

        // No annotation: Gson maps this field by its own name.
        public AudioAlarmAudioFormatBean AudioAlarmAudioFormatBean;

        @SerializedName("AudioAlarmType")
        public AudioAlarmTypeBean AudioAlarmTypeBean;

        @SerializedName("CenterServer")
        public CenterServerBean CenterServerBean;

        @SerializedName("CloudStorage")
        public CloudStorageBean CloudStorageBean;

        @SerializedName("PhotosensitiveDetect")
        public PhotoSensitiveDetectBean PhotoSensitiveDetectBean;

        @SerializedName("LightCapability")
        public LightCapabilityBean LightCapabilityBean;

        /**
         * From here on each flag maps one FunctionList key. Renaming a Java field is harmless as
         * long as its annotation string stays, but editing the string changes which JSON key is
         * read.
         */
        @SerializedName("TimeSnapshot")
        public boolean TimeSnapshot;
        @SerializedName("Motor")
        public boolean Motor;
        @SerializedName("Smartlink")
        public boolean Smartlink;
        @SerializedName("ParamFixed")
        public boolean ParamFixed;
        @SerializedName("PasswordModify")
        public boolean PasswordModify;
        @SerializedName("P2PUpgrade")
        public boolean P2PUpgrade;
        @SerializedName("AutoIP")
        public boolean AutoIP;
        @SerializedName("VoiceCustom")
        public boolean VoiceCustom;
        @SerializedName("WIFI")
        public boolean WIFI;
        @SerializedName("AP")
        public boolean AP;
        @SerializedName("Restore")
        public boolean Restore;
        @SerializedName("MQTT")
        public boolean MQTT;
        @SerializedName("WiredNetwork")
        public boolean WiredNetwork;
        @SerializedName("Email")
        public boolean Email;
        @SerializedName("SerialTransparent")
        public boolean SerialTransparent;
        @SerializedName("FaceSnapshot")
        public boolean FaceSnapshot;
        @SerializedName("ShakingHead")
        public boolean ShakingHead;
        @SerializedName("UPNP")
        public boolean UPNP;
        /**
         * The key itself is "_4G", leading underscore included, so a JSON key spelled "4G" would
         * not fill this field.
         */
        @SerializedName("_4G")
        public boolean _4G;
        @SerializedName("SD")
        public boolean SD;
        /**
         * The annotation links the snake-case key cloud_upgrade to a camel-case field; without it,
         * Gson's default naming would look for a key named cloudUpgrade.
         */
        @SerializedName("cloud_upgrade")
        public boolean cloudUpgrade;
        @SerializedName("FiberHome")
        public boolean FiberHome;
        @SerializedName("TwoWayAudio")
        public boolean TwoWayAudio;
        @SerializedName("DeviceShareAndSelfUnbind")
        public boolean DeviceShareAndSelfUnbind;
        @SerializedName("WiredAlarm")
        public boolean WiredAlarm;
        @SerializedName("AdvancedPeopleTrack")
        public boolean AdvancedPeopleTrack;
        @SerializedName("AudioAlarm")
        public boolean AudioAlarm;
        @SerializedName("CustomSubTypeName")
        public boolean CustomSubTypeName;
        /**
         * A count rather than a flag, left at 0 when the key is absent.
         */
        @SerializedName("BehaviorAnalyzerNum")
        public int BehaviorAnalyzerNum;
        @SerializedName("DeviceAutoRegisterV1")
        public boolean DeviceAutoRegisterV1;
        @SerializedName("BasicAuthCryptoV1")
        public boolean BasicAuthCryptoV1;
        @SerializedName("RemoteReboot")
        public boolean RemoteReboot;
        @SerializedName("Wavelink")
        public boolean Wavelink;
        /**
         * Like BehaviorAnalyzerNum, an int that stays 0 when absent.
         */
        @SerializedName("FaceBaseDetectorShareNum")
        public int FaceBaseDetectorShareNum;
        @SerializedName("FTP")
        public boolean FTP;
        @SerializedName("Buzzer")
        public boolean Buzzer;
        @SerializedName("DisableIrLed")
        public boolean DisableIrLed;
        @SerializedName("Snapshot")
        public boolean Snapshot;

        public static class AlarmOutBean {
            @SerializedName("OutMode")
            public boolean OutMode;
        }

        /**
         * Language is a JSON array, and each element becomes one LanguageBean; a missing key
         * leaves the list null rather than empty.
         */
        public static class SystemLanguageBean {
            @SerializedName("Language")
            public List<LanguageBean> LanguageBean;

            public static class LanguageBean {
                /**
                 * The keys "-key" and "#text" are matched literally, leading punctuation included,
                 * so the JSON must spell them exactly so; key and text stay null when absent.
                 */
                @SerializedName("-key")
                public String key;
                @SerializedName("#text")
                public String text;
            }
        }

        public static class AlarmBean {
            @SerializedName("OneClickAlarmTrigger")
            public boolean OneClickAlarmTrigger;
        }

        public static class SecurityBean {
            @SerializedName("IPWhiteList")
            public boolean IPWhiteList;
        }

        public static class AIWorkModeBean {
            @SerializedName("FaceMode")
            public boolean FaceMode;
            @SerializedName("PeopleMode")
            public boolean PeopleMode;
        }

        public static class AudioAlarmAudioFormatBean {
            @SerializedName("G711u")
            public boolean G711u;
            @SerializedName("AMR")
            public boolean AMR;
        }

        /**
         * Carries the same keys as ChannelAudioAlarmTypeBean but is a separate class, so a key
         * added to one is not parsed into the other. This one reads the FunctionList-level
         * AudioAlarmType object, and that one reads the per-channel object.
         */
        public static class AudioAlarmTypeBean {
            @SerializedName("PrivateTerritory")
            public boolean PrivateTerritory;
            @SerializedName("PrivateParking")
            public boolean PrivateParking;
            @SerializedName("DeepWater")
            public boolean DeepWater;
            @SerializedName("Custom")
            public boolean Custom;
            @SerializedName("Alarm")
            public boolean Alarm;
            @SerializedName("HighWarning")
            public boolean HighWarning;
            /**
             * Keys here mix capitalised and lower-case spellings, and Gson matches them
             * case-sensitively, so "warning" and "Warning" would be different keys.
             */
            @SerializedName("warning")
            public boolean warning;
            @SerializedName("welcome")
            public boolean welcome;
            @SerializedName("ValuableObjects")
            public boolean ValuableObjects;
            @SerializedName("dog")
            public boolean dog;
            @SerializedName("DangerZone")
            public boolean DangerZone;
            @SerializedName("NoFaceMask")
            public boolean NoFaceMask;
            @SerializedName("HasFaceMask")
            public boolean HasFaceMask;
            @SerializedName("monitoring")
            public boolean monitoring;
        }

        public static class CenterServerBean {
            @SerializedName("Support")
            public boolean Support;
            @SerializedName("P6SProtocol")
            public boolean P6SProtocol;
        }

        public static class CloudStorageBean {
            @SerializedName("Support")
            public boolean Support;
        }

        public static class PhotoSensitiveDetectBean {
            @SerializedName("GPIO")
            public boolean GPIO;
            @SerializedName("ADC")
            public boolean ADC;
        }

        public static class LightCapabilityBean {
            @SerializedName("Support")
            public boolean Support;
        }

    }


    /**
     * Holds the single flag read from the top-level FunctionListSdCard object.
     */
    public static class FunctionListSdCardBean {
        @SerializedName("fast_playback")
        public boolean fastPlayback;
    }

    /**
     * Reaches per-channel capabilities through two wrapper objects, ChannelList then Channel; each
     * is null if its key is absent.
     */
    public static class FunctionListAboutChannelBean {

        @SerializedName("ChannelList")
        public ChannelListBean ChannelListBean;

        public static class ChannelListBean {

            /**
             * Channel is parsed as a single JSON object, not an array. A JSON array under this key
             * makes Gson fail with a syntax error instead of filling the field, and only one
             * ChannelBean is ever held.
             */
            @SerializedName("Channel")
            public ChannelBean ChannelBean;

            public static class ChannelBean {

                /**
                 * These per-channel counts are separate from the top-level AlarmInCount and
                 * AlarmOutCount, which come from a different level of the JSON.
                 */
                @SerializedName("AlarmInCount")
                public int AlarmInCount;
                @SerializedName("AlarmOutCount")
                public int AlarmOutCount;

                /**
                 * The "-ChannelID" key keeps its leading hyphen. Without a match ChannelID stays
                 * 0, so a 0 here does not prove the key held zero.
                 */
                @SerializedName("-ChannelID")
                public int ChannelID;
                @SerializedName("LocalRecordFormat")
                public LocalRecordFormatBean LocalRecordFormatBean;
                /**
                 * Each mosd_ key here and below is snake-case and mapped to a camel-case int; all
                 * read 0 when absent.
                 */
                @SerializedName("mosd_char_cnt_every_osd")
                public int mosdCharCntEveryOsd;
                @SerializedName("mosd_char_count_every_line")
                public int mosdCharCountEveryLine;
                @SerializedName("MaskDetect")
                public MaskDetectBean MaskDetectBean;
                @SerializedName("AudioCodec")
                public AudioCodecBean AudioCodecBean;
                /**
                 * The JSON key must read MotionSenstive letter for letter, because the annotation
                 * string is what Gson matches.
                 */
                @SerializedName("MotionSenstive")
                public MotionSenstiveBean MotionSenstiveBean;
                /**
                 * Unlike Channel above, this key is read as an array: each element yields one
                 * FaceSnapFilterRegionBean, and the list is null when the key is absent.
                 */
                @SerializedName("FaceSnapFilterRegionList")
                public List<FaceSnapFilterRegionBean> FaceSnapFilterRegionList;
                // No annotation: Gson maps this field by its own name.
                public ImageModeBean ImageModeBean;
                @SerializedName("osd")
                public OsdBean osdBean;
                @SerializedName("mosd_cord")
                public int mosdCord;
                @SerializedName("mosd_cnt")
                public int mosdCnt;
                @SerializedName("IrCutMode")
                public IrCutModeBean IrCutModeBean;
                @SerializedName("SmartEvent")
                public SmartEventBean SmartEventBean;
                @SerializedName("AudioAlarmType")
                public ChannelAudioAlarmTypeBean ChannelAudioAlarmTypeBean;
                @SerializedName("LinkageAlarmSource")
                public LinkageAlarmSourceBean LinkageAlarmSourceBean;
                /**
                 * Declared as a String rather than a boolean, so the value is stored as text and
                 * null means the key was missing.
                 */
                @SerializedName("NormalInfrared")
                public String NormalInfrared;
                // No annotation: Gson maps this field by its own name.
                public ChannelAudioAlarmAudioFormatBean ChannelAudioAlarmAudioFormatBean;
                /**
                 * Each per-channel flag that follows maps one key. The snake-case and PTZ_ keys
                 * are tied to camel-case fields only through their annotations.
                 */
                @SerializedName("Motion")
                public boolean Motion;
                @SerializedName("FaceBrightness")
                public boolean FaceBrightness;
                @SerializedName("FaceTemperatureDetect")
                public boolean FaceTemperatureDetect;
                @SerializedName("ColorNightDetail")
                public boolean ColorNightDetail;
                @SerializedName("AutoFocus")
                public boolean AutoFocus;
                @SerializedName("PTZ_Advance_Cruise")
                public boolean PTZAdvanceCruise;
                @SerializedName("LightFilling")
                public boolean LightFilling;
                @SerializedName("AudioAlarm")
                public boolean AudioAlarm;
                @SerializedName("IntelligentNight")
                public boolean IntelligentNight;
                @SerializedName("ColorNight")
                public boolean ColorNight;
                @SerializedName("multi_osd")
                public boolean multiOsd;
                @SerializedName("NormalWhite")
                public boolean NormalWhite;
                @SerializedName("PTZ_Advance_Watch")
                public boolean PTZAdvanceWatch;
                @SerializedName("Audio")
                public boolean Audio;
                @SerializedName("mosd_line_every_osd")
                public int mosdLineEveryOsd;
                @SerializedName("PTZ_Advance_Track")
                public boolean PTZAdvanceTrack;
                @SerializedName("IntelligentNightDetail")
                public boolean IntelligentNightDetail;
                @SerializedName("WarmLight")
                public boolean WarmLight;
                @SerializedName("RTMP")
                public boolean RTMP;

                /**
                 * Each bean below describes one option group of the channel. Its flags are read
                 * independently, and no code here checks them against each other.
                 */
                public static class LocalRecordFormatBean {

                    @SerializedName("AVI")
                    public boolean AVI;
                    @SerializedName("PRV")
                    public boolean PRV;
                }

                public static class MaskDetectBean {
                    @SerializedName("Support")
                    public boolean Support;
                }

                public static class AudioCodecBean {

                    @SerializedName("G711a")
                    public boolean G711a;
                    @SerializedName("G711u")
                    public boolean G711u;
                }

                /**
                 * Seven separate flags, one per JSON key, each read independently; nothing here
                 * orders them or requires exactly one to be true.
                 */
                public static class MotionSenstiveBean {

                    @SerializedName("Higher")
                    public boolean Higher;
                    @SerializedName("High")
                    public boolean High;
                    @SerializedName("Lowest")
                    public boolean Lowest;
                    @SerializedName("Middle")
                    public boolean Middle;
                    @SerializedName("Highest")
                    public boolean Highest;
                    @SerializedName("Low")
                    public boolean Low;
                    @SerializedName("Lower")
                    public boolean Lower;
                }

                public static class FaceSnapFilterRegionBean {

                    @SerializedName("MaxDetectFaceRegionSize")
                    public MaxDetectFaceRegionSizeBean MaxDetectFaceRegionSizeBean;
                    @SerializedName("MinDetectFaceRegionSize")
                    public MinDetectFaceRegionSizeBean MinDetectFaceRegionSizeBean;

                    /**
                     * The Max and Min beans have identical fields but are distinct classes, filled
                     * from MaxDetectFaceRegionSize and MinDetectFaceRegionSize respectively; Width
                     * and Height are 0 when absent.
                     */
                    public static class MaxDetectFaceRegionSizeBean {

                        @SerializedName("Width")
                        public int Width;
                        @SerializedName("Height")
                        public int Height;
                        @SerializedName("Support")
                        public boolean Support;
                    }

                    public static class MinDetectFaceRegionSizeBean {

                        @SerializedName("Width")
                        public int Width;
                        @SerializedName("Height")
                        public int Height;
                        @SerializedName("Support")
                        public boolean Support;
                    }
                }

                public static class ImageModeBean {

                    /**
                     * The "-enable" key keeps its leading hyphen, like "-ChannelID" and "-key".
                     */
                    @SerializedName("-enable")
                    public boolean enable;
                    @SerializedName("Normal")
                    public boolean Normal;
                    @SerializedName("FaceNoExposure")
                    public boolean FaceNoExposure;
                    @SerializedName("LicensePlate")
                    public boolean LicensePlate;
                }

                public static class OsdBean {

                    @SerializedName("osd_zoom")
                    public boolean osdZoom;
                }

                public static class IrCutModeBean {

                    @SerializedName("VariableWhite")
                    public boolean VariableWhite;
                    @SerializedName("VarWriteControlMode")
                    public boolean VarWriteControlMode;
                    /**
                     * This field has no annotation, so under Gson's default field naming policy it
                     * is read from a key spelled VariableInfraredBean, unlike its siblings, whose
                     * keys come from their annotations.
                     */
                    public VariableInfraredBean VariableInfraredBean;

                    public static class VariableInfraredBean {

                        @SerializedName("Brightness")
                        public boolean Brightness;
                        @SerializedName("WorkMode")
                        public boolean WorkMode;
                        @SerializedName("Enable")
                        public boolean Enable;
                    }
                }

                public static class SmartEventBean {

                    @SerializedName("AiFace")
                    public boolean AiFace;
                    @SerializedName("Ai265Plus")
                    public boolean Ai265Plus;
                    @SerializedName("PeopleDetect")
                    public boolean PeopleDetect;
                    @SerializedName("PIR")
                    public boolean PIR;
                    @SerializedName("PeopleTrack")
                    public boolean PeopleTrack;
                    @SerializedName("TalkingForward")
                    public boolean TalkingForward;
                    @SerializedName("FaceSnap")
                    public boolean FaceSnap;
                    @SerializedName("FaceReco")
                    public boolean FaceReco;
                    /**
                     * FaceBaseDetector and BehaviorAnalyzer are Strings among boolean neighbours,
                     * so their values are kept as text and null marks an absent key.
                     */
                    @SerializedName("FaceBaseDetector")
                    public String FaceBaseDetector;
                    @SerializedName("BehaviorAnalysis")
                    public boolean BehaviorAnalysis;
                    @SerializedName("FaceBase")
                    public boolean FaceBase;
                    @SerializedName("BehaviorAnalyzer")
                    public String BehaviorAnalyzer;
                }

                /**
                 * Has the same key set as FunctionListBean.AudioAlarmTypeBean, but is read from
                 * the channel's own AudioAlarmType object.
                 */
                public static class ChannelAudioAlarmTypeBean {

                    @SerializedName("PrivateTerritory")
                    public boolean PrivateTerritory;
                    @SerializedName("PrivateParking")
                    public boolean PrivateParking;
                    @SerializedName("DeepWater")
                    public boolean DeepWater;
                    @SerializedName("Custom")
                    public boolean Custom;
                    @SerializedName("Alarm")
                    public boolean Alarm;
                    @SerializedName("HighWarning")
                    public boolean HighWarning;
                    @SerializedName("warning")
                    public boolean warning;
                    @SerializedName("welcome")
                    public boolean welcome;
                    @SerializedName("ValuableObjects")
                    public boolean ValuableObjects;
                    @SerializedName("dog")
                    public boolean dog;
                    @SerializedName("DangerZone")
                    public boolean DangerZone;
                    @SerializedName("NoFaceMask")
                    public boolean NoFaceMask;
                    @SerializedName("HasFaceMask")
                    public boolean HasFaceMask;
                    @SerializedName("monitoring")
                    public boolean monitoring;
                }

                public static class LinkageAlarmSourceBean {

                    @SerializedName("FaceMask")
                    public boolean FaceMask;
                }

                /**
                 * Has the same two keys, G711u and AMR, as the device-level
                 * AudioAlarmAudioFormatBean, but is a distinct class reached from ChannelBean.
                 */
                public static class ChannelAudioAlarmAudioFormatBean {

                    @SerializedName("G711u")
                    public boolean G711u;
                    @SerializedName("AMR")
                    public boolean AMR;
                }
            }
        }
    }

    /**
     * Declared after the nested classes but still a top-level DeviceCap field, read from the
     * XVRChnResource key of the root JSON object; it is null when that key is absent.
     */
    @SerializedName("XVRChnResource")
    public XVRChnResourceBean XVRChnResourceBean;

    /**
     * Three ints taken as-is from JSON, none range-checked here, each 0 when its key is missing.
     */
    public static class XVRChnResourceBean {
        @SerializedName("AChNum")
        public int AChNum;
        @SerializedName("DChStart")
        public int DChStart;
        @SerializedName("DChNum")
        public int DChNum;
    }
}
