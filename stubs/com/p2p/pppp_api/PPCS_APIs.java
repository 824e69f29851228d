/*
 * Stand-in for the native P2P library com.p2p.pppp_api.PPCS_APIs AND for the camera behind it,
 * in process. It is not the vendor's library; nothing goes on the network.
 *
 * Library side: PPCS_Connect / PPCS_ConnectByServer open a session for any non-empty device id
 * (handles 0, 1, 2, ...), PPCS_Read / PPCS_Write move bytes per channel, PPCS_Check / PPCS_Close
 * behave as the library's do, with the library's error codes (-3 time out, -6 device not online,
 * -11 invalid handle, -12 closed by the remote side, -14 closed by the caller).
 *
 * Camera side: every command the app writes on channel 0 (16-byte header + body) and every
 * control packet on channel 2 (8-byte header + body) is recorded, and channel-0 commands are
 * answered on channel 0 in the same framing: bytes 0-3 and 4-5 copied from the request, 6-7 the
 * result code (0 = ok), 8-11 zero, 12-15 the body length, then the body. The header's byte order
 * is the request's (told by its first byte: 0xA3 = low byte first).
 *   - cmd 902 "PUT /path\r\n\r\n<xml>" stores the xml under /path and answers
 *     "HTTP/1.1 200 OK\r\n\r\n<ResponseStatus>...<statusCode>0</statusCode>...</ResponseStatus>\n";
 *   - cmd 902 "GET /path[ HTTP/1.1]" answers "HTTP/1.1 200 OK\r\n\r\n" + the stored xml + "\n",
 *     or "HTTP/1.1 404 Not Found" with a ResponseStatus whose statusCode is 404;
 *   - cmd 107 (start a file download, {"file_path":...}) answers {"result":"ok","task_id":"N"} when
 *     the path's file name is an element's text in an xml stored for did (a file the camera
 *     listed), else result -1 and {"result":"no_file"}; cmd 108 ({"task_id":N,"action":"start"})
 *     then, once the app has read that reply, sends the file on channel 4 as the SDK reads it:
 *     32-byte headers (byte 6 frametype, bytes 20-23 body length, low byte first), one frame whose body is the path's UTF-8 bytes,
 *     then the end marker, frametype 0x81 with an empty body;
 *   - cmd 200 (device info), 201 (capabilities: "sd"), 502 (network card), 600 (memory card),
 *     700 (Wi-Fi info) and 703 (network config) answer from the camera's description (Description:
 *     one channel, a model, a firmware version, a MAC made from its id, a Wi-Fi card, not in AP
 *     mode, a memory card), in the fields the app's receivers read;
 *   - any other command answers {"result":"ok"}.
 * No media is sent on channels 1 and 3.
 *
 * For tests: received(did), awaitCommand(did, id, ms), clearReceived(), setReachable(did, bool),
 * putConfig / getConfig(did, path), setReply(did, cmd, result, body), describe(did) (its fields set
 * what that camera reports, e.g. an NVR with 4 channels), openSessions(did), reset().
 */
package com.p2p.pppp_api;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;

    /** Channels 0..7, as in the library. */
    private static final int MAX_CHANNEL = 7;

    /** One command the camera received: command id, PPCS channel and body as UTF-8 text. */
    public static final class Command {
        public final String did;
        public final int id;
        public final int channel;
        public final String body;

        Command(String did, int id, int channel, String body) {
            this.did = did;
            this.id = id;
            this.channel = channel;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Command [did=" + did + ", id=" + id + ", channel=" + channel + ", body=" + body + "]";
        }
    }

    /** What a camera reports about itself; tests change the fields of describe(did). */
    public static final class Description {
        /** 1 for a camera; an NVR reports its channel count and devType "NVR". */
        public int channels = 1;
        public String devType = "IPC";
        public String model = "IPC-2M";
        public String version = "V1.0.0";
        public String mac;
        /** "wifi" (a "wireless" card in the network config) or "wired1" (a "wire" card). */
        public String netcardType = "wifi";
        /** "STA" when joined to a network, "AP" when it runs its own hotspot, or "unknown". */
        public String apMode = "STA";
        /** The Wi-Fi network it is joined to. */
        public String ssid = "";
        /** Whether a memory card is in the camera (a 30 GB card, half of it free). */
        public boolean sdCard = true;

        Description(String did) {
            int h = did.hashCode();
            mac = String.format("02:00:%02X:%02X:%02X:%02X", h >>> 24, (h >>> 16) & 0xFF, (h >>> 8) & 0xFF, h & 0xFF);
        }

        String reply(int cmd) {
            switch (cmd) {
                case 200:
                    return "{\"result\":\"ok\",\"channel\":\"" + channels + "\",\"dev_type\":\"" + devType
                            + "\",\"model\":\"" + model + "\",\"version\":\"" + version + "\"}";
                case 201:
                    return "{\"result\":\"ok\",\"sd\":\"" + (sdCard ? "yes" : "no") + "\"}";
                case 502:
                    return "{\"result\":\"ok\",\"netcardType\":\"" + netcardType + "\",\"apMode\":\"" + apMode + "\"}";
                case 600:
                    return sdCard ? "{\"result\":\"ok\",\"sdcard_name\":\"TF\",\"total\":\"31457280\",\"available\":\"15728640\",\"status\":\"rw\"}"
                            : "{\"result\":\"unsupport\"}";
                case 700:
                    return "{\"result\":\"ok\",\"ssid\":\"" + ssid + "\",\"random\":\"1\"}";
                case 703:
                    return "{\"result\":\"ok\",\"network\":[{\"type\":\"" + ("wifi".equals(netcardType) ? "wireless" : "wire")
                            + "\",\"mac\":\"" + mac + "\"}]}";
                default:
                    return "{\"result\":\"ok\"}";
            }
        }
    }

    private static final class Reply {
        final short result;
        final String body;

        Reply(short result, String body) {
            this.result = result;
            this.body = body;
        }
    }

    /** Bytes waiting to be read by the app on one channel. */
    private static final class Pipe {
        private byte[] buf = new byte[1024];
        private int start;
        private int end;

        int available() {
            return end - start;
        }

        void put(byte[] data) {
            if (end + data.length > buf.length) {
                int count = available();
                byte[] next = buf.length - count >= data.length ? buf : new byte[Math.max(buf.length * 2, count + data.length)];
                System.arraycopy(buf, start, next, 0, count);
                buf = next;
                start = 0;
                end = count;
            }
            System.arraycopy(data, 0, buf, end, data.length);
            end += data.length;
        }

        int take(byte[] dest, int max) {
            int n = Math.min(max, available());
            System.arraycopy(buf, start, dest, 0, n);
            start += n;
            return n;
        }
    }

    private static final class Session {
        final int handle;
        final String did;
        final int mode;
        final long openedAt = System.currentTimeMillis();
        /** 0 while open, else the error code the calls on this handle return. */
        int closed;
        final Pipe[] toApp = new Pipe[MAX_CHANNEL + 1];
        /** Channel-4 file frames sent once the app has read the cmd-108 reply, as a camera does. */
        final List<byte[]> fileFramesAfterReply = new ArrayList<>();

        Session(int handle, String did, int mode) {
            this.handle = handle;
            this.did = did;
            this.mode = mode;
            for (int i = 0; i < toApp.length; i++) {
                toApp[i] = new Pipe();
            }
        }
    }

    private static final Object LOCK = new Object();
    private static boolean initialized;
    private static int nextHandle;
    private static final Map<Integer, Session> SESSIONS = new HashMap<>();
    private static final Set<String> UNREACHABLE = new HashSet<>();
    private static final Map<String, List<Command>> RECEIVED = new HashMap<>();
    /** Per device id: path -> the xml last PUT there. */
    private static final Map<String, Map<String, String>> CONFIG = new HashMap<>();
    /** Key did + "/" + cmd: replies a test set in place of the default ones. */
    private static final Map<String, Reply> REPLIES = new HashMap<>();
    private static final Map<String, Description> DESCRIPTIONS = new HashMap<>();
    /** Key did + "/" + task id: the path a cmd-107 download asked for. */
    private static final Map<String, String> DOWNLOADS = new HashMap<>();

    // ---------------------------------------------------------------- library calls

    public static int PPCS_Initialize(byte[] parameter) {
        synchronized (LOCK) {
            initialized = true;
            return ERROR_PPCS_SUCCESSFUL;
        }
    }

    public static int PPCS_DeInitialize() {
        synchronized (LOCK) {
            for (Session s : SESSIONS.values()) {
                s.closed = ERROR_PPCS_SESSION_CLOSED_CALLED;
            }
            SESSIONS.clear();
            initialized = false;
            LOCK.notifyAll();
            return ERROR_PPCS_SUCCESSFUL;
        }
    }

    public static int PPCS_Connect(String did, byte mode, int udpPort) {
        return open(did, mode);
    }

    public static int PPCS_ConnectByServer(String did, byte mode, int udpPort, String server) {
        return open(did, mode);
    }

    /** Connecting never blocks here, so there is nothing to break. */
    public static int PPCS_Connect_Break() {
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        synchronized (LOCK) {
            Session s = SESSIONS.get(handle);
            if (s == null) {
                return ERROR_PPCS_INVALID_SESSION_HANDLE;
            }
            if (s.closed != 0) {
                return s.closed;
            }
            if (info != null) {
                info.setData(s.handle, s.did, 0, (int) ((System.currentTimeMillis() - s.openedAt) / 1000));
            }
            return ERROR_PPCS_SUCCESSFUL;
        }
    }

    public static int PPCS_Close(int handle) {
        synchronized (LOCK) {
            Session s = SESSIONS.remove(handle);
            if (s == null) {
                return ERROR_PPCS_INVALID_SESSION_HANDLE;
            }
            s.closed = ERROR_PPCS_SESSION_CLOSED_CALLED;
            LOCK.notifyAll();
            return ERROR_PPCS_SUCCESSFUL;
        }
    }

    /** Returns len when accepted. Channel-0 commands are answered at once on channel 0. */
    public static int PPCS_Write(int handle, byte channel, byte[] buf, int len) {
        synchronized (LOCK) {
            Session s = SESSIONS.get(handle);
            if (s == null) {
                return ERROR_PPCS_INVALID_SESSION_HANDLE;
            }
            if (s.closed != 0) {
                return s.closed;
            }
            if (buf == null || len < 0 || len > buf.length || channel < 0 || channel > MAX_CHANNEL) {
                return ERROR_PPCS_INVALID_PARAMETER;
            }
            if (channel == 0 && len >= 16) {
                onCommand(s, buf, len);
            } else if (channel == 2 && len >= 8) {
                // 8-byte control header: bytes 4-5 command, 6-7 payload length, low byte first.
                int bodyLen = Math.min(u16(buf, 6), len - 8);
                record(s.did, u16(buf, 4), 2, new String(buf, 8, bodyLen, StandardCharsets.UTF_8));
            }
            return len;
        }
    }

    /**
     * Reads up to size[0] bytes of channel ch into buf, waiting up to timeoutMs for them.
     * size[0] is set to the count read. Returns 0 when all size[0] bytes were read, -3 (time out)
     * when fewer were (possibly none), or the error code of a closed or unknown handle.
     */
    public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        int want = size[0];
        size[0] = 0;
        if (buf == null || want < 0 || channel < 0 || channel > MAX_CHANNEL) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        want = Math.min(want, buf.length);
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 1);
        synchronized (LOCK) {
            Session s = SESSIONS.get(handle);
            if (s == null) {
                return ERROR_PPCS_INVALID_SESSION_HANDLE;
            }
            Pipe pipe = s.toApp[channel];
            while (s.closed == 0 && pipe.available() < want) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (s.closed != 0) {
                return s.closed;
            }
            size[0] = pipe.take(buf, want);
            if (channel == 0 && pipe.available() == 0 && !s.fileFramesAfterReply.isEmpty()) {
                for (byte[] frame : s.fileFramesAfterReply) {
                    s.toApp[4].put(frame);
                }
                s.fileFramesAfterReply.clear();
                LOCK.notifyAll();
            }
            return size[0] == want ? ERROR_PPCS_SUCCESSFUL : ERROR_PPCS_TIME_OUT;
        }
    }

    // ---------------------------------------------------------------- for tests

    /** The commands received from the app for did, oldest first (channel 0 and channel 2). */
    public static List<Command> received(String did) {
        synchronized (LOCK) {
            List<Command> list = RECEIVED.get(did);
            return list == null ? new ArrayList<Command>() : new ArrayList<>(list);
        }
    }

    /** Waits up to timeoutMs for a command id from the app to did; returns the first one, or null. */
    public static Command awaitCommand(String did, int id, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (LOCK) {
            while (true) {
                List<Command> list = RECEIVED.get(did);
                if (list != null) {
                    for (Command c : list) {
                        if (c.id == id) {
                            return c;
                        }
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    public static void clearReceived() {
        synchronized (LOCK) {
            RECEIVED.clear();
        }
    }

    /**
     * An unreachable did fails to connect with -6 (device not online), and its open sessions are
     * closed as if by the camera: calls on them return -12.
     */
    public static void setReachable(String did, boolean reachable) {
        synchronized (LOCK) {
            if (reachable) {
                UNREACHABLE.remove(did);
                return;
            }
            UNREACHABLE.add(did);
            for (Session s : SESSIONS.values()) {
                if (s.did.equals(did)) {
                    s.closed = ERROR_PPCS_SESSION_CLOSED_REMOTE;
                }
            }
            LOCK.notifyAll();
        }
    }

    /** Sets what a cmd-902 GET of path on did answers, as if it had been PUT there. */
    public static void putConfig(String did, String path, String xml) {
        synchronized (LOCK) {
            config(did).put(path, xml);
        }
    }

    /** The xml last PUT to path on did, or null. */
    public static String getConfig(String did, String path) {
        synchronized (LOCK) {
            return config(did).get(path);
        }
    }

    /** Answers cmd on did with this result code and body instead of the default; null body removes it. */
    public static void setReply(String did, int cmd, short result, String body) {
        synchronized (LOCK) {
            if (body == null) {
                REPLIES.remove(did + "/" + cmd);
            } else {
                REPLIES.put(did + "/" + cmd, new Reply(result, body));
            }
        }
    }

    /** What did reports about itself: plain defaults until a test changes its fields. */
    public static Description describe(String did) {
        synchronized (LOCK) {
            Description d = DESCRIPTIONS.get(did);
            if (d == null) {
                d = new Description(did);
                DESCRIPTIONS.put(did, d);
            }
            return d;
        }
    }

    /** How many sessions are open to did. */
    public static int openSessions(String did) {
        synchronized (LOCK) {
            int count = 0;
            for (Session s : SESSIONS.values()) {
                if (s.did.equals(did) && s.closed == 0) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Forgets the record, the stored config, the set replies, the descriptions, the unreachable ids and the download tasks; open sessions stay. */
    public static void reset() {
        synchronized (LOCK) {
            RECEIVED.clear();
            CONFIG.clear();
            REPLIES.clear();
            DESCRIPTIONS.clear();
            UNREACHABLE.clear();
            DOWNLOADS.clear();
        }
    }

    // ---------------------------------------------------------------- camera side

    private static int open(String did, byte mode) {
        synchronized (LOCK) {
            if (!initialized) {
                return ERROR_PPCS_NOT_INITIALIZED;
            }
            if (did == null || did.trim().isEmpty()) {
                return ERROR_PPCS_INVALID_ID;
            }
            if (UNREACHABLE.contains(did)) {
                return ERROR_PPCS_DEVICE_NOT_ONLINE;
            }
            Session s = new Session(nextHandle++, did, mode & 0xFF);
            SESSIONS.put(s.handle, s);
            return s.handle;
        }
    }

    private static void onCommand(Session s, byte[] req, int len) {
        int id = u16(req, 4);
        String body = new String(req, 16, len - 16, StandardCharsets.UTF_8);
        record(s.did, id, 0, body);

        Reply reply = REPLIES.get(s.did + "/" + id);
        if (reply == null && id == 107) {
            reply = startDownload(s.did, body);
        }
        if (reply == null) {
            reply = new Reply((short) 0, id == 902 ? http(s.did, body) : describe(s.did).reply(id));
        }
        byte[] content = reply.body.getBytes(StandardCharsets.UTF_8);
        boolean lowFirst = req[0] == (byte) 0xA3;
        byte[] frame = new byte[16 + content.length];
        System.arraycopy(req, 0, frame, 0, 6);
        putNumber(frame, 6, 2, reply.result, lowFirst);
        putNumber(frame, 12, 4, content.length, lowFirst);
        System.arraycopy(content, 0, frame, 16, content.length);
        s.toApp[0].put(frame);
        if (id == 108) {
            String path = DOWNLOADS.get(s.did + "/" + jsonValue(body, "task_id"));
            if (path != null) {
                byte[] data = path.getBytes(StandardCharsets.UTF_8);
                s.fileFramesAfterReply.add(fileFrame(0, data));
                s.fileFramesAfterReply.add(fileFrame(0x81, new byte[0]));
            }
        }
    }

    /** Cmd 107: a task for a path whose file name some stored xml of did lists, or a refusal. */
    private static Reply startDownload(String did, String body) {
        String path = jsonValue(body, "file_path");
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        for (String xml : config(did).values()) {
            if (!name.isEmpty() && xml.contains(">" + name + "<")) {
                String task = String.valueOf(DOWNLOADS.size() + 1);
                DOWNLOADS.put(did + "/" + task, path);
                return new Reply((short) 0, "{\"result\":\"ok\",\"task_id\":\"" + task + "\"}");
            }
        }
        return new Reply((short) -1, "{\"result\":\"no_file\"}");
    }

    /** The value of "key" in a flat JSON object (string or number), or null. */
    private static String jsonValue(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2).replace("\\/", "/") : m.group(3);
    }

    /** A channel-4 file frame: 32-byte header (frametype at 6, body length at 20-23) + body. */
    private static byte[] fileFrame(int frametype, byte[] body) {
        byte[] frame = new byte[32 + body.length];
        frame[6] = (byte) frametype;
        putNumber(frame, 20, 4, body.length, true);
        System.arraycopy(body, 0, frame, 32, body.length);
        return frame;
    }

    /** The camera's HTTP-over-P2P (cmd 902): GET and PUT of xml documents by path. */
    private static String http(String did, String request) {
        int eol = request.indexOf('\n');
        String[] line = (eol < 0 ? request : request.substring(0, eol)).trim().split(" +");
        String method = line[0].toUpperCase();
        String path = line.length > 1 ? line[1] : "/";
        if (path.indexOf('?') >= 0) {
            path = path.substring(0, path.indexOf('?'));
        }
        int sep = request.indexOf("\r\n\r\n");
        if ("GET".equals(method)) {
            String xml = config(did).get(path);
            if (xml == null) {
                return status(404, "Not Found", path);
            }
            return "HTTP/1.1 200 OK\r\n\r\n" + xml + "\n";
        }
        if ("PUT".equals(method) || "POST".equals(method)) {
            config(did).put(path, sep < 0 ? "" : request.substring(sep + 4));
            return status(200, "OK", path);
        }
        return status(400, "Bad Request", path);
    }

    private static String status(int code, String reason, String path) {
        String url = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "HTTP/1.1 " + code + " " + reason + "\r\n\r\n"
                + "<ResponseStatus version=\"1.0\"><requestURL>" + url + "</requestURL>"
                + "<statusCode>" + (code == 200 ? 0 : code) + "</statusCode>"
                + "<statusString>" + reason + "</statusString></ResponseStatus>\n";
    }

    private static Map<String, String> config(String did) {
        Map<String, String> map = CONFIG.get(did);
        if (map == null) {
            map = new HashMap<>();
            CONFIG.put(did, map);
        }
        return map;
    }

    private static void record(String did, int id, int channel, String body) {
        List<Command> list = RECEIVED.get(did);
        if (list == null) {
            list = new ArrayList<>();
            RECEIVED.put(did, list);
        }
        list.add(new Command(did, id, channel, body));
        LOCK.notifyAll();
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static void putNumber(byte[] b, int off, int count, int value, boolean lowFirst) {
        for (int i = 0; i < count; i++) {
            b[lowFirst ? off + i : off + count - 1 - i] = (byte) (value >>> (8 * i));
        }
    }
}
