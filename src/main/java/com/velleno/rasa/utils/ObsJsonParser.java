/*
 * Turns the JSON replies of the OBS server calls into model objects. Most parsers first read a
 * "code" field and read the nested "data" only when that code signals success. "data" is fetched
 * as text and parsed again, so it works whether the server sends it as an object or as a JSON
 * string. Failures are handled differently per method: some return null, some return an empty or
 * partly filled object or collection, and one lets a number-format exception through, so each
 * caller must follow its own method's contract. Missing fields fall back to the org.json defaults
 * of empty string, 0 or false unless a default is given.
 */
package com.velleno.rasa.utils;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.model.obsreturn.OBS_ADDUSER;
import com.velleno.rasa.model.obsreturn.OBS_CHANNEL_STATUS;
import com.velleno.rasa.model.obsreturn.OBS_DEVICEID;
import com.velleno.rasa.model.xmlconfig.OBS_AUTH;
import com.velleno.rasa.model.xmlconfig.OBS_FILE;
import com.velleno.rasa.model.xmlconfig.OBS_SERVER_STATUS;
import com.velleno.rasa.model.xmlconfig.OBS_SERVER_URL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对json数据返回进行解析
 */
public class ObsJsonParser {
    /**
     * 解析摄像机相关的权限信息
     */
    public static OBS_AUTH parseObsAuth(String data) {
        // The code is compared as text, so a numeric 200 and the string "200" both pass. Any other
        // code, or malformed JSON, yields null. Absent key fields are stored as empty strings.
        OBS_AUTH obsAuth = new OBS_AUTH();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                String _data = jsonObject.optString("data");
                JSONObject jsonData = new JSONObject(_data);
                String endpoint = jsonData.optString("endpoint");
                String bucket = jsonData.optString("bucket");
                String accesskey = jsonData.optString("accesskey");
                String secretkey = jsonData.optString("secretkey");

                obsAuth.endpoint = endpoint;
                obsAuth.bucket = bucket;
                obsAuth.accesskey = accesskey;
                obsAuth.secretkey = secretkey;
            } else {
                obsAuth = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            obsAuth = null;
        }
        return obsAuth;
    }


    /**
     * 解析摄像机相关的录像文件信息
     */
    public static List<OBS_FILE> parseObsFileList(String data) {

        // Returns null only for a code other than "200". A JSON error is logged and the entries
        // parsed before it are still returned, so an empty list can mean either no recordings or a
        // parse failure at the start.
        List<OBS_FILE> obsFileList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                String _data = jsonObject.optString("data");
                JSONObject jsonData = new JSONObject(_data);
                String strEntries = jsonData.optString("entries");
                // data.entries holds one object per recording, and each becomes an OBS_FILE in
                // array order.
                JSONArray entries = new JSONArray(strEntries);

                for (int i=0;i<entries.length();i++) {
                    JSONObject entries_sub = entries.optJSONObject(i);

                    OBS_FILE obsFile = new OBS_FILE();
                    // duration, size and pos default to 0 explicitly. The other numeric fields
                    // also fall back to 0, and string fields to an empty string, when absent.
                    int duration = entries_sub.optInt("duration", 0);
                    long size = entries_sub.optLong("size", 0);
                    String indexes = entries_sub.optString("indexes");
                    long endtime = entries_sub.optLong("endtime");
                    String fileUrl = entries_sub.optString("fileUrl");
                    long beginTime = entries_sub.optLong("beginTime");
                    String dueTime = entries_sub.optString("dueTime");
                    String type = entries_sub.optString("type");
                    long pos = entries_sub.optLong("pos", 0);
                    long iValue = entries_sub.optLong("i");
                    long time = entries_sub.optLong("time");

                    obsFile.duration = duration;
                    obsFile.size = size;
                    obsFile.indexes = indexes;
                    obsFile.endtime = endtime;
                    obsFile.fileUrl = fileUrl;
                    obsFile.beginTime = beginTime;
                    obsFile.dueTime = dueTime;
                    obsFile.type = type;
                    obsFile.pos = pos;
                    obsFile.i = iValue;
                    obsFile.time = time;

                    obsFileList.add(obsFile);
                }

            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obsFileList;
    }


    /**
     * 解析摄像机相关的录像文件信息
     */
    public static OBS_FILE parseObsIFile(String data) {
        // Returns null when code is not "200" or the JSON is invalid.
        OBS_FILE obsFile = new OBS_FILE();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                String _data = jsonObject.optString("data");
                JSONObject jsonData = new JSONObject(_data);
                // Reads the same fields as each entry of parseObsFileList, but directly from data,
                // for a reply that describes one file.
                int duration = jsonData.optInt("duration", 0);
                long size = jsonData.optLong("size", 0);
                String indexes = jsonData.optString("indexes");
                long endtime = jsonData.optLong("endtime");
                String fileUrl = jsonData.optString("fileUrl");
                long beginTime = jsonData.optLong("beginTime");
                String dueTime = jsonData.optString("dueTime");
                String type = jsonData.optString("type");
                long pos = jsonData.optLong("pos", 0);
                long i = jsonData.optLong("i");
                long time = jsonData.optLong("time");

                obsFile.duration = duration;
                obsFile.size = size;
                obsFile.indexes = indexes;
                obsFile.endtime = endtime;
                obsFile.fileUrl = fileUrl;
                obsFile.beginTime = beginTime;
                obsFile.dueTime = dueTime;
                obsFile.type = type;
                obsFile.pos = pos;
                obsFile.i = i;
                obsFile.time = time;


            } else {
                obsFile = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            obsFile = null;
        }
        return obsFile;
    }


    /**
     * Null or empty input gives an empty list. Start and end times must be decimal number text;
     * anything else throws NumberFormatException, which is not caught here and aborts the whole
     * conversion.
     */
    public static List<RemoteFile> obsFile2RemoteFile(List<RecordListVO> obssfiles) {

        List<RemoteFile> remoteFileList = new ArrayList<>();
        if (null != obssfiles && obssfiles.size() > 0) {
            for (int i=0;i<obssfiles.size();i++) {
                RecordListVO obsFile = obssfiles.get(i);
                RemoteFile remotefile = new RemoteFile(Long.parseLong(obsFile.getStart_time()),
                                                        Long.parseLong(obsFile.getEnd_time()),
                                                        obsFile.getType());

                remoteFileList.add(remotefile);
            }
        }

        return remoteFileList;
    }

    /**
     * Parses text laid out as yyyyMMdd HHmmss, with a space between the date and the time, in the
     * device's default time zone. Returns epoch milliseconds, or 0 when parsing fails.
     */
    public static long time2Mills(String time) {
        long time_mills = 0l;

        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared safely across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        try {
            Date date = sdf.parse(time);
            time_mills = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time_mills;
    }



    /**
     * code stays -1 when it is missing. data is kept for both CODE_OK and CODE_USER_EXISTS, so an
     * already registered user is treated like a success. On a JSON error the object is still
     * returned, with whatever was set before the error.
     */
    public static OBS_ADDUSER parseOBSADDUSER(String data) {
        OBS_ADDUSER obsAdduser = new OBS_ADDUSER();

        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            obsAdduser.code = code;
            if (ObsServerApi.CODE_OK == code || ObsServerApi.CODE_USER_EXISTS == code) {
                String _data = jsonObject.optString("data");
                obsAdduser.data = _data;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obsAdduser;
    }

    /**
     * Never returns null. deviceId is filled only when code equals CODE_OK, so the caller must
     * check code before using it.
     */
    public static OBS_DEVICEID parseOBSDEVICEID(String data) {

        OBS_DEVICEID obsDeviceid = new OBS_DEVICEID();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            obsDeviceid.code = code;
            if (ObsServerApi.CODE_OK == code) {
                String _data = jsonObject.optString("data");
                // The device id sits two levels deep, in data.registerModel.deviceId;
                // parseOBSDEVICEIDByGet reads it from data.deviceId instead.
                JSONObject jData = new JSONObject(_data);
                String registerModel = jData.optString("registerModel");
                JSONObject json_registerModel = new JSONObject(registerModel);
                String deviceid = json_registerModel.optString("deviceId");
                obsDeviceid.deviceId = deviceid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obsDeviceid;
    }

    /**
     * Same contract as parseOBSDEVICEID, for replies whose data object holds deviceId directly.
     */
    public static OBS_DEVICEID parseOBSDEVICEIDByGet(String data) {
        OBS_DEVICEID obsDeviceid = new OBS_DEVICEID();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            obsDeviceid.code = code;
            if (ObsServerApi.CODE_OK == code) {
                String _data = jsonObject.optString("data");
                JSONObject jData = new JSONObject(_data);
                String deviceid = jData.optString("deviceId");
                obsDeviceid.deviceId = deviceid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obsDeviceid;
    }

    /**
     * uids is a comma-separated list, e.g. "A,B", and data maps each uid to its own result object.
     * A uid enters the map only when its own code is CODE_OK and its deviceId is non-empty. A null
     * or empty uids gives an empty map, and if the top-level code is not CODE_OK the map is also
     * empty.
     */
    public static Map<String, String> parseOBSDEVICEIDByGetAll(String data, String uids) {
        Map<String, String> aliasDeviceid = new HashMap<>();
        List<String> uidList = new ArrayList<>();
        if (null != uids && uids.length() > 0)
        {
            // split drops trailing empty pieces, so "A,B," gives A and B, but an inner ",," adds
            // an empty uid that is then looked up.
            if (uids.contains(",")) {
                String[] uidArray = uids.split(",");
                if (null != uidArray && uidArray.length > 0)
                {
                    for (int i=0; i<uidArray.length; i++) {
                        uidList.add(uidArray[i]);
                    }
                }
            } else {
                uidList.add(uids);
            }
        }
        try {
            JSONObject json_data = new JSONObject(data);
            int code = json_data.optInt("code", -1);
            if (ObsServerApi.CODE_OK == code) {
                String _data = json_data.optString("data");
                JSONObject json_dataitem = new JSONObject(_data);
                if (null != uidList && uidList.size() > 0)
                {
                    for (int j=0; j<uidList.size(); j++) {
                        String uidkey = uidList.get(j);
                        String realDeviceid = json_dataitem.optString(uidkey);
                        // optString gives an empty string for a uid absent from data, so that uid
                        // is skipped before parsing.
                        if (realDeviceid.length() == 0) {
                            continue;
                        }
                        // An invalid per-uid value ends the loop through the catch, and the pairs
                        // gathered so far are returned.
                        JSONObject json_realDeviceid = new JSONObject(realDeviceid);
                        // The per-uid code defaults to 0 when it is missing.
                        int code_channel = json_realDeviceid.optInt("code");
                        if (code_channel == ObsServerApi.CODE_OK) {
                            String deviceid_value = json_realDeviceid.optString("deviceId");
                            if (deviceid_value.length() > 0) {
                                aliasDeviceid.put(uidkey, deviceid_value);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return aliasDeviceid;
    }

    /**
     * Keeps the raw code (-1 when missing) and the data text (empty when missing) without checking
     * for success, so the caller decides what they mean.
     */
    public static OBS_CHANNEL_STATUS parseOBSORDER(String data) {
        OBS_CHANNEL_STATUS obsChannelStatus = new OBS_CHANNEL_STATUS();
        try {
            JSONObject jsonObject = new JSONObject(data);
            obsChannelStatus.code = jsonObject.optInt("code", -1);
            obsChannelStatus.data = jsonObject.optString("data", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obsChannelStatus;
    }

    /**
     * Reads main.server as an array of service entries. A missing main gives an empty list, and a
     * JSON error returns the entries gathered so far.
     */
    public static List<OBS_SERVER_STATUS> parseOBSServer(String data) {
        List<OBS_SERVER_STATUS> obsServerStatusList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String serverlist = jsonObject.optString("main");
            if (serverlist.length() > 0) {
                JSONObject json_serverlist = new JSONObject(serverlist);
                String server = json_serverlist.optString("server");
                JSONArray serverArray = new JSONArray(server);
                for (int i=0; i<serverArray.length(); i++) {
                    JSONObject server_subItem = serverArray.optJSONObject(i);
                    OBS_SERVER_STATUS obsServerStatus = new OBS_SERVER_STATUS();
                    obsServerStatus.serverName = server_subItem.optString("serverName");
                    obsServerStatus.startTime = server_subItem.optString("startTime");
                    obsServerStatus.endTime = server_subItem.optString("endTime");
                    // An entry without a status counts as false.
                    obsServerStatus.status = server_subItem.optBoolean("status", false);
                    // The name comparison ignores case, so any capitalisation of dealer-server is
                    // left out.
                    if (!"dealer-server".equalsIgnoreCase(obsServerStatus.serverName)) {
                        //dealer-server不参与检
                        obsServerStatusList.add(obsServerStatus);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obsServerStatusList;
    }

    /**
     * Never returns null. When data is missing, all four URL fields keep their initial values, and
     * absent keys inside data become empty strings.
     */
    public static OBS_SERVER_URL parseOBSServerUrl(String data) {
        OBS_SERVER_URL obsServerUrl = new OBS_SERVER_URL();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String gwinfo = jsonObject.optString("data");
            if (gwinfo.length() > 0) {
                JSONObject json_gwinfo = new JSONObject(gwinfo);
                obsServerUrl.ipUrl = json_gwinfo.optString("ipUrl");
                obsServerUrl.domainUrl = json_gwinfo.optString("domainUrl");
                obsServerUrl.saleDomainUrl = json_gwinfo.optString("saleDomainUrl");
                obsServerUrl.storeDomainUrl = json_gwinfo.optString("storeDomainUrl");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obsServerUrl;
    }


}
