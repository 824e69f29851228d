/*
 * Parses JSON server responses into single fields or lists of model objects. The scalar getters
 * return "" when parsing fails or a required key is missing. getCodeInt returns -5000 instead, and
 * getErrorMsg returns null for null input. Each list parser builds one model per array element.
 * Most fields are read with getString, so a missing key throws. Since each catch sits outside its
 * loop, the models built before a failing element are returned and the rest are dropped.
 */
package com.velleno.rasa.utils;

import android.text.TextUtils;

import com.velleno.rasa.model.AccountInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.FunctionInfo;
import com.velleno.rasa.model.ShareInfo;
import com.velleno.rasa.model.VisitorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataUtils {

    /**
     * A nested object or array under "data" comes back as its JSON text, ready for another parser
     * here.
     */
    public static String getData(String result) {

        String data = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            data = jsonObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;

    }

    public static String getCode(String result) {

        String code = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;

    }

    /**
     * optString yields "" for a missing key, and parseInt then throws. That exception is caught,
     * leaving -5000. {"code":"200"} and {"code":200} both give 200, since optString turns numbers
     * into text.
     */
    public static int getCodeInt(String result) {

        int code = -5000;
        try {
            if (result == null) {
                return code;
            }
            JSONObject jsonObject = new JSONObject(result);
            code = Integer.parseInt(jsonObject.optString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;

    }


    public static String getErrorMsg(String result) {
        if (result == null) {
            return null;
        }
        String error = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString gives "" when "error" is absent. Only unparseable JSON also gives "", via
            // the catch.
            error = jsonObject.optString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;

    }

    public static String getEmail(String result) {
        String email = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            email = jsonObject.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return email;
    }

    public static List<ShareInfo> getShares(String res) {

        List<ShareInfo> shareInfos = new ArrayList<>();
        // Every key read with getString below is required; one element lacking any of them ends
        // parsing for the whole array.
        try {

            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String id = jsonObject.getString("id");
                String sn = jsonObject.getString("sn");
                String host = jsonObject.getString("host");
                String did = jsonObject.getString("did");
                String visitor = jsonObject.getString("visitor");
                String alias = jsonObject.getString("alias");
                String type = jsonObject.getString("type");
                String create_time = jsonObject.getString("create_time");
                String expire_time = jsonObject.getString("expire_time");

                ShareInfo info = new ShareInfo(id, sn, host, did, visitor, alias, type, create_time, expire_time);
                shareInfos.add(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shareInfos;
    }

    public static List<DeviceInfo> getDevices(String res) {
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String did = jsonObject.getString("did");
                // Devices whose did starts with this prefix are left out of the list entirely.
                if (did.startsWith("p6s---")) {
                    continue;
                }
                String alias = jsonObject.getString("alias");
                // org.json renders a JSON null as the text "null", so that text is mapped to an
                // empty alias here, and to "admin" for the user name below.
                if ("null".equals(alias)) {
                    alias = "";
                }
                String userName = jsonObject.getString("username");
                if (userName == null) {
                    userName = "admin";
                }
                if (userName.equals("null")) {
                    userName = "admin";
                }
                String pwd = jsonObject.getString("pwd");
                String attr3 = jsonObject.optString("attr3");
                boolean isDrawer = false;
                // attr3 counts as a drawer flag only when it parses as an integer: "3" and "0"
                // give true, "-1" gives false, and a non-numeric or "null" value gives false. The
                // raw attr3 string is still passed on as it is.
                if (!TextUtils.isEmpty(attr3) && !"null".equals(attr3)) {
                    try {
                        int temp = Integer.parseInt(attr3);
                        isDrawer = temp >= 0;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                String firmver = "";
                if (jsonObject.has("attr2")) {
                    firmver = jsonObject.optString("attr2");
                }
                String encrypt = "";
                // attr1 is consulted only when the encrypt key is present but blank or "null"; if
                // encrypt is missing, encrypt stays "".
                if (jsonObject.has("encrypt")) {
                    encrypt = jsonObject.optString("encrypt");
                    if ((TextUtils.isEmpty(encrypt) || "null".equals(encrypt)) && jsonObject.has("attr1")) {
                        // encrypt为空时回退到旧字段attr1
                        encrypt = jsonObject.optString("attr1");
                    }
                }
                // getLong throws when id is missing or not numeric, ending the loop like a missing
                // required string.
                long id = jsonObject.getLong("id");
                String attr5 = jsonObject.optString("attr5");
                String iccid = "";
                String mac = "";
                // attr5 holds a nested JSON object encoded as a string, from which iccid and mac
                // are read. If that text is not valid JSON, the JSONException ends parsing of the
                // remaining devices.
                if (!"null".equals(attr5) && attr5 != null&&!TextUtils.isEmpty(attr5)) {
                    JSONObject attr5Obj = new JSONObject(attr5);
                    iccid = attr5Obj.optString("iccid");
                    mac = attr5Obj.optString("mac");
                }
                String dtype = jsonObject.optString("dtype");
                DeviceInfo info = new DeviceInfo(id, did, userName, pwd, alias, iccid, attr3, firmver, encrypt, isDrawer, mac, dtype);

                deviceInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfos;
    }

    public static List<VisitorInfo> getList(String res) {

        List<VisitorInfo> visitorInfos = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(res);
            // Each element needs all eleven keys; dtype and attr2 are required here, whereas the
            // device parser reads optional fields with optString.
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String id = jsonObject.getString("id");
                String sn = jsonObject.getString("sn");
                String account = jsonObject.getString("account");
                String userName = jsonObject.getString("username");
                String pwd = jsonObject.getString("pwd");
                String did = jsonObject.getString("did");
                String alias = jsonObject.getString("alias");
                String dtype = jsonObject.getString("dtype");
                String create_time = jsonObject.getString("create_time");
                String update_time = jsonObject.getString("update_time");
                String attr2 = jsonObject.getString("attr2");
                VisitorInfo info = new VisitorInfo(id, sn, account, did, create_time, userName, pwd, alias, dtype, update_time, attr2);
                visitorInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return visitorInfos;
    }

    public static List<FunctionInfo> queryFunction(String res) {

        List<FunctionInfo> functionInfos = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String fid = jsonObject.getString("fid");
                String function = jsonObject.getString("function");
                String desc = jsonObject.getString("desc");
                String create_time = jsonObject.getString("create_time");
                String update_time = jsonObject.getString("update_time");
                // The constructor receives update_time before create_time.
                FunctionInfo info = new FunctionInfo(fid, function, desc, update_time, create_time);
                functionInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return functionInfos;
    }

    public static String getUserIdByData(String result) {

        String userId = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            userId = jsonObject.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userId;
    }

    public static List<AccountInfo> getAccountInfos(String result) {
        List<AccountInfo> accountInfos = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {

                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String loginTime = jsonObject.getString("login_time");
                String sn = jsonObject.getString("sn");
                // attr3 becomes the address and attr2 the device description; attr1 is passed
                // through as it is.
                String addr = jsonObject.getString("attr3");
                String device = jsonObject.getString("attr2");
                String attr1 = jsonObject.getString("attr1");
                String account = jsonObject.getString("account");
                // getInt throws unless id is present and numeric, which ends parsing of the
                // remaining accounts.
                int id = jsonObject.getInt("id");
                AccountInfo info = new AccountInfo(loginTime, id, sn, addr, device, attr1, account);
                accountInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accountInfos;
    }

}
