/*
 * Server stand-in: attendance and positions. Company rules in table "kqsz" (one row per compid:
 * attmodel 0 all day / 1 work hours / 2 free, workday "1,2,3,4,5," with 0 = Sunday, upmodel,
 * uptime seconds, the on-duty and off-duty times and both punch windows, all "HH:mm"); punches in
 * table "kq" (phone, compid, date, type "1" on duty / "2" off duty, time, lat, lng, addr, status
 * "√" on time / "迟" late, the day's first clock-in kept); approved leave from table "leaves" (ispass
 * "1"); the departments from table "departments" (id, compid, name); the latest position of each
 * phone from Store.fix. The time of day comes from `clock`, which a test may fix.
 */
package standin;

import static standin.StandInServer.enc;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceEndpoints implements StandInServer.Endpoints {
    public static Clock clock = Clock.systemDefaultZone();

    private static final String[] TIMES = {"startworktime", "mstartwork", "mendwork", "endworktime", "nstartwork", "nendwork"};
    private static final String[] DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String DEFAULTS = "{attmodel:1, workday:'1,2,3,4,5,', upmodel:0, uptime:300,"
            + " startworktime:'09:00', mstartwork:'08:00', mendwork:'10:00',"
            + " endworktime:'18:00', nstartwork:'18:00', nendwork:'21:00'}";

    private Store store;

    @Override
    public void register(StandInServer server) {
        store = server.store;
        server.register("/kaoQinsb", this::kaoqin);
        server.register("/KqszselectServlet", r -> settingsReply(store.user(r.get("id")), true));
        server.register("/uMSelecttimeServlet", r -> settingsReply(store.user(r.get("phone")), false));
        server.register("/KqszupdateServlet", this::updateSettings);
        server.register("/uMKqglServlet", this::totals);
        server.register("/uMKqtjServlet", this::dayList);
        server.register("/uMKqdetailServlet", this::detail);
        server.register("/uMVehicleServlet", this::vehicles);
    }

    /** The company's attendance settings, made with the defaults on first use. */
    private JSONObject settings(String compid) throws Exception {
        synchronized (store) {
            JSONObject row = store.find("kqsz", "compid", compid);
            return row != null ? row : store.insert("kqsz", new JSONObject(DEFAULTS).put("compid", compid));
        }
    }

    private static boolean within(String hm, String from, String to) {
        return from.compareTo(hm) <= 0 && hm.compareTo(to) <= 0;
    }

    private static boolean isWorkday(JSONObject set, LocalDateTime now) {
        int day = now.getDayOfWeek().getValue() % 7;
        return Arrays.asList(set.optString("workday").split(",")).contains(String.valueOf(day));
    }

    /**
     * type 1/2 (clock-in/out): 1 on time, 2 late, 3 outside the punch window, 4 not a workday,
     * 5 unknown account; type 4 (exit): 0 all-day mode, 1 inside working hours in work mode, 2 allowed.
     */
    private String kaoqin(StandInServer.Request r) throws Exception {
        JSONObject user = store.user(r.get("userid"));
        String type = r.get("type");
        if (user == null) {
            return "4".equals(type) ? "2" : "5";
        }
        JSONObject set = settings(user.optString("compid"));
        LocalDateTime now = LocalDateTime.now(clock);
        String hm = now.format(DateTimeFormatter.ofPattern("HH:mm"));
        boolean workday = isWorkday(set, now);
        if ("4".equals(type)) {
            int mode = set.optInt("attmodel");
            if (mode == 0) {
                return "0";
            }
            boolean working = workday && within(hm, set.optString("startworktime"), set.optString("endworktime"));
            return mode == 1 && working ? "1" : "2";
        }
        boolean in = "1".equals(type);
        if (!in && !"2".equals(type)) {
            return "5";
        }
        if (!workday) {
            return "4";
        }
        if (!within(hm, set.optString(in ? "mstartwork" : "nstartwork"), set.optString(in ? "mendwork" : "nendwork"))) {
            return "3";
        }
        boolean late = in && hm.compareTo(set.optString("startworktime")) > 0;
        // the app sends the longitude as "longitude" and the latitude as "latitude"
        double lng = Double.parseDouble(r.get("longitude"));
        double lat = Double.parseDouble(r.get("latitude"));
        String date = now.toLocalDate().toString();
        synchronized (store) {
            JSONObject old = punch(user.getString("phone"), date, type);
            if (old != null && in) {
                return "√".equals(old.optString("status")) ? "1" : "2";
            } else if (old != null) {
                store.table("kq").remove(old);
            }
            store.insert("kq", new JSONObject().put("phone", user.getString("phone"))
                    .put("compid", user.optString("compid")).put("date", date).put("type", type)
                    .put("time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                    .put("lat", lat).put("lng", lng).put("addr", Geocoder.address(lat, lng))
                    .put("status", late ? "迟" : "√"));
        }
        return late ? "2" : "1";
    }

    private JSONObject punch(String phone, String date, String type) {
        for (JSONObject row : store.where("kq", "phone", phone)) {
            if (date.equals(row.optString("date")) && type.equals(row.optString("type"))) {
                return row;
            }
        }
        return null;
    }

    /** The punch's status, else the type of an approved leave covering the day, else "". */
    private String status(JSONObject punch, String phone, String date) {
        if (punch != null) {
            return punch.optString("status");
        }
        for (JSONObject leave : store.where("leaves", "phone", phone)) {
            if ("1".equals(leave.optString("ispass")) && leave.optString("startdate").compareTo(date) <= 0
                    && date.compareTo(leave.optString("enddate")) <= 0) {
                return leave.optString("type");
            }
        }
        return "";
    }

    private String settingsReply(JSONObject user, boolean forEditing) throws Exception {
        if (user == null) {
            return null;
        }
        JSONObject set = settings(user.optString("compid"));
        JSONObject reply = new JSONObject();
        for (String t : TIMES) {
            reply.put(t, forEditing ? enc(set.optString(t)) : set.optString(t));
        }
        if (forEditing) {
            return reply.put("attmodel", set.optInt("attmodel")).put("workday", enc(set.optString("workday")))
                    .put("upmodel", set.optInt("upmodel")).put("uptime", set.optInt("uptime")).toString();
        }
        List<String> names = new ArrayList<>();
        for (String d : set.optString("workday").split(",")) {
            names.add(DAYS[Integer.parseInt(d)]);
        }
        return reply.put("workday", enc(String.join(" ", names))).toString();
    }

    /** "1" saved; "0" for a number that is not an admin or a workday list with no day in it. */
    private String updateSettings(StandInServer.Request r) throws Exception {
        JSONObject user = store.user(r.get("userid"));
        String workday = r.get("workday") == null ? "" : r.get("workday");
        if (user == null || !"admin".equals(user.optString("role")) || !workday.matches("([0-6],)+")) {
            return "0";
        }
        JSONObject set = settings(user.optString("compid"));
        synchronized (store) {
            set.put("attmodel", Integer.parseInt(r.get("attmodel"))).put("workday", workday)
                    .put("upmodel", Integer.parseInt(r.get("upmodel"))).put("uptime", Integer.parseInt(r.get("uptime")));
            for (String t : TIMES) {
                set.put(t, r.get(t));
            }
        }
        return "1";
    }

    /** The company's employees, in the order of the users table. */
    private List<JSONObject> staff(String compid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : store.where("users", "compid", compid)) {
            if ("employee".equals(u.optString("role"))) {
                out.add(u);
            }
        }
        return out;
    }

    private String compid(String phone) {
        JSONObject user = store.user(phone);
        return user == null ? null : user.optString("compid");
    }

    /** On-duty and off-duty punch counts of the day, and how many of each were on time. */
    private String totals(StandInServer.Request r) throws Exception {
        int[] n = new int[4];
        for (JSONObject u : staff(compid(r.get("tel")))) {
            for (int t = 0; t < 2; t++) {
                JSONObject p = punch(u.getString("phone"), r.get("time"), String.valueOf(t + 1));
                if (p != null) {
                    n[2 * t]++;
                    n[2 * t + 1] += "√".equals(p.optString("status")) ? 1 : 0;
                }
            }
        }
        return new JSONObject().put("sbrs", String.valueOf(n[0])).put("sbzc", String.valueOf(n[1]))
                .put("xbrs", String.valueOf(n[2])).put("xbzc", String.valueOf(n[3])).toString();
    }

    private JSONObject day(String phone, String date, boolean withPlace) throws Exception {
        JSONObject out = new JSONObject();
        for (int t = 1; t <= 2; t++) {
            JSONObject p = punch(phone, date, String.valueOf(t));
            out.put("create_time" + t, p == null ? "" : p.optString("time"))
                    .put("qjtype" + t, enc(status(p, phone, date)));
            if (withPlace) {
                out.put("addr" + t, p == null ? "" : enc(p.optString("addr")));
            }
        }
        return out;
    }

    private String dayList(StandInServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject u : staff(compid(r.get("tel")))) {
            out.put(day(u.getString("phone"), r.get("time"), false)
                    .put("deviceid", u.getString("phone")).put("cph", enc(u.optString("name"))));
        }
        return out.toString();
    }

    private String detail(StandInServer.Request r) throws Exception {
        return day(r.get("tel"), r.get("time"), true).toString();
    }

    /**
     * selectVehicles: the company's departments (vehgroupid = the row's id) with their staff
     * (ipaddress = the phone, the key of its positions); selectposition: the latest position of
     * phone vehip (0, 0 when none).
     */
    private String vehicles(StandInServer.Request r) throws Exception {
        if ("selectposition".equals(r.get("type"))) {
            JSONObject fix = store.fix(r.get("vehip"));
            double lat = fix == null ? 0 : fix.optDouble("latitude", 0);
            double lng = fix == null ? 0 : fix.optDouble("longitude", 0);
            return new JSONObject().put("lat", lat).put("lng", lng)
                    .put("addr", fix == null ? "" : enc(Geocoder.address(lat, lng)))
                    .put("time", fix == null ? "" : fix.optString("time"))
                    .put("battery", fix == null ? "" : fix.optString("battery")).toString();
        }
        String compid = compid(r.get("userid"));
        List<JSONObject> staff = staff(compid);
        JSONArray out = new JSONArray();
        for (JSONObject d : store.where("departments", "compid", compid)) {
            JSONArray members = new JSONArray();
            for (JSONObject u : staff) {
                if (d.optString("name").equals(u.optString("dept"))) {
                    members.put(new JSONObject().put("cph", enc(u.optString("name")))
                            .put("deviceid", u.getString("phone")).put("ipaddress", u.getString("phone")));
                }
            }
            out.put(new JSONObject().put("vehgroupid", d.getString("id"))
                    .put("vehgroupname", enc(d.optString("name"))).put("vehicles", members));
        }
        return out.toString();
    }
}
