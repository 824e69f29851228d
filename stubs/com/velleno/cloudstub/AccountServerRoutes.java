/*
 * STAND-IN: the account, sharing and self-help-unbind endpoints of the cloud account
 * server, added to CloudStub. Not the real server: in-memory state that answers in the reply
 * shapes the app's screens read ({"code":"0"|"1","data":...}; the lite API's {"code":200}).
 * Verification codes are kept per account (e-mail address or phone number) and can be read by a
 * test with lastCode(account); invitations, visitors, tokens and pending share/transfer messages
 * are kept per stand-in. install() also points the app at the cloud-storage stand-in (ObsStub) and points
 * TmpPwdByQRCodeActivity.TMP_PWD_ROOT at this stand-in (createTemporaryPassword).
 */
package com.velleno.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velleno.rasa.activity.TmpPwdByQRCodeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registers handlers on a CloudStub through route(); most answer with CloudStub.ok or fail, while
 * delete-user and createTemporaryPassword return their own JSON text, and topLevel copies the
 * sub-error number into code for some thirdEnroll and accountUnbind failures. All state sits in
 * static synchronized collections that install clears, so a new install drops whatever an earlier
 * stub left. A sent code is removed once it matches in checkCode or selfHelpUnbind, so it passes
 * only once. share records a Share and gives the visitor a device copy with attr3 "1"; unshare
 * removes that copy, and dropDevice also removes the owner's device.
 */
public class AccountServerRoutes {
    public static final String EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    public static final String PHONE = "^\\d{7,15}$";

    /** One visitor of a shared device. */
    public static class Share {
        public final long id;
        public final String owner;
        public final String did;
        public final String visitor;
        /** Rights, a comma list of 1..6 (preview, playback, PTZ, talk, sound, push). */
        public String attr2 = "1,2,3,4,5,6";
        public final String created = now();

        Share(long id, String owner, String did, String visitor) {
            this.id = id;
            this.owner = owner;
            this.did = did;
            this.visitor = visitor;
        }
    }

    /** A pending share ("1") or transfer ("2") the visitor has to accept. */
    public static class Message {
        public final long id;
        public final String host;
        public final String did;
        public final String visitor;
        public final String type;
        public final String alias;
        public final String created = now();

        Message(long id, String host, String did, String visitor, String type, String alias) {
            this.id = id;
            this.host = host;
            this.did = did;
            this.visitor = visitor;
            this.type = type;
            this.alias = alias;
        }
    }

    private static final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, String> thirdIds = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, String[]> invites = Collections.synchronizedMap(new HashMap<String, String[]>());
    private static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    public static final List<Share> shares = Collections.synchronizedList(new ArrayList<Share>());
    public static final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    private static final Map<CloudStub.Request, String> seen = Collections.synchronizedMap(new IdentityHashMap<CloudStub.Request, String>());
    private static final AtomicLong ids = new AtomicLong(700);
    private static final Random random = new Random();
    /** The newest app version the update check offers (null: the installed one is newest). */
    public static volatile String latestVersion;
    /** The temporary super password given last, or null. */
    public static volatile String tmpPassword;

    /** The last verification code sent to an e-mail address or phone number, or null. */
    public static String lastCode(String account) {
        return codes.get(account);
    }

    /** Links a third-party sign-in id to an account, as thirdEnroll does. */
    public static void linkThirdId(String thirdId, String account) {
        thirdIds.put(thirdId, account);
    }

    /** The account a third-party sign-in id is linked to, or null. */
    public static String linkedAccount(String thirdId) {
        return thirdIds.get(thirdId);
    }

    public static void install(final CloudStub stub) {
        codes.clear();
        thirdIds.clear();
        invites.clear();
        tokens.clear();
        shares.clear();
        messages.clear();
        seen.clear();
        latestVersion = null;
        tmpPassword = null;
        TmpPwdByQRCodeActivity.TMP_PWD_ROOT = stub.root();
        ObsStub.install();
        accountRoutes(stub);
        shareRoutes(stub);
    }

    // ---- accounts ---------------------------------------------------------------------------

    private static void accountRoutes(final CloudStub stub) {
        stub.route("GET", "/api/mgr/terminal/SendEmailCode", req -> {
            String email = req.param("email");
            if (email == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            if (!email.matches(EMAIL)) {
                return CloudStub.fail("2", "Bad e-mail address");
            }
            codes.put(email, newCode());
            return CloudStub.ok("0");
        });
        stub.route("GET", "/api/mgr/terminal/SendPhoneCode", req -> {
            String phone = req.param("phone");
            if (phone == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            if (!phone.matches(PHONE)) {
                return CloudStub.fail("2", "Bad phone number");
            }
            codes.put(phone, newCode());
            return CloudStub.ok("0");
        });
        stub.route("POST", "/api/mgr/terminal/register", req -> {
            String account = req.param("account");
            String pwd = req.param("pwd");
            if (account == null || pwd == null || req.param("code") == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            if (stub.account(account) != null) {
                return CloudStub.fail("2", "The account already exists");
            }
            String codeError = checkCode(account, req.param("code"));
            if (codeError != null) {
                return codeError;
            }
            stub.addAccount(account, pwd);
            return CloudStub.ok("1");
        });
        stub.route("POST", "/api/mgr/terminal/fcode", req -> {
            CloudStub.Account a = stub.account(req.param("account"));
            if (req.param("npwd") == null || req.param("code") == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            if (a == null) {
                return CloudStub.fail("2", "This account does not exist");
            }
            String codeError = checkCode(a.account, req.param("code"));
            if (codeError != null) {
                return codeError;
            }
            a.password = req.param("npwd");
            return CloudStub.ok("1");
        });
        stub.route("*", "/api/mgr/terminal/sendmsg", req -> {
            String email = req.param("email");
            if (email == null || !email.matches(EMAIL)) {
                return CloudStub.ok("2");
            }
            return CloudStub.ok(stub.account(email) == null ? "3" : "1");
        });
        stub.route("*", "/api/mgr/terminal/modifyPwd", req -> {
            CloudStub.Account a = stub.account(req.param("account"));
            if (a == null || req.param("pwd") == null || req.param("npwd") == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            if (!a.password.equals(req.param("pwd"))) {
                return CloudStub.fail("2", "Wrong old password");
            }
            a.password = req.param("npwd");
            return CloudStub.ok("1");
        });
        stub.route("GET", "/api/mgr/terminal/thirdEnroll", req -> {
            String account = req.param("account");
            String attr2 = req.param("attr2");
            if (account == null || attr2 == null || req.param("code") == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            if (thirdIds.containsValue(account)) {
                return topLevel(CloudStub.fail("2", "The account is already linked"));
            }
            String codeError = checkCode(account, req.param("code"));
            if (codeError != null) {
                return topLevel(account.contains("@") ? codeError.replace("\"3\"", "\"5\"") : codeError);
            }
            if (stub.account(account) == null) {
                stub.addAccount(account, "");
            }
            thirdIds.put(attr2, account);
            return CloudStub.ok("1");
        });
        stub.route("GET", "/api/mgr/terminal/thirdLogin", req -> {
            String attr2 = req.param("attr2");
            if (attr2 == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            String account = thirdIds.get(attr2);
            if (account == null) {
                return CloudStub.fail("2", "No account for this sign-in");
            }
            JsonObject data = new JsonObject();
            data.addProperty("country", "");
            data.addProperty("account", account);
            return CloudStub.ok(data);
        });
        stub.route("GET", "/api/mgr/terminal/accountUnbind", req -> {
            String account = req.param("account");
            String attr2 = req.param("attr2");
            if (account == null || attr2 == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            if (stub.account(account) == null) {
                return topLevel(CloudStub.fail("3", "This account does not exist"));
            }
            if (!account.equals(thirdIds.get(attr2))) {
                return topLevel(CloudStub.fail("2", "The sign-in is not linked to this account"));
            }
            thirdIds.remove(attr2);
            return CloudStub.ok("1");
        });
        stub.route("GET", "/api/mgr/terminal/loginHistory", req -> {
            String account = req.param("account");
            JsonArray list = new JsonArray();
            for (CloudStub.Request r : stub.requests()) {
                if (r.path.startsWith("/api/mgr/terminal/loginVerify") && account != null && account.equals(r.param("account", "username"))) {
                    String time = seen.get(r);
                    if (time == null) {
                        time = now();
                        seen.put(r, time);
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("login_time", time);
                    o.addProperty("sn", "");
                    o.addProperty("attr3", "127.0.0.1");
                    o.addProperty("attr2", "Android");
                    o.addProperty("attr1", "");
                    o.addProperty("account", account);
                    o.addProperty("id", list.size() + 1);
                    list.add(o);
                }
            }
            return CloudStub.ok(list);
        });
        // the lite API (HttpConst): closing an account
        stub.route("POST", "/api/mgr/lite/v1/delete-user", req -> {
            CloudStub.Account a = stub.account(req.param("account"));
            if (a == null) {
                return "{\"code\":2101}";
            }
            String third = req.param("attr2");
            boolean byThird = third != null && a.account.equals(thirdIds.get(third));
            if (!byThird && !a.password.equals(req.param("password"))) {
                return "{\"code\":2011}";
            }
            // The stand-in cannot forget an account: it is emptied and locked instead.
            a.password = "closed-" + newCode() + newCode();
            a.devices.clear();
            thirdIds.values().remove(a.account);
            return "{\"code\":200}";
        });
        stub.route("*", "/api/mgr/app/getNew", req -> {
            String latest = latestVersion;
            if (latest == null || latest.equals(req.param("appVersion"))) {
                return CloudStub.fail("1", "No newer version");
            }
            JsonObject data = new JsonObject();
            data.addProperty("appVersion", latest);
            data.addProperty("cn", "");
            data.addProperty("tw", "");
            data.addProperty("en", "Version " + latest);
            data.addProperty("download1", stub.root() + "/download/app-" + latest + ".apk");
            return CloudStub.ok(data);
        });
        // the temporary super password server (TmpPwdByQRCodeActivity.TMP_PWD_ROOT), its own reply shape
        stub.route("GET", "/ErpService/password/createTemporaryPassword", req -> {
            String secret = req.param("secret");
            if (stub.account(req.param("info")) == null || secret == null || secret.isEmpty()) {
                return "{\"code\":1,\"msg\":\"Unknown account or secret\"}";
            }
            tmpPassword = "tmp" + newCode();
            return "{\"code\":0,\"msg\":\"" + tmpPassword + "\"}";
        });
    }

    // ---- self-help unbinding and sharing --------------------------------------------------------

    private static void shareRoutes(final CloudStub stub) {
        // queryHost (the owner of a device) is DeviceHostRoutes'.
        stub.route("DELETE", "/api/mgr/new/selfHelpUnbind", req -> {
            String did = req.param("did");
            String code = req.param("code");
            if (did == null || code == null || code.isEmpty()) {
                return CloudStub.fail("1", "Parameter missing");
            }
            CloudStub.Account owner = stub.ownerOf(did);
            if (owner == null) {
                return CloudStub.fail("2", "The device has no owner");
            }
            boolean email = owner.account.contains("@");
            String sent = codes.get(owner.account);
            if (sent == null) {
                return CloudStub.fail(email ? "6" : "4", "The code has expired");
            }
            if (!sent.equals(code)) {
                return CloudStub.fail(email ? "7" : "5", "Wrong code");
            }
            codes.remove(owner.account);
            dropDevice(stub, did);
            return CloudStub.ok("1");
        });
        stub.route("GET", "/api/mgr/new/link", req -> {
            String account = req.param("account");
            String did = req.param("did");
            if (account == null || did == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            CloudStub.Account a = stub.account(account);
            CloudStub.Device d = a == null ? null : a.findDevice(did);
            if (d == null || !"0".equals(d.attr3)) {
                return CloudStub.fail("2", "No such account or device");
            }
            String invite = newCode();
            invites.put(invite, new String[]{account, did});
            return CloudStub.ok(stub.root() + "/api/mgr/new/QRCode?account=" + account + "&InviteCode=" + invite
                    + "&did=" + did + "&appName=3");
        });
        stub.route("GET", "/api/mgr/new/QRCode", req -> {
            String owner = req.param("account");
            String did = req.param("did");
            String visitor = req.param("visitor");
            String invite = req.param("InviteCode");
            if (owner == null || did == null || visitor == null || invite == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            String[] link = invites.get(invite);
            CloudStub.Account v = stub.account(visitor);
            CloudStub.Account o = stub.account(owner);
            if (link == null || !link[0].equals(owner) || !link[1].equals(did) || v == null || o == null || o.findDevice(did) == null) {
                return CloudStub.fail("4", "No such invitation");
            }
            if (v.findDevice(did) != null) {
                return CloudStub.fail("6", "Already added");
            }
            if (sharesOf(did).size() >= 16) {
                return CloudStub.fail("5", "16 visitors at most");
            }
            share(stub, o, did, v);
            return CloudStub.ok("1");
        });
        stub.route("GET", "/api/mgr/new/list", req -> {
            String did = req.param("did");
            if (did == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            CloudStub.Account owner = stub.ownerOf(did);
            if (owner == null) {
                return CloudStub.fail("2", "Not the device's owner");
            }
            CloudStub.Device d = owner.findDevice(did);
            JsonArray list = new JsonArray();
            for (Share s : sharesOf(did)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(s.id));
                o.addProperty("sn", "");
                o.addProperty("account", s.visitor);
                o.addProperty("username", d.username);
                o.addProperty("pwd", d.pwd);
                o.addProperty("did", did);
                o.addProperty("alias", d.alias);
                o.addProperty("dtype", d.dtype);
                o.addProperty("create_time", s.created);
                o.addProperty("update_time", s.created);
                o.addProperty("attr2", s.attr2);
                list.add(o);
            }
            return CloudStub.ok(list);
        });
        stub.route("GET", "/api/mgr/new/getToken", req -> {
            String account = req.param("account");
            if (account == null || stub.account(account) == null) {
                return CloudStub.fail("2", "This account does not exist");
            }
            String token = "tk" + newCode() + newCode();
            tokens.put(token, account);
            return CloudStub.ok(token);
        });
        stub.route("GET", "/api/mgr/new/share/unbind", req -> {
            String account = tokenAccount(req);
            if (account == null) {
                return CloudStub.fail("-9", "Token invalid");
            }
            String did = req.param("did");
            CloudStub.Account owner = did == null ? null : stub.ownerOf(did);
            if (owner == null || !owner.account.equals(account)) {
                return CloudStub.fail("2", "Not the device's owner");
            }
            dropDevice(stub, did);
            return CloudStub.ok("1");
        });
        stub.route("GET", "/api/mgr/new/share/update", req -> {
            String account = tokenAccount(req);
            if (account == null) {
                return CloudStub.fail("-9", "Token invalid");
            }
            Share s = findShare(req.path.substring(req.path.lastIndexOf('/') + 1));
            if (s == null) {
                return CloudStub.fail("2", "No such visitor");
            }
            if (!s.owner.equals(account)) {
                return CloudStub.fail("3", "Not the device's owner");
            }
            s.attr2 = req.param("attr2") == null ? "" : req.param("attr2");
            CloudStub.Account v = stub.account(s.visitor);
            CloudStub.Device d = v == null ? null : v.findDevice(s.did);
            if (d != null) {
                d.firmware = s.attr2;
            }
            return CloudStub.ok("1");
        });
        stub.route("DELETE", "/api/mgr/new/share/delete", req -> {
            String account = tokenAccount(req);
            if (account == null) {
                return CloudStub.fail("-9", "Token invalid");
            }
            Share s = findShare(req.param("id"));
            if (s == null) {
                return CloudStub.fail("2", "No such visitor");
            }
            if (!s.owner.equals(account)) {
                return CloudStub.fail("3", "Not the device's owner");
            }
            unshare(stub, s);
            return CloudStub.ok("1");
        });
        stub.route("DELETE", "/api/mgr/new/deleteShare", req -> {
            String did = req.param("did");
            String visitor = req.param("visitor");
            if (did == null || visitor == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            for (Share s : sharesOf(did)) {
                if (s.visitor.equals(visitor)) {
                    unshare(stub, s);
                    return CloudStub.ok("1");
                }
            }
            return CloudStub.fail("2", "Not a visitor of this device");
        });
        stub.route("GET", "/api/mgr/userDevice/transfer", req -> {
            String did = req.param("did");
            String account = req.param("account");
            String visitor = req.param("visitor");
            if (did == null || account == null || visitor == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            CloudStub.Account owner = stub.ownerOf(did);
            if (owner == null || !owner.account.equals(account)) {
                return CloudStub.fail("1", "Not the device's owner");
            }
            if (stub.account(visitor) == null) {
                return CloudStub.fail("2", "This account does not exist");
            }
            synchronized (messages) {
                for (Message m : messages) {
                    if (m.did.equals(did) && "2".equals(m.type)) {
                        return CloudStub.fail("3", "Already being transferred");
                    }
                }
            }
            messages.add(new Message(ids.incrementAndGet(), account, did, visitor, "2", owner.findDevice(did).alias));
            return CloudStub.ok("1");
        });
        stub.route("GET", "/api/mgr/new/share-info", req -> {
            String visitor = req.param("visitor");
            JsonArray list = new JsonArray();
            synchronized (messages) {
                for (Message m : messages) {
                    if (m.visitor.equals(visitor)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", String.valueOf(m.id));
                        o.addProperty("sn", "");
                        o.addProperty("host", m.host);
                        o.addProperty("did", m.did);
                        o.addProperty("visitor", m.visitor);
                        o.addProperty("alias", m.alias);
                        o.addProperty("type", m.type);
                        o.addProperty("create_time", m.created);
                        o.addProperty("expire_time", "");
                        list.add(o);
                    }
                }
            }
            return CloudStub.ok(list);
        });
        stub.route("DELETE", "/api/mgr/new/delete-info", req -> {
            for (String id : String.valueOf(req.param("id")).split(",")) {
                removeMessage(id);
            }
            return CloudStub.ok("true");
        });
        stub.route("*", "/api/mgr/new/confire-share", req -> {
            for (String id : String.valueOf(req.param("id")).split(",")) {
                Message m = removeMessage(id);
                CloudStub.Account o = m == null ? null : stub.account(m.host);
                CloudStub.Account v = m == null ? null : stub.account(m.visitor);
                if (o != null && v != null && o.findDevice(m.did) != null && v.findDevice(m.did) == null) {
                    share(stub, o, m.did, v);
                }
            }
            return CloudStub.ok("true");
        });
        stub.route("*", "/api/mgr/userDevice/confire-transfer", req -> {
            String did = req.param("did");
            CloudStub.Account v = stub.account(req.param("visitor"));
            CloudStub.Account owner = did == null ? null : stub.ownerOf(did);
            if (v == null || owner == null) {
                return CloudStub.fail("1", "Parameter missing");
            }
            CloudStub.Device d = owner.findDevice(did);
            synchronized (messages) {
                messages.removeIf(m -> m.did.equals(did) && "2".equals(m.type));
            }
            dropDevice(stub, did);
            v.addDevice(did, d.username, d.pwd, d.alias);
            return CloudStub.ok("true");
        });
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static String newCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** null when the code is the one last sent to account; else the reply (3 expired, 4 wrong). */
    private static String checkCode(String account, String code) {
        String sent = codes.get(account);
        if (sent == null) {
            return CloudStub.fail("3", "The code has expired");
        }
        if (!sent.equals(code)) {
            return CloudStub.fail("4", "Wrong code");
        }
        codes.remove(account);
        return null;
    }

    /** A fail() reply with its sub-error number as the code, the shape thirdEnroll and accountUnbind answer in. */
    private static String topLevel(String fail) {
        JsonObject o = JsonParser.parseString(fail).getAsJsonObject();
        o.addProperty("code", o.get("data").getAsString());
        return o.toString();
    }

    private static String tokenAccount(CloudStub.Request req) {
        String token = req.headers.get("token");
        return token == null ? null : tokens.get(token);
    }

    private static List<Share> sharesOf(String did) {
        List<Share> list = new ArrayList<>();
        synchronized (shares) {
            for (Share s : shares) {
                if (s.did.equals(did)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    private static Share findShare(String id) {
        synchronized (shares) {
            for (Share s : shares) {
                if (String.valueOf(s.id).equals(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    public static void share(CloudStub stub, CloudStub.Account owner, String did, CloudStub.Account visitor) {
        CloudStub.Device d = owner.findDevice(did);
        Share s = new Share(ids.incrementAndGet(), owner.account, did, visitor.account);
        shares.add(s);
        CloudStub.Device copy = visitor.addDevice(did, d.username, d.pwd, d.alias);
        copy.attr3 = "1";
        copy.firmware = s.attr2;
        copy.dtype = d.dtype;
    }

    private static void unshare(CloudStub stub, Share s) {
        shares.remove(s);
        CloudStub.Account v = stub.account(s.visitor);
        CloudStub.Device d = v == null ? null : v.findDevice(s.did);
        if (d != null) {
            v.devices.remove(d);
        }
    }

    /** The device leaves its owner and every visitor. */
    private static void dropDevice(CloudStub stub, String did) {
        for (Share s : sharesOf(did)) {
            unshare(stub, s);
        }
        CloudStub.Account owner = stub.ownerOf(did);
        if (owner != null) {
            owner.devices.remove(owner.findDevice(did));
        }
    }

    private static Message removeMessage(String id) {
        synchronized (messages) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                Message m = it.next();
                if (String.valueOf(m.id).equals(id)) {
                    it.remove();
                    return m;
                }
            }
        }
        return null;
    }
}
