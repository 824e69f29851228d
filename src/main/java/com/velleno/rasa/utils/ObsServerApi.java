package com.velleno.rasa.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.obsreturn.EntriesBean;
import com.velleno.rasa.model.obsreturn.OBS_ADDUSER;
import com.velleno.rasa.model.obsreturn.OBS_CHANNEL_STATUS;
import com.velleno.rasa.model.obsreturn.OBS_DEVICEID;
import com.velleno.rasa.model.xmlconfig.OBS_SERVER_STATUS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The cloud-storage (OBS) server: its addresses and the requests the screens send it. Every
 * request runs on OkHttp's threads and answers through the caller's Handler:
 * <ul>
 * <li>601 the server could not be reached or answered something unreadable;</li>
 * <li>602 the device's cloud id is known: msg.obj is the id, the Bundle holds "did" and
 * "deviceId", and the device in FList gets it as deviceId;</li>
 * <li>603 the account is not yet a cloud-storage user;</li>
 * <li>604 the channel has a paid order; 605 it has none;</li>
 * <li>606 a server is in maintenance: Bundle booleans "sale", "indexes", "store" and the
 * windows "sale_time", "indexes_time", "store_time"; 607 every server is up;</li>
 * <li>610 the devices' states: Bundle "data", an ArrayList of EntriesBean;</li>
 * <li>613 the server needs the device's MAC to register it; 614 registering failed.</li>
 * </ul>
 * Reply codes of the sale server: 200 done, 1001 unknown user, 1002 user exists, 1007 MAC needed,
 * 1008 channel bought.
 */
public class ObsServerApi {

    /** Sale server, e.g. "http://127.0.0.1:8090"; "" while no server is known. */
    public static String OBS_SERVER_IP = "";
    /** Store (index/playback) server the camera uploads to. */
    public static String OBS_SERVER_IP_STORE = "";
    /** Store pages shown in ObsWebViewActivity. */
    public static String OBS_SALE_LIST = "";
    public static String OBS_SALE_ORDER = "";

    public static final String PATH_SERVER_STATUS = "/sale-server/api/v1/server/status";
    public static final String PATH_STORAGE_STATUS = "/sale-server/api/v1/storages/status";
    public static final String PATH_REGISTER = "/sale-server/api/v1/storages/register";
    public static final String PATH_ADD_USER = "/sale-server/api/v1/user/app/add-user";
    public static final String PATH_QUERY_CHANNEL = "/sale-server/api/v1/order/app/query-device-channel";
    public static final String PATH_SALE_LIST = "/sale-web/list.html";
    public static final String PATH_SALE_ORDER = "/sale-web/order.html";

    public static final int CODE_OK = 200;
    public static final int CODE_UNKNOWN_USER = 1001;
    public static final int CODE_USER_EXISTS = 1002;
    public static final int CODE_NEED_MAC = 1007;
    public static final int CODE_BOUGHT = 1008;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static List<RecordListVO> recordList = new ArrayList<>();

    /**
     * Points the app at a sale server and a store server; the store pages live on the sale
     * server. Empty addresses clear everything.
     */
    public static void setServer(String obsServer, String storeServer) {
        OBS_SERVER_IP = obsServer == null ? "" : obsServer;
        OBS_SERVER_IP_STORE = storeServer == null ? "" : storeServer;
        OBS_SALE_LIST = OBS_SERVER_IP.length() > 0 ? OBS_SERVER_IP + PATH_SALE_LIST : "";
        OBS_SALE_ORDER = OBS_SERVER_IP.length() > 0 ? OBS_SERVER_IP + PATH_SALE_ORDER : "";
        ObsOkhttpManager.fomalSaleDomainUrl = OBS_SERVER_IP;
        ObsOkhttpManager.fomalStoreDomainUrl = OBS_SERVER_IP_STORE;
    }

    /**
     * Asks whether the sale, index and store servers are up: 607 when all are, 606 with the
     * maintenance windows otherwise, 601 on failure. Nothing is sent while no server is set.
     */
    public static void getObsServerStatus(final Handler handler) {
        if (OBS_SERVER_IP.length() == 0) {
            return;
        }
        Request request = new Request.Builder().url(OBS_SERVER_IP + PATH_SERVER_STATUS).get().build();
        enqueue(request, handler, body -> {
            List<OBS_SERVER_STATUS> servers = ObsJsonParser.parseOBSServer(body);
            Bundle bundle = new Bundle();
            boolean down = false;
            for (OBS_SERVER_STATUS server : servers) {
                if (server.status) {
                    continue;
                }
                String key = serverKey(server.serverName);
                if (key == null) {
                    continue;
                }
                down = true;
                bundle.putBoolean(key, true);
                bundle.putString(key + "_time", server.startTime + " - " + server.endTime);
            }
            if (down) {
                send(handler, 606, null, bundle);
            } else {
                send(handler, 607, null, null);
            }
        });
    }

    /**
     * Cloud-storage state of each device (GET status?dids=a,b): 610 with the EntriesBean list,
     * 601 on failure. Reply {"code":200,"data":{"entries":[{"did","deviceId","status"}]}}.
     */
    public static void getObsStatus(List<DeviceInfo> devices, final Handler handler) {
        if (OBS_SERVER_IP.length() == 0 || devices == null) {
            send(handler, 601, null, null);
            return;
        }
        StringBuilder dids = new StringBuilder();
        for (DeviceInfo d : devices) {
            if (dids.length() > 0) {
                dids.append(',');
            }
            dids.append(d.getDid());
        }
        HttpUrl url = HttpUrl.parse(OBS_SERVER_IP + PATH_STORAGE_STATUS);
        if (url == null) {
            send(handler, 601, null, null);
            return;
        }
        url = url.newBuilder().addQueryParameter("dids", dids.toString()).build();
        Request request = new Request.Builder().url(url).get().build();
        enqueue(request, handler, body -> {
            ArrayList<EntriesBean> list = parseEntries(body);
            if (list == null) {
                send(handler, 601, null, null);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", list);
            send(handler, 610, null, bundle);
        });
    }

    /**
     * Looks the device's cloud id up (GET register?userId=&did=&mac=): 602 when known, 603 when
     * the account is no cloud-storage user yet, 613 when a MAC is needed, 614 otherwise.
     */
    public static void getDevIdByMac(long userId, final String did, String mac, final Handler handler) {
        HttpUrl url = OBS_SERVER_IP.length() == 0 ? null : HttpUrl.parse(OBS_SERVER_IP + PATH_REGISTER);
        if (url == null) {
            send(handler, 601, null, null);
            return;
        }
        url = url.newBuilder().addQueryParameter("userId", String.valueOf(userId))
                .addQueryParameter("did", did).addQueryParameter("mac", mac == null ? "" : mac).build();
        Request request = new Request.Builder().url(url).get().build();
        enqueue(request, handler, body -> {
            OBS_DEVICEID ret = ObsJsonParser.parseOBSDEVICEIDByGet(body);
            answerDeviceId(handler, did, ret);
        });
    }

    /**
     * Registers the device with its MAC (POST register {"userId","did","mac"}) and answers like
     * getDevIdByMac; the id comes in data.registerModel.deviceId.
     */
    public static void getDevIdByMacForJson(long userId, final String did, String mac, final Handler handler) {
        if (OBS_SERVER_IP.length() == 0) {
            send(handler, 601, null, null);
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("userId", userId);
            param.put("did", did);
            param.put("mac", mac == null ? "" : mac);
        } catch (Exception e) {
            LogUtils.e("ObsServerApi", e.toString());
        }
        Request request = new Request.Builder().url(OBS_SERVER_IP + PATH_REGISTER)
                .post(RequestBody.create(JSON, param.toString())).build();
        enqueue(request, handler, body -> {
            answerDeviceId(handler, did, ObsJsonParser.parseOBSDEVICEID(body));
        });
    }

    /**
     * Makes the account a cloud-storage user (POST add-user {"id","account"}). Codes 200 and 1002
     * answer 613, so the caller goes on to register the device with its MAC; others 614.
     */
    public static void erpObsAddUser(String did, long userId, String userName, final Handler handler) {
        if (OBS_SERVER_IP.length() == 0) {
            send(handler, 601, null, null);
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("id", userId);
            param.put("account", userName);
        } catch (Exception e) {
            LogUtils.e("ObsServerApi", e.toString());
        }
        Request request = new Request.Builder().url(OBS_SERVER_IP + PATH_ADD_USER)
                .post(RequestBody.create(JSON, param.toString())).build();
        enqueue(request, handler, body -> {
            OBS_ADDUSER ret = ObsJsonParser.parseOBSADDUSER(body);
            if (ret.code == CODE_OK || ret.code == CODE_USER_EXISTS) {
                send(handler, 613, null, null);
            } else {
                send(handler, 614, null, null);
            }
        });
    }

    /**
     * Asks whether a channel of the device has a paid order: 604 when it has (code 1008), 603
     * for an unknown user, 605 otherwise, 601 on failure.
     */
    public static void obsGetStoreChannel(String did, long userId, String deviceId, int channel, final Handler handler) {
        HttpUrl url = OBS_SERVER_IP.length() == 0 ? null : HttpUrl.parse(OBS_SERVER_IP + PATH_QUERY_CHANNEL);
        if (url == null) {
            send(handler, 601, null, null);
            return;
        }
        url = url.newBuilder().addQueryParameter("userId", String.valueOf(userId))
                .addQueryParameter("deviceId", deviceId == null ? "" : deviceId)
                .addQueryParameter("channel", String.valueOf(channel)).build();
        Request request = new Request.Builder().url(url).get().build();
        enqueue(request, handler, body -> {
            OBS_CHANNEL_STATUS ret = ObsJsonParser.parseOBSORDER(body);
            if (ret.code == CODE_BOUGHT) {
                send(handler, 604, null, null);
            } else if (ret.code == CODE_UNKNOWN_USER) {
                send(handler, 603, null, null);
            } else {
                send(handler, 605, null, null);
            }
        });
    }

    /**
     * The last cloud record list handed to setRecordList (a copy; empty when none).
     */
    public static List<RecordListVO> getRecordList() {
        synchronized (ObsServerApi.class) {
            return new ArrayList<>(recordList);
        }
    }

    public static void setRecordList(List<RecordListVO> list) {
        synchronized (ObsServerApi.class) {
            recordList = list == null ? new ArrayList<RecordListVO>() : new ArrayList<>(list);
        }
    }

    public static boolean isWeixinAvilible(Context context) {
        try {
            List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : infos) {
                if ("com.tencent.mm".equals(info.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e("ObsServerApi", e.toString());
        }
        return false;
    }

    private static void answerDeviceId(Handler handler, String did, OBS_DEVICEID ret) {
        if (ret.code == CODE_OK && ret.deviceId != null && ret.deviceId.length() > 0) {
            DeviceInfo dev = findDevice(did);
            if (dev != null) {
                dev.deviceId = ret.deviceId;
            }
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putString("deviceId", ret.deviceId);
            send(handler, 602, ret.deviceId, bundle);
        } else if (ret.code == CODE_UNKNOWN_USER) {
            send(handler, 603, null, null);
        } else if (ret.code == CODE_NEED_MAC) {
            send(handler, 613, null, null);
        } else {
            send(handler, 614, null, null);
        }
    }

    /**
     * The device of the app's list (FList) with this did, or null.
     */
    private static DeviceInfo findDevice(String did) {
        return FList.getInstance().getDeviceInfoById(did);
    }

    static ArrayList<EntriesBean> parseEntries(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("code", -1) != CODE_OK) {
                return null;
            }
            ArrayList<EntriesBean> list = new ArrayList<>();
            JSONObject data = json.optJSONObject("data");
            JSONArray entries = data == null ? null : data.optJSONArray("entries");
            if (entries != null) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject e = entries.optJSONObject(i);
                    if (e != null) {
                        list.add(new EntriesBean(e.optString("did"), e.optString("deviceId"), e.optString("status")));
                    }
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    private static String serverKey(String serverName) {
        if (serverName == null) {
            return null;
        }
        String name = serverName.toLowerCase();
        if (name.startsWith("sale")) {
            return "sale";
        } else if (name.startsWith("index")) {
            return "indexes";
        } else if (name.startsWith("store")) {
            return "store";
        }
        return null;
    }

    /** What a reply's body is turned into once the request went through. */
    private interface BodyReader {
        void read(String body);
    }

    /** Sends the request; a failure or an unreadable reply answers 601, else reader gets the body. */
    private static void enqueue(Request request, final Handler handler, final BodyReader reader) {
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, 601, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = bodyOf(response);
                if (body == null) {
                    send(handler, 601, null, null);
                    return;
                }
                reader.read(body);
            }
        });
    }

    private static String bodyOf(Response response) {
        try {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        } finally {
            response.close();
        }
    }

    private static void send(Handler handler, int what, Object obj, Bundle data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, obj);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }
}
