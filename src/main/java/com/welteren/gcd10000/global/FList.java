/*
 * Keeps a process-wide registry of DeviceInfo objects in static fields: an ordered list for
 * position-based access and a map keyed by did for lookup, which the add, put, update and delete
 * methods write together. Most per-field setters look in the map first. On a miss they scan the
 * list for the first matching did, update it and cache it into the map; if no entry matches,
 * nothing changes. A separate list of liveview channels is pruned against the map whenever it is
 * read. All state is static, so any FList object, not only the one from getInstance, sees and
 * changes the same data.
 */
package com.welteren.gcd10000.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备管理类
 */
public class FList {

    /**
     * Created on the first getInstance call and reused afterwards. It carries no state of its own,
     * because all the fields are static.
     */
    private static FList manager;
    /**
     * Holds the display order of the devices. add and addNormal insert at index 0, while put and
     * putDevices append at the end.
     */
    private static List<DeviceInfo> lists = new ArrayList<>();
    /**
     * Maps each did to the same DeviceInfo object held in lists, so changing a field through
     * either collection is visible through the other.
     */
    private static HashMap<String, DeviceInfo> maps = new HashMap<>();
    private static boolean isDeviceMenegment = false;
    /**
     * Liveview channels, each identified by the did of its device. Entries whose did is not in
     * maps are dropped when getLiveViewLists is called.
     */
    private static List<ChannelInfo> liveViewLists = new ArrayList<>();

    /**
     * The null check outside the lock skips synchronization once the instance exists. The second
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static FList getInstance() {
        if (manager == null) {
            synchronized (FList.class) {
                if (manager == null) {

                    manager = new FList();
                }

            }
        }

        return manager;
    }

    /**
     * 清除liveview中的设备
     */
    public void clearLiveViews() {
        if (liveViewLists != null) {
            liveViewLists.clear();
        }

    }

    /**
     * liveview中添加设备数据
     */
    public void addLiveViewData(ChannelInfo info) {
        if (liveViewLists != null) {
            liveViewLists.add(info);
        }
    }

    /**
     * 获取liveview中设备的全部数据
     */
    public List<ChannelInfo> getLiveViewLists() {
        // Pruning runs on every call. The list returned is the live static list, not a copy, so
        // later additions or pruning are visible to the caller.
        removeLiveViewLists();
        return liveViewLists;
    }

    /**
     * 删除liveview中不属于本地设备的数据
     */
    public void removeLiveViewLists() {
        if (liveViewLists.isEmpty())
            return;
        // Matches are collected first and removed afterwards, because removing from liveViewLists
        // inside its own for-each loop would throw ConcurrentModificationException.
        List<ChannelInfo> list = new ArrayList<>();
        for (ChannelInfo channelInfo : liveViewLists) {
            if (!isLocalDevice(channelInfo.getDid())) {
                list.add(channelInfo);
            }
        }
        for (ChannelInfo channelInfo : list) {
            // remove(Object) removes the first element equal to the channel, so each collected
            // entry removes one occurrence.
            liveViewLists.remove(channelInfo);
        }

    }

    /**
     * liveview中设备的数量
     */
    public int getLiveViewsSize() {
        return liveViewLists == null ? 0 : liveViewLists.size();

    }


    public List<DeviceInfo> list() {
        return lists;
    }

    public HashMap<String, DeviceInfo> map() {
        return maps;
    }

    public DeviceInfo get(int position) {
        // Returns null instead of throwing when the index is at or past the end of the list.
        // Negative positions are passed on to List.get.
        if (position >= lists.size()) {
            return null;
        }
        return lists.get(position);
    }

    public int getPosition(String did) {
        int position = -1;
        // The loop does not break, so the last matching index wins. For example, with dids [a, b,
        // a], asking for a returns 2, and a did that is not present returns -1. did must not be
        // null, because equals is called on it.
        for (int i = 0; i < lists.size(); i++) {
            if (did.equals(lists.get(i).getDid())) {
                position = i;
            }
        }
        return position;
    }

    public DeviceInfo getDeviceInfoById(String id) {
        return maps.get(id);
    }


    /**
     * set deviceInfo status
     *
     * @param did
     * @param state
     */
    public void setState(String did, int state) {

        // On a map hit, the status is set directly. On a miss, only the first list entry with that
        // did is updated and then cached into the map. An unknown did changes nothing.
        if (maps != null) {
            if (!maps.containsKey(did)) {
                for (DeviceInfo info : lists) {
                    if (info.getDid().equals(did)) {
                        info.setStatus(state);
                        maps.put(did, info);
                        break;
                    }
                }
                return;
            }
            maps.get(did).setStatus(state);
        }
    }

    /**
     * mark whether the device has too many clients
     *
     * @param did
     * @param tooMany
     */
    public void setTooMany(String did, boolean tooMany) {

        // Uses the same map-then-list lookup as setState, so an unknown did is silently ignored.
        if (maps != null) {
            if (!maps.containsKey(did)) {
                for (DeviceInfo info : lists) {
                    if (info.getDid().equals(did)) {
                        info.setTooManyClient(tooMany);
                        maps.put(did, info);
                        break;
                    }
                }
                return;
            }

            maps.get(did).setTooManyClient(tooMany);
        }

    }

    /**
     * set how many channels on the device and its type
     *
     * @param did
     * @param channel
     * @param dType
     */
    public void setChannelAndDevType(String did, int channel, String dType) {

        // Sets both the channel count and the device type together, using the same lookup rule as
        // setState.
        if (maps != null) {
            if (!maps.containsKey(did)) {
                for (DeviceInfo info : lists) {
                    if (info.getDid().equals(did)) {
                        info.setChannelSize(channel);
                        info.setDtype(dType);
                        maps.put(did, info);
                        break;
                    }
                }
                return;
            }

            DeviceInfo info = maps.get(did);

            info.setChannelSize(channel);
            info.setDtype(dType);
        }

    }

    /**
     * set the privacy mode for the device
     *
     * @param did
     * @param mask
     */
    public void setOpenMask(String did, boolean mask) {

        // Writes the openMask field directly, using the same lookup rule as setState.
        if (maps != null) {
            if (!maps.containsKey(did)) {
                for (DeviceInfo info : lists) {
                    if (info.getDid().equals(did)) {
                        info.openMask = mask;
                        maps.put(did, info);
                        break;
                    }
                }
                return;
            }

            maps.get(did).openMask = mask;

        }

    }

    public void setDevNewInfo(String did, String nickName, String userName, String password) {

        // Unlike the other setters, this always scans the list and never reads the map. It updates
        // only the first match and then puts that list object into the map, replacing any map
        // entry for the did.
        if (maps != null) {
            for (DeviceInfo info : lists) {
                if (info.getDid().equals(did)) {
                    info.setNickName(nickName);
                    info.setUsername(userName);
                    info.setPassword(password);
                    maps.put(did, info);
                    break;
                }
            }
        }

    }

    public void setValidPwd(String did, boolean is_valid) {

        if (maps != null) {
            if (!maps.containsKey(did)) {
                for (DeviceInfo info : lists) {
                    if (info.getDid().equals(did)) {
                        info.validPwd = is_valid;
                        maps.put(did, info);
                        break;
                    }
                }
                return;
            }

            maps.get(did).validPwd = is_valid;
        }
    }

    public int size() {
        return lists.size();
    }

    /**
     * Removes the device from the map by did and from the list by index, so the caller must pass
     * the position that ad actually has. After both removals the handler receives an empty message
     * with what set to 0.
     */
    public void delete(DeviceInfo ad, int position, Handler handler) {
        maps.remove(ad.getDid());
        lists.remove(position);
        handler.sendEmptyMessage(0);
    }

    public void delete(DeviceInfo ad, int position) {
        maps.remove(ad.getDid());
        lists.remove(position);
    }

    /**
     * For a did that is already known, only the status of ad is copied onto the stored object, and
     * the other fields of ad are discarded. A new did is appended to the end of the list and added
     * to the map.
     */
    public void put(DeviceInfo ad) {
        if (ad == null) {
            return;
        }
        String id = ad.getDid();
        if (maps.containsKey(id)) {
            setState(ad.getDid(), ad.getStatus());
        } else {
            maps.put(id, ad);
            lists.add(ad);
        }
    }

    public void clear() {
        lists.clear();
        maps.clear();
    }

    //扫一扫或添加的设备都放到集合最前面
    public void add(DeviceInfo ad) {

        // Copies the list, clears it and re-adds the entries with ad first. There is no check for
        // an existing entry with the same did, and the map entry for that did is replaced by ad.
        List<DeviceInfo> list = new ArrayList<>();
        list.addAll(lists);
        lists.clear();
        lists.add(ad);
        lists.addAll(list);
        list.clear();
        String id = ad.getDid();
        maps.put(id, ad);
    }

    public DeviceInfo isDeviceInfo(String id) {
        return maps.get(id);
    }

    public boolean isLocalDevice(String id) {
        return (isDeviceInfo(id) != null);
    }

    public static boolean isDeviceMenegment() {
        return isDeviceMenegment;
    }

    public static void setDeviceMenegment(boolean isMegment) {
        isDeviceMenegment = isMegment;
    }

    public void putDevices(List<DeviceInfo> devices) {
        List<String> didList = new ArrayList<>();
        // Seeds the seen set with the current dids so that incoming duplicates are skipped, both
        // against the list and within devices; the first occurrence wins. For example, lists [a]
        // with devices [b, a, b] gives [a, b].
        for (DeviceInfo known : lists) didList.add(known.getDid());
        for (int i = 0; i < devices.size(); i++) {
            String did = devices.get(i).getDid();
            if (!didList.contains(did)) {
                didList.add(did);
                lists.add(devices.get(i));
            }
        }
        // Only dids missing from the map are added, so an object already in the map is kept even
        // when a different object with that did arrives.
        for (DeviceInfo info : devices) {
            if (maps != null && !maps.containsKey(info.getDid())) {
                maps.put(info.getDid(), info);
            }
        }
    }

    /**
     * Returns false for an unknown or unshared device, and true for a shared device whose attr3 is
     * empty or the text null. Otherwise attr3 must parse as an int, or NumberFormatException is
     * thrown. For example, attr3 "0" with the cloud_local preference set to "cloud" gives false,
     * attr3 "0" with the preference unset gives true, and attr3 "2" gives true.
     */
    public boolean isShareDevice(Context context, String did) {
        DeviceInfo deviceInfo = isDeviceInfo(did);
        if (deviceInfo != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String para = sp.getString("cloud_local", "");
            if (deviceInfo.isDeviceShared) {
                if (!TextUtils.isEmpty(deviceInfo.getAttr3()) && !"null".equals((deviceInfo.getAttr3()))) {
                    int devType = Integer.parseInt(deviceInfo.getAttr3());
                    return devType != 0 || !"cloud".equals(para);
                }
                return true;
            }
        }
        return false;
    }

    public void setAPDeicice(String did, boolean isAPDevice) {
        // Uses the same lookup rule as setState and writes isAPDevice directly.
        if (maps != null) {
            if (!maps.containsKey(did)) {
                for (DeviceInfo info : lists) {
                    if (info.getDid().equals(did)) {
                        info.isAPDevice = isAPDevice;
                        maps.put(did, info);
                        break;
                    }
                }
                return;
            }
            maps.get(did).isAPDevice = isAPDevice;
        }
    }

    public void setIrcutDeicice(String did, boolean isDouble) {
        // Uses the same lookup rule as setState and writes isDoubleIrcut directly.
        if (maps != null) {
            if (!maps.containsKey(did)) {
                for (DeviceInfo info : lists) {
                    if (info.getDid().equals(did)) {
                        info.isDoubleIrcut = isDouble;
                        maps.put(did, info);
                        break;
                    }
                }
                return;
            }
            maps.get(did).isDoubleIrcut = isDouble;
        }
    }

    public void update(DeviceInfo info) {
        int index = 0;
        // Replaces the first list element with the same did in place, so the device keeps its
        // position. If no element matches, the list is unchanged but the map still receives info.
        for (DeviceInfo temp : lists) {
            if (temp.getDid().equals(info.getDid())) {
                lists.set(index, info);
                break;
            }
            index++;
        }
        String id = info.getDid();
        maps.put(id, info);
        //更新状态
        DeviceUtils.checkDeviceStatus(id);
    }

    /**
     * Same effect as add, inserting ad at index 0 and replacing its map entry, but done with a
     * direct insert instead of copying the list.
     */
    public void addNormal(DeviceInfo ad) {
        lists.add(0, ad);
        String id = ad.getDid();
        maps.put(id, ad);
    }
}
