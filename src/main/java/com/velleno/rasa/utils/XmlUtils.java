/*
 * Turns XML replies from devices into model objects, and builds a few small XML request bodies.
 * Each parse method reads its string through a reader from newReader and checks the root element
 * name without regard to case. It then walks the child elements in document order, copying text
 * into the fields of a new model object or list. Tag names are compared with equalsIgnoreCase,
 * unknown tags are skipped, and a repeated tag overwrites the scalar field it fills. Parse
 * failures are caught inside each method, so callers get null, an empty object or an empty list,
 * depending on the method. The class keeps no state, so its methods can be called in any order and
 * from any thread.
 */
package com.velleno.rasa.utils;

import android.util.Log;

import com.welteren.gcd10000.core.entity.APListVO;
import com.velleno.rasa.model.AutoMaintenance;
import com.velleno.rasa.model.BindConfig;
import com.velleno.rasa.model.ChannalInfo;
import com.velleno.rasa.model.ChannalStatusInfo;
import com.velleno.rasa.model.GRAPTH;
import com.velleno.rasa.model.RECORD_DAY;
import com.velleno.rasa.model.RECORD_MONTH;
import com.velleno.rasa.model.RemoteImageBean;
import com.velleno.rasa.model.RemoteRecordBean;
import com.velleno.rasa.model.obsreturn.OBS_STATUS;
import com.velleno.rasa.model.xmlconfig.ALARM_AUDIO;
import com.velleno.rasa.model.xmlconfig.ALARM_OUT_STATE;
import com.velleno.rasa.model.xmlconfig.AUDIO;
import com.velleno.rasa.model.xmlconfig.CAPTURE;
import com.velleno.rasa.model.xmlconfig.CAP_NVR;
import com.velleno.rasa.model.xmlconfig.CFG_4GCARD;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.DEV_OBS_ID;
import com.velleno.rasa.model.xmlconfig.DISK;
import com.velleno.rasa.model.xmlconfig.DST;
import com.velleno.rasa.model.xmlconfig.EMAIL;
import com.velleno.rasa.model.xmlconfig.EXCEPTION;
import com.velleno.rasa.model.xmlconfig.FAMILY;
import com.velleno.rasa.model.xmlconfig.FTP;
import com.velleno.rasa.model.xmlconfig.INFO_4GCARD;
import com.velleno.rasa.model.xmlconfig.IPADDRESS;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.rasa.model.xmlconfig.OBS_ENABLE;
import com.velleno.rasa.model.xmlconfig.OBS_RECORD;
import com.velleno.rasa.model.xmlconfig.OSD;
import com.velleno.rasa.model.xmlconfig.P2PV2;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.PTZADVANCE;
import com.velleno.rasa.model.xmlconfig.PTZCFG;
import com.velleno.rasa.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.STREAMS;
import com.velleno.rasa.model.xmlconfig.TIME;
import com.velleno.rasa.model.xmlconfig.TIME_NTP;
import com.velleno.rasa.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.rasa.model.xmlconfig.UPDATE_RESULT;
import com.velleno.rasa.model.xmlconfig.UPDATE_STATUS;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtils {

    /**
     * 创建解析器，外部实体与DTD一律解析为空内容
     * @return
     */
    private static SAXReader newReader(){
        // A new reader is built on every call, so no parser settings or state carry over from one
        // document to the next, and two calls never share a reader.
        SAXReader reader = new SAXReader();
        // The resolver answers every external entity or DTD lookup with an empty character stream.
        // A document whose DOCTYPE names an outside DTD still parses, but no declarations are
        // loaded from outside the string. Entities declared inside the document itself are not
        // routed through this resolver.
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // publicId and systemId are ignored, so the same empty source is returned whatever
                // identifier the parser asks for.
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    /**
     * Returns null when the root is not OSD or the text does not parse. Any child other than
     * DisplayName is read as the time block. With children DisplayName, DisplayTime and some third
     * block, displayTime therefore ends up built from the third one. Coordinates go through
     * Integer.parseInt. Its NumberFormatException, raised for text such as "12px" or an empty
     * element, is not a DocumentException, so it leaves this method uncaught.
     */
    public static OSD parseOSD(String xml){
        SAXReader reader = newReader();
        Document document;
        OSD osd = null;
        try {
            // The reader consumes the stream that HttpUtils.str2Is builds from xml. Text that is
            // not well-formed XML throws DocumentException here, before osd is assigned, so the
            // method returns null.
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            OSD.DisplayName displayName;
            OSD.DisplayTime displayTime;
            if ("OSD".equalsIgnoreCase(root.getName())) {
                osd = new OSD();
                Iterator osditor = root.elementIterator();
                while (osditor.hasNext()){
                    Element next = (Element) osditor.next();
                    // DisplayName is the only child picked out by name. It is also the only block
                    // whose Name text is read, since the time branch below has no Name case.
                    if ("DisplayName".equalsIgnoreCase(next.getName())){
                        displayName = new OSD.DisplayName();
                        Iterator iterator = next.elementIterator();
                        while (iterator.hasNext()){
                            Element ele = (Element) iterator.next();
                            if ("Enable".equalsIgnoreCase(ele.getName())){
                                displayName.enable = ele.getText();
                            } else if ("PosX".equalsIgnoreCase(ele.getName())){
                                // PosX and PosY are the only ints in this model. Every other field
                                // here keeps the device text as it is, so for example Enable stays
                                // a string such as "true" rather than a boolean.
                                displayName.posX = Integer.parseInt(ele.getText());
                            } else if ("PosY".equalsIgnoreCase(ele.getName())){
                                displayName.posY = Integer.parseInt(ele.getText());
                            } else if ("Name".equalsIgnoreCase(ele.getName())){
                                displayName.name = ele.getText();
                            }
                        }
                        // The block is assigned only after all its children are read. A second
                        // DisplayName element builds a fresh object and replaces the first one
                        // completely, rather than merging field by field.
                        osd.displayName = displayName;
                    } else {
                        // This branch runs for every child whose name is not DisplayName, whatever
                        // it is called, so a stray element also produces a DisplayTime object.
                        displayTime = new OSD.DisplayTime();
                        Iterator iterator = next.elementIterator();
                        while (iterator.hasNext()){
                            Element ele = (Element) iterator.next();
                            if ("Enable".equalsIgnoreCase(ele.getName())){
                                displayTime.enable = ele.getText();
                            } else if ("PosX".equalsIgnoreCase(ele.getName())){
                                displayTime.posX = Integer.parseInt(ele.getText());
                            } else if ("PosY".equalsIgnoreCase(ele.getName())){
                                displayTime.posY = Integer.parseInt(ele.getText());
                            }
                        }
                        osd.displayTime = displayTime;
                    }
                }
            }
        } catch (DocumentException e) {
            // Only DocumentException reaches this handler. The failure is printed and the method
            // returns whatever osd holds, which is null when read itself failed.
            e.printStackTrace();
        }
        return osd;
    }

    /**
     * 解析所有分辨率能力
     * @param xml
     * @return
     */
    public static STREAMS parseSTREAMS(String xml){
        // Reads a resolution capability document into two lists: main-stream resolutions with
        // their nested sub and second stream lists, and codec entries. No root name check is made,
        // so the children of any root are scanned.
        SAXReader reader = newReader();
        Document document;
        // The result object exists before parsing starts. A well-formed document with any root
        // returns a STREAMS with empty lists, not null, and only a DocumentException below turns
        // the result into null.
        STREAMS streams = new STREAMS();
        try {
            // The call's only effect is to throw NullPointerException when xml is null, before the
            // reader is used. That exception is not caught by the DocumentException handler.
            xml.length();

            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // These empty defaults stay in place when the matching child is absent, so callers
            // receive empty lists instead of null fields.
            List<Map<String, List<STREAMS.Capability>>> capList = new ArrayList<>();
            List<STREAMS.CodecCapability> codecList = new ArrayList<>();

            Iterator it = root.elementIterator();
            while (it.hasNext()){
                Element next = (Element) it.next();
                if ("MainStreamCapabilityList".equalsIgnoreCase(next.getName())){
                    // The capability list is replaced, not extended. With two
                    // MainStreamCapabilityList children, only the entries from the last one
                    // survive.
                    capList = parseStreamsCapList(next);
                } else if ("CodecCapabilityList".equalsIgnoreCase(next.getName())){
                    // The codec list is passed in and added to. Entries from several
                    // CodecCapabilityList children therefore accumulate in document order.
                    codecList = parseStreamsCodecList(next, codecList);
                }
            }
            streams.capList = capList;
            streams.codecList = codecList;

        } catch (DocumentException e) {
            e.printStackTrace();
            // Null is returned only when the text fails to parse; every other path returns the
            // prepared object.
            streams = null;
        }
        return streams;
    }

    /**
     * 解析主分辨率配置信息
     * @param xml
     * @return
     */
    public static STREAMS.StreamConfig parseSTREAMSConfig(String xml){
        // Reads one stream's current settings. Every value except the transport block is copied as
        // raw text, so numbers such as Bitrate or FrameRate are neither parsed nor range-checked
        // here.
        SAXReader reader = newReader();
        Document document;
        try {
            // Serves only to throw NullPointerException for a null xml before parsing; that
            // exception is not caught.
            xml.length();
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // The config is created before the root name check. A well-formed document with
            // another root yields an empty StreamConfig, and null comes back only when parsing
            // fails.
            STREAMS.StreamConfig streams = new STREAMS.StreamConfig();
            if ("StreamConfig".equalsIgnoreCase(root.getName())){
                Iterator itor = root.elementIterator();
                while (itor.hasNext()){
                    Element next = (Element) itor.next();
                    // Each match assigns a field directly, so when a tag appears twice, the later
                    // element's text is the one kept.
                    if ("ID".equalsIgnoreCase(next.getName())){
                        streams.ID = next.getText();
                    } else if ("StreamType".equalsIgnoreCase(next.getName())){
                        streams.StreamType = next.getText();
                    } else if ("VideoCodecType".equalsIgnoreCase(next.getName())){
                        streams.VideoCodecType = next.getText();
                    } else if ("ResolutionWidth".equalsIgnoreCase(next.getName())){
                        // Tag names are matched exactly as spelled in these string literals,
                        // ignoring case. The height is found only under the name ResolutionHeigth;
                        // a child spelled ResolutionHeight is skipped.
                        streams.ResolutionWidth = next.getText();
                    } else if ("ResolutionHeigth".equalsIgnoreCase(next.getName())){
                        streams.ResolutionHeigth = next.getText();
                    } else if ("FrameRate".equalsIgnoreCase(next.getName())){
                        streams.FrameRate = next.getText();
                    } else if ("BitrateType".equalsIgnoreCase(next.getName())){
                        streams.BitrateType = next.getText();
                    } else if ("Bitrate".equalsIgnoreCase(next.getName())){
                        streams.Bitrate = next.getText();
                    } else if ("FixedQuality".equalsIgnoreCase(next.getName())){
                        streams.FixedQuality = next.getText();
                    } else if ("keyFrameInterval".equalsIgnoreCase(next.getName())){
                        streams.keyFrameInterval = next.getText();
                    } else if ("Transport".equalsIgnoreCase(next.getName())){
                        // Transport is set to an empty string whenever the element appears, even
                        // if it has no RTSPURI child. The URI goes into its own field, so a caller
                        // can tell "Transport seen, no URI" apart from "no Transport".
                        streams.Transport = "";
                        Iterator it = next.elementIterator();
                        while (it.hasNext()){
                            Element e = (Element) it.next();
                            if ("RTSPURI".equalsIgnoreCase(e.getName())){
                                // If several RTSPURI children exist, each overwrites the previous
                                // one and the last URI wins.
                                streams.Transport_RTSPURI = e.getText();
                            }
                        }
                    }
                }
            }
            // Returning from inside the try means the null at the end is reached only through the
            // DocumentException path.
            return streams;
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // Reached only after a parse failure, so null here always means the text was not
        // well-formed.
        return null;
    }

    /**
     * Builds one map per child of MainStreamCapabilityList, whatever the child is called. Each map
     * holds "main" mapped to a one-element list, plus "sub" and "sec" when the nested lists are
     * present. Example: a child with ID 1, 1920 by 1080 and a SubStreamCapabilityList of two
     * entries gives {main: [1920x1080], sub: [two entries]} with no "sec" key.
     */
    private static List<Map<String, List<STREAMS.Capability>>> parseStreamsCapList(Element next) {
        // Order of the result follows document order, so index i describes the i-th main
        // resolution the device listed.
        List<Map<String, List<STREAMS.Capability>>> list = new ArrayList<>();
        Iterator iterator = next.elementIterator();
        while (iterator.hasNext()){
            Element ele = (Element) iterator.next();
            // A child with no sub elements still produces a map whose "main" entry holds a
            // Capability with all fields unset.
            Iterator it = ele.elementIterator();
            // One Capability per main entry, filled from whichever of ID, width, height and frame
            // rate appear among the children.
            STREAMS.Capability cap = new STREAMS.Capability();
            List<STREAMS.Capability> mainCaps = new ArrayList<>();
            Map<String, List<STREAMS.Capability>> map = new HashMap<>();
            while (it.hasNext()){
                Element e = (Element) it.next();
                if ("ID".equalsIgnoreCase(e.getName())){
                    cap.ID = e.getText();
                } else if ("ResolutionWidth".equalsIgnoreCase(e.getName())){
                    cap.ResolutionWidth = e.getText();
                } else if ("ResolutionHeigth".equalsIgnoreCase(e.getName())){
                    cap.ResolutionHeigth = e.getText();
                } else if ("MaxFrameRate".equalsIgnoreCase(e.getName())){
                    cap.MaxFrameRate = e.getText();
                } else if ("SubStreamCapabilityList".equalsIgnoreCase(e.getName())){
                    // A HashMap keeps one value per key. A second SubStreamCapabilityList inside
                    // the same entry replaces the first list under "sub".
                    map.put("sub", parseSubCapList(e));
                } else if ("SecondStreamCapabilityList".equalsIgnoreCase(e.getName())){
                    // The second stream list is stored under its own key, "sec", separate from
                    // "sub", so callers look up each stream tier independently.
                    map.put("sec", parseSubCapList(e));
                }
            }
            // The main entry is added after the child loop, so it holds values from all children,
            // wherever the nested lists appear among them.
            mainCaps.add(cap);
            map.put("main", mainCaps);
            // A fresh map is created for every main entry, so maps in the returned list never
            // share keys or lists.
            list.add(map);
        }
        return list;
    }

    /**
     * Turns each child of a sub or second stream list into one Capability, whatever that child is
     * called, copying ID, width, height and maximum frame rate as text. A child with none of these
     * yields a Capability with every field unset, and order follows the document.
     */
    private static List<STREAMS.Capability> parseSubCapList(Element ele){
        Iterator it = ele.elementIterator();
        List<STREAMS.Capability> list = new ArrayList<>();
        while (it.hasNext()){
            Element e = (Element) it.next();
            Iterator iterator = e.elementIterator();
            // A new object per child keeps the entries independent; values are never carried over
            // from the previous child.
            STREAMS.Capability sub = new STREAMS.Capability();
            while (iterator.hasNext()){
                Element ele2 = (Element) iterator.next();
                if ("ID".equalsIgnoreCase(ele2.getName())){
                    sub.ID = ele2.getText();
                } else if ("ResolutionWidth".equalsIgnoreCase(ele2.getName())){
                    sub.ResolutionWidth = ele2.getText();
                } else if ("ResolutionHeigth".equalsIgnoreCase(ele2.getName())){
                    sub.ResolutionHeigth = ele2.getText();
                } else if ("MaxFrameRate".equalsIgnoreCase(ele2.getName())){
                    sub.MaxFrameRate = ele2.getText();
                }
            }
            // Entries are added even when empty, so the list length equals the number of child
            // elements.
            list.add(sub);
        }
        return list;
    }

    /**
     * 解析磁盘列表
     * @param xml
     * @return
     */
    public static List<DISK> parseDiskList(String xml){
        // Reads storage devices from a DiskList root. Capacities, percentages and status flags are
        // kept as the text the device sent.
        SAXReader reader = newReader();
        Document document;
        // Stays null when the root is not DiskList or the text fails to parse. A DiskList with no
        // children gives an empty list instead.
        List<DISK> diskList =null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            DISK disk ;
            // The root name must be DiskList, ignoring case; a different root leaves diskList
            // null.
            if ("DiskList".equalsIgnoreCase(root.getName())){
                diskList = new ArrayList<DISK>();
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    // A DISK is created for every child of DiskList and added below even when the
                    // child is not named Disk. Such a child contributes an entry with no fields
                    // filled, so list positions match child positions.
                    disk = new DISK();
                    // Only a Disk child has its sub elements read; any other child keeps the empty
                    // DISK built above.
                    if ("Disk".equalsIgnoreCase(e.getName())){
                        Iterator itron = e.elementIterator();
                        while (itron.hasNext()){
                            Element io = (Element) itron.next();
                            // Values such as TotalCapacity and RecordCapacityPercent remain
                            // strings. No unit conversion or numeric check happens here, so
                            // callers must parse them.
                            if(  "DiskID".equalsIgnoreCase(io.getName())){
                                disk.DiskID = io.getText();
                            }else if(  "DiskTypeName".equalsIgnoreCase(io.getName())){
                                disk.DiskTypeName = io.getText();
                            } else if(  "TotalCapacity".equalsIgnoreCase(io.getName())){
                                disk.TotalCapacity = io.getText();
                            } else if(  "AvailableCapacity".equalsIgnoreCase(io.getName())){
                                disk.AvailableCapacity = io.getText();
                            } else if(  "DiskStorageType".equalsIgnoreCase(io.getName())){
                                disk.DiskStorageType = io.getText();
                            } else if(  "DiskStorageAttribute".equalsIgnoreCase(io.getName())){
                                disk.DiskStorageAttribute = io.getText();
                            } else if(  "PictureCapacityPercent".equalsIgnoreCase(io.getName())){
                                disk.PictureCapacityPercent = io.getText();
                            } else if(  "RecordCapacityPercent".equalsIgnoreCase(io.getName())){
                                disk.RecordCapacityPercent = io.getText();
                            } else if(  "DiskFormatStatus".equalsIgnoreCase(io.getName())){
                                disk.DiskFormatStatus = io.getText();
                            }
                        }
                    }
                    // Adding outside the name check is what makes every root child, named Disk or
                    // not, produce one list entry.
                    diskList.add(disk);
                }


            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // Null means a wrong root or a parse failure; an empty list means a DiskList with no
        // children.
        return diskList;
    }

    /**
     * 解析主码流编码格式能力
     * @param next
     * @param codecList
     * @return
     */
    private static List<STREAMS.CodecCapability> parseStreamsCodecList(Element next, List<STREAMS.CodecCapability> codecList) {
        // Only children named streamCodecCapability yield entries; other children are skipped
        // without adding anything.
        Iterator iterator = next.elementIterator();
        while (iterator.hasNext()){
            Element e = (Element) iterator.next();
            // Each match gets its own CodecCapability, so ID and Codec pairs never mix between
            // entries.
            if ("streamCodecCapability".equalsIgnoreCase(e.getName())){
                Iterator it = e.elementIterator();
                STREAMS.CodecCapability codec = new STREAMS.CodecCapability();
                while (it.hasNext()){
                    Element ele = (Element) it.next();
                    if ("ID".equalsIgnoreCase(ele.getName())){
                        codec.ID = ele.getText();
                    } else if ("Codec".equalsIgnoreCase(ele.getName())){
                        codec.Codec = ele.getText();
                    }
                }
                // The entry is added even when neither ID nor Codec was present, leaving both
                // unset.
                codecList.add(codec);
            }
        }
        // The list passed in is itself modified and returned. parseSTREAMS relies on this to
        // gather codecs from several list elements into one list.
        return codecList;
    }

    /**
     * Reads mail alarm settings from an EMail root. Returns null for another root or a parse
     * failure. Flags become booleans, and up to three receiver addresses land in fixed slots by
     * their ID.
     */
    public static EMAIL parseEmail(String xml){
        SAXReader reader = newReader();
        Document document;
        // Null until the root matches, so a caller can test for null to detect a wrong or
        // unparsable reply.
        EMAIL email = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // The check ignores case, so roots named EMAIL or email are also accepted.
            if ("EMail".equalsIgnoreCase(root.getName())){
                email = new EMAIL();
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        // Only the exact text false, in any case, disables mail. Any other text
                        // counts as enabled, including an empty element or 1.
                        if ("false".equalsIgnoreCase(e.getText())){
                            email.enable = false;
                        } else {
                            email.enable = true;
                        }
                    } else if ("SMTPTLSConfig".equalsIgnoreCase(e.getName())) {
                        Iterator iterator = e.elementIterator();
                        while (iterator.hasNext()){
                            Element ele = (Element) iterator.next();
                            if ("SMTPTLS".equalsIgnoreCase(ele.getName())){
                                if ("off".equalsIgnoreCase(ele.getText())){
                                    email.smtpTLS =  "NONE";
                                } else if ("on".equalsIgnoreCase(ele.getText())){
                                    // The device's SMTPTLS value is renamed for the model: off
                                    // becomes NONE, on becomes SSL, and TLS and STARTTLS keep
                                    // their names. Any other text leaves smtpTLS at its previous
                                    // value.
                                    email.smtpTLS =  "SSL";
                                } else if ("TLS".equalsIgnoreCase(ele.getText())){
                                    email.smtpTLS =  "TLS";
                                } else if ("STARTTLS".equalsIgnoreCase(ele.getText())){
                                    email.smtpTLS =  "STARTTLS";
                                }
                            }
                        }
                    } else if ("SMTPPort".equalsIgnoreCase(e.getName())){
                        // The port stays a string here; nothing checks that it is numeric or in
                        // range.
                        email.smtpPort = e.getText();
                    } else if ("SMTPServer".equalsIgnoreCase(e.getName())){
                        email.smtpServer = e.getText();
                    } else if ("SenderEmailAddress".equalsIgnoreCase(e.getName())){
                        email.senderAdd = e.getText();
                    } else if ("SenderEmailPassword".equalsIgnoreCase(e.getName())){
                        // The sender password is copied as received into the model alongside the
                        // other sender fields.
                        email.senderPwd = e.getText();
                    } else if ("Topic".equalsIgnoreCase(e.getName())){
                        email.topic = e.getText();
                    } else if ("Message".equalsIgnoreCase(e.getName())){
                        email.message = e.getText();
                    } else if ("AttachedSnapshot".equalsIgnoreCase(e.getName())){
                        // AttachedSnapshot follows the same rule as Enable above: only false turns
                        // it off, and any other text turns it on.
                        if ("false".equalsIgnoreCase(e.getText())){
                            email.img = false;
                        } else {
                            email.img = true;
                        }
                    } else if ("ReceiverList".equalsIgnoreCase(e.getName())){
                        // Receivers are matched by the ID they carry, not by their position in the
                        // list.
                        Iterator iterator = e.elementIterator();
                        while (iterator.hasNext()){
                            Element ele = (Element) iterator.next();
                            if ("Receiver".equalsIgnoreCase(ele.getName())){
                                Iterator it2 = ele.elementIterator();
                                // id restarts at 0 for every Receiver. An EmailAddress that comes
                                // before its ID, or a Receiver with no ID at all, is therefore
                                // dropped.
                                int id = 0;
                                while (it2.hasNext()){
                                    Element e1 = (Element) it2.next();
                                    if ("ID".equalsIgnoreCase(e1.getName())){
                                        try {
                                            // A non-numeric ID is printed and ignored. id stays at
                                            // 0, so the address that follows is dropped.
                                            id = Integer.parseInt(e1.getText());
                                        } catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    } else if ("EmailAddress".equalsIgnoreCase(e1.getName())){
                                        // Only IDs 1 to 3 have slots. An ID of 0 or 4 is read, but
                                        // its address is discarded. Two receivers with the same ID
                                        // leave the later address in that slot.
                                        if (id == 1){
                                            email.receiver1 = e1.getText();
                                        } else if (id == 2) {
                                            email.receiver2 = e1.getText();
                                        } else if (id == 3){
                                            email.receiver3 = e1.getText();
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("RefreshIntervals".equalsIgnoreCase(e.getName())){
                        try {
                            // A RefreshIntervals value that is not a number is printed and
                            // skipped, keeping whatever interval the model had.
                            email.interval = Integer.parseInt(e.getText());
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }

            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // The returned object may be partly filled when some optional elements are missing; absent
        // fields keep the model's defaults.
        return email;
    }


    /**
     * Returns null when the root is not ResponseStatus or parsing fails. Unlike parseFaceResponse,
     * it keeps statusCode as text, so callers compare strings.
     */
    public static RESPONSESTATUS parseResponse(String xml){
        SAXReader reader = newReader();
        Document document;
        RESPONSESTATUS responsestatus = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // Only the root name is checked; unknown children such as extra status fields are
            // skipped.
            if ("ResponseStatus".equalsIgnoreCase(root.getName())){
                responsestatus = new RESPONSESTATUS();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("requestURL".equalsIgnoreCase(e.getName())){
                        responsestatus.requestURL = e.getText();
                    } else if ("statusCode".equalsIgnoreCase(e.getName())){
                        // If statusCode appears more than once, the last value wins.
                        responsestatus.statusCode = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return responsestatus;
    }

    /**
     * Reads FTP upload settings from an FTP root into one object. Returns null for another root or
     * a parse failure.
     */
    public static FTP parseFTP(String xml){
        SAXReader reader = newReader();
        Document document;
        FTP ftp = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // The root must be FTP, ignoring case; the FTP object is created only after this
            // match.
            if ("FTP".equalsIgnoreCase(root.getName())){
                ftp = new FTP();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        // enable is only ever set to true. Any other text, including false, leaves
                        // the model's default in place.
                        if ("true".equalsIgnoreCase(e.getText())){
                            ftp.enable = true;
                        }
                    } else if ("UserName".equalsIgnoreCase(e.getName())){
                        ftp.userName = e.getText();
                    } else if ("IPAddress".equalsIgnoreCase(e.getName())){
                        // The IPAddress element fills the field named server, and StorageDirectory
                        // below fills file. Tag names and field names differ here.
                        ftp.server = e.getText();
                    } else if ("Port".equalsIgnoreCase(e.getName())){
                        ftp.port = e.getText();
                    } else if ("TransferContentTypeMask".equalsIgnoreCase(e.getName())){
                        // The content mask is kept as the device's text; no bit decoding happens
                        // in this method.
                        ftp.contentMask = e.getText();
                    } else if ("FTPMode".equalsIgnoreCase(e.getName())){
                        ftp.mode = e.getText();
                    } else if ("StorageDirectory".equalsIgnoreCase(e.getName())){
                        ftp.file = e.getText();
                    } else if ("Status".equalsIgnoreCase(e.getName())){
                        ftp.status = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // The caller receives null or an object whose unset fields keep the model's defaults.
        return ftp;
    }

    /**
     * Collects device capability flags from a Device root into one DEV_CAP, returning null for
     * another root or a parse failure. Flags are only ever set to true or "true", never cleared.
     * With several Channel elements, a flag set by any one of them stays set.
     */
    public static DEV_CAP parseCAP(String xml){
        SAXReader reader = newReader();
        Document document;
        DEV_CAP cap = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // parseNVRCap also expects a root named Device, so the same reply can be read by
            // either method, each picking different children.
            if ("Device".equalsIgnoreCase(root.getName())){
                Iterator itor = root.elementIterator();
                cap = new DEV_CAP();

                while (itor.hasNext()){
                    Element e = (Element) itor.next();
                    if ("FunctionListAboutChannel".equalsIgnoreCase(e.getName())){
                        Iterator itor1 = e.elementIterator();
                        // Only the first child of FunctionListAboutChannel is examined, and it
                        // must be ChannelList for any channel data to be read. An empty
                        // FunctionListAboutChannel makes next() throw NoSuchElementException,
                        // which is not a DocumentException and leaves the method uncaught.
                        Element e1 = (Element) itor1.next();
                        if ("ChannelList".equalsIgnoreCase(e1.getName())){
                            Iterator itor2 = e1.elementIterator();
                            while (itor2.hasNext()){
                                Element e2 = (Element) itor2.next();
                                if ("Channel".equalsIgnoreCase(e2.getName())){
                                    // Every attribute value on Channel is written to ChannelID in
                                    // turn. The last attribute wins, and with several channels the
                                    // last channel's value remains.
                                    Iterator itor3 = e2.attributes().iterator();
                                    while (itor3.hasNext()){
                                        Attribute att = (Attribute) itor3.next();
                                        cap.ChannelID = att.getValue();
                                    }
                                    Iterator itn = e2.elementIterator();
                                    while (itn.hasNext()){
                                        Element e3 = (Element) itn.next();
                                        // Night mode support is a boolean set by the text TRUE in
                                        // any case, while its detail text is stored as a separate
                                        // string.
                                        if ("ColorNight".equalsIgnoreCase(e3.getName())){
                                            if ("TRUE".equalsIgnoreCase(e3.getText())){
                                                cap.ColorNight = true;
                                            }
                                        } else if ("ColorNightDetail".equalsIgnoreCase(e3.getName())){
                                            // Detail values are copied verbatim; their inner
                                            // format is not examined here.
                                            cap.ColorNightDetail = e3.getText();
                                        } else if ("IntelligentNight".equalsIgnoreCase(e3.getName())){
                                            if ("TRUE".equalsIgnoreCase(e3.getText())){
                                                cap.IntelligentNight = true;
                                            }
                                        } else if ("IntelligentNightDetail".equalsIgnoreCase(e3.getName())){
                                            cap.IntelligentNightDetail = e3.getText();
                                        } else if ("IntelligentNight".equalsIgnoreCase(e3.getName())){
                                            if ("TRUE".equalsIgnoreCase(e3.getText())){
                                                cap.IntelligentNight = true;
                                            }
                                        } else if ("MotionSenstive".equalsIgnoreCase(e3.getName())){
                                            // MotionSenstive lists seven sensitivity levels,
                                            // Highest through Lowest. Each level's flag is set
                                            // only when its child text is true, so the set of
                                            // supported levels can be any mix.
                                            Iterator itn2 = e3.elementIterator();
                                            while (itn2.hasNext()){
                                                Element e4 = (Element) itn2.next();
                                                if ("Highest".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.Highest = true;
                                                    }
                                                } else if ("Higher".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.Higher = true;
                                                    }
                                                } else if ("High".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.High = true;
                                                    }
                                                } else if ("Middle".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.Middle = true;
                                                    }
                                                } else if ("Low".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.Low = true;
                                                    }
                                                } else if ("Lower".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.Lower = true;
                                                    }
                                                } else if ("Lowest".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.Lowest = true;
                                                    }
                                                }
                                            }
                                        } else if ("IrCutMode".equalsIgnoreCase(e3.getName())){
                                            // Infrared cut modes are recorded as the string "true"
                                            // rather than a boolean; unsupported modes keep their
                                            // defaults.
                                            Iterator itn2 = e3.elementIterator();
                                            while (itn2.hasNext()){
                                                Element e4 = (Element) itn2.next();
                                                if ("VariableInfrared".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.IrCutMode_VariableInfrared = "true";
                                                    }
                                                } else if ("VariableWhite".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.IrCutMode_VariableWhite = "true";
                                                    }
                                                }
                                            }
                                        } else if ("ImageMode".equalsIgnoreCase(e3.getName())){
                                            // attribute(0) is the first attribute of ImageMode,
                                            // whatever its name. ImageMode_enable becomes "true"
                                            // only when that value is true, and without attributes
                                            // the flag keeps its default.
                                            Attribute att = e3.attribute(0);
                                            if (att != null){
                                                if ("true".equalsIgnoreCase(att.getValue())){
                                                    cap.ImageMode_enable = "true";
                                                }
                                            }
                                            // The image mode children Normal, FaceNoExposure and
                                            // LicensePlate are read independently of the attribute
                                            // check above.
                                            Iterator itn2 = e3.elementIterator();
                                            while (itn2.hasNext()){
                                                Element e4 = (Element) itn2.next();
                                                if ("Normal".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.ImageMode_Normal = "true";
                                                    }
                                                } else if ("FaceNoExposure".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.ImageMode_FaceNoExposure = "true";
                                                    }
                                                } else if ("LicensePlate".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.ImageMode_LicensePlate = "true";
                                                    }
                                                }
                                            }
                                        } else if ("SmartEvent".equalsIgnoreCase(e3.getName())){
                                            // SmartEvent fills two flags of different types:
                                            // PeopleDetect is a boolean, while PeopleTrack is the
                                            // string "true".
                                            Iterator itn2 = e3.elementIterator();
                                            while (itn2.hasNext()){
                                                Element e4 = (Element) itn2.next();
                                                if ("PeopleDetect".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.PeopleDetect = true;
                                                    }
                                                } else if ("PeopleTrack".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        // PeopleTrack is a string field, so callers compare
                                                        // it with "true" rather than testing a boolean.
                                                        cap.PeopleTrack = "true";
                                                    }
                                                }
                                            }
                                        }

                                        // This check begins a new if chain instead of continuing
                                        // the else-if chain above, so it is tested for every
                                        // child. The names differ, so for any one child only one
                                        // branch across both chains fills a field.
                                        if ("AudioAlarmType".equalsIgnoreCase(e3.getName())){
                                            Iterator itn2 = e3.elementIterator();
                                            while (itn2.hasNext()){
                                                Element e4 = (Element) itn2.next();
                                                if ("Custom".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_Custom = "true";
                                                    }
                                                } else if ("Alarm".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_Alarm = "true";
                                                    }
                                                } else if ("dog".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_dog = "true";
                                                    }
                                                } else if ("warning".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_warning = "true";
                                                    }
                                                } else if ("monitoring".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_monitoring = "true";
                                                    }
                                                } else if ("welcome".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_welcome = "true";
                                                    }
                                                } else if ("DeepWater".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_DeepWater = "true";
                                                    }
                                                } else if ("PrivateTerritory".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_PrivateTerritory = "true";
                                                    }
                                                } else if ("DangerZone".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_DangerZone = "true";
                                                    }
                                                } else if ("ValuableObjects".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_ValuableObjects = "true";
                                                    }
                                                } else if ("HighWarning".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_HighWarning = "true";
                                                    }
                                                } else if ("PrivateParking".equalsIgnoreCase(e4.getName())){
                                                    if ("true".equalsIgnoreCase(e4.getText())){
                                                        cap.AudioAlarmType_PrivateParking = "true";
                                                    }
                                                }
                                            }
                                        } else if ("PTZ_Advance_Cruise".equalsIgnoreCase(e3.getName())){
                                            // The two PTZ_Advance flags come from the element's
                                            // own text rather than from child elements like the
                                            // blocks above.
                                            if ("true".equalsIgnoreCase(e3.getText())){
                                                cap.PTZ_Advance_Cruise = true;
                                            }
                                        } else if ("PTZ_Advance_Watch".equalsIgnoreCase(e3.getName())){
                                            if ("true".equalsIgnoreCase(e3.getText())){
                                                cap.PTZ_Advance_Watch = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("FunctionListSdCard".equalsIgnoreCase(e.getName())){
                        Iterator iterator = e.elementIterator();
                        // Only the first child of FunctionListSdCard is read, and it must be
                        // fast_playback to be seen. An empty FunctionListSdCard makes next() throw
                        // NoSuchElementException, which is not caught.
                        Element e1 = (Element) iterator.next();
                        if ("fast_playback".equalsIgnoreCase(e1.getName())){
                            if ("true".equalsIgnoreCase(e1.getText())){
                                cap.fastPlayback = true;
                            }
                        }
                    } else if ("FunctionList".equalsIgnoreCase(e.getName())){
                        Iterator itor1 = e.elementIterator();
                        while (itor1.hasNext()){
                            Element e1 = (Element) itor1.next();
                            if ("AudioAlarm".equalsIgnoreCase(e1.getName())){
                                // These FunctionList entries are copied as raw text, so callers
                                // compare the strings themselves. The nested blocks below are
                                // reduced to booleans or "true" strings instead.
                                cap.AudioAlarm = e1.getText();
                            } else if ("cloud_upgrade".equalsIgnoreCase(e1.getName())){
                                cap.cloud_upgrade = e1.getText();
                            } else if ("ShakingHead".equalsIgnoreCase(e1.getName())){
                                // The fields starting with "is" hold text despite their names, for
                                // example "true" or "false" exactly as the device wrote it.
                                cap.isShakingHead = e1.getText();
                            } else if ("DeviceShared".equalsIgnoreCase(e1.getName())){
                                cap.isDeviceShared = e1.getText();
                            } else if ("DisableIrLed".equalsIgnoreCase(e1.getName())){
                                cap.isDisableIrLed = e1.getText();
                            } else if ("WiredNetwork".equalsIgnoreCase(e1.getName())){
                                cap.isWiredNetwork = e1.getText();
                            } else if ("AudioAlarmAudioFormat".equalsIgnoreCase(e1.getName())){
                                // Two alarm audio formats are recognised, G711u and AMR, each
                                // becoming a boolean only when its text is true.
                                Iterator itn = e1.elementIterator();
                                while (itn.hasNext()){
                                    Element e2 = (Element) itn.next();
                                    if ("G711u".equalsIgnoreCase(e2.getName())){
                                        if ("true".equalsIgnoreCase(e2.getText())){
                                            cap.G711u = true;
                                        }
                                    } else if ("AMR".equalsIgnoreCase(e2.getName())){
                                        if ("true".equalsIgnoreCase(e2.getText())){
                                            cap.AMR = true;
                                        }
                                    }
                                }
                            } else if ("CloudStorage".equalsIgnoreCase(e1.getName())){
                                // From the CloudStorage block only the Support child is read; its
                                // other children are skipped.
                                Iterator itn = e1.elementIterator();
                                while (itn.hasNext()){
                                    Element e2 = (Element) itn.next();
                                    if ("Support".equalsIgnoreCase(e2.getName())){
                                        if ("true".equalsIgnoreCase(e2.getText())){
                                            cap.CloudStorage_Support = "true";
                                        }
                                    }
                                }
                            } else if ("Alarm".equalsIgnoreCase(e1.getName())){
                                // One-click alarm support is taken from OneClickAlarmTrigger
                                // inside the Alarm block.
                                Iterator itn = e1.elementIterator();
                                while (itn.hasNext()){
                                    Element e2 = (Element) itn.next();
                                    if ("OneClickAlarmTrigger".equalsIgnoreCase(e2.getName())){
                                        if ("true".equalsIgnoreCase(e2.getText())){
                                            cap.oneClickAlarmTrigger = true;
                                        }
                                    }
                                }
                            } else if ("DetectRegion".equalsIgnoreCase(e1.getName())){
                                // DetectRegion holds two region kinds. Each one's Support child
                                // sets its own flag, and only the polygon kind also carries a line
                                // limit.
                                Iterator itn = e1.elementIterator();
                                while (itn.hasNext()){
                                    Element e2 = (Element) itn.next();
                                    if ("TraverseLine".equalsIgnoreCase(e2.getName())){
                                        Iterator itn2 = e2.elementIterator();
                                        while (itn2.hasNext()){
                                            Element e3 = (Element) itn2.next();
                                            if ("Support".equalsIgnoreCase(e3.getName())){
                                                if ("true".equalsIgnoreCase(e3.getText())){
                                                    cap.TraverseLine = true;
                                                }
                                            }
                                        }
                                    } else if ("PolygonRegion".equalsIgnoreCase(e2.getName())){
                                        // PolygonRegion's Support and MaxLine are read in any
                                        // order within the block.
                                        Iterator itn2 = e2.elementIterator();
                                        while (itn2.hasNext()){
                                            Element e3 = (Element) itn2.next();
                                            if ("Support".equalsIgnoreCase(e3.getName())){
                                                if ("true".equalsIgnoreCase(e3.getText())){
                                                    cap.PolygonRegion = true;
                                                }
                                            } else if ("MaxLine".equalsIgnoreCase(e3.getName())){
                                                try {
                                                    // A MaxLine that is not a number is silently
                                                    // ignored, leaving PolygonRegionMaxLine at its
                                                    // default with nothing printed.
                                                    cap.PolygonRegionMaxLine = Integer.parseInt(e3.getText());
                                                } catch (Exception ex){

                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("LightCapability".equalsIgnoreCase(e1.getName())){
                                Iterator itn = e1.elementIterator();
                                while (itn.hasNext()){
                                    Element e2 = (Element) itn.next();
                                    if ("Support".equalsIgnoreCase(e2.getName())){
                                        if ("true".equalsIgnoreCase(e2.getText())){
                                            cap.LightCapability = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("AlarmOutCount".equalsIgnoreCase(e.getName())){
                        // The flag is set only for the exact text 1. A count such as 2, or 01
                        // written with a leading zero, leaves it false.
                        if ("1".equalsIgnoreCase(e.getText())){
                            cap.AlarmOutCount = true;
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // The returned object holds only what the reply listed as supported; anything absent stays
        // at its unsupported default.
        return cap;
    }


    /**
     * Reads nearby wireless access points into a list of APListVO, keeping the SSID and signal
     * text of each.
     */
    public static List<APListVO> parseWIFIList(String xml){
        SAXReader reader = newReader();
        Document document;
        // Null is returned for a root other than WIFIAccessPointList or for a parse failure; an
        // empty list means the device reported no access points.
        List<APListVO> apList = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            APListVO ap;
            if ("WIFIAccessPointList".equalsIgnoreCase(root.getName())){
                apList = new ArrayList<>();
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element next = (Element) it.next();
                    // An entry is created and added for every child of the root. A child not named
                    // WIFIAccessPoint yields an entry with no SSID or signal, and list order
                    // follows the document.
                    ap = new APListVO();
                    if ("WIFIAccessPoint".equalsIgnoreCase(next.getName())){
                        Iterator itor = next.elementIterator();
                        while (itor.hasNext()){
                            Element e = (Element) itor.next();
                            if ("SSID".equalsIgnoreCase(e.getName())){
                                // The SSID is stored as the parser returns it, with no trimming.
                                ap.setSsid(e.getText());
                            } else if ("SignalValue".equalsIgnoreCase(e.getName())){
                                ap.setSignal(e.getText());
                            }
                        }
                    }
                    // Adding outside the name check keeps one entry per root child, named
                    // WIFIAccessPoint or not.
                    apList.add(ap);
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return apList;
    }

    /**
     * Reads motion detection settings from a Motion root: sensitivity, the actions triggered, the
     * weekly schedule and the detection regions. Returns null for another root or a parse failure.
     */
    public static MOVE parseMove(String xml){
        SAXReader reader = newReader();
        Document document;
        // Stays null unless the root is Motion, ignoring case.
        MOVE move = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("Motion".equalsIgnoreCase(root.getName())){
                move = new MOVE();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        if ("true".equalsIgnoreCase(e.getText())){
                            move.enable = true;
                        }
                    } else if ("Senstive".equalsIgnoreCase(e.getName())){
                        // The tag is matched as Senstive, spelled as written here; the value is
                        // kept as raw text.
                        move.senstive = e.getText();
                    } else if ("Trigger".equalsIgnoreCase(e.getName())){
                        Iterator ir = e.elementIterator();
                        while (ir.hasNext()){
                            Element el = (Element) ir.next();
                            if ("Mail".equalsIgnoreCase(el.getName())){
                                // Mail, Ftp, FullScreen and BeepAlert read only the text of their
                                // first child element. An empty trigger element makes next() throw
                                // NoSuchElementException, and a first child with text other than
                                // true leaves the flag false.
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    move.mail = true;
                                }
                            } else if ("Ftp".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    move.ftp = true;
                                }
                            } else if ("Snapshot".equalsIgnoreCase(el.getName())){
                                // Snapshot and Record are read by child name, so their Enable and
                                // mask children may appear in any order.
                                Iterator it = el.elementIterator();
                                while (it.hasNext()){
                                    Element ele = (Element) it.next();
                                    if ("Enable".equalsIgnoreCase(ele.getName())){
                                        if ("true".equalsIgnoreCase(ele.getText())){
                                            move.snapshot = true;
                                        }
                                    } else if ("SnapshotMask".equalsIgnoreCase(ele.getName())){
                                        move.snapshotMask = ele.getText();
                                    }
                                }
                            } else if ("Record".equalsIgnoreCase(el.getName())){
                                // The record mask is kept as text, as with the snapshot mask
                                // above.
                                Iterator it = el.elementIterator();
                                while (it.hasNext()){
                                    Element ele = (Element) it.next();
                                    if ("Enable".equalsIgnoreCase(ele.getName())){
                                        if ("true".equalsIgnoreCase(ele.getText())){
                                            move.record = true;
                                        }
                                    } else if ("RecordMask".equalsIgnoreCase(ele.getName())){
                                        move.recordMask = ele.getText();
                                    }
                                }
                            } else if ("PTZ".equalsIgnoreCase(el.getName())){
                                Iterator it = el.elementIterator();
                                while (it.hasNext()){
                                    Element ele = (Element) it.next();
                                    if ("Enable".equalsIgnoreCase(ele.getName())){
                                        if ("true".equalsIgnoreCase(ele.getText())){
                                            move.ptz = true;
                                        }
                                    } else if ("PTZActionList".equalsIgnoreCase(ele.getName())){
                                        Iterator it2 = ele.elementIterator();
                                        // ptzList is recreated for each PTZActionList, so a second
                                        // list replaces the first. Every child of the list becomes
                                        // a PTZAction, whatever it is called.
                                        move.ptzList = new ArrayList<>();
                                        while (it2.hasNext()){
                                            Element el2 = (Element) it2.next();
                                            Iterator itn = el2.elementIterator();
                                            // A fresh action per child keeps ChannelID, ActionName
                                            // and ActionNum from leaking between entries; missing
                                            // parts stay unset.
                                            MOVE.PTZAction ptzAction = new MOVE.PTZAction();
                                            while (itn.hasNext()){
                                                Element ep = (Element) itn.next();
                                                if ("ChannelID".equalsIgnoreCase(ep.getName())){
                                                    ptzAction.ChannelID = ep.getText();
                                                } else if ("ActionName".equalsIgnoreCase(ep.getName())){
                                                    ptzAction.ActionName = ep.getText();
                                                } else if ("ActionNum".equalsIgnoreCase(ep.getName())){
                                                    ptzAction.ActionNum = ep.getText();
                                                }
                                            }
                                            move.ptzList.add(ptzAction);
                                        }
                                    }
                                }
                            } else if ("FullScreen".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    move.fullScreen = true;
                                }
                            } else if ("BeepAlert".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    // The BeepAlert trigger sets the field named AlarmOut, while
                                    // the AlarmOut trigger just below sets the field named alarm.
                                    move.AlarmOut = true;
                                }
                            } else if ("AlarmOut".equalsIgnoreCase(el.getName())){
                                // elementText gives null when there is no Enable child, and the
                                // comparison then yields false. So alarm is assigned, true or
                                // false, whenever an AlarmOut element appears.
                                move.alarm = "true".equalsIgnoreCase(el.elementText("Enable"));
                            } else if ("Push".equalsIgnoreCase(el.getName())){
                                Iterator it = el.elementIterator();
                                while (it.hasNext()){
                                    Element ele = (Element) it.next();
                                    if ("Enable".equalsIgnoreCase(ele.getName())){
                                        // push stays at its default unless Enable reads true or
                                        // false, so the string has three possible states: "true",
                                        // "false", or untouched.
                                        if ("true".equalsIgnoreCase(ele.getText().toString())){
                                            move.push = "true";
                                        } else if ("false".equalsIgnoreCase(ele.getText().toString())){
                                            move.push = "false";
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("Schedule".equalsIgnoreCase(e.getName())){
                        Iterator ir = e.elementIterator();
                        while (ir.hasNext()){
                            Element el = (Element) ir.next();
                            // AllDay only sets allday to true; other text leaves the default.
                            if ("AllDay".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(el.getText())){
                                    move.allday = true;
                                }
                            } else if ("TimeBlockList".equalsIgnoreCase(el.getName())){
                                Iterator it = el.elementIterator();
                                while (it.hasNext()){
                                    Element ele = (Element) it.next();
                                    if ("TimeBlock_0".equalsIgnoreCase(ele.getName())){
                                        // Seven blocks, TimeBlock_0 to TimeBlock_6, are stored as
                                        // raw text. The format of each block is not checked here.
                                        move.timeBlock_0 = ele.getText();
                                    } else if ("TimeBlock_1".equalsIgnoreCase(ele.getName())){
                                        move.timeBlock_1 = ele.getText();
                                    } else if ("TimeBlock_2".equalsIgnoreCase(ele.getName())){
                                        move.timeBlock_2 = ele.getText();
                                    } else if ("TimeBlock_3".equalsIgnoreCase(ele.getName())){
                                        move.timeBlock_3 = ele.getText();
                                    } else if ("TimeBlock_4".equalsIgnoreCase(ele.getName())){
                                        move.timeBlock_4 = ele.getText();
                                    } else if ("TimeBlock_5".equalsIgnoreCase(ele.getName())){
                                        move.timeBlock_5 = ele.getText();
                                    } else if ("TimeBlock_6".equalsIgnoreCase(ele.getName())){
                                        move.timeBlock_6 = ele.getText();
                                    }
                                }
                            }
                        }
                    } else if ("MotionRegionList".equalsIgnoreCase(e.getName())){
                        Iterator it = e.elementIterator();
                        // regionList is rebuilt for each MotionRegionList, and only children named
                        // Region are added to it.
                        move.regionList = new ArrayList<>();
                        while (it.hasNext()){
                            Element el = (Element) it.next();
                            if ("Region".equalsIgnoreCase(el.getName())){
                                Iterator ir = el.elementIterator();
                                MOVE.Region region = new MOVE.Region();
                                while (ir.hasNext()){
                                    Element ele = (Element) ir.next();
                                    if ("ID".equalsIgnoreCase(ele.getName())){
                                        // isRegion turns true once any Region carries an ID
                                        // element. A Region without ID is still added but does not
                                        // set the flag, and the flag is never cleared.
                                        move.isRegion = true;
                                        region.ID = ele.getText();
                                    } else if ("TopLeftX".equalsIgnoreCase(ele.getName())){
                                        region.TopLeftX = ele.getText();
                                    } else if ("TopLeftY".equalsIgnoreCase(ele.getName())){
                                        region.TopLeftY = ele.getText();
                                    } else if ("BottomRightX".equalsIgnoreCase(ele.getName())){
                                        region.BottomRightX = ele.getText();
                                    } else if ("BottomRightY".equalsIgnoreCase(ele.getName())){
                                        region.BottomRightY = ele.getText();
                                    }
                                }
                                // Regions are added in document order, and coordinates stay as
                                // text for the caller to convert.
                                move.regionList.add(region);
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return move;
    }

    /**
     * Copies twelve strings, RegionX_0 to RegionX_11, from a MotionRegionListV2 root into the
     * matching fields. A missing one keeps its default, and null is returned for another root or a
     * parse failure.
     */
    public static MOVE_REGIONSV2 parseMoveRegionsV2(String xml){
        SAXReader reader = newReader();
        Document document;
        MOVE_REGIONSV2 moveRegionsV2 = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("MotionRegionListV2".equalsIgnoreCase(root.getName())){
                moveRegionsV2 = new MOVE_REGIONSV2();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    // Each tag maps to exactly one field by index; a tag such as RegionX_12
                    // matches nothing and is skipped.
                    if ("RegionX_0".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_0 = e.getText();
                    } else if ("RegionX_1".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_1 = e.getText();
                    } else if ("RegionX_2".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_2 = e.getText();
                    } else if ("RegionX_3".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_3 = e.getText();
                    } else if ("RegionX_4".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_4 = e.getText();
                    } else if ("RegionX_5".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_5 = e.getText();
                    } else if ("RegionX_6".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_6 = e.getText();
                    } else if ("RegionX_7".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_7 = e.getText();
                    } else if ("RegionX_8".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_8 = e.getText();
                    } else if ("RegionX_9".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_9 = e.getText();
                    } else if ("RegionX_10".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_10 = e.getText();
                    } else if ("RegionX_11".equalsIgnoreCase(e.getName())){
                        moveRegionsV2.RegionX_11 = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return moveRegionsV2;
    }

    /**
     * Reads the firmware packages a device offers, each with name, version, size and a description
     * split into two language texts.
     */
    public static List<UPDATE_FIRMWARE> parseFirmwares(String xml){
        SAXReader reader = newReader();
        Document document;
        // The list is created up front, so a wrong root or a parse failure returns an empty list,
        // never null.
        List<UPDATE_FIRMWARE> firmwares = new ArrayList<>();
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("FirmwareList".equalsIgnoreCase(root.getName())){
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element next = (Element) it.next();
                    // A firmware object is made for every child, but only Firmware children are
                    // added below; others are dropped.
                    UPDATE_FIRMWARE firmware = new UPDATE_FIRMWARE();
                    if ("Firmware".equalsIgnoreCase(next.getName())){
                        Iterator iterator = next.elementIterator();
                        while (iterator.hasNext()){
                            Element e = (Element) iterator.next();
                            if ("Name".equalsIgnoreCase(e.getName())){
                                firmware.Name = e.getText();
                            } else if ("Version".equalsIgnoreCase(e.getName())){
                                firmware.Version = e.getText();
                            } else if ("TotalSize".equalsIgnoreCase(e.getName())){
                                firmware.TotalSize = e.getText();
                            } else if ("Desc".equalsIgnoreCase(e.getName())){
                                // Any exception while building or parsing the language text is
                                // swallowed without printing. langCn and langEn keep their
                                // defaults, while fields already read for this firmware are kept.
                                try {
                                    String text = e.getText();
                                    // The Desc text carries nested langCn and langEn elements as
                                    // markup. The XML parser may already have turned the escapes
                                    // into real brackets; if it has not, these replaces do it.
                                    // Either way the result holds real angle brackets that can be
                                    // parsed a second time. Example:
                                    // "&lt;langCn&gt;X&lt;/langCn&gt;&lt;langEn&gt;Y&lt;/langEn&gt;"
                                    // becomes "<LANG><langCn>X</langCn><langEn>Y</langEn></LANG>",
                                    // which yields langCn "X" and langEn "Y".
                                    text = text.replace("&lt;", "<");
                                    text = text.replace("&gt;", ">");
                                    // Wrapping the text in LANG gives the fragment a single root,
                                    // which XML requires when langCn and langEn sit side by side.
                                    String xx = "<LANG>" + text + "</LANG>";
                                    // The wrapped string is parsed twice, once per language. Each
                                    // helper returns an empty string when its tag is missing or
                                    // the text does not parse.
                                    firmware.langCn = parseLangCn(xx);
                                    firmware.langEn = parseLangEn(xx);
                                } catch (Exception ex){

                                }
                            }
                        }
                        // Adding after the child loop means the description and the other fields
                        // are complete, whatever order they appeared in.
                        firmwares.add(firmware);
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return firmwares;
    }

    /**
     * Returns the text of the first langCn child directly under a LANG root. Example:
     * <LANG><langCn>A</langCn><langEn>B</langEn></LANG> gives A. An empty string comes back when
     * the root differs, no such child exists, or parsing fails.
     */
    public static String parseLangCn(String xml){
        SAXReader reader = newReader();
        Document document;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("LANG".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("langCn".equalsIgnoreCase(e.getName())){
                        // Returning on the first match means a second langCn element is never
                        // read.
                        return e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // This single fallback covers a wrong root, a missing tag and a parse failure alike, so
        // callers cannot tell them apart.
        return "";
    }

    /**
     * Mirrors parseLangCn for the langEn child. With the same example input it returns B, and it
     * falls back to an empty string in the same cases.
     */
    public static String parseLangEn(String xml){
        SAXReader reader = newReader();
        Document document;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("LANG".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("langEn".equalsIgnoreCase(e.getName())){
                        return e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads firmware transfer progress: status, total and sent sizes, and a Passport value, all as
     * text.
     */
    public static UPDATE_STATUS parseUpdateStatus(String xml){
        SAXReader reader = newReader();
        Document document;
        // An object is always returned, even for a wrong root or a parse failure, so callers must
        // inspect its fields rather than test for null.
        UPDATE_STATUS updateStatus = new UPDATE_STATUS();
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("Status".equalsIgnoreCase(root.getName())){
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    // The root and the wanted child are both named Status; only the child's text
                    // is stored.
                    if ("Status".equalsIgnoreCase(e.getName())){
                        updateStatus.Status = e.getText();
                    } else if ("TotalSize".equalsIgnoreCase(e.getName())){
                        updateStatus.TotalSize = e.getText();
                    } else if ("SentSize".equalsIgnoreCase(e.getName())){
                        updateStatus.SentSize = e.getText();
                    } else if ("Passport".equalsIgnoreCase(e.getName())){
                        updateStatus.Passport = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return updateStatus;
    }

    /**
     * Reads the scheduled maintenance settings: an enable flag, a mode, a weekday mask and a time,
     * the last three as raw text.
     */
    public static AutoMaintenance paseAutoMaintenance(String xml){
        SAXReader reader = newReader();
        Document document;
        AutoMaintenance autoMaintenance = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("AutoMaintenance".equalsIgnoreCase(root.getName())){
                autoMaintenance = new AutoMaintenance();
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        if ("true".equalsIgnoreCase(e.getText())){
                            // enable is only set to true; any other text leaves the default.
                            autoMaintenance.enable = true;
                        }
                    } else if ("Mode".equalsIgnoreCase(e.getName())){
                        autoMaintenance.Mode = e.getText();
                    } else if ("WeekDayMask".equalsIgnoreCase(e.getName())){
                        autoMaintenance.WeekDayMask = e.getText();
                    } else if ("MaintemanceTime".equalsIgnoreCase(e.getName())){
                        // The tag is matched as MaintemanceTime, exactly as spelled here, ignoring
                        // case.
                        autoMaintenance.MaintemanceTime = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {

        }
        // A parse failure is swallowed here without printing, and null is returned, just as for a
        // wrong root.
        return autoMaintenance;
    }

    /**
     * Reads the result of a firmware upgrade from an UpgradeStatus root: status, Passport and
     * firmware name.
     */
    public static UPDATE_RESULT parseUpdateResult(String xml){
        SAXReader reader = newReader();
        Document document;
        // As in parseUpdateStatus, an object is returned even for a wrong root or a parse failure,
        // with fields at their defaults.
        UPDATE_RESULT updateStatus = new UPDATE_RESULT();
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("UpgradeStatus".equalsIgnoreCase(root.getName())){
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    if ("Status".equalsIgnoreCase(e.getName())){
                        updateStatus.Status = e.getText();
                    } else if ("Passport".equalsIgnoreCase(e.getName())){
                        updateStatus.Passport = e.getText();
                    } else if ("FirmwareName".equalsIgnoreCase(e.getName())){
                        updateStatus.FirmwareName = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return updateStatus;
    }

    /**
     * Reads a network interface's addressing from an IPAddress root. The DHCP and DNS blocks are
     * flattened into prefixed fields, and all values stay text.
     */
    public static IPADDRESS parseIPAddress(String xml){
        SAXReader reader = newReader();
        Document document;
        IPADDRESS ipaddress = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // Because names are compared ignoring case, the root IPAddress and the child ipAddress
            // share a spelling; they are told apart only by depth.
            if ("IPAddress".equalsIgnoreCase(root.getName())){
                ipaddress = new IPADDRESS();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("ipVersion".equalsIgnoreCase(e.getName())){
                        ipaddress.ipVersion = e.getText();
                    } else if ("ipAddress".equalsIgnoreCase(e.getName())){
                        ipaddress.ipAddress = e.getText();
                    } else if ("SubnetMask".equalsIgnoreCase(e.getName())){
                        ipaddress.SubnetMask = e.getText();
                    } else if ("Gateway".equalsIgnoreCase(e.getName())){
                        ipaddress.Gateway = e.getText();
                    } else if ("MacAddress".equalsIgnoreCase(e.getName())){
                        ipaddress.MacAddress = e.getText();
                    } else if ("IPAdaptive".equalsIgnoreCase(e.getName())){
                        ipaddress.IPAdaptive = e.getText();
                    } else if ("DHCP".equalsIgnoreCase(e.getName())){
                        // Within DHCP, Enable and Status map to DHCP_Enable and DHCP_Status. The
                        // DNS block below uses the same pattern with its own three fields.
                        Iterator it = e.elementIterator();
                        while (it.hasNext()){
                            Element el = (Element) it.next();
                            if ("Enable".equalsIgnoreCase(el.getName())){
                                ipaddress.DHCP_Enable = el.getText();
                            } else if ("Status".equalsIgnoreCase(el.getName())){
                                ipaddress.DHCP_Status = el.getText();
                            }
                        }
                    } else if ("DNS".equalsIgnoreCase(e.getName())){
                        // Primary and secondary DNS servers are kept as the device's text; no
                        // address format check happens.
                        Iterator it = e.elementIterator();
                        while (it.hasNext()){
                            Element el = (Element) it.next();
                            if ("Enable".equalsIgnoreCase(el.getName())){
                                ipaddress.DNS_Enable = el.getText();
                            } else if ("PrimaryDNS".equalsIgnoreCase(el.getName())){
                                ipaddress.DNS_PrimaryDNS = el.getText();
                            } else if ("SecondaryDNS".equalsIgnoreCase(el.getName())){
                                ipaddress.DNS_SecondaryDNS = el.getText();
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * 解析ntp xml
     * @param xml
     * @return
     */
    public static TIME_NTP parseNTP(String xml){
        // Reads time server settings into TIME_NTP, keeping Enable, server name, time zone and
        // sync interval as text.
        SAXReader reader = newReader();
        Document document;
        // Null is returned when the root is not NTP or parsing fails.
        TIME_NTP ntp = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("NTP".equalsIgnoreCase(root.getName())){
                ntp = new TIME_NTP();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        ntp.Enable = e.getText();
                    } else if ("ServerName".equalsIgnoreCase(e.getName())){
                        ntp.ServerName = e.getText();
                    } else if ("TimeZone".equalsIgnoreCase(e.getName())){
                        ntp.TimeZone = e.getText();
                    } else if ("TimeSyncInterval".equalsIgnoreCase(e.getName())){
                        ntp.TimeSyncInterval = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return ntp;
    }

    /**
     * 解析抓拍配置xml
     * @param xml
     * @return
     */
    public static GRAPTH parseGRAPTH(String xml){
        // Reads snapshot settings: resolution, quality, count and the interval between shots, all
        // as text.
        SAXReader reader = newReader();
        Document document;
        GRAPTH grapth = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // The GRAPTH object is created only after the root matches SnapshotConfig; otherwise
            // null is returned.
            if ("SnapshotConfig".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                grapth = new GRAPTH();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("ResolutionWidth".equalsIgnoreCase(e.getName())){
                        grapth.ResolutionWidth = e.getText();
                    } else if ("ResolutionHeight".equalsIgnoreCase(e.getName())){
                        grapth.ResolutionHeight = e.getText();
                    } else if ("Quality".equalsIgnoreCase(e.getName())){
                        grapth.Quality = e.getText();
                    } else if ("SnapshotCount".equalsIgnoreCase(e.getName())){
                        grapth.SnapshotCount = e.getText();
                    } else if ("SnapshotIntervalTime".equalsIgnoreCase(e.getName())){
                        grapth.SnapshotIntervalTime = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return grapth;
    }

    /**
     * 解析远程回放按月查询xml
     * @param xml
     * @return
     */
    public static RECORD_MONTH parseRecordMonth(String xml){
        // Reads a month query for recorded video. The result is kept as one raw RecordInfo string,
        // which is not split or decoded here.
        SAXReader reader = newReader();
        Document document;
        RECORD_MONTH month = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("RecordInfoByMonth".equalsIgnoreCase(root.getName())){
                Iterator it = root.elementIterator();
                month = new RECORD_MONTH();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    if ("RecordInfo".equalsIgnoreCase(e.getName())){
                        // A second RecordInfo element overwrites the first, so only the last
                        // string is returned.
                        month.RecordInfo = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return month;
    }

    /**
     * 解析远程回放按天查询xml
     * @param xml
     * @return
     */
    public static List<RECORD_DAY> parseRecordDayList(String xml){
        // The list is created first, so an empty list rather than null comes back for a wrong root
        // or a parse failure.
        List<RECORD_DAY> list = new ArrayList<>();
        SAXReader reader = newReader();
        Document document;
        RECORD_DAY day;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("RecordInfoByDay".equalsIgnoreCase(root.getName())){
                Iterator next = root.elementIterator();
                while (next.hasNext()){
                    Element e = (Element) next.next();
                    // Every RecordInfoList block is read and appended in order, so segments from
                    // several blocks end up in one list.
                    if ("RecordInfoList".equalsIgnoreCase(e.getName())){
                        Iterator iterator = e.elementIterator();
                        while (iterator.hasNext()){
                            Element el = (Element) iterator.next();
                            // A new RECORD_DAY is built for each child, but only RecordInfo
                            // children are added; the others are discarded.
                            day = new RECORD_DAY();
                            if ("RecordInfo".equalsIgnoreCase(el.getName())){
                                Iterator it = el.elementIterator();
                                while (it.hasNext()){
                                    Element ele = (Element) it.next();
                                    if ("Channel".equalsIgnoreCase(ele.getName())){
                                        day.Channel = ele.getText();
                                    } else if ("RecordType".equalsIgnoreCase(ele.getName())){
                                        day.RecordType = ele.getText();
                                    } else if ("StartTime".equalsIgnoreCase(ele.getName())){
                                        day.StartTime = ele.getText();
                                    } else if ("EndTime".equalsIgnoreCase(ele.getName())){
                                        day.EndTime = ele.getText();
                                    }
                                }
                                // Channel, type, start and end times stay as text, in the order
                                // the device listed them.
                                list.add(day);
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 解析Time xml
     * @param xml
     * @return
     */
    public static TIME parseTime(String xml){
        // Reads the device clock settings: date format, time format and current system time, all
        // as text.
        SAXReader reader = newReader();
        Document document;
        // Null is returned when the root is not Time or parsing fails.
        TIME time = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("Time".equalsIgnoreCase(root.getName())){
                time = new TIME();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("DateTimeFormat".equalsIgnoreCase(e.getName())){
                        time.DateTimeFormat = e.getText();
                    } else if ("TimeFormat".equalsIgnoreCase(e.getName())){
                        time.TimeFormat = e.getText();
                    } else if ("SystemTime".equalsIgnoreCase(e.getName())){
                        time.SystemTime = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Reads audio settings from an AudioStream root: input method, codec and the input and output
     * volumes, all as text.
     */
    public static AUDIO parseAudio(String xml){
        SAXReader reader = newReader();
        Document document;
        AUDIO audio = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // Only the AudioStream root is accepted; any other root gives null.
            if ("AudioStream".equalsIgnoreCase(root.getName())){
                audio = new AUDIO();
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    if ("AudioInMethod".equalsIgnoreCase(e.getName())){
                        audio.AudioInMethod = e.getText();
                    } else if ("AudioInCodec".equalsIgnoreCase(e.getName())){
                        audio.AudioInCodec = e.getText();
                    } else if ("AudioInVolume".equalsIgnoreCase(e.getName())){
                        audio.AudioInVolume = e.getText();
                    } else if ("AudioOutVolume".equalsIgnoreCase(e.getName())){
                        audio.AudioOutVolume = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return audio;
    }

    /**
     * 解析夏令时实体类
     * @param xml
     * @return
     */
    public static DST parseDST(String xml){
        // Reads daylight saving settings. Enable, mode, time difference and the date-based or
        // week-based start and stop values are all kept as text, so callers choose between the
        // date and week pairs themselves.
        SAXReader reader = newReader();
        Document document;
        DST dst = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("DST".equalsIgnoreCase(root.getName())){
                dst = new DST();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        // Enable is kept as the device's text here, unlike parsers that turn it
                        // into a boolean.
                        dst.Enable = e.getText();
                    } else if ("Mode".equalsIgnoreCase(e.getName())){
                        dst.Mode = e.getText();
                    } else if ("TimeDifference".equalsIgnoreCase(e.getName())){
                        dst.TimeDifference = e.getText();
                    } else if ("DateModeStart".equalsIgnoreCase(e.getName())){
                        dst.DateModeStart = e.getText();
                    } else if ("DateModeStop".equalsIgnoreCase(e.getName())){
                        dst.DateModeStop = e.getText();
                    } else if ("WeekModeStart".equalsIgnoreCase(e.getName())){
                        dst.WeekModeStart = e.getText();
                    } else if ("WeekModeStop".equalsIgnoreCase(e.getName())){
                        dst.WeekModeStop = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return dst;
    }

    /**
     * 解析 云台实体类
     * @param xml
     * @return
     */
    public static PTZCFG parsePTZ(String xml){
        // Reads pan-tilt settings for a channel: enable, address, bit rate, protocol and speed,
        // the protocol list, and the watch behaviour.
        SAXReader reader = newReader();
        Document document;
        PTZCFG ptzcfg = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("PTZConfigChannel".equalsIgnoreCase(root.getName())){
                ptzcfg = new PTZCFG();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        // Enable becomes "true" only for the text true; any other value leaves the
                        // default.
                        if ("true".equalsIgnoreCase(e.getText())){
                            ptzcfg.Enable = "true";
                        }
                    } else if ("Address".equalsIgnoreCase(e.getName())){
                        ptzcfg.Address = e.getText();
                    } else if ("Bitrate".equalsIgnoreCase(e.getName())){
                        ptzcfg.Bitrate = e.getText();
                    } else if ("Protocol".equalsIgnoreCase(e.getName())){
                        ptzcfg.Protocol = e.getText();
                    } else if ("Speed".equalsIgnoreCase(e.getName())){
                        ptzcfg.Speed = e.getText();
                    } else if ("PTZProtocolList".equalsIgnoreCase(e.getName())){
                        Iterator it = e.elementIterator();
                        while (it.hasNext()){
                            Element el = (Element) it.next();
                            if ("ProtocolCount".equalsIgnoreCase(el.getName())){
                                // ProtocolCount is kept as text and not checked against how many
                                // PTZProtocol entries follow.
                                ptzcfg.PTZProtocolList_ProtocolCount = el.getText();
                            } else if ("PTZProtocol".equalsIgnoreCase(el.getName())){
                                Iterator it2 = el.elementIterator();
                                while (it2.hasNext()){
                                    Element ele = (Element) it2.next();
                                    if ("ProtocolName".equalsIgnoreCase(ele.getName())){
                                        // With several PTZProtocol entries, each ProtocolName
                                        // overwrites the previous one, so only the last name is
                                        // kept.
                                        ptzcfg.PTZProtocolList_ProtocolName = ele.getText();
                                    }
                                }
                            }
                        }
                    } else if ("PTZWatch".equalsIgnoreCase(e.getName())){
                        // The watch block's four children are flattened into PTZWatch_ fields, all
                        // as text.
                        Iterator it = e.elementIterator();
                        while (it.hasNext()){
                            Element el = (Element) it.next();
                            if ("Enable".equalsIgnoreCase(el.getName())){
                                ptzcfg.PTZWatch_Enable = el.getText();
                            } else if ("WatchMode".equalsIgnoreCase(el.getName())){
                                ptzcfg.PTZWatch_WatchMode = el.getText();
                            } else if ("PTZActionType".equalsIgnoreCase(el.getName())){
                                ptzcfg.PTZWatch_PTZActionType = el.getText();
                            } else if ("PTZActionID".equalsIgnoreCase(el.getName())){
                                ptzcfg.PTZWatch_PTZActionID = el.getText();
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return ptzcfg;
    }



    /**
     * 解析所有xml方法
     * @param xml
     */
    public static void parseAll(String xml){
        // Parses xml only so that listNodes can log its whole element tree. Nothing is returned,
        // and a parse failure is printed instead.
        SAXReader reader = newReader();
        Document document;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // Logging starts at the root and descends through every element, however deep the
            // document goes.
            listNodes(root);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * 遍历当前节点下所有节点
     * @param node
     */
    public static void listNodes(Element node){
        // Visits depth first: each element logs its name, then its attributes, then its own text,
        // before its children in document order. For <a x="1"><b>t</b></a> the log shows a, then x
        // with 1, then b, then b with t. Every line goes to Log.e under the tag dev_osd.
        Log.e("dev_osd", "当前节点的名称：" + node.getName());
        //首先获取当前结点的所有属性结点
        List<Attribute> list = node.attributes();
        //遍历属性结点
        for(Attribute attr:list){
            // Attributes are logged as name and value pairs, in the order the parser reports them.
            Log.e("dev_osd", "属性"+attr.getName() +":" + attr.getValue());
        }
        // The test uses the trimmed text, but the logged value is not trimmed. Whitespace-only
        // text is skipped, while spaces around real text are kept in the log.
        if(!(node.getTextTrim().equalsIgnoreCase(""))){
            Log.e("dev_osd", node.getName() + "：" + node.getText());
        }
        //同时迭代当前结点下面的所有子结点
        //递归遍历
        Iterator<Element> iterator = node.elementIterator();
        // Recursion depth equals the document's nesting depth, since each child element triggers
        // one more call.
        while (iterator.hasNext()){
            Element e = iterator.next();
            listNodes(e);
        }
    }

    /**
     * 解析p2p xml
     * @param xml
     * @return
     */
    public static List<P2PV2> parseP2p(String xml){
        // Reads the P2P identity entries from a P2PList root, each with an ID, a UUID and a SubKey
        // kept as text.
        SAXReader reader = newReader();
        Document document;
        // Created first, so a wrong root or a parse failure returns an empty list, not null.
        List<P2PV2> p2pV2 = new ArrayList<>();
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("P2PList".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    // Only children named P2P produce entries; others are skipped.
                    if ("P2P".equalsIgnoreCase(e.getName())){
                        P2PV2 p2P = new P2PV2();
                        Iterator it = e.elementIterator();
                        while (it.hasNext()){
                            Element ele = (Element) it.next();
                            if ("ID".equalsIgnoreCase(ele.getName())){
                                p2P.id = ele.getText();
                            } else if ("UUID".equalsIgnoreCase(ele.getName())){
                                p2P.uuid = ele.getText();
                            } else if ("SubKey".equalsIgnoreCase(ele.getName())){
                                p2P.SubKey = ele.getText();
                            }
                        }
                        // The entry is added after its children are read, so an entry missing some
                        // tags is still included, with those fields unset.
                        p2pV2.add(p2P);
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return p2pV2;
    }

    /**
     * 解析远程图化查询xml
     * @param xml
     * @return
     */
    public static List<RemoteImageBean> parseRemoteImage(String xml){
        // Reads a list of remote snapshot files: path, file name and capture time for each.
        SAXReader reader = newReader();
        Document document;
        // Unlike parseRemoteRecord, this returns null, not an empty list, for a wrong root or a
        // parse failure. An empty list means a SnapshotFileList with no entries.
        List<RemoteImageBean> list = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("SnapshotFileList".equalsIgnoreCase(root.getName())){
                list = new ArrayList<>();
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    if ("SnapshotFile".equalsIgnoreCase(e.getName())){
                        RemoteImageBean imageBean = new RemoteImageBean();
                        Iterator iterator = e.elementIterator();
                        while (iterator.hasNext()){
                            Element ele = (Element) iterator.next();
                            if ("PathName".equalsIgnoreCase(ele.getName())){
                                imageBean.pathName = ele.getText();
                            } else if ("FileName".equalsIgnoreCase(ele.getName())){
                                imageBean.fileName = ele.getText();
                            } else if ("SnapshotTime".equalsIgnoreCase(ele.getName())){
                                imageBean.snapshotTime = ele.getText();
                            }
                        }
                        list.add(imageBean);
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads a list of remote recording files: path, name, start and stop times, and size, all as
     * text.
     */
    public static List<RemoteRecordBean> parseRemoteRecord(String xml){
        SAXReader reader = newReader();
        Document document;
        // Created first, so a wrong root or a parse failure gives an empty list rather than null.
        List<RemoteRecordBean> list = new ArrayList<>();
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("RecordFileList".equalsIgnoreCase(root.getName())){
                Iterator it = root.elementIterator();
                while (it.hasNext()){
                    Element e = (Element) it.next();
                    // Only RecordFile children are added; other children of RecordFileList are
                    // skipped.
                    if ("RecordFile".equalsIgnoreCase(e.getName())){
                        RemoteRecordBean recordBean = new RemoteRecordBean();
                        Iterator iterator = e.elementIterator();
                        while (iterator.hasNext()){
                            Element ele = (Element) iterator.next();
                            if ("PathName".equalsIgnoreCase(ele.getName())){
                                recordBean.pathName = ele.getText();
                            } else if ("FileName".equalsIgnoreCase(ele.getName())){
                                recordBean.fileName = ele.getText();
                            } else if ("StartTime".equalsIgnoreCase(ele.getName())){
                                recordBean.startTime = ele.getText();
                            } else if ("StopTime".equalsIgnoreCase(ele.getName())){
                                recordBean.stopTime = ele.getText();
                            } else if ("FileSize".equalsIgnoreCase(ele.getName())){
                                recordBean.fileSize = ele.getText();
                            }
                        }
                        list.add(recordBean);
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads sound alarm settings: enable flag, sound type, delay and volume.
     */
    public static ALARM_AUDIO parseAlarmAudio(String xml){
        SAXReader reader = newReader();
        Document document;
        ALARM_AUDIO audio = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("AudioAlarm".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                audio = new ALARM_AUDIO();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        // Enable becomes "true" only when the text is true in any case; anything
                        // else leaves the default.
                        if ("TRUE".equalsIgnoreCase(e.getText()) || "true".equalsIgnoreCase(e.getText())){
                            audio.Enable = "true";
                        }
                    } else if ("Type".equalsIgnoreCase(e.getName())){
                        // Type, Delay and Volume stay as the device's text, with no numeric check.
                        audio.Type = e.getText() ;
                    } else if ("Delay".equalsIgnoreCase(e.getName())){
                        audio.Delay = e.getText();
                    } else if ("Volume".equalsIgnoreCase(e.getName())){
                        audio.Volume = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return audio;
    }


    /**
     * Reads timed capture settings for two destinations, FTP and SD card, each with an enable
     * value and an interval, flattened into prefixed fields.
     */
    public static CAPTURE parseCapture(String xml){
        SAXReader reader = newReader();
        Document document;
        CAPTURE capture = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("TimedCaptureConfig".equalsIgnoreCase(root.getName())){
                capture = new CAPTURE();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    // Both sub-blocks have the same shape, Enable and TimeInterval, and are read
                    // independently of each other.
                    if ("TimedCaptureFTP".equalsIgnoreCase(e.getName())){
                        Iterator it = e.elementIterator();
                        while (it.hasNext()){
                            Element ele = (Element) it.next();
                            if ("Enable".equalsIgnoreCase(ele.getName())){
                                capture.TimedCaptureFTP_Enable = ele.getText();
                            } else if ("TimeInterval".equalsIgnoreCase(ele.getName())){
                                capture.TimedCaptureFTP_TimeInterval = ele.getText();
                            }
                        }
                    } else if ("TimedCaptureSD".equalsIgnoreCase(e.getName())){
                        // The SD block fills its own pair of fields, so the FTP and SD settings
                        // never overwrite each other.
                        Iterator it = e.elementIterator();
                        while (it.hasNext()){
                            Element ele = (Element) it.next();
                            if ("Enable".equalsIgnoreCase(ele.getName())){
                                capture.TimedCaptureSD_Enable = ele.getText();
                            } else if ("TimeInterval".equalsIgnoreCase(ele.getName())){
                                capture.TimedCaptureSD_TimeInterval = ele.getText();
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return capture;
    }

    /**
     * Returns the text of the first child of a ResponseStatus root. For
     * <ResponseStatus><requestURL>/a</requestURL>...</ResponseStatus> the result is /a. For any
     * other root it returns the root's name, and it returns null when parsing fails before root is
     * set.
     */
    public static String getMyHttpXmlInfo(String xml){
        SAXReader reader = newReader();
        Document document;
        Element root = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            root = document.getRootElement();
            if ("ResponseStatus".equalsIgnoreCase(root.getName())){
                // Only the first child counts, whatever its name. An empty ResponseStatus makes
                // next() throw NoSuchElementException, which is not caught.
                Element next = (Element) root.elementIterator().next();
                return next.getText();
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // root is still null only when read or getRootElement did not complete, so null here
        // signals a parse failure.
        if (null == root) return null;
        return root.getName();
    }

    /**
     * Reads watch and cruise enable values from a PTZAdvance root, kept as raw text.
     * parsePtzAdvance2 reads the same root into a richer model.
     */
    public static PTZADVANCE parsePtzAdvance(String xml){
        SAXReader reader = newReader();
        Document document;
        PTZADVANCE ptzadvance = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("PTZAdvance".equalsIgnoreCase(root.getName())){
                ptzadvance = new PTZADVANCE();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("WatchEnable".equalsIgnoreCase(e.getName())){
                        // Text is copied as is, so callers may see "true", "false" or anything
                        // else the device sends.
                        ptzadvance.WatchEnable = e.getText();
                    } else if ("CruiseEnable".equalsIgnoreCase(e.getName())){
                        ptzadvance.CruiseEnable = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return ptzadvance;
    }

    /**
     * 解析警号状态xml
     * @param xml
     * @return
     */
    public static ALARM_OUT_STATE parseAlarmOutState(String xml){
        // Reads the alarm output state from an AlarmOutState root; the State value is kept as
        // text.
        SAXReader reader = newReader();
        Document document;
        ALARM_OUT_STATE state = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("AlarmOutState".equalsIgnoreCase(root.getName())){
                state = new ALARM_OUT_STATE();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    // A repeated State element overwrites the earlier one, so the last value wins.
                    if ("State".equalsIgnoreCase(e.getName())){
                        state.State = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 解析云台巡航与守望xml
     * @param xml
     * @return
     */
    public static PTZ_ADVANCE parsePtzAdvance2(String xml){
        // Reads the same PTZAdvance root as parsePtzAdvance, but into PTZ_ADVANCE. The two enable
        // flags are reduced to "true" or left at their defaults, and the preset range bounds for
        // cruise and watch are kept as text.
        SAXReader reader = newReader();
        Document document;
        PTZ_ADVANCE ptzadvance = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("PTZAdvance".equalsIgnoreCase(root.getName())){
                ptzadvance = new PTZ_ADVANCE();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("WatchEnable".equalsIgnoreCase(e.getName())){
                        // The flag is set only when the text is true in any case; other text
                        // leaves the default.
                        if (e.getText().equalsIgnoreCase("true"))
                        ptzadvance.WatchEnable = "true";
                    } else if ("CruiseEnable".equalsIgnoreCase(e.getName())){
                        if (e.getText().equalsIgnoreCase("true"))
                        ptzadvance.CruiseEnable = "true";
                    } else if ("BeginPresetNumForCruise".equalsIgnoreCase(e.getName())){
                        // Begin and end preset numbers stay strings; no ordering between begin and
                        // end is checked.
                        ptzadvance.BeginPresetNumForCruise = e.getText();
                    } else if ("EndPresetNumForCruise".equalsIgnoreCase(e.getName())){
                        ptzadvance.EndPresetNumForCruise = e.getText();
                    } else if ("BeginPresetNumForWatch".equalsIgnoreCase(e.getName())){
                        ptzadvance.BeginPresetNumForWatch = e.getText();
                    } else if ("EndPresetNumForWatch".equalsIgnoreCase(e.getName())){
                        ptzadvance.EndPresetNumForWatch = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return ptzadvance;
    }


    /**
     * 解析人体检测xml
     * @param xml
     * @return
     */
    public static PEOPLE parsePeople(String xml){
        // Reads human detection settings: enable, sensitivity, tracking, the triggered actions,
        // the weekly schedule and the detection regions. Returns null for another root or a parse
        // failure.
        SAXReader reader = newReader();
        Document document;
        // Null until the root is PeopleDetect, ignoring case.
        PEOPLE people = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("PeopleDetect".equalsIgnoreCase(root.getName())){
                people = new PEOPLE();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("Enable".equalsIgnoreCase(e.getName())){
                        // Enable is a boolean here, set only by the text true.
                        if ("true".equalsIgnoreCase(e.getText())){
                            people.Enable = true;
                        }
                    } else if ("Senstive".equalsIgnoreCase(e.getName())){
                        // Sensitivity and Track stay as text, matched with the Senstive spelling
                        // used by parseMove.
                        people.Senstive = e.getText();
                    } else if ("Track".equalsIgnoreCase(e.getName())){
                        people.Track = e.getText();
                    } else if ("Trigger".equalsIgnoreCase(e.getName())){
                        Iterator itor = e.elementIterator();
                        while (itor.hasNext()){
                            Element el = (Element) itor.next();
                            if ("BeepAlert".equalsIgnoreCase(el.getName())){
                                // As in parseMove, only the text of the first child of each
                                // trigger element is compared, and the trigger element must not be
                                // empty. The same holds for Mail, Ftp, Snapshot and Record below,
                                // and for AlarmOut when it has no Enable child.
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    people.BeepAlert = true;
                                }
                            } else if ("Mail".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    people.Mail = true;
                                }
                            } else if ("Ftp".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    people.Ftp = true;
                                }
                            } else if ("Snapshot".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    people.Snapshot = true;
                                }
                            } else if ("Record".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    people.Record = true;
                                }
                            } else if ("AlarmOut".equalsIgnoreCase(el.getName()) && el.element("Enable") == null){
                                if ("true".equalsIgnoreCase(((Element) el.elementIterator().next()).getText())){
                                    people.AlarmOut = true;
                                }
                            } else if ("AlarmOut".equalsIgnoreCase(el.getName())){
                                // This branch runs only when the element has an Enable child,
                                // since the one above already took every AlarmOut without it.
                                Iterator it2 = el.elementIterator();
                                while (it2.hasNext()){
                                    Element el2 = (Element) it2.next();
                                    if ("Enable".equalsIgnoreCase(el2.getName())){
                                        if ("true".equalsIgnoreCase(el2.getText())){
                                            people.AlarmOut = true;
                                        }
                                    } else if ("AlarmOutMask".equalsIgnoreCase(el2.getName())){
                                        // The mask is kept as text; no bits are decoded here.
                                        people.AlarmOutMask = el2.getText();
                                    }
                                }
                            } else if ("Push".equalsIgnoreCase(el.getName())){
                                Iterator it = el.elementIterator();
                                while (it.hasNext()){
                                    Element ele = (Element) it.next();
                                    if ("Enable".equalsIgnoreCase(ele.getName())){
                                        // Push is a boolean that changes only for the texts true
                                        // or false; any other text leaves it unchanged.
                                        if ("true".equalsIgnoreCase(ele.getText().toString())){
                                            people.Push = true;
                                        }else if ("false".equalsIgnoreCase(ele.getText().toString())){
                                            people.Push = false;
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("Schedule".equalsIgnoreCase(e.getName())){
                        Iterator it = e.elementIterator();
                        while (it.hasNext()){
                            Element el = (Element) it.next();
                            if ("AllDay".equalsIgnoreCase(el.getName())){
                                if ("true".equalsIgnoreCase(el.getText())){
                                    // Unlike parseMove's boolean allday, this flag is stored as
                                    // the string "true".
                                    people.Schedule_AllDay = "true";
                                }
                            } else if ("TimeBlockList".equalsIgnoreCase(el.getName())){
                                Iterator it2 = el.elementIterator();
                                while (it2.hasNext()){
                                    Element el2 = (Element) it2.next();
                                    // The seven time blocks are copied as text into
                                    // Schedule_TimeBlock fields, numbered 0 to 6 after the tags.
                                    if ("TimeBlock_0".equalsIgnoreCase(el2.getName())){
                                        people.Schedule_TimeBlock_0 = el2.getText();
                                    } else if ("TimeBlock_1".equalsIgnoreCase(el2.getName())){
                                        people.Schedule_TimeBlock_1 = el2.getText();
                                    } else if ("TimeBlock_2".equalsIgnoreCase(el2.getName())){
                                        people.Schedule_TimeBlock_2 = el2.getText();
                                    } else if ("TimeBlock_3".equalsIgnoreCase(el2.getName())){
                                        people.Schedule_TimeBlock_3 = el2.getText();
                                    } else if ("TimeBlock_4".equalsIgnoreCase(el2.getName())){
                                        people.Schedule_TimeBlock_4 = el2.getText();
                                    } else if ("TimeBlock_5".equalsIgnoreCase(el2.getName())){
                                        people.Schedule_TimeBlock_5 = el2.getText();
                                    } else if ("TimeBlock_6".equalsIgnoreCase(el2.getName())){
                                        people.Schedule_TimeBlock_6 = el2.getText();
                                    }
                                }
                            }
                        }
                    } else if ("PeopleDetectRegionList".equalsIgnoreCase(e.getName())){
                        Iterator it = e.elementIterator();
                        // regionList is rebuilt for each PeopleDetectRegionList, so only the last
                        // such block's regions remain.
                        people.regionList = new ArrayList<>();
                        while (it.hasNext()){
                            Element el = (Element) it.next();
                            if ("Region".equalsIgnoreCase(el.getName())){
                                Iterator ir = el.elementIterator();
                                PEOPLE.Region region = new PEOPLE.Region();
                                while (ir.hasNext()){
                                    Element ele = (Element) ir.next();
                                    // Region ID and corner coordinates stay as text. A Region with
                                    // none of these tags is still added, with empty fields.
                                    if ("ID".equalsIgnoreCase(ele.getName())){
                                        region.ID = ele.getText();
                                    } else if ("TopLeftX".equalsIgnoreCase(ele.getName())){
                                        region.TopLeftX = ele.getText();
                                    } else if ("TopLeftY".equalsIgnoreCase(ele.getName())){
                                        region.TopLeftY = ele.getText();
                                    } else if ("BottomRightX".equalsIgnoreCase(ele.getName())){
                                        region.BottomRightX = ele.getText();
                                    } else if ("BottomRightY".equalsIgnoreCase(ele.getName())){
                                        region.BottomRightY = ele.getText();
                                    }
                                }
                                people.regionList.add(region);
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return people;
    }

    /**
     * 解析4g卡信息
     * @param xml
     * @return
     */
    public static INFO_4GCARD parse4GCARDInfo(String xml){
        // Reads identity and network details of a mobile data card, all as text.
        SAXReader reader = newReader();
        Document document;
        INFO_4GCARD info_4gcard = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // The root name begins with an underscore, _4GCardInfo; any other root gives null.
            if ("_4GCardInfo".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                info_4gcard = new INFO_4GCARD();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("IMSI".equalsIgnoreCase(e.getName())){
                        info_4gcard.IMSI = e.getText();
                    } else if ("IMEI".equalsIgnoreCase(e.getName())){
                        info_4gcard.IMEI = e.getText();
                    } else if ("ACT".equalsIgnoreCase(e.getName())){
                        info_4gcard.ACT = e.getText();
                    } else if ("Operator".equalsIgnoreCase(e.getName())){
                        info_4gcard.Operator = e.getText();
                    } else if ("Band".equalsIgnoreCase(e.getName())){
                        info_4gcard.Band = e.getText();
                    } else if ("ICCID".equalsIgnoreCase(e.getName())){
                        info_4gcard.ICCID = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return info_4gcard;
    }


    /**
     * 解析4g卡配置信息
     * @param xml
     * @return
     */
    public static CFG_4GCARD parse4GCARDCFG(String xml){
        // Reads the mobile data card configuration; only SignalVal is taken, as text.
        SAXReader reader = newReader();
        Document document;
        CFG_4GCARD cfg_4gcard = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("_4GCardCfg".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                cfg_4gcard = new CFG_4GCARD();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    // A repeated SignalVal overwrites the earlier one, so the last value wins.
                    if ("SignalVal".equalsIgnoreCase(e.getName())){
                        cfg_4gcard.SignalVal = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return cfg_4gcard;
    }

    /**
     * Reads four trigger groups: TriggerHddError, TriggerIilegalAccess, TriggerBrokenline and
     * TriggerHddFull. From each it reads the BeepAlert, Mail and NotifyAMS sub-elements and stores
     * the text of their Enable child, as raw text, in a field named after the group and action.
     * Null comes back for a root other than exception or a parse failure.
     */
    public static EXCEPTION parseException(String xml){
        SAXReader reader = newReader();
        Document document;
        EXCEPTION exception = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("exception".equalsIgnoreCase(root.getName())){
                exception = new EXCEPTION();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    // Each group is read the same way; a group missing from the reply leaves its
                    // three fields at their defaults.
                    if ("TriggerHddError".equalsIgnoreCase(e.getName())){
                        Iterator itor = e.elementIterator();
                        while (itor.hasNext()){
                            Element el = (Element) itor.next();
                            if ("BeepAlert".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        // The Enable text is stored as received, so "true",
                                        // "false" or other values pass through unchanged.
                                        exception.HddError_BeepAlert = e1.getText();
                                    }
                                }
                            } else if ("Mail".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.HddError_Mail = e1.getText();
                                    }
                                }
                            } else if ("NotifyAMS".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        // The NotifyAMS element fills a field ending in _Notify;
                                        // the tag and field names differ.
                                        exception.HddError_Notify = e1.getText();
                                    }
                                }
                            }
                        }
                    } else if ("TriggerIilegalAccess".equalsIgnoreCase(e.getName())){
                        Iterator itor = e.elementIterator();
                        while (itor.hasNext()){
                            Element el = (Element) itor.next();
                            if ("BeepAlert".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.IilegalAccess_BeepAlert = e1.getText();
                                    }
                                }
                            } else if ("Mail".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.IilegalAccess_Mail = e1.getText();
                                    }
                                }
                            } else if ("NotifyAMS".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.IilegalAccess_Notify = e1.getText();
                                    }
                                }
                            }
                        }
                    } else if ("TriggerBrokenline".equalsIgnoreCase(e.getName())){
                        Iterator itor = e.elementIterator();
                        while (itor.hasNext()){
                            Element el = (Element) itor.next();
                            if ("BeepAlert".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.Brokenline_BeepAlert = e1.getText();
                                    }
                                }
                            } else if ("Mail".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.Brokenline_Mail = e1.getText();
                                    }
                                }
                            } else if ("NotifyAMS".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.Brokenline_Notify = e1.getText();
                                    }
                                }
                            }
                        }
                    } else if ("TriggerHddFull".equalsIgnoreCase(e.getName())){
                        Iterator itor = e.elementIterator();
                        while (itor.hasNext()){
                            Element el = (Element) itor.next();
                            if ("BeepAlert".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.HddFull_BeepAlert = e1.getText();
                                    }
                                }
                            } else if ("Mail".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.HddFull_Mail = e1.getText();
                                    }
                                }
                            } else if ("NotifyAMS".equalsIgnoreCase(el.getName())){
                                Iterator iterator1 = el.elementIterator();
                                while (iterator1.hasNext()){
                                    Element e1= (Element) iterator1.next();
                                    if ("Enable".equalsIgnoreCase(e1.getName())){
                                        exception.HddFull_Notify = e1.getText();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return exception;
    }

    /**
     * Reads the cloud storage device ID from a CloudStorage root; getDeviceIdXml builds a document
     * with this same root name.
     */
    public static DEV_OBS_ID parseDevId(String xml){
        SAXReader reader = newReader();
        Document document;
        DEV_OBS_ID devObsId = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // Only the CloudStorage root is accepted, and only DeviceID is read from it.
            if ("CloudStorage".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                devObsId = new DEV_OBS_ID();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("DeviceID".equalsIgnoreCase(e.getName())){
                        devObsId.DeviceID = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return devObsId;
    }


    /**
     * Reads the binding code and its validity from a DeviceBindConfig root, both kept as text.
     */
    public static BindConfig parseBindConfig(String xml){
        SAXReader reader = newReader();
        Document document;
        BindConfig bindConfig = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("DeviceBindConfig".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                bindConfig = new BindConfig();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    // SCode and SCodeValid are stored separately; nothing here checks the code
                    // against its validity value.
                    if ("SCode".equalsIgnoreCase(e.getName())){
                        bindConfig.SCode = e.getText();
                    } else if ("SCodeValid".equalsIgnoreCase(e.getName())){
                        bindConfig.SCodeValid = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return bindConfig;
    }

    /**
     * Reads face library entries from an ImagePersonMapList root: index, person name, image name
     * with a derived file-name form, and a remark.
     */
    public static List<FAMILY> parseFamilyList(String xml){
        SAXReader reader = newReader();
        Document document;
        List<FAMILY> familyList = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("ImagePersonMapList".equalsIgnoreCase(root.getName())){
                familyList = new ArrayList<>();
                Iterator itor = root.elementIterator();
                FAMILY family = null;
                while (itor.hasNext()){
                    Element e = (Element) itor.next();
                    // An entry is created and added for every root child, even one not named
                    // ImagePersonMap, so list positions match child positions.
                    family = new FAMILY();
                    if ("ImagePersonMap".equalsIgnoreCase(e.getName())){
                        Iterator itor1 = e.elementIterator();
                        while (itor1.hasNext()){
                            Element e1 = (Element) itor1.next();
                            if ("ItemIndex".equalsIgnoreCase(e1.getName())){
                                // ItemIndex goes through Integer.parseInt with no catch, so
                                // non-numeric text throws NumberFormatException out of the method.
                                family.ItemIndex = Integer.parseInt(e1.getText());
                            } else if ("PersonName".equalsIgnoreCase(e1.getName())){
                                family.PersonName = e1.getText();
                            } else if ("ImageName".equalsIgnoreCase(e1.getName())){
                                family.ImageName = e1.getText();
                                // The derived name is computed only for a non-empty image name;
                                // otherwise imgUri keeps its default.
                                if (family.ImageName.length() > 0){
                                    // Every slash becomes an underscore, so face/01.jpg becomes
                                    // face_01.jpg, giving a name without path separators.
                                    family.imgUri = family.ImageName.replace("/", "_");
                                }
                            } else if ("Remark".equalsIgnoreCase(e1.getName())){
                                family.Remark = e1.getText();
                            }
                        }
                    }
                    familyList.add(family);
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return familyList;
    }

    /**
     * Reads the cloud storage enable status from a BaseConfig root.
     */
    public static OBS_ENABLE parseOBSEnable(String xml){
        SAXReader reader = newReader();
        Document document;
        OBS_ENABLE enable = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("BaseConfig".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                enable = new OBS_ENABLE();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("EnableStatus".equalsIgnoreCase(e.getName())){
                        // EnableStatus becomes "true" only for the text true; other text leaves
                        // the default.
                        if ("true".equalsIgnoreCase(e.getText())){
                            enable.EnableStatus = "true";
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * Reads a cloud recording plan: stream mode, record mode and seven daily time blocks, all as
     * text.
     */
    public static OBS_RECORD parseOBSRecordPlan(String xml){
        SAXReader reader = newReader();
        Document document;
        OBS_RECORD record = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("RecordPlan".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                record = new OBS_RECORD();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("StreamMode".equalsIgnoreCase(e.getName())){
                        record.StreamMode = e.getText();
                    }
                    // StreamMode is tested in its own if, and RecordMode and TimeBlockList in a
                    // separate chain. The names differ, so each child still fills at most one
                    // field.
                    if ("RecordMode".equalsIgnoreCase(e.getName())){
                        record.RecordMode = e.getText();
                    } else if ("TimeBlockList".equalsIgnoreCase(e.getName())){
                        // The seven blocks TimeBlock_0 to TimeBlock_6 are copied as text; unknown
                        // block names are skipped.
                        Iterator itor = e.elementIterator();
                        while (itor.hasNext()){
                            Element e1 = (Element) itor.next();
                            if ("TimeBlock_0".equalsIgnoreCase(e1.getName())){
                                record.TimeBlock_0 = e1.getText();
                            } else if ("TimeBlock_1".equalsIgnoreCase(e1.getName())){
                                record.TimeBlock_1 = e1.getText();
                            } else if ("TimeBlock_2".equalsIgnoreCase(e1.getName())){
                                record.TimeBlock_2 = e1.getText();
                            } else if ("TimeBlock_3".equalsIgnoreCase(e1.getName())){
                                record.TimeBlock_3 = e1.getText();
                            } else if ("TimeBlock_4".equalsIgnoreCase(e1.getName())){
                                record.TimeBlock_4 = e1.getText();
                            } else if ("TimeBlock_5".equalsIgnoreCase(e1.getName())){
                                record.TimeBlock_5 = e1.getText();
                            } else if ("TimeBlock_6".equalsIgnoreCase(e1.getName())){
                                record.TimeBlock_6 = e1.getText();
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Reads cloud storage health from a BaseStatus root: network status, storage status and an
     * error code, all as text.
     */
    public static OBS_STATUS parseOBSSTATUS(String xml){
        SAXReader reader = newReader();
        Document document;
        OBS_STATUS status = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            // Only BaseStatus is accepted; any other root returns null.
            if ("BaseStatus".equalsIgnoreCase(root.getName())){
                Iterator iterator = root.elementIterator();
                status = new OBS_STATUS();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    if ("NetworkStatus".equalsIgnoreCase(e.getName())){
                        status.NetworkStatus = e.getText();
                    } else if ("StorageStatus".equalsIgnoreCase(e.getName())){
                        status.StorageStatus = e.getText();
                    } else if ("ErrorCode".equalsIgnoreCase(e.getName())){
                        status.ErrorCode = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Shares the Device root name with parseCAP, but reads only SubHistoryStreamSupport, as text.
     */
    public static CAP_NVR parseNVRCap(String xml){
        SAXReader reader = newReader();
        Document document;
        CAP_NVR nvrcap = null;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("Device".equalsIgnoreCase(root.getName())){
                nvrcap = new CAP_NVR();
                Iterator iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                    // Other capability children are skipped here, so this model holds only the one
                    // value.
                    if ("SubHistoryStreamSupport".equalsIgnoreCase(e.getName())){
                        nvrcap.SubHistoryStreamSupport = e.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return nvrcap;
    }

    /**
     * Returns the first statusCode under a ResponseStatus root as an int.
     */
    public static int parseFaceResponse(String xml){
        // This starting value is what the method returns when the root differs, no statusCode
        // exists, or parsing fails.
        int statusCode = 0xAA;
        SAXReader reader = newReader();
        Document document;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            if ("ResponseStatus".equalsIgnoreCase(root.getName())){
                Iterator itor = root.elementIterator();
                while (itor.hasNext()){
                    Element e = (Element) itor.next();
                    if ("statusCode".equalsIgnoreCase(e.getName())){
                        // Returning on the first match ignores later statusCode elements. Text
                        // that is not a number throws NumberFormatException out of the method.
                        return Integer.parseInt(e.getText());
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // Reached for a wrong root, a missing statusCode or a DocumentException, all giving the
        // same value.
        return statusCode;
    }
    /**
     * 构造云存储设备ID xml
     * @param did
     * @return
     */
    public static String getDeviceIdXml(String did){
        // %1$s and %2$s pick arguments by position: did goes into DeviceID, and
        // ObsServerApi.OBS_SERVER_IP_STORE goes into DomainName. A null did is formatted as the
        // text null.
        String x = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<CloudStorage Version=\"1.0\">\n" +
                        "<DeviceID>%1$s</DeviceID>\n" +
                        "<DomainName>%2$s</DomainName>\n" +
                        "</CloudStorage>",
                 did, ObsServerApi.OBS_SERVER_IP_STORE);
        return x;
    }


    /**
     * 解析远程接口list
     * @param xml
     * @return
     */
    public static List<ChannalInfo> parseChannalInfoList(String xml) {
        // Created first, so a wrong root or a parse failure returns an empty list, never null.
        ArrayList<ChannalInfo> mList = new ArrayList<>();
        SAXReader reader = newReader();
        Document document;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            Iterator iterator;
            Iterator it;
            // Only a DevConnectList root is read; any other root leaves the list empty.
            if("DevConnectList".equalsIgnoreCase(root.getName())) {
                iterator = root.elementIterator();
                while (iterator.hasNext()){
                    Element e = (Element) iterator.next();
                // Only DevConnect children produce entries; other children are skipped without
                // adding anything.
                if("DevConnect".equalsIgnoreCase(e.getName())) {
                    ChannalInfo info =new ChannalInfo();
                    it = e.elementIterator();
                    while (it.hasNext()) {
                        Element ele = (Element) it.next();
                        // Each tag is tested in its own if rather than an else-if chain, so every
                        // child is compared against all names. Because the names differ, at most
                        // one setter runs per child.
                        if ("ChannelID".equalsIgnoreCase(ele.getName())) {
                            info.setChannelID(ele.getText());
                        }
                        if ("DeviceName".equalsIgnoreCase(ele.getName())) {
                            info.setDeviceName(ele.getText());
                        }
                        if ("IP".equalsIgnoreCase(ele.getName())) {
                            info.setIP(ele.getText());
                        }
                        if ("Username".equalsIgnoreCase(ele.getName())) {
                            info.setUsername(ele.getText());
                        }
                        if ("Password".equalsIgnoreCase(ele.getName())) {
                            info.setPassword(ele.getText());
                        }
                        if ("MAC".equalsIgnoreCase(ele.getName())) {
                            info.setMAC(ele.getText());
                        }
                        if ("DevType".equalsIgnoreCase(ele.getName())) {
                            info.setDevType(ele.getText());
                        }
                        if ("SoftwareVersion".equalsIgnoreCase(ele.getName())) {
                            info.setSoftwareVersion(ele.getText());
                        }
                        if ("ProtocolType".equalsIgnoreCase(ele.getName())) {
                            info.setProtocolType(ele.getText());
                        }
                        if ("DevChannelCount".equalsIgnoreCase(ele.getName())) {
                            info.setDevChannelCount(ele.getText());
                        }
                        if ("DevPort".equalsIgnoreCase(ele.getName())) {
                            info.setDevPort(ele.getText());
                        }
                        // DID text may hold several values separated by commas. Only the part
                        // before the first comma is checked, with DIDUtils.isDid.
                        if ("DID".equalsIgnoreCase(ele.getName())) {
                            String did = ele.getText();
                            // When that check fails, the whole value is replaced by an empty
                            // string. Example: X,Y is kept as X,Y when X passes, and becomes an
                            // empty string when it does not.
                            if (!DIDUtils.isDid(did.split(",")[0])){
                                did = "";
                            }
                            // The stored DID keeps all its comma-separated parts when the first
                            // one passed; only the rejected case is emptied.
                            info.setDID(did);
                        }
                        if ("TutkEnable".equalsIgnoreCase(ele.getName())) {
                            info.setTutkEnable(ele.getText());
                        }
                        if ("SubnetMask".equalsIgnoreCase(ele.getName())) {
                            info.setSubnetMask(ele.getText());
                        }
                        if ("TutkStatus".equalsIgnoreCase(ele.getName())) {
                            info.setTutkStatus(ele.getText());
                        }
                        if ("Gateway".equalsIgnoreCase(ele.getName())) {
                            info.setGateway(ele.getText());
                        }
                    }
                    mList.add(info);
                }
                }
            }
        }catch (DocumentException e){
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 解析通道状态list
     * @param xml
     * @return
     */
    public static List<ChannalStatusInfo> parseChannalStatusList(String xml) {
        // Reads per-channel login status from a DevStatusList root, one entry per child.
        ArrayList<ChannalStatusInfo> mList = new ArrayList<>();
        SAXReader reader = newReader();
        Document document;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            Iterator iterator;
            Iterator it;
            if("DevStatusList".equalsIgnoreCase(root.getName())) {
                iterator = root.elementIterator();
                while (iterator.hasNext()){
                    // A status object is made for every child and added even when the child is not
                    // DevStatus. List index i therefore matches the i-th child, and entries
                    // without LoginStatus keep their defaults.
                    ChannalStatusInfo info =new ChannalStatusInfo();
                    Element e = (Element) iterator.next();
                    if("DevStatus".equalsIgnoreCase(e.getName())) {
                            it = e.elementIterator();
                            while (it.hasNext()) {
                                Element ele = (Element) it.next();
                                if ("LoginStatus".equalsIgnoreCase(ele.getName())) {
                                    info.setLoginStatus(ele.getText());
                                }
                            }
                        }
                    // Adding outside the name check keeps the positional match between entries and
                    // child elements.
                    mList.add(info);
                    }
            }
        }catch (DocumentException e){
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 构造前端设备网络配置（小）
     * @param info
     * @return
     */
    public static String getInterfaceEasyInfo(ChannalInfo info){
        // Fills FrontInterfaceEasyInfo from info in positional order: channel ID, IP, subnet mask
        // into SubnetAddress, gateway, and MAC into MACAddress. A null getter result appears as
        // the text null.
        String x = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                        "<FrontInterfaceEasyInfo Version=\"1.0\">\n" +
                        "<ChannelID>%1$s</ChannelID>\n" +
                        "<IPAddress>%2$s</IPAddress>\n" +
                        "<SubnetAddress>%3$s</SubnetAddress>\n" +
                        "<Gateway>%4$s</Gateway>\n"+
                        "<MACAddress>%5$s</MACAddress>\n"+
                        "</FrontInterfaceEasyInfo>",
                info.getChannelID(),info.getIP(),info.getSubnetMask(),info.getGateway(),info.getMAC());
        return x;
    }

    //解析设备能力xml中FunctionList下的Decode
    public static String parseChannelDeviceCap(String xml) {
        // Concatenates the text of every Decode child of every FunctionList under a Device root,
        // with no separator, so Decode texts a and b give ab.
        StringBuilder stringBuilder = new StringBuilder();
        SAXReader reader = newReader();
        Document document;
        try {
            document = reader.read(HttpUtils.str2Is(xml));
            Element root = document.getRootElement();
            Iterator iterator;
            Iterator it;
            if ("Device".equalsIgnoreCase(root.getName())) {
                iterator = root.elementIterator();
                while (iterator.hasNext()) {
                    Element myElement = (Element) iterator.next();
                    // Several FunctionList blocks are all scanned, and their Decode texts are
                    // joined in document order.
                    if ("FunctionList".equalsIgnoreCase(myElement.getName())) {
                        it = myElement.elementIterator();
                        while (it.hasNext()) {
                            Element next = (Element) it.next();
                            if ("Decode".equalsIgnoreCase(next.getName())) {
                                // Text is appended as is, so any spaces inside a Decode element
                                // remain in the result.
                                stringBuilder.append(next.getText());
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // An empty string comes back when the root is not Device, no Decode exists, or parsing
        // fails.
        return stringBuilder.toString();
    }
}
