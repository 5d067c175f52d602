/*
 * Stand-in for the app's REST backend (it can't be had): every /api/ call the app's logic/webapi classes make, on
 * in-memory data. Part of StubServer. Paths and parameter names match case-insensitively; calls on one path are told
 * apart by their HTTP method and parameters; every answer is the app's envelope {Result, Error, ListValues, ItemValues};
 * a call whose `sign` is not the one WebapiBase.makeSignature makes today (+-1 day) is refused with 403.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

class Api {
    /** The app names a member's cloud sub-account FRIENDLY_NAME_TITLE + member Id (VoIPConfig, CCPHelper.getFriendlyName). */
    static final String FRIENDLY_NAME_TITLE = "yingyue:";
    private static final String POST_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS", POS_TIME = "yyyy-MM-dd HH:mm:ss.SSS", TIME = "yyyy-MM-dd HH:mm:ss";
    private static final SecureRandom RND = new SecureRandom();

    private final StubServer server;
    private int lastId;
    private final Map<Integer, JsonObject> members = new LinkedHashMap<>(), relations = new LinkedHashMap<>(),
            posts = new LinkedHashMap<>(), tickets = new HashMap<>(), positions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), remarks = new HashMap<>();
    private final Map<Integer, List<String>> pictures = new HashMap<>();
    private final Map<Integer, List<JsonObject>> comments = new HashMap<>(), tags = new HashMap<>(),
            signatures = new HashMap<>(), filmComments = new HashMap<>();
    private final Map<Integer, Set<Integer>> likes = new HashMap<>();
    private final List<JsonObject> films = new ArrayList<>(), feedback = new ArrayList<>();
    private final JsonArray versions;

    Api(StubServer server, JsonObject data) {
        this.server = server;
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("films")) {
            JsonObject f = e.getAsJsonObject();
            String pic = s(f, "Pictures");
            if (pic != null && !pic.startsWith("http")) // a poster name: a plain placeholder picture
                f.addProperty("Pictures", server.putFile(pic, StubServer.png(90, 120, new int[]{0x8E3B46, 0x2E5E8C, 0x3F7D4E, 0x8C6D2E, 0x5B3F8C, 0x2E8C86}[n++ % 6])));
            films.add(f);
        }
        versions = data.getAsJsonArray("versions");
        for (JsonElement e : versions) { // a package name: a placeholder file served where LinkUrl (relative to the site) points
            JsonObject v = e.getAsJsonObject();
            String link = s(v, "LinkUrl");
            if (link != null && !link.startsWith("http"))
                v.addProperty("LinkUrl", server.putFile(link, ("placeholder package " + s(v, "TitleNo")).getBytes(java.nio.charset.StandardCharsets.UTF_8))
                        .substring(server.baseUrl().length() + 1));
        }
    }

    synchronized Resp handle(Req q, String name) {
        if (!signOk(q.q("sign"))) return Resp.json(403, StubServer.env(0, "sign refused", new JsonArray()));
        switch (q.method + " " + name) {
            case "GET filmuser": return userGet(q);
            case "POST filmuser": return q.multipart() ? userUpload(q) : q.has("tel") && q.has("code") ? register(q) : none(q);
            case "PUT filmuser": return userPut(q);
            case "GET friend": return friendList(q);
            case "GET filmfriend": return friendGet(q);
            case "POST filmfriend": return friendPost(q.json());
            case "POST filmlocation": return position(q);
            case "GET filmlocation": return near(q);
            case "GET filmfeelings": return ok(postsOf(Collections.singleton(q.qi("UserId", 0)), true,
                    q.qi("pageindex", 1), q.qi("pagesize", 15), viewer(q), 1, 0, true));
            case "POST filmfeelings": return q.multipart() ? newPost(q) : none(q);
            case "DELETE filmfeelings": return deletePost(q.qi("id", 0), viewer(q));
            case "POST filmuserdiscuss": return comment(q.json());
            case "POST filmuserzan": return like(q.json());
            case "GET film": return film(q);
            case "POST filmdiscuss": return filmComment(q.json());
            case "POST clientfilm": return ticketNew(q.json());
            case "PUT clientfilm": return ticketUpdate(q.json());
            case "GET clientfilm": {
                JsonObject t = tickets.get(q.qi("id", 0));
                return t == null ? blank("no such ticket") : ok1(t);
            }
            case "GET filmtags": return ok(tags.getOrDefault(q.qi("UserId", 0), List.of()));
            case "POST filmtags": return setTags(q.json());
            case "GET filmsignatures": return ok(signatures.getOrDefault(q.qi("UserId", 0), List.of()));
            case "POST filmsignatures": return addSignature(q.json());
            case "POST filmhelp": return addFeedback(q.json());
            case "GET copyright": return Resp.json(200, StubServer.env(1, "", versions.deepCopy()));
            default: return none(q);
        }
    }

    // ---- members: login, SMS code, register, profile, privacy, password, logout, avatar and photos ----

    private Resp userGet(Req q) {
        if (q.has("UserName") && q.has("UserPwd")) {
            JsonObject m = byName(q.q("UserName"));
            if (m == null || !q.q("UserPwd").equals(s(m, "UserPwd")))
                return Resp.json(200, StubServer.env(0, "wrong user name or password", null)); // the app's error path
            m.addProperty("IsOnline", 1);
            return ok1(m);
        }
        if (q.has("tel")) {
            String tel = q.q("tel").trim();
            if (!tel.matches("\\+?\\d{5,20}")) return fail("not a phone number");
            String code = String.format("%06d", RND.nextInt(1000000));
            codes.put(tel, code); // sent by SMS: register and the password reset check it, the answer does not carry it
            return ok1(new JsonObject());
        }
        if (q.has("FilmFeelingPageindex")) return detail(q);
        if (q.has("Id")) {
            JsonObject m = members.get(q.qi("Id", 0));
            return m == null ? blank("no such member") : ok1(m);
        }
        return none(q);
    }

    synchronized String smsCode(String tel) { return codes.get(tel); }

    private Resp register(Req q) {
        String tel = q.q("tel").trim(), name = q.has("UserName") ? q.q("UserName") : tel, pwd = q.q("UserPwd");
        if (byName(name) != null) return blank("phone already registered");
        if (!q.q("code").equals(codes.get(tel))) return blank("wrong code");
        if (pwd == null || pwd.isEmpty()) return blank("no password");
        codes.remove(tel);
        int id = ++lastId;
        JsonObject m = new JsonObject();
        m.addProperty("Id", id);
        m.addProperty("UpTime", StubServer.now(POST_TIME));
        m.addProperty("SortId", 0);
        m.addProperty("UserName", name);
        m.addProperty("NickName", tel);
        m.addProperty("HeadImageUrl", (String) null);
        m.addProperty("Sex", 0);
        m.addProperty("birthday", (String) null);
        m.addProperty("UserPwd", pwd);
        m.addProperty("AlowAddFriend", false); // the app's "nobody may add me"
        m.addProperty("AlowManFriend", false);
        m.addProperty("AlowWoManFriend", false);
        m.addProperty("AlowAnyOneAddFriend", true);
        m.addProperty("NearIsShowInfo", false); // the app's "hide my position"
        m.addProperty("ShowStyleByDistance", true);
        m.addProperty("ShowStyleByTime", false);
        m.addProperty("IsAlow", 1);
        m.addProperty("IsOnline", 0);
        m.addProperty("BZ", (String) null);
        JsonObject voip = server.cloud.create(FRIENDLY_NAME_TITLE + id);
        m.addProperty("VOIP_ID", voip == null ? null : s(voip, "voipAccount"));
        m.addProperty("voip_pwd", voip == null ? null : s(voip, "voipPwd"));
        m.addProperty("sub_voip_id", voip == null ? null : s(voip, "subAccountSid"));
        m.addProperty("sub_voip_pwd", voip == null ? null : s(voip, "subToken"));
        m.addProperty("mobile", tel);
        members.put(id, m);
        return ok1(m);
    }

    private Resp userPut(Req q) {
        if (q.has("newUserPwd")) {
            String tel = q.q("tel"), user = q.has("UserName") ? q.q("UserName") : tel, pwd = q.q("newUserPwd");
            if (tel != null && !String.valueOf(q.q("code")).equals(codes.get(tel.trim()))) return fail("wrong code");
            JsonObject m = user == null ? null : byName(user);
            if (m == null || pwd.isEmpty()) return fail("no such member");
            if (tel != null) codes.remove(tel.trim());
            m.addProperty("UserPwd", pwd);
            return ok(List.of());
        }
        JsonObject m = members.get(q.qi("Id", 0));
        if (m == null) return fail("no such member");
        if (q.has("post")) { // privacy flags in the query; profile / mobile / flags in the body: only what is sent
            for (Map.Entry<String, String> e : q.q.entrySet()) update(m, e.getKey(), e.getValue());
            for (Map.Entry<String, JsonElement> e : q.json().entrySet())
                if (e.getValue().isJsonPrimitive()) update(m, e.getKey(), e.getValue().getAsString());
            return ok(List.of());
        }
        if (q.has("IsOnline")) {
            m.addProperty("IsOnline", q.qi("IsOnline", 0));
            return ok(List.of());
        }
        return none(q);
    }

    /** ModelUserUpdate keys: bX = boolean member field X, iX = int member field X, others by their own name. */
    private static void update(JsonObject m, String k, String v) {
        char c = k.charAt(0);
        if (k.length() > 1 && (c == 'b' || c == 'i') && Character.isUpperCase(k.charAt(1))) {
            String f = k.substring(1);
            if (!m.has(f)) return;
            if (c == 'b') m.addProperty(f, Boolean.parseBoolean(v.trim()));
            else try { m.addProperty(f, Integer.parseInt(v.trim())); } catch (NumberFormatException ignored) { }
        } else if (m.has(k) && !k.equals("Id")) {
            m.addProperty(k, v);
        }
    }

    private Resp userUpload(Req q) {
        JsonObject m = members.get(q.qi("UserId", 0));
        List<String> urls = m == null ? List.of() : upload(q);
        if (urls.isEmpty()) return Resp.json(400, StubServer.env(0, "no such member or no file", new JsonArray()));
        if (q.has("sortid")) { // avatar; -1 = taken with the camera (verified photo)
            m.addProperty("HeadImageUrl", urls.get(0));
            if (q.qi("sortid", 0) == -1) m.addProperty("SortId", -1);
        } else if (q.has("uploadpic")) {
            pictures.computeIfAbsent(i(m, "Id"), k -> new ArrayList<>()).addAll(urls);
        } else {
            return none(q);
        }
        return ok1(m);
    }

    private List<String> upload(Req q) {
        List<String> urls = new ArrayList<>();
        for (Part p : StubServer.parts(q))
            if (p.filename != null || "file".equals(p.name)) urls.add(server.putFile(p.filename, p.data));
        return urls;
    }

    /** A member's page: the member, position, posts, signatures (newest first), tags and photos. */
    private Resp detail(Req q) {
        JsonObject m = members.get(q.qi("id", 0));
        if (m == null) return blank("no such member");
        int id = i(m, "Id");
        JsonObject d = m.deepCopy();
        for (String k : new String[]{"UserPwd", "voip_pwd", "sub_voip_pwd"}) d.addProperty(k, (String) null);
        JsonObject pos = positions.get(id);
        d.addProperty("location", pos == null ? null : s(pos, "Location"));
        d.add("listfeeling", StubServer.arr(postsOf(Collections.singleton(id), true, q.qi("FilmFeelingPageindex", 1),
                q.qi("FilmFeelingPagesize", 15), viewer(q), 1, 0, true)));
        List<JsonObject> sig = new ArrayList<>(signatures.getOrDefault(id, List.of()));
        Collections.reverse(sig);
        d.add("listsignature", StubServer.arr(page(sig, q.qi("FilmSignaturePageindex", 1), q.qi("FilmSignaturePagesize", 15))));
        d.add("listtag", StubServer.arr(page(tags.getOrDefault(id, List.of()), q.qi("FilmTagPageindex", 1), q.qi("FilmTagPagesize", 15))));
        d.addProperty("pictures", String.join(",", pictures.getOrDefault(id, List.of())));
        return ok1(d);
    }

    private JsonObject byName(String name) {
        for (JsonObject m : members.values()) if (name.equals(s(m, "UserName"))) return m;
        return null;
    }

    /** A member as a list row (NearByModel keys). */
    private JsonObject row(JsonObject m) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"Id", "UpTime", "SortId", "NickName", "HeadImageUrl", "Sex", "NearIsShowInfo",
                "ShowStyleByDistance", "ShowStyleByTime", "BZ", "IsAlow", "IsOnline"}) r.add(k, m.get(k));
        r.add("FilmUserName", m.get("UserName"));
        r.add("AllowAddFriend", m.get("AlowAddFriend"));
        r.add("AllowManFriend", m.get("AlowManFriend"));
        r.add("AllowWomanFriend", m.get("AlowWoManFriend"));
        r.add("AllowAnyOneAddFriend", m.get("AlowAnyOneAddFriend"));
        int id = i(m, "Id");
        List<String> t = new ArrayList<>();
        for (JsonObject tag : tags.getOrDefault(id, List.of())) t.add(s(tag, "Title"));
        r.addProperty("Tag", String.join(";", t));
        List<JsonObject> sig = signatures.getOrDefault(id, List.of());
        r.addProperty("newSignature", sig.isEmpty() ? "" : s(sig.get(sig.size() - 1), "Title"));
        return r;
    }

    // ---- friends: requests, accepts, remarks, lists ----

    private JsonObject relation(int a, int b, int isFriend) {
        JsonObject found = null;
        for (JsonObject r : relations.values())
            if (i(r, "IsFriend") == isFriend && ((i(r, "AddUserId") == a && i(r, "FilmUserId") == b)
                    || (i(r, "AddUserId") == b && i(r, "FilmUserId") == a))) found = r;
        return found;
    }

    private Set<Integer> friendsOf(int id) {
        Set<Integer> s = new HashSet<>();
        for (JsonObject r : relations.values())
            if (i(r, "IsFriend") == 1 && (i(r, "AddUserId") == id || i(r, "FilmUserId") == id))
                s.add(i(r, "AddUserId") == id ? i(r, "FilmUserId") : i(r, "AddUserId"));
        return s;
    }

    /** My friends: the friend's Id in Id and FilmUserId, my remark for them in BZ. */
    private Resp friendList(Req q) {
        int me = q.qi("iUserId", q.qi("iFilmUserId", 0));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : relations.values()) {
            if (i(r, "IsFriend") != q.qi("iIsFriend", 1) || (i(r, "AddUserId") != me && i(r, "FilmUserId") != me)) continue;
            int other = i(r, "AddUserId") == me ? i(r, "FilmUserId") : i(r, "AddUserId");
            JsonObject m = members.get(other);
            if (m == null) continue;
            JsonObject row = row(m);
            row.addProperty("AddUserId", 0);
            row.addProperty("FilmUserId", other);
            row.addProperty("BZ", remarks.get(me + ">" + other));
            rows.add(row);
        }
        return ok(rows);
    }

    private Resp friendGet(Req q) {
        if (q.has("LoginUserId") || q.has("FilmFeelingPageindex")) { // the friend circle / a member's posts
            int owner = q.qi("UserId", 0);
            Set<Integer> authors = new HashSet<>();
            authors.add(owner);
            if (q.qi("IsFriend", 0) == 1) authors.addAll(friendsOf(owner));
            return ok(postsOf(authors, !"false".equalsIgnoreCase(q.q("FilmFeelingDesc")), q.qi("FilmFeelingPageindex", 1),
                    q.qi("FilmFeelingPagesize", 15), q.qi("LoginUserId", viewer(q)), q.qi("FilmUserDiscussPageindex", 1),
                    q.qi("FilmUserDiscussPagesize", 5), !"false".equalsIgnoreCase(q.q("FilmUserDiscussDesc"))));
        }
        int isFriend = q.qi("IsFriend", 0);
        List<JsonObject> l = new ArrayList<>();
        if (q.has("UserId")) { // are these two friends
            JsonObject r = relation(q.qi("UserId", 0), q.qi("FilmUserId", 0), isFriend);
            if (r != null) l.add(r);
        } else { // requests addressed to me, oldest first
            for (JsonObject r : relations.values())
                if (i(r, "FilmUserId") == q.qi("FilmUserId", 0) && i(r, "IsFriend") == isFriend) l.add(r);
        }
        return ok(l);
    }

    private Resp friendPost(JsonObject b) {
        int id = i(b, "Id"), add = i(b, "AddUserId"), film = i(b, "FilmUserId");
        String remark = s(b, "Remark");
        if (id != 0) { // the addressee accepts
            JsonObject r = relations.get(id);
            if (r == null || (film != 0 && i(r, "FilmUserId") != film)) return blank("no such request");
            r.addProperty("IsFriend", 1);
            r.addProperty("UpTime", StubServer.now(TIME));
            return ok1(r);
        }
        JsonObject from = members.get(add), to = members.get(film);
        if (from == null || to == null || add == film) return blank("no such member");
        JsonObject friends = relation(add, film, 1);
        if (i(b, "IsFriend") == 1) { // my remark for a friend
            if (friends == null) return blank("not friends");
            remarks.put(add + ">" + film, remark);
            JsonObject out = friends.deepCopy();
            out.addProperty("Remark", remark);
            return ok1(out);
        }
        if (friends != null) return ok1(friends);
        if (b(to, "AlowAddFriend") || (!b(to, "AlowAnyOneAddFriend")
                && !b(to, i(from, "Sex") == 1 ? "AlowManFriend" : "AlowWoManFriend")))
            return blank("the member takes no friend requests from you");
        for (JsonObject r : relations.values())
            if (i(r, "AddUserId") == add && i(r, "FilmUserId") == film && i(r, "IsFriend") == 0) {
                r.addProperty("Remark", remark);
                return ok1(r);
            }
        JsonObject r = new JsonObject();
        r.addProperty("Id", ++lastId);
        r.addProperty("AddUserId", add);
        r.addProperty("FilmUserId", film);
        r.addProperty("IsFriend", 0);
        r.addProperty("UpTime", StubServer.now(TIME));
        r.addProperty("SortId", "0");
        r.addProperty("Remark", remark);
        relations.put(i(r, "Id"), r);
        return ok1(r);
    }

    // ---- positions and members nearby ----

    private Resp position(Req q) {
        JsonObject b = q.json();
        int id = q.qi("UserIds", i(b, "UserIds"));
        String loc = s(b, "Location");
        if (!members.containsKey(id) || latLng(loc) == null) return fail("no such member or no \"lat,lng\" Location");
        JsonObject p = new JsonObject();
        p.addProperty("Location", loc.trim());
        p.addProperty("UpTime", StubServer.now(POS_TIME));
        positions.put(id, p);
        return ok(List.of());
    }

    /** Members with a known position within Radius metres (default 1000) of mine, nearest first; Distance in metres. */
    private Resp near(Req q) {
        int me = q.qi("UserIds", 0);
        JsonObject mine = positions.get(me);
        if (!members.containsKey(me)) return fail("no such member");
        List<JsonObject> rows = new ArrayList<>();
        if (mine == null) return ok(rows);
        double[] a = latLng(s(mine, "Location"));
        double radius = q.has("Radius") ? Double.parseDouble(q.q("Radius")) : 1000;
        for (Map.Entry<Integer, JsonObject> e : positions.entrySet()) {
            JsonObject m = members.get(e.getKey());
            if (e.getKey() == me || m == null || b(m, "NearIsShowInfo")) continue;
            double[] o = latLng(s(e.getValue(), "Location"));
            double d = 2 * 6371000 * Math.asin(Math.sqrt(Math.pow(Math.sin(Math.toRadians(o[0] - a[0]) / 2), 2)
                    + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(o[0])) * Math.pow(Math.sin(Math.toRadians(o[1] - a[1]) / 2), 2)));
            if (d > radius) continue;
            JsonObject r = row(m);
            r.addProperty("UserIds", e.getKey());
            r.add("Location", e.getValue().get("Location"));
            r.add("UpTime", e.getValue().get("UpTime"));
            r.addProperty("Distance", String.valueOf((int) Math.round(d)));
            rows.add(r);
        }
        rows.sort(Comparator.comparingInt(r -> Integer.parseInt(s(r, "Distance"))));
        return ok(rows);
    }

    private static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- posts, pictures, comments, replies, likes ----

    private List<JsonObject> postsOf(Set<Integer> authors, boolean desc, int index, int size, int viewer,
                                     int cIndex, int cSize, boolean cDesc) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : posts.values()) if (authors.contains(i(p, "UserId"))) l.add(p);
        if (desc) Collections.reverse(l);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : page(l, index, size)) {
            JsonObject o = p.deepCopy();
            JsonObject m = members.get(i(p, "UserId"));
            if (m != null) for (String k : new String[]{"UserName", "NickName", "HeadImageUrl", "SortId"}) o.add(k, m.get(k));
            Set<Integer> lk = likes.getOrDefault(i(p, "Id"), Set.of());
            o.addProperty("num", lk.size());
            o.addProperty("isFaved", lk.contains(viewer));
            List<JsonObject> cs = new ArrayList<>(comments.getOrDefault(i(p, "Id"), List.of()));
            if (cDesc) Collections.reverse(cs);
            JsonArray ca = new JsonArray();
            for (JsonObject c : page(cs, cIndex, cSize)) ca.add(commentOut(c));
            o.add("listfilmuserdiscus", ca);
            out.add(o);
        }
        return out;
    }

    private Resp newPost(Req q) {
        JsonObject m = members.get(q.qi("UserId", 0));
        List<String> urls = m == null ? List.of() : upload(q);
        String title = q.q("Title");
        if (m == null || ((title == null || title.isEmpty()) && urls.isEmpty()))
            return Resp.json(400, StubServer.env(0, "no such member or nothing to post", new JsonArray()));
        JsonObject p = new JsonObject();
        p.addProperty("Id", ++lastId);
        p.addProperty("UserId", i(m, "Id"));
        p.addProperty("Title", title);
        p.addProperty("Content", q.q("Content"));
        p.addProperty("Pictures", String.join(",", urls));
        p.addProperty("UpTime", StubServer.now(POST_TIME));
        p.addProperty("Power", q.qi("Power", 0));
        p.addProperty("SortId", 0);
        posts.put(i(p, "Id"), p);
        return ok1(p);
    }

    /** Only the author (the Custom-Auth-Name the app sends) may delete a post. */
    private Resp deletePost(int id, int by) {
        if (!posts.containsKey(id) || i(posts.get(id), "UserId") != by) return fail("no such post of yours");
        posts.remove(id);
        comments.remove(id);
        likes.remove(id);
        return ok(List.of());
    }

    private Resp comment(JsonObject b) {
        int post = i(b, "FavId");
        String content = s(b, "Content");
        if (!posts.containsKey(post) || !members.containsKey(i(b, "UserId")) || content == null || content.isEmpty())
            return fail("no such post or member, or no text");
        JsonObject c = new JsonObject();
        c.addProperty("Id", ++lastId);
        c.addProperty("$Id", i(c, "Id"));
        for (String k : new String[]{"FavId", "UserId", "Content", "Power", "Pictures", "ReplyedUserId"}) c.add(k, b.get(k));
        c.addProperty("UpTime", StubServer.now(POST_TIME));
        comments.computeIfAbsent(post, k -> new ArrayList<>()).add(c);
        return ok1(commentOut(c));
    }

    /** Names filled in; a reply (Power 1) is written by ReplyedUserId to UserId, as the app sends it. */
    private JsonObject commentOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        boolean reply = i(c, "Power") == 1;
        JsonObject by = members.get(i(c, reply ? "ReplyedUserId" : "UserId")), to = members.get(i(c, reply ? "UserId" : "ReplyedUserId"));
        o.add("UserName", by == null ? null : by.get("UserName"));
        o.add("NickName", by == null ? null : by.get("NickName"));
        o.add("ReplyedUserName", to == null ? null : to.get("UserName"));
        o.add("ReplyedNickName", to == null ? null : to.get("NickName"));
        return o;
    }

    /** Likes toggle per member and post. */
    private Resp like(JsonObject b) {
        int post = i(b, "FavId"), user = i(b, "UserId");
        if (!posts.containsKey(post) || !members.containsKey(user)) return fail("no such post or member");
        Set<Integer> s = likes.computeIfAbsent(post, k -> new HashSet<>());
        if (!s.remove(user)) s.add(user);
        JsonObject r = new JsonObject();
        r.addProperty("Id", post);
        r.addProperty("FavId", post);
        r.addProperty("UserId", user);
        r.addProperty("num", s.size());
        r.addProperty("iType", s.contains(user) ? 1 : 0);
        return ok1(r);
    }

    // ---- films and their comments; tickets ----

    private Resp film(Req q) {
        if (q.has("Id")) {
            for (JsonObject f : films) if (i(f, "Id") == q.qi("Id", 0)) return ok1(filmOut(f));
            JsonObject none = new JsonObject();
            none.addProperty("Id", 0);
            none.add("listfdisview", new JsonArray());
            return Resp.json(200, StubServer.env(0, "no such film", StubServer.arr(List.of(none))));
        }
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : films)
            if (!q.has("isHot") || b(f, "IsHot") == Boolean.parseBoolean(q.q("isHot").trim())) l.add(filmOut(f));
        int start = Math.max(0, q.qi("startrecord", 0)), max = q.qi("maxrecord", l.size());
        return ok(start >= l.size() ? List.of() : l.subList(start, (int) Math.min(l.size(), (long) start + Math.max(0, max))));
    }

    private JsonObject filmOut(JsonObject f) {
        JsonObject o = f.deepCopy();
        List<JsonObject> cs = new ArrayList<>(filmComments.getOrDefault(i(f, "Id"), List.of()));
        Collections.reverse(cs);
        o.add("listfdisview", StubServer.arr(cs));
        return o;
    }

    private Resp filmComment(JsonObject b) {
        boolean known = false;
        for (JsonObject f : films) known |= i(f, "Id") == i(b, "FilmId");
        String text = s(b, "Title");
        if (!known || text == null || text.isEmpty()) return fail("no such film or no text");
        JsonObject c = b.deepCopy();
        if (s(c, "UpTime") == null || s(c, "UpTime").isEmpty()) c.addProperty("UpTime", StubServer.now(TIME));
        filmComments.computeIfAbsent(i(b, "FilmId"), k -> new ArrayList<>()).add(c);
        return ok1(c);
    }

    private Resp ticketNew(JsonObject b) {
        if (!members.containsKey(i(b, "SendUserId")) || !members.containsKey(i(b, "ToUserId"))) return blank("no such member");
        JsonObject t = b.deepCopy();
        t.addProperty("Id", ++lastId);
        t.addProperty("UpTime", StubServer.now(TIME));
        if (i(t, "Type") == 0) t.addProperty("Type", 1);
        tickets.put(i(t, "Id"), t);
        return ok1(t);
    }

    /** Accept / return: only the fields sent (non-null, non-zero) change; the whole ticket comes back. */
    private Resp ticketUpdate(JsonObject b) {
        JsonObject t = tickets.get(i(b, "Id"));
        if (t == null) return blank("no such ticket");
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            JsonElement v = e.getValue();
            if (e.getKey().equals("Id") || v.isJsonNull() || (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && v.getAsDouble() == 0)) continue;
            t.add(e.getKey(), v);
        }
        return ok1(t);
    }

    // ---- tags, signatures, feedback ----

    /** The edit screen sends all tags as one ';'-separated line: it replaces the member's tags. */
    private Resp setTags(JsonObject b) {
        int user = i(b, "UserId");
        if (!members.containsKey(user) || s(b, "Title") == null) return fail("no such member or no tags");
        List<JsonObject> l = new ArrayList<>();
        for (String t : s(b, "Title").split("[;；]")) {
            if (t.trim().isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Title", t.trim());
            o.addProperty("UserId", user);
            l.add(o);
        }
        tags.put(user, l);
        return ok(l);
    }

    private Resp addSignature(JsonObject b) {
        int user = i(b, "UserId");
        String t = s(b, "Title");
        if (!members.containsKey(user) || t == null || t.isEmpty()) return fail("no such member or no text");
        JsonObject o = new JsonObject();
        o.addProperty("Title", t);
        o.addProperty("UserId", user);
        signatures.computeIfAbsent(user, k -> new ArrayList<>()).add(o);
        return ok1(o);
    }

    private Resp addFeedback(JsonObject b) {
        String c = s(b, "Content");
        if (c == null || c.isEmpty()) return fail("no text");
        JsonObject o = b.deepCopy();
        o.addProperty("UpTime", StubServer.now(TIME));
        feedback.add(o);
        return ok1(o);
    }

    // ---- helpers ----

    /** sign as WebapiBase.makeSignature computes it: for today (local calendar, as the app counts days) +-1 day. */
    static boolean signOk(String sign) {
        if (sign == null) return false;
        try {
            long origin = new SimpleDateFormat("yyyy-MM-dd").parse("1966-06-06").getTime();
            int d = (int) (Math.abs(System.currentTimeMillis() - origin) / (24 * 60 * 60 * 1000L));
            for (int k = d - 1; k <= d + 1; k++)
                if (sign.equals(StubServer.md5(StubServer.md5("http://192.168.1.147:9080+demouser"
                        + StubServer.md5(StubServer.md5(k + "")))))) return true;
        } catch (ParseException ignored) { }
        return false;
    }

    private static int viewer(Req q) {
        try { return Integer.parseInt(q.header("Custom-Auth-Name").trim()); } catch (RuntimeException e) { return 0; }
    }

    static <T> List<T> page(List<T> l, int index, int size) {
        if (size <= 0) return l;
        int from = Math.max(0, (index - 1) * size);
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try { return e == null || e.isJsonNull() ? 0 : e.getAsInt(); } catch (RuntimeException x) { return 0; }
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e instanceof JsonPrimitive && e.getAsBoolean();
    }

    private static Resp ok(List<JsonObject> l) { return Resp.json(200, StubServer.env(1, "", StubServer.arr(l))); }

    private static Resp ok1(JsonObject o) { return ok(List.of(o)); }

    private static Resp fail(String why) { return Resp.json(200, StubServer.env(0, why, new JsonArray())); }

    /** Refusal for calls the app reads as one model and tests for Id != 0. */
    private static Resp blank(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", 0);
        return Resp.json(200, StubServer.env(0, why, StubServer.arr(List.of(o))));
    }

    private static Resp none(Req q) {
        return Resp.json(404, StubServer.env(0, "no such call: " + q.method + " " + q.path + " " + q.q.keySet(), new JsonArray()));
    }
}
