// Stand-in for the native AiPN 3CS cloud-event library (com.cs2.AiPN_3CS). Not the vendor
// library: it keeps an in-process event store per DID that is empty unless a test adds events
// (test-facing: addEvent(did, utct, pushContent), reset()); file download is not supported.
package com.cs2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiPN_3CS {
    private static boolean initialized = false;
    private static final Map<String, List<st_AiPN_3CS_Event>> store = new HashMap<>();

    public static String AiPN_3CS_GetAPIVersion(long[] version) {
        if (version != null && version.length > 0) {
            version[0] = 0x01000000L;
        }
        return "AiPN_3CS stand-in 1.0.0";
    }

    public static synchronized int AiPN_3CS_Initialize(String info3CS, String authWord, String repositoryFolder, int[] sktErrno) {
        if (sktErrno != null && sktErrno.length > 0) sktErrno[0] = 0;
        if (info3CS == null || info3CS.length() == 0) {
            return AiPN_3CSConstants.ERROR_AiPN_3CS_InvalidParameter;
        }
        if (initialized) {
            return AiPN_3CSConstants.ERROR_AiPN_3CS_AlreadyInitialize;
        }
        initialized = true;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static synchronized int AiPN_3CS_DeInitialize() {
        initialized = false;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_APIBreak() {
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static synchronized int AiPN_3CS_Sync(String did, String subKey, int startTime, int[] sktErrno) {
        if (sktErrno != null && sktErrno.length > 0) sktErrno[0] = 0;
        return initialized ? AiPN_3CSConstants.ERROR_AiPN_3CS_NoError : AiPN_3CSConstants.ERROR_AiPN_3CS_NotInitialized;
    }

    /** Fills list with did's events whose UTCT lies in [utbt, utet], at most limit (0 = all). */
    public static synchronized int AiPN_3CS_QueryEventList(st_AiPN_3CS_EventList list, String did, long utbt, long utet,
                                                           int limit, int desc, int loadLocal) {
        if (list == null || did == null) {
            return AiPN_3CSConstants.ERROR_AiPN_3CS_InvalidParameter;
        }
        list.events.clear();
        List<st_AiPN_3CS_Event> all = new ArrayList<>(events(did));
        all.sort((a, b) -> desc == 1 ? Long.compare(b.UTCT, a.UTCT) : Long.compare(a.UTCT, b.UTCT));
        for (st_AiPN_3CS_Event e : all) {
            if (e.UTCT >= utbt && e.UTCT <= utet && (limit <= 0 || list.events.size() < limit)) {
                list.events.add(e);
            }
        }
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_ReleaseEventList(st_AiPN_3CS_EventList list) {
        if (list != null) list.events.clear();
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_LoadEventPushContent(st_AiPN_3CS_Event event, String did, int[] sktErrno) {
        if (sktErrno != null && sktErrno.length > 0) sktErrno[0] = 0;
        return event == null ? AiPN_3CSConstants.ERROR_AiPN_3CS_InvalidParameter : AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_LoadEventFileList(st_AiPN_3CS_Event event, String did, int[] sktErrno) {
        if (sktErrno != null && sktErrno.length > 0) sktErrno[0] = 0;
        return event == null ? AiPN_3CSConstants.ERROR_AiPN_3CS_InvalidParameter : AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_DownloadFile(st_AiPN_3CS_File file, String did, String filePath, int opt, int[] sktErrno) {
        if (sktErrno != null && sktErrno.length > 0) sktErrno[0] = 0;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoSuchFile;
    }

    public static int AiPN_3CS_GetFileDownloadStatus(st_AiPN_3CS_File file, String did, String sourcePath,
                                                     long[] curLen, long[] tgtLen) {
        if (curLen != null && curLen.length > 0) curLen[0] = 0;
        if (tgtLen != null && tgtLen.length > 0) tgtLen[0] = 0;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoSuchFile;
    }

    public static synchronized int AiPN_3CS_DeleteEventsCloud(st_AiPN_3CS_EventList list, int[] sktErrno) {
        if (sktErrno != null && sktErrno.length > 0) sktErrno[0] = 0;
        return AiPN_3CS_DeleteEvents(list);
    }

    public static synchronized int AiPN_3CS_DeleteEvents(st_AiPN_3CS_EventList list) {
        if (list == null) {
            return AiPN_3CSConstants.ERROR_AiPN_3CS_InvalidParameter;
        }
        for (List<st_AiPN_3CS_Event> l : store.values()) {
            l.removeAll(list.events);
        }
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    // ---- test-facing ----

    public static synchronized void addEvent(String did, long utct, String pushContent) {
        events(did).add(new st_AiPN_3CS_Event(utct, pushContent));
    }

    public static synchronized void reset() {
        store.clear();
        initialized = false;
    }

    private static List<st_AiPN_3CS_Event> events(String did) {
        List<st_AiPN_3CS_Event> l = store.get(did);
        if (l == null) {
            l = new ArrayList<>();
            store.put(did, l);
        }
        return l;
    }
}
