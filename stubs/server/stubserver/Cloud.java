/*
 * Stand-in for the VoIP cloud (it can't be had): the sub-account REST that VoIP/SendRequest calls and the IM relay
 * the IM/VoIP SDK stand-in uses. Part of StubServer.
 *  POST /{version}/Accounts/{sid}/SubAccounts?sig=..            body {appId, friendlyName} -> creates a sub-account
 *  POST /{version}/Accounts/{sid}/QuerySubAccountByName?sig=..  body {appId, friendlyName} -> finds it ("SubAccount":"" if none)
 *    sig = upper MD5(sid + auth token + yyyyMMddHHmmss), Authorization = Base64("sid:yyyyMMddHHmmss"), as SendRequest makes them.
 *    The account sid and token are the app's (VoIPConfig); -Dstubserver.accountSid / -Dstubserver.authToken change them.
 *  POST /im/send?account=&pwd=&to=&text=&userData=&fileName=  body = attachment bytes (may be empty) -> {"msgId"}; 403 bad account
 *  GET  /im/poll?account=&pwd=  -> [{msgId,from,to,text,userData,fileUrl,dateCreated}] queued for the account, each handed out once
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps sub-accounts and queued IM messages only in this object's maps, so they last only as long
 * as the server process. It accepts requests for just the one configured account sid and token
 * (ACCOUNT_SID, AUTH_TOKEN), where the real cloud serves many accounts. create, rest and im share
 * the maps under this object's lock. A poll removes the account's whole queue, so each message is
 * handed out once and is then gone.
 */
class Cloud {
    static final String ACCOUNT_SID = System.getProperty("stubserver.accountSid", "YOUR_ACCOUNT_SID");
    static final String AUTH_TOKEN = System.getProperty("stubserver.authToken", "YOUR_ACCOUNT_AUTH_TOKEN");
    private static final SecureRandom RND = new SecureRandom();

    private final StubServer server;
    private final Map<String, JsonObject> byName = new HashMap<>();
    private final Map<String, JsonObject> byVoip = new HashMap<>();
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    private long voipSeq = 8001000000000L, msgSeq;

    Cloud(StubServer server) { this.server = server; }

    /** Creates the sub-account for friendlyName, or returns null if the name is taken. */
    synchronized JsonObject create(String friendlyName) {
        if (friendlyName == null || friendlyName.isEmpty() || byName.containsKey(friendlyName)) return null;
        JsonObject a = new JsonObject();
        a.addProperty("subAccountSid", hex(16));
        a.addProperty("subToken", hex(16));
        a.addProperty("dateCreated", StubServer.now("yyyy-MM-dd HH:mm:ss"));
        a.addProperty("voipAccount", String.valueOf(++voipSeq));
        a.addProperty("voipPwd", hex(4));
        byName.put(friendlyName, a);
        byVoip.put(a.get("voipAccount").getAsString(), a);
        return a;
    }

    StubServer.Resp rest(StubServer.Req q, String sid, String action) {
        JsonObject o = new JsonObject();
        if (!authorized(q, sid)) {
            o.addProperty("statusCode", "111100");
            o.addProperty("statusMsg", "sig or Authorization refused");
            return StubServer.Resp.json(200, o);
        }
        JsonObject body = q.json();
        String name = body.has("friendlyName") && !body.get("friendlyName").isJsonNull() ? body.get("friendlyName").getAsString() : null;
        if (action.equalsIgnoreCase("SubAccounts")) {
            JsonObject a = create(name);
            o.addProperty("statusCode", a == null ? "111150" : "000000");
            if (a == null) o.addProperty("statusMsg", "friendlyName empty or already used");
            else o.add("SubAccount", a);
        } else if (action.equalsIgnoreCase("QuerySubAccountByName")) {
            JsonObject a;
            synchronized (this) { a = name == null ? null : byName.get(name); }
            o.addProperty("statusCode", "000000");
            if (a == null) o.addProperty("SubAccount", ""); // the app tests for exactly {"statusCode":"000000","SubAccount":""}
            else o.add("SubAccount", a);
        } else {
            o.addProperty("statusCode", "111151");
            o.addProperty("statusMsg", "no such action: " + action);
            return StubServer.Resp.json(404, o);
        }
        return StubServer.Resp.json(200, o);
    }

    /** sig and Authorization as SendRequest computes them, with a timestamp within an hour of this clock. */
    private boolean authorized(StubServer.Req q, String sid) {
        try {
            String auth = new String(Base64.getMimeDecoder().decode(q.header("Authorization").trim()), StandardCharsets.UTF_8);
            int i = auth.lastIndexOf(':');
            String time = auth.substring(i + 1).trim();
            if (!sid.equals(ACCOUNT_SID) || !auth.substring(0, i).equals(sid)) return false;
            long t = new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
            if (Math.abs(System.currentTimeMillis() - t) > 3600_000L) return false;
            return StubServer.md5(sid + AUTH_TOKEN + time).equals(q.q("sig"));
        } catch (Exception e) {
            return false;
        }
    }

    StubServer.Resp im(StubServer.Req q, String action) {
        JsonObject err = new JsonObject();
        JsonObject me;
        synchronized (this) { me = byVoip.get(String.valueOf(q.q("account"))); }
        if (me == null || !me.get("voipPwd").getAsString().equals(q.q("pwd"))) {
            err.addProperty("error", "account/pwd refused");
            return StubServer.Resp.json(403, err);
        }
        String account = q.q("account");
        if (action.equals("send") && q.method.equals("POST")) {
            String to = q.q("to");
            synchronized (this) {
                if (to == null || !byVoip.containsKey(to)) {
                    err.addProperty("error", "no such recipient: " + to);
                    return StubServer.Resp.json(404, err);
                }
            }
            JsonObject m = new JsonObject();
            synchronized (this) { m.addProperty("msgId", "m" + (++msgSeq) + "-" + hex(4)); }
            m.addProperty("from", account);
            m.addProperty("to", to);
            m.addProperty("text", q.has("text") ? q.q("text") : "");
            m.addProperty("userData", q.has("userData") ? q.q("userData") : "");
            m.addProperty("fileUrl", q.body.length > 0 ? server.putFile(q.has("fileName") ? q.q("fileName") : "attachment", q.body) : "");
            m.addProperty("dateCreated", StubServer.now("yyyy-MM-dd HH:mm:ss"));
            synchronized (this) { queues.computeIfAbsent(to, k -> new ArrayList<>()).add(m); }
            JsonObject o = new JsonObject();
            o.addProperty("msgId", m.get("msgId").getAsString());
            return StubServer.Resp.json(200, o);
        }
        if (action.equals("poll") && q.method.equals("GET")) {
            List<JsonObject> l;
            synchronized (this) { l = queues.remove(account); }
            return StubServer.Resp.json(200, l == null ? new JsonArray() : StubServer.arr(l));
        }
        err.addProperty("error", "no such call: " + q.method + " /im/" + action);
        return StubServer.Resp.json(404, err);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
