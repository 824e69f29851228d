/*
 * Turns the fields of configuration model objects into XML text, one static method per section,
 * with no state kept between calls. Most methods fill a fixed template through String.format with
 * positional %n$s slots, so each argument's place in the call list decides which element it lands
 * in. The alarm builders fill several template pieces and join them in order, so that elements
 * left open by one piece are closed by a later one. The regional-protection and time-plan builders
 * instead nest calls to tag and leaf, which add the Version="1.0" attribute and a trailing newline
 * to every element.
 */
package com.velleno.rasa.model.xmlconfig;

import com.velleno.rasa.model.AutoMaintenance;
import com.velleno.rasa.model.PolygonConfig;
import com.velleno.rasa.model.PolygonDetectPlan;

import java.util.List;

/**
 * Stateless holder of static builders; callers get a finished XML string back and nothing is
 * parsed or checked here, so a null field shows up as the text null and a boolean as true or
 * false.
 */
public class PutXMLString {

    /**
     * Fills four children in argument order: enable, Mode, WeekDayMask, MaintemanceTime. The
     * element name MaintemanceTime is written exactly as spelled here.
     */
    public static String getAutoMaintenance(AutoMaintenance autoMaintenance) {
        return String.format("<AutoMaintenance Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<Mode>%2$s</Mode>\n" +
                "<WeekDayMask>%3$s</WeekDayMask>\n" +
                "<MaintemanceTime>%4$s</MaintemanceTime>\n" +
                "</AutoMaintenance>",autoMaintenance.enable,autoMaintenance.Mode,
                autoMaintenance.WeekDayMask,autoMaintenance.MaintemanceTime);
    }


    /**
     * Three children in the order DateTimeFormat, TimeFormat, SystemTime; the values are inserted
     * as they are, with no date formatting done here.
     */
    public static String getTimeXml(TIME time) {
        return String.format("<Time Version=\"1.0\">\n" +
                "<DateTimeFormat>%1$s</DateTimeFormat>\n" +
                "<TimeFormat>%2$s</TimeFormat>\n" +
                "<SystemTime>%3$s</SystemTime>\n" +
                "</Time>", time.DateTimeFormat,time.TimeFormat,time.SystemTime);
    }

    /**
     * Same single-template pattern as the other simple sections: Enable, ServerName, TimeZone and
     * TimeSyncInterval fill slots 1 to 4 in that order.
     */
    public static String getTimeNTPXml(TIME_NTP time_ntp) {
        return String.format("<NTP Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<ServerName>%2$s</ServerName>\n" +
                "<TimeZone>%3$s</TimeZone>\n" +
                "<TimeSyncInterval>%4$s</TimeSyncInterval>\n" +
                "</NTP>", time_ntp.Enable,time_ntp.ServerName,time_ntp.TimeZone,time_ntp.TimeSyncInterval);
    }

    /**
     * Slots 1 to 4 take the input method, codec, input volume and output volume; the AudioStream
     * root has no XML declaration, unlike getAudioXML.
     */
    public static String getAudio(AUDIO audio) {
        return String.format("<AudioStream Version=\"1.0\">\n" +
                "<AudioInMethod>%1$s</AudioInMethod>\n" +
                "<AudioInCodec>%2$s</AudioInCodec>\n" +
                "<AudioInVolume>%3$s</AudioInVolume>\n" +
                "<AudioOutVolume>%4$s</AudioOutVolume>\n" +
                "</AudioStream>",audio.AudioInMethod,audio.AudioInCodec,audio.AudioInVolume,audio.AudioOutVolume);
    }




    /**
     * The flat fields of the capture object are split across two nested blocks: slots 1 and 2 fill
     * the FTP block, slots 3 and 4 the SD block, each with an Enable and a TimeInterval.
     */
    public static String getCaptureXml(CAPTURE capture) {
        return String.format(
                "<TimedCaptureConfig Version=\"1.0\">\n" +
                        "<TimedCaptureFTP Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<TimeInterval>%2$s</TimeInterval>\n" +
                        "</TimedCaptureFTP>\n" +
                        "<TimedCaptureSD Version=\"1.0\">\n" +
                        "<Enable>%3$s</Enable>\n" +
                        "<TimeInterval>%4$s</TimeInterval>\n" +
                        "</TimedCaptureSD>\n" +
                        "</TimedCaptureConfig>"
                ,capture.TimedCaptureFTP_Enable,capture.TimedCaptureFTP_TimeInterval
                ,capture.TimedCaptureSD_Enable,capture.TimedCaptureSD_TimeInterval
        );
    }

    /**
     * Eleven positional slots; %10$s and %11$s are needed because the template has more than nine
     * arguments. The element names ResolutionHeigth and keyFrameInterval are kept exactly as
     * written, and Transport_RTSPURI is placed inside a nested Transport block.
     */
    public static String getStreamXml(STREAMS.StreamConfig stream) {
        return String.format(
                        "<StreamConfig Version=\"1.0\">\n" +
                        "<ID>%1$s</ID>\n" +
                        "<StreamType>%2$s</StreamType>\n" +
                        "<VideoCodecType>%3$s</VideoCodecType>\n" +
                        "<ResolutionWidth>%4$s</ResolutionWidth>\n" +
                        "<ResolutionHeigth>%5$s</ResolutionHeigth>\n" +
                        "<FrameRate>%6$s</FrameRate>\n" +
                        "<BitrateType>%7$s</BitrateType>\n" +
                        "<Bitrate>%8$s</Bitrate>\n" +
                        "<FixedQuality>%9$s</FixedQuality>\n" +
                        "<keyFrameInterval>%10$s</keyFrameInterval>\n" +
                        "<Transport Version=\"1.0\">\n" +
                        "<RTSPURI>%11$s</RTSPURI>\n" +
                        "</Transport>\n" +
                        "</StreamConfig>"
                ,stream.ID,stream.StreamType,stream.VideoCodecType,stream.ResolutionWidth
                ,stream.ResolutionHeigth,stream.FrameRate,stream.BitrateType,stream.Bitrate
                ,stream.FixedQuality,stream.keyFrameInterval,stream.Transport_RTSPURI
        );
    }


    /**
     * Built from three pieces joined in order: a template that opens Motion and Trigger and fills
     * the trigger flags, then the PTZ block and an AlarmOut block, then a second template that
     * closes Trigger and adds the schedule. A throw from any format call means no string is
     * returned.
     */
    public static String getAlarmMoveXml(MOVE move) {
        List<MOVE.PTZAction> actions = move.ptzList;
        StringBuilder temp = new StringBuilder();
        // ChannelID comes from the 1-based loop counter, not from the action: with two actions the
        // first gets ChannelID 1 and the second ChannelID 2. An empty list leaves PTZActionList
        // with no children.
        for (int i = 1; i <= actions.size(); i++) {
            MOVE.PTZAction action = actions.get(i -1);
            temp.append("<PTZAction Version=\"1.0\">\n");
            temp.append("<ChannelID>").append(i).append("</ChannelID>\n");
            temp.append("<ActionName>").append(action.ActionName).append("</ActionName>\n");
            temp.append("<ActionNum>").append(action.ActionNum).append("</ActionNum>\n");
            temp.append("</PTZAction>\n");
        }
        // The action fragments are passed as an argument to String.format, so a '%' inside
        // ActionName or ActionNum stays literal.
        String ptzPattern = "<PTZ Version=\"1.0\">  \n" +
                         "<Enable>%1$s</Enable>\n" +
                         "<PTZActionList Version=\"1.0\">\n" +
                         "%2$s" +
                         "</PTZActionList>\n" +
                         "</PTZ>";

        // The numbers in the slots do not follow document order: %9$s (fullScreen) comes before
        // %3$s, and %10$s and %11$s are the snapshot and record masks. NotifyAMS is fixed to
        // false. The template leaves Trigger open on purpose.
        String xmlString = "<Motion Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<Senstive>%2$s</Senstive>\n" +
                "<Trigger Version=\"1.0\">\n" +
                "<NotifyAMS Version=\"1.0\">\n" +
                "<Enable>false</Enable>\n" +
                "</NotifyAMS>\n" +
                "<FullScreen Version=\"1.0\">\n" +
                "<Enable>%9$s</Enable>\n" +
                "</FullScreen>\n" +
                "<Mail Version=\"1.0\">\n" +
                "<Enable>%3$s</Enable>\n" +
                "</Mail>\n" +
                "<Ftp Version=\"1.0\">\n" +
                "<Enable>%4$s</Enable>\n" +
                "</Ftp>\n" +
                "<Push Version=\"1.0\">\n" +
                "<Enable>%5$s</Enable>\n" +
                "</Push>\n" +
                "<Snapshot Version=\"1.0\">\n" +
                "<Enable>%6$s</Enable>\n" +
                "<SnapshotMask>%10$s</SnapshotMask>\n" +
                "</Snapshot>\n" +
                "<Record Version=\"1.0\">\n" +
                "<Enable>%7$s</Enable>\n" +
                "<RecordMask>%11$s</RecordMask>\n" +
                "</Record>\n" +
                "<BeepAlert Version=\"1.0\">\n" +
                "<Enable>%8$s</Enable>\n" +
                "</BeepAlert>\n";

        // The argument order here must match the slot numbers in xmlString, not the order the
        // elements appear in. The PTZ block and the AlarmOut block are appended after the first
        // template so they stay inside the still-open Trigger.
        String mix = String.format(xmlString, move.enable, move.senstive, move.mail, move.ftp,
                move.push, move.snapshot, move.record, move.AlarmOut,
                move.fullScreen, move.snapshotMask, move.recordMask)
                + String.format(ptzPattern,move.ptz,temp.toString()) + "<AlarmOut Version=\"1.0\">\n<Enable>" + move.alarm + "</Enable>\n</AlarmOut>\n";

        // xmlString is reused for the closing piece: it ends Trigger, writes seven TimeBlock slots
        // after AllDay, and closes Motion with an empty MotionRegionList.
        xmlString =
                "</Trigger>\n" +
                "<Schedule Version=\"1.0\">\n" +
                "   <AllDay>%1$s</AllDay>\n" +
                "   <TimeBlockList Version=\"1.0\">\n" +
                "       <TimeBlock_0>%2$s</TimeBlock_0>\n" +
                "       <TimeBlock_1>%3$s</TimeBlock_1>\n" +
                "       <TimeBlock_2>%4$s</TimeBlock_2>\n" +
                "       <TimeBlock_3>%5$s</TimeBlock_3>\n" +
                "       <TimeBlock_4>%6$s</TimeBlock_4>\n" +
                "       <TimeBlock_5>%7$s</TimeBlock_5>\n" +
                "       <TimeBlock_6>%8$s</TimeBlock_6>\n" +
                "   </TimeBlockList>\n" +
                "</Schedule>\n" +
                "<MotionRegionList Version=\"1.0\">\n" +
                "</MotionRegionList></Motion>";
        String format = String.format(xmlString, move.allday,
                move.timeBlock_0, move.timeBlock_1, move.timeBlock_2, move.timeBlock_3,
                move.timeBlock_4, move.timeBlock_5, move.timeBlock_6);

        // Joining in this order keeps the nesting valid: Motion and Trigger are opened in mix and
        // closed in format.
        return mix+format;
    }



    /**
     * Writes twelve RegionX entries, 0 through 11, from the matching fields; slots 10 to 12 need
     * two-digit positional indexes. The root element has no Version attribute and the text ends
     * with a newline.
     */
    public static String getMove_RegionsXml(MOVE_REGIONSV2 regionsv2) {
        return String.format(
                "<MotionRegionListV2>\n" +
                        "<RegionX_0>%1$s</RegionX_0>\n" +
                        "<RegionX_1>%2$s</RegionX_1>\n" +
                        "<RegionX_2>%3$s</RegionX_2>\n" +
                        "<RegionX_3>%4$s</RegionX_3>\n" +
                        "<RegionX_4>%5$s</RegionX_4>\n" +
                        "<RegionX_5>%6$s</RegionX_5>\n" +
                        "<RegionX_6>%7$s</RegionX_6>\n" +
                        "<RegionX_7>%8$s</RegionX_7>\n" +
                        "<RegionX_8>%9$s</RegionX_8>\n" +
                        "<RegionX_9>%10$s</RegionX_9>\n" +
                        "<RegionX_10>%11$s</RegionX_10>\n" +
                        "<RegionX_11>%12$s</RegionX_11>\n" +
                        "</MotionRegionListV2>\n"
                ,
                regionsv2.RegionX_0,regionsv2.RegionX_1,regionsv2.RegionX_2,
                regionsv2.RegionX_3,regionsv2.RegionX_4,regionsv2.RegionX_5,
                regionsv2.RegionX_6,regionsv2.RegionX_7,regionsv2.RegionX_8,
                regionsv2.RegionX_9,regionsv2.RegionX_10,regionsv2.RegionX_11
        );
    }

    /**
     * Seven slots, Enable through WeekModeStop, in field order; both the date-mode and week-mode
     * start and stop values are always written, whatever Mode holds.
     */
    public static String getTimeDSTXml(DST dst) {
        return String.format("<DST Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<Mode>%2$s</Mode>\n" +
                "<TimeDifference>%3$s</TimeDifference>\n" +
                "<DateModeStart>%4$s</DateModeStart>\n" +
                "<DateModeStop>%5$s</DateModeStop>\n" +
                "<WeekModeStart>%6$s</WeekModeStart>\n" +
                "<WeekModeStop>%7$s</WeekModeStop>\n" +
                "</DST>",dst.Enable,dst.Mode,dst.TimeDifference,dst.DateModeStart,
                dst.DateModeStop,dst.WeekModeStart,dst.WeekModeStop);
    }

    /**
     * The only input is the SCode string, which is placed in a single child element.
     */
    public static String getBindConfig(String SCode) {
        return String.format("<DeviceBindConfig version=\"1.0\">\n" +
                "<SCode>%1$s</SCode>\n" +
                "</DeviceBindConfig>",SCode);
    }


    /**
     * Every child except Speed is written empty, and Speed is the given ptzSpeed.
     */
    public static String getPtzSpeedXml(int ptzSpeed) {
        return "<PTZConfigChannel Version=\"1.0\">\n" +
                "<Enable></Enable>\n" +
                "<Address></Address>\n" +
                "<Bitrate></Bitrate>\n" +
                "<Protocol></Protocol>\n" +
                "<Speed>" + ptzSpeed + "</Speed></PTZConfigChannel>";
    }
    /**
     * Full PTZ channel config with eleven slots. Exactly one PTZProtocol element is written,
     * holding PTZProtocolList_ProtocolName, whatever number PTZProtocolList_ProtocolCount carries;
     * the PTZWatch block takes slots 8 to 11.
     */
    public static String getPtzSpeedXml2(PTZCFG ptzcfg) {

        return String.format(
                "<PTZConfigChannel Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<Address>%2$s</Address>\n" +
                "<Bitrate>%3$s</Bitrate>\n" +
                "<Protocol>%4$s</Protocol>\n" +
                "<Speed>%5$s</Speed>\n" +
                "<PTZProtocolList Version=\"1.0\">\n" +
                "<ProtocolCount>%6$s</ProtocolCount>\n" +
                "<PTZProtocol Version=\"1.0\">\n" +
                "<ProtocolName>%7$s</ProtocolName>\n" +
                "</PTZProtocol>\n" +
                "</PTZProtocolList>\n" +
                "<PTZWatch Version=\"1.0\">\n" +
                "<Enable>%8$s</Enable>\n" +
                "<WatchMode>%9$s</WatchMode>\n" +
                "<PTZActionType>%10$s</PTZActionType>\n" +
                "<PTZActionID>%11$s</PTZActionID>\n" +
                "</PTZWatch>\n" +
                "</PTZConfigChannel>",ptzcfg.Enable,ptzcfg.Address,ptzcfg.Bitrate,ptzcfg.Protocol,ptzcfg.Speed,
                ptzcfg.PTZProtocolList_ProtocolCount,ptzcfg.PTZProtocolList_ProtocolName,
                ptzcfg.PTZWatch_Enable,ptzcfg.PTZWatch_WatchMode,ptzcfg.PTZWatch_PTZActionType,ptzcfg.PTZWatch_PTZActionID
        );
    }

    /**
     * The only builder in this class whose output starts with an XML declaration; after it come
     * Enable, Type, Delay and Volume in slots 1 to 4.
     */
    public static String getAudioXML(ALARM_AUDIO sound) {
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<AudioAlarm Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<Type>%2$s</Type>\n" +
                "<Delay>%3$s</Delay>\n" +
                "<Volume>%4$s</Volume>\n" +
                "</AudioAlarm>"
                ,sound.Enable,sound.Type,sound.Delay,sound.Volume
        );
    }

    /**
     * Region fragments are built first, then joined between the head of the template (flags and
     * trigger) and the schedule, which opens the region list that the fragments fill. With an
     * empty regionList the PeopleDetectRegionList element is written with no children.
     */
    public static String getPeopleXml(PEOPLE people) {
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < people.regionList.size(); i++) {
            PEOPLE.Region region = people.regionList.get(i);
            temp.append(String.format(
                    "<Region Version=\"1.0\">\n" +
                            "<ID>%1$s</ID>\n" +
                            "<TopLeftX>%2$s</TopLeftX>\n" +
                            "<TopLeftY>%3$s</TopLeftY>\n" +
                            "<BottomRightX>%4$s</BottomRightX>\n" +
                            "<BottomRightY>%5$s</BottomRightY>\n" +
                            "</Region>\n"
                    ,region.ID,region.TopLeftX,region.TopLeftY,
                    region.BottomRightX,region.BottomRightY
            ));
        }

        // Slot 11 (Track) sits third in the output, so argument order and element order differ.
        // AlarmOut is fixed text with Enable false and mask 1, and the Snapshot and Record masks
        // are also fixed to 1, so only their Enable values come from the object.
        String xmlString = "<PeopleDetect Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<Senstive>%2$s</Senstive>\n" +
                "<Track>%11$s</Track>\n" +
                "<Trigger Version=\"1.0\">\n" +
                "<BeepAlert Version=\"1.0\">\n" +
                "<Enable>%8$s</Enable>\n" +
                "</BeepAlert>" +
                "<Mail Version=\"1.0\">\n" +
                "<Enable>%3$s</Enable>\n" +
                "</Mail>\n" +
                "<Ftp Version=\"1.0\">\n" +
                "<Enable>%4$s</Enable>\n" +
                "</Ftp>\n" +
                "<Push Version=\"1.0\">\n" +
                "<Enable>%5$s</Enable>\n" +
                "</Push>\n" +
                "<AlarmOut Version=\"1.0\">\n" +
                "<Enable>false</Enable>\n" +
                "<AlarmOutMask>1</AlarmOutMask>\n"+
                "</AlarmOut>\n"+
                "<Snapshot Version=\"1.0\">\n" +
                "<Enable>%6$s</Enable>\n" +
                "<SnapshotMask>1</SnapshotMask>\n" +
                "</Snapshot>\n" +
                "<Record Version=\"1.0\">\n" +
                "<Enable>%7$s</Enable>\n" +
                "<RecordMask>1</RecordMask>\n" +
                "</Record>\n" +
                "</Trigger>\n"
                ;


        // Appending "" turns each flag into a string before formatting, which gives the same text
        // %s would produce. The template has no slots 9 and 10, and String.format ignores
        // arguments that no slot refers to.
        String format = String.format(xmlString,people.Enable,people.Senstive,people.Mail+""
                ,people.Ftp+"",people.Push+"",people.Snapshot+"",people.Record+""
                ,people.BeepAlert+"",people.AlarmOut+"",people.AlarmOutMask,people.Track);
        String s = "<Schedule Version=\"1.0\">\n" +
                "<AllDay>%1$s</AllDay>\n" +
                "<TimeBlockList Version=\"1.0\">\n" +
                "<TimeBlock_0>%2$s</TimeBlock_0>\n" +
                "<TimeBlock_1>%3$s</TimeBlock_1>\n" +
                "<TimeBlock_2>%4$s</TimeBlock_2>\n" +
                "<TimeBlock_3>%5$s</TimeBlock_3>\n" +
                "<TimeBlock_4>%6$s</TimeBlock_4>\n" +
                "<TimeBlock_5>%7$s</TimeBlock_5>\n" +
                "<TimeBlock_6>%8$s</TimeBlock_6>\n" +
                "</TimeBlockList>\n" +
                "</Schedule>\n" +
                "<PeopleDetectRegionList Version=\"1.0\">";
        // The schedule template ends by opening PeopleDetectRegionList, so the region fragments go
        // straight after it and the closing tags for the list and PeopleDetect are added by hand.
        String s1 = String.format(s,people.Schedule_AllDay,people.Schedule_TimeBlock_0,
                people.Schedule_TimeBlock_1,people.Schedule_TimeBlock_2,people.Schedule_TimeBlock_3,
                people.Schedule_TimeBlock_4,people.Schedule_TimeBlock_5,people.Schedule_TimeBlock_6)
                + temp.toString() + "</PeopleDetectRegionList>\n" +
                "</PeopleDetect>";
        return format+s1;
    }

    /**
     * clickExceptionType picks which trigger block is written: 0 HddError, 1 IilegalAccess, 2
     * Brokenline, and any other value, negatives included, HddFull. Each branch writes the open
     * tag name without its closing bracket, and the formatted text then supplies the Version
     * attribute and the bracket. FullScreen is always false.
     */
    public static String getExceptionXml(EXCEPTION exception,int clickExceptionType) {
        if (clickExceptionType == 0) {
            // The tag is left unfinished here; the format string below begins with " Version=" and
            // ">" to complete it, so the two pieces must stay together.
            String xmlString = "<exception Version='1.0'><TriggerHddError";
            xmlString +=     String.format(" Version=\"1.0\">\n" +
                        "<NotifyAMS Version=\"1.0\">\n" +
                        "    <Enable>%1$s</Enable>\n" +
                        "</NotifyAMS>\n" +
                        "<BeepAlert Version=\"1.0\">\n" +
                        "    <Enable>%2$s</Enable>\n" +
                        "</BeepAlert>\n" +
                        "<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>" +
                        "<Mail Version=\"1.0\">\n" +
                        "    <Enable>%3$s</Enable>\n" +
                        "</Mail>\n"
                ,exception.HddError_Notify,exception.HddError_BeepAlert,exception.HddError_Mail
        );
            xmlString += "</TriggerHddError></exception>";
            return  xmlString;
        } else if(clickExceptionType == 1) {
            String xmlString = "<exception Version='1.0'><TriggerIilegalAccess";
            xmlString +=     String.format(" Version=\"1.0\">\n" +
                        "<NotifyAMS Version=\"1.0\">\n" +
                        "    <Enable>%1$s</Enable>\n" +
                        "</NotifyAMS>\n" +
                        "<BeepAlert Version=\"1.0\">\n" +
                        "    <Enable>%2$s</Enable>\n" +
                        "</BeepAlert>\n" +
                        "<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>" +
                        "<Mail Version=\"1.0\">\n" +
                        "    <Enable>%3$s</Enable>\n" +
                        "</Mail>\n"
                ,exception.IilegalAccess_Notify,exception.IilegalAccess_BeepAlert,exception.IilegalAccess_Mail
        );
            xmlString += "</TriggerIilegalAccess></exception>";
            return  xmlString;
        }else if (clickExceptionType == 2) {
            String xmlString = "<exception Version='1.0'><TriggerBrokenline";
            xmlString +=     String.format(" Version=\"1.0\">\n" +
                        "<NotifyAMS Version=\"1.0\">\n" +
                        "    <Enable>%1$s</Enable>\n" +
                        "</NotifyAMS>\n" +
                        "<BeepAlert Version=\"1.0\">\n" +
                        "    <Enable>%2$s</Enable>\n" +
                        "</BeepAlert>\n" +
                        "<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>" +
                        "<Mail Version=\"1.0\">\n" +
                        "    <Enable>%3$s</Enable>\n" +
                        "</Mail>\n"
                ,exception.Brokenline_Notify,exception.Brokenline_BeepAlert,exception.Brokenline_Mail
        );
            xmlString += "</TriggerBrokenline></exception>";
            return  xmlString;
        }else{
            String xmlString = "<exception Version='1.0'><TriggerHddFull";
            xmlString +=     String.format(" Version=\"1.0\">\n" +
                        "<NotifyAMS Version=\"1.0\">\n" +
                        "    <Enable>%1$s</Enable>\n" +
                        "</NotifyAMS>\n" +
                        "<BeepAlert Version=\"1.0\">\n" +
                        "    <Enable>%2$s</Enable>\n" +
                        "</BeepAlert>\n" +
                        "<FullScreen Version='1.0'><Enable>false</Enable></FullScreen>" +
                        "<Mail Version=\"1.0\">\n" +
                        "    <Enable>%3$s</Enable>\n" +
                        "</Mail>\n"
                ,exception.HddFull_Notify,exception.HddFull_BeepAlert,exception.HddFull_Mail
        );
            xmlString += "</TriggerHddFull></exception>";
            return  xmlString;
        }
    }

    /**
     * 区域防护协议接口
     */
    public static String getRegionalProtectionXml(PolygonConfig config) {
        // Each point becomes one Point element holding PosX and PosY; a null Point list gives no
        // Point elements at all. Trigger, PTZ and PTZActionList are dereferenced without checks,
        // so a null in that chain throws NullPointerException.
        String point = "";
        if (config.Point != null) {
            for (PolygonConfig.PointBean pointBean : config.Point) {
                String s = tag("Point", leaf("PosX", pointBean.PosX), leaf("PosY", pointBean.PosY));
                point += s;
            }
        }
        String ptzActionList = "";
        // A null action list gives an empty PTZActionList element rather than leaving it out.
        if (config.Trigger.PTZ.PTZActionList.ptzActionList != null) {
            for (PolygonConfig.TriggerBean.PTZBean.PTZActionBean ptzActionBean : config.Trigger.PTZ.PTZActionList.ptzActionList) {
                String s = tag("PTZAction", leaf("ChannelID", ptzActionBean.ChannelID),
                        leaf("ActionName", ptzActionBean.ActionName),
                        leaf("ActionNum", ptzActionBean.ActionNum));
                ptzActionList += s;
            }
        }

        // The point string is passed as a plain vararg, so Point elements sit directly under
        // PolygonConfig between Direction and PolygonUseful. Where a child list is joined with +
        // rather than passed as separate varargs, tag gives the same result.
        return tag("PolygonConfig", leaf("ChannelID", config.ChannelID),
                leaf("PolygonLineNum", config.PolygonLineNum),
                leaf("Direction", config.Direction),
                point,
                tag("PolygonUseful",
                        leaf("UseForMotionDetect", config.PolygonUseful.UseForMotionDetect),
                        leaf("UseForPeopleDetect", config.PolygonUseful.UseForPeopleDetect),
                        leaf("UseForFaceDetect", config.PolygonUseful.UseForFaceDetect)),
                tag("Trigger", tag("NotifyAMS", leaf("Enable", config.Trigger.NotifyAMS.Enable)),
                        tag("BeepAlert", leaf("Enable", config.Trigger.BeepAlert.Enable)),
                        tag("FullScreen", leaf("Enable", config.Trigger.FullScreen.Enable)),
                        tag("Mail", leaf("Enable", config.Trigger.Mail.Enable)),
                        tag("Ftp", leaf("Enable", config.Trigger.Ftp.Enable)),
                        tag("Push", leaf("Enable", config.Trigger.Push.Enable)),
                        tag("AlarmOut",
                                leaf("Enable", config.Trigger.AlarmOut.Enable) +
                                        leaf("AlarmOutMask", config.Trigger.AlarmOut.AlarmOutMask)
                        ),
                        tag("Snapshot",
                                leaf("Enable", config.Trigger.Snapshot.Enable) +
                                        leaf("SnapshotMask", config.Trigger.Snapshot.SnapshotMask)
                        ),
                        tag("Record",
                                leaf("Enable", config.Trigger.Record.Enable) +
                                        leaf("RecordMask", config.Trigger.Record.RecordMask)
                        ),
                        tag("PTZ",
                                leaf("Enable", config.Trigger.PTZ.Enable) +
                                        tag("PTZActionList", ptzActionList)
                        )));
    }

    /**
     * Its body matches getRegionalProtectionXml line for line, so both return the same string for
     * the same config; a change to one has to be copied to the other to keep them in step.
     */
    public static String getRegionalProtectionXmlForNVR(PolygonConfig config) {
        String point = "";
        if (config.Point != null) {
            for (PolygonConfig.PointBean pointBean : config.Point) {
                String s = tag("Point", leaf("PosX", pointBean.PosX), leaf("PosY", pointBean.PosY));
                point += s;
            }
        }
        String ptzActionList = "";
        if (config.Trigger.PTZ.PTZActionList.ptzActionList != null) {
            for (PolygonConfig.TriggerBean.PTZBean.PTZActionBean ptzActionBean : config.Trigger.PTZ.PTZActionList.ptzActionList) {
                String s = tag("PTZAction", leaf("ChannelID", ptzActionBean.ChannelID),
                        leaf("ActionName", ptzActionBean.ActionName),
                        leaf("ActionNum", ptzActionBean.ActionNum));
                ptzActionList += s;
            }
        }

        return tag("PolygonConfig", leaf("ChannelID", config.ChannelID),
                leaf("PolygonLineNum", config.PolygonLineNum),
                leaf("Direction", config.Direction),
                point,
                tag("PolygonUseful",
                        leaf("UseForMotionDetect", config.PolygonUseful.UseForMotionDetect),
                        leaf("UseForPeopleDetect", config.PolygonUseful.UseForPeopleDetect),
                        leaf("UseForFaceDetect", config.PolygonUseful.UseForFaceDetect)),
                tag("Trigger", tag("NotifyAMS", leaf("Enable", config.Trigger.NotifyAMS.Enable)),
                        tag("BeepAlert", leaf("Enable", config.Trigger.BeepAlert.Enable)),
                        tag("FullScreen", leaf("Enable", config.Trigger.FullScreen.Enable)),
                        tag("Mail", leaf("Enable", config.Trigger.Mail.Enable)),
                        tag("Ftp", leaf("Enable", config.Trigger.Ftp.Enable)),
                        tag("Push", leaf("Enable", config.Trigger.Push.Enable)),
                        tag("AlarmOut",
                                leaf("Enable", config.Trigger.AlarmOut.Enable) +
                                        leaf("AlarmOutMask", config.Trigger.AlarmOut.AlarmOutMask)
                        ),
                        tag("Snapshot",
                                leaf("Enable", config.Trigger.Snapshot.Enable) +
                                        leaf("SnapshotMask", config.Trigger.Snapshot.SnapshotMask)
                        ),
                        tag("Record",
                                leaf("Enable", config.Trigger.Record.Enable) +
                                        leaf("RecordMask", config.Trigger.Record.RecordMask)
                        ),
                        tag("PTZ",
                                leaf("Enable", config.Trigger.PTZ.Enable) +
                                        tag("PTZActionList", ptzActionList)
                        )));
    }

    /**
     * 区域防护时间段接口
     */
    public static String getProtectionTimePlanXml(PolygonDetectPlan plan) {
        // Nests seven TimeBlock leaves in TimeBlockList after AllDay. If AllDay were true, the
        // output would start "<PolygonDetectPlan
        // Version=\"1.0\">\n<AllDay>true</AllDay>\n<TimeBlockList Version=\"1.0\">\n".
        return tag("PolygonDetectPlan",
                leaf("AllDay", plan.AllDay) +
                        tag("TimeBlockList",
                                leaf("TimeBlock_0", plan.TimeBlockList.TimeBlock0) +
                                        leaf("TimeBlock_1", plan.TimeBlockList.TimeBlock1) +
                                        leaf("TimeBlock_2", plan.TimeBlockList.TimeBlock2) +
                                        leaf("TimeBlock_3", plan.TimeBlockList.TimeBlock3) +
                                        leaf("TimeBlock_4", plan.TimeBlockList.TimeBlock4) +
                                        leaf("TimeBlock_5", plan.TimeBlockList.TimeBlock5) +
                                        leaf("TimeBlock_6", plan.TimeBlockList.TimeBlock6)
                        )
        );
    }

    /**
     * Joins the children in the order given and wraps them with Version="1.0" and a newline after
     * each tag. For example, tag("Mail", leaf("Enable", true)) gives "<Mail
     * Version=\"1.0\">\n<Enable>true</Enable>\n</Mail>\n"; with no children only a newline sits
     * between the tags.
     */
    public static String tag(String tagName, String... tagItem) {
        StringBuilder builder = new StringBuilder();
        for (String s : tagItem) {
            builder.append(s);
        }
        return "<" + tagName + " Version=\"1.0\">\n" + builder.toString() + "</" + tagName + ">\n";
    }

    /**
     * Writes one element with no attribute and a newline after it; a null value becomes the text
     * null through string concatenation.
     */
    public static String leaf(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">\n";
    }

    /**
     * The int and boolean overloads go through String.valueOf, so 5 is written as 5 and true as
     * true.
     */
    public static String leaf(String name, int value) {
        return leaf(name, String.valueOf(value));
    }

    public static String leaf(String name, boolean value) {
        return leaf(name, String.valueOf(value));
    }

}
