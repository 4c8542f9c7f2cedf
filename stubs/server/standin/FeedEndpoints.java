/*
 * Server stand-in: customer visits (upload with photo, my visits, the company's visit reports),
 * my customers, the company work feed (posts, likes, comments) and the company's pushed messages.
 * Tables: visits {phone, clientname, describe, img, lat, lng, addr, stime}, customers {phone (owner),
 * clientname, clientaddr, username, usertels}, talks {phone, content, img, time}, praises
 * {talkid, phone}, comments {talkid, phone, content}, pushmsgs {compid, title, content, push_time,
 * accept_time}. Lists are newest first, PAGE rows a page; every row carries curPage and allPages.
 */
package standin;

import static standin.StandInServer.enc;
import static standin.StandInServer.newest;
import static standin.StandInServer.page;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedEndpoints implements StandInServer.Endpoints {
    static final int PAGE = 5;

    private Store store;

    @Override
    public void register(StandInServer server) {
        store = server.store;
        // a visit: query parameters, the photo as the raw body; "0" stored, "1" unknown phone
        server.register("/checkservlet", r -> {
            if (store.user(r.get("shoujihao")) == null || r.get("definename") == null) {
                return "1";
            }
            double lat = Double.parseDouble(r.get("latitude"));
            double lng = Double.parseDouble(r.get("longitude"));
            JSONObject v = store.insert("visits", new JSONObject().put("phone", r.get("shoujihao"))
                    .put("clientname", orNo(r.get("definename"))).put("describe", orNo(r.get("imgmiaoshu")))
                    .put("lat", lat).put("lng", lng).put("stime", now())
                    .put("addr", lat == 0 && lng == 0 ? "" : String.format("北纬%.4f 东经%.4f", lat, lng)));
            v.put("img", photo("visit", v.getString("id"), r));
            return "0";
        });
        server.register("/findAttandanceServlet", r -> page(
                newest(store.where("visits", "phone", r.get("userid"))), r.get("curPage"), PAGE, v -> new JSONObject()
                        .put("imgdescribe", enc(v.getString("describe"))).put("stime", v.getString("stime"))
                        .put("imgpath", v.getString("img")).put("addr", enc(v.getString("addr")))
                        .put("clientname", enc(v.getString("clientname")))));
        server.register("/uMKhbfServlet", r -> reports(r.get("userid"), "", r.get("curPage")));
        server.register("/servlet/FindAttandanceByNameServlet",
                r -> reports(r.get("userid"), r.get("name"), r.get("curPage")));
        server.register("/uMSelectkhxxServlet", r -> customers(r.get("phone"), "", r.get("curPage")));
        server.register("/uMSelectClientByName", r -> customers(r.get("phone"), r.get("name"), r.get("curPage")));
        // a post: query parameters, the photo as the raw body; "0" stored, "1" unknown phone
        server.register("/uMtalkServlet", r -> {
            if (store.user(r.get("shoujihao")) == null) {
                return "1";
            }
            JSONObject t = store.insert("talks", new JSONObject().put("phone", r.get("shoujihao"))
                    .put("content", orNo(r.get("imgmiaoshu"))).put("time", now()));
            t.put("img", photo("talk", t.getString("id"), r));
            return "0";
        });
        server.register("/uMselecttalkServlet", r -> {
            List<String> staff = staff(r.get("phone"));
            List<JSONObject> talks = new ArrayList<>();
            for (JSONObject t : store.table("talks")) {
                if (staff.contains(t.getString("phone"))) {
                    talks.add(t);
                }
            }
            return page(newest(talks), r.get("curPage"), PAGE, this::talk);
        });
        // "0" liked, "2" already liked by this phone, "1" no such post or phone
        server.register("/uMinsertpraiseServlet", r -> {
            if (!canReact(r)) {
                return "1";
            }
            for (JSONObject p : store.where("praises", "talkid", r.get("talkid"))) {
                if (p.getString("phone").equals(r.get("phone"))) {
                    return "2";
                }
            }
            store.insert("praises", new JSONObject().put("talkid", r.get("talkid")).put("phone", r.get("phone")));
            return "0";
        });
        // "0" stored, "1" no such post or phone, or no text
        server.register("/uMinsertcommentServlet", r -> {
            if (!canReact(r) || r.get("content") == null || r.get("content").trim().isEmpty()) {
                return "1";
            }
            store.insert("comments", new JSONObject().put("talkid", r.get("talkid"))
                    .put("phone", r.get("phone")).put("content", r.get("content")));
            return "0";
        });
        // type=byId: one message; type=list (userid): the messages pushed to the user's company
        server.register("/getPushMsgServlet", r -> {
            if ("byId".equals(r.get("type"))) {
                JSONObject m = store.find("pushmsgs", "id", r.get("id"));
                return m == null ? null : message(m).toString();
            }
            JSONObject u = store.user(r.get("userid"));
            JSONArray out = new JSONArray();
            if ("list".equals(r.get("type")) && u != null) {
                for (JSONObject m : newest(store.where("pushmsgs", "compid", u.getString("compid")))) {
                    out.put(message(m));
                }
            }
            return out.toString();
        });
    }

    /** The visits of everyone in the admin's company whose name holds the text. */
    private String reports(String admin, String name, String curPage) throws Exception {
        List<String> staff = staff(admin);
        List<JSONObject> visits = new ArrayList<>();
        for (JSONObject v : store.table("visits")) {
            JSONObject u = store.user(v.getString("phone"));
            if (staff.contains(v.getString("phone")) && u.getString("name").contains(name == null ? "" : name)) {
                visits.add(v);
            }
        }
        return page(newest(visits), curPage, PAGE, v -> {
            JSONObject u = store.user(v.getString("phone"));
            return new JSONObject().put("id", v.getString("id"))
                    .put("imgdescribe", enc(v.getString("describe"))).put("stime", v.getString("stime"))
                    .put("imgname", v.getString("img").isEmpty() ? "no" : v.getString("img"))
                    .put("vhegorupname", enc(u.getString("dept"))).put("cph", enc(u.getString("name")))
                    .put("addr", enc(v.getString("addr"))).put("clientname", enc(v.getString("clientname")));
        });
    }

    /** The phone's customers whose company or contact name holds the text. */
    private String customers(String phone, String name, String curPage) throws Exception {
        String text = name == null ? "" : name;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : store.where("customers", "phone", phone)) {
            if (c.getString("clientname").contains(text) || c.getString("username").contains(text)) {
                rows.add(c);
            }
        }
        return page(rows, curPage, PAGE, c -> new JSONObject().put("clientname", enc(c.getString("clientname")))
                .put("clientaddr", enc(c.getString("clientaddr"))).put("username", enc(c.getString("username")))
                .put("usertels", c.getString("usertels")));
    }

    private JSONObject talk(JSONObject t) throws Exception {
        JSONArray zan = new JSONArray();
        for (JSONObject p : store.where("praises", "talkid", t.getString("id"))) {
            zan.put(new JSONObject().put("pcph", enc(name(p.getString("phone")))));
        }
        JSONArray pin = new JSONArray();
        for (JSONObject c : store.where("comments", "talkid", t.getString("id"))) {
            pin.put(new JSONObject().put("ccph", enc(name(c.getString("phone"))))
                    .put("ccontent", enc(c.getString("content"))));
        }
        return new JSONObject().put("id", t.getString("id")).put("content", enc(t.getString("content")))
                .put("time", t.getString("time")).put("img", t.getString("img"))
                .put("cph", enc(name(t.getString("phone")))).put("zan", zan.toString()).put("pin", pin.toString());
    }

    private static JSONObject message(JSONObject m) throws Exception {
        return new JSONObject().put("id", m.getString("id")).put("title", enc(m.getString("title")))
                .put("push_time", m.getString("push_time")).put("content", enc(m.getString("content")))
                .put("accept_time", m.optString("accept_time"));
    }

    private boolean canReact(StandInServer.Request r) {
        return store.find("talks", "id", r.get("talkid")) != null && store.user(r.get("phone")) != null;
    }

    /** The phones of everyone in the phone's company (none for an unknown phone). */
    private List<String> staff(String phone) throws Exception {
        List<String> out = new ArrayList<>();
        JSONObject me = store.user(phone);
        if (me != null) {
            for (JSONObject u : store.where("users", "compid", me.getString("compid"))) {
                out.add(u.getString("phone"));
            }
        }
        return out;
    }

    private String name(String phone) throws Exception {
        JSONObject u = store.user(phone);
        return u == null ? phone : u.getString("name");
    }

    /** Stores an uploaded photo as images/<prefix><id>.jpg; "" when none came. */
    private String photo(String prefix, String id, StandInServer.Request r) {
        if (!"1".equals(r.get("image")) || r.body.length == 0) {
            return "";
        }
        String name = prefix + id + ".jpg";
        store.putImage(name, r.body);
        return name;
    }

    static String now() {
        return LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String orNo(String v) {
        return v == null || v.isEmpty() ? "no" : v;
    }

}
