/*
 * Server stand-in: leave, trip and expense requests and their approval. An employee's request is
 * stored pending (ispass "0") under the employee's company (tables leaves, trips, costs); an admin
 * pages through the requests of the admin's own company by state and approves ("1") or rejects
 * ("2") them. Text the app URL-decodes is sent URL-encoded; dates are stored as yyyy-MM-dd.
 */
package standin;

import static standin.StandInServer.enc;
import static standin.StandInServer.newest;
import static standin.StandInServer.page;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalEndpoints implements StandInServer.Endpoints {
    static final int PAGE = 10;
    static final String DECIDED = "{\"success\":\"0\"}";
    static final String ADDED = "{\"success\":\"1\"}";

    /** One stored request as a list row (the applicant and paging are added by the caller). */
    interface RowView {
        JSONObject row(Store store, JSONObject stored) throws Exception;
    }

    @Override
    public void register(StandInServer server) {
        Store store = server.store;
        // QjglActivity: type is the leave kind; starttime, endtime and type arrive encoded twice
        server.register("/qingJiaServlet", r -> addLeave(store, r));
        server.register("/uMQingJiaServlet", r -> approvals(store, r, "leaves", (s, l) -> new JSONObject()
                .put("Type", enc(l.optString("type")))
                .put("Starttime", enc(l.optString("startdate")))
                .put("Overtime", enc(l.optString("enddate")))
                .put("Time_interval", enc(l.optString("starttime") + "-" + l.optString("endtime")))));
        // CcActivity (insert) and glccActivity (ispass: my approved trips whose destination has the text)
        server.register("/travelServlet", r -> "insert".equals(r.get("type")) ? addTrip(store, r)
                : "ispass".equals(r.get("type")) ? myTrips(store, r) : null);
        server.register("/uMTravelServlet", r -> approvals(store, r, "trips", (s, t) -> new JSONObject()
                .put("startTime", t.optString("startTime")).put("backTime", t.optString("backTime"))
                .put("startPlace", enc(t.optString("startPlace")))
                .put("travelPalce", enc(t.optString("travelPalce")))
                .put("money", t.optString("money")).put("explain", enc(t.optString("explain")))));
        // FysbActivity (lx 0, daily) and Fysb1Activity (lx 1, on one of the applicant's approved trips)
        server.register("/costReportServlet", r -> "insert".equals(r.get("type")) ? addCost(store, r) : null);
        server.register("/uMCostServlet", r -> approvals(store, r, "costs", ApprovalEndpoints::costRow));
    }

    private static String addLeave(Store store, StandInServer.Request r) throws Exception {
        JSONObject user = store.user(r.get("userid"));
        String start = date(r.get("startdate"));
        String end = date(r.get("enddate"));
        if (user == null || start == null || end == null || end.compareTo(start) < 0) {
            return "0";
        }
        store.insert("leaves", applicant(user).put("type", dec(r.get("type")))
                .put("startdate", start).put("starttime", dec(r.get("starttime")))
                .put("enddate", end).put("endtime", dec(r.get("endtime"))));
        return "1";
    }

    private static String addTrip(Store store, StandInServer.Request r) throws Exception {
        JSONObject user = store.user(r.get("phone"));
        String start = date(r.get("startTime"));
        String back = date(r.get("backTime"));
        if (user == null || start == null || back == null || blank(r.get("startPlace"))
                || blank(r.get("travelPalce"))) {
            return "{\"success\":\"0\"}";
        }
        // explain "0" means none
        String explain = "0".equals(r.get("explain")) ? "" : text(r.get("explain"));
        store.insert("trips", applicant(user).put("startTime", start).put("backTime", back)
                .put("startPlace", r.get("startPlace")).put("travelPalce", r.get("travelPalce"))
                .put("money", amount(r.get("money"))).put("explain", explain));
        return ADDED;
    }

    private static String myTrips(Store store, StandInServer.Request r) throws Exception {
        String address = dec(r.get("address"));
        JSONArray out = new JSONArray();
        for (JSONObject t : newest(store.table("trips"))) {
            if (t.optString("phone").equals(r.get("phone")) && "1".equals(t.optString("ispass"))
                    && t.optString("travelPalce").contains(address)) {
                out.put(new JSONObject().put("startTime", enc(t.optString("startTime")))
                        .put("backTime", enc(t.optString("backTime")))
                        .put("travelPalce", enc(t.optString("travelPalce")))
                        .put("travelId", enc(t.optString("id"))));
            }
        }
        return out.toString();
    }

    private static String addCost(Store store, StandInServer.Request r) throws Exception {
        JSONObject user = store.user(r.get("phone"));
        String lx = r.get("lx");
        JSONObject trip = store.find("trips", "id", r.get("travelId"));
        boolean tripOk = trip != null && trip.optString("phone").equals(r.get("phone"))
                && "1".equals(trip.optString("ispass"));
        if (user == null || !("0".equals(lx) || "1".equals(lx) && tripOk)) {
            return "{\"success\":\"0\"}";
        }
        store.insert("costs", applicant(user).put("lx", lx)
                .put("travelId", "1".equals(lx) ? trip.optString("id") : "0")
                .put("hotelMoney", amount(r.get("hotelMoney"))).put("trafficMoney", amount(r.get("trafficMoney")))
                .put("travelAllowance", amount(r.get("travelAllowance")))
                .put("otherMoney", amount(r.get("otherMoney")))
                .put("leixing", text(r.get("leixing"))).put("money", amount(r.get("money")))
                .put("explain", text(r.get("explain")))
                .put("reportTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return ADDED;
    }

    private static JSONObject costRow(Store store, JSONObject c) throws Exception {
        JSONObject trip = "1".equals(c.optString("lx")) ? store.find("trips", "id", c.optString("travelId")) : null;
        // the list reads hotelmoney in lower case
        return new JSONObject().put("reportTime", enc(c.optString("reportTime"))).put("lx", c.optString("lx"))
                .put("explain", enc(c.optString("explain"))).put("hotelmoney", c.optString("hotelMoney"))
                .put("trafficMoney", c.optString("trafficMoney"))
                .put("travelAllowance", c.optString("travelAllowance"))
                .put("otherMoney", c.optString("otherMoney")).put("leixing", enc(c.optString("leixing")))
                .put("money", c.optString("money"))
                .put("travelPalce", enc(trip == null ? "" : trip.optString("travelPalce")))
                .put("ispass", c.optString("ispass"));
    }

    /** type=select: one page of the admin's company's requests in one state; type=update: decide one. */
    private static String approvals(Store store, StandInServer.Request r, String table, RowView view)
            throws Exception {
        JSONObject admin = store.user(r.get("userid"));
        String compid = admin != null && "admin".equals(admin.optString("role")) ? admin.optString("compid") : null;
        if ("update".equals(r.get("type"))) {
            JSONObject row = store.find(table, "id", r.get("id"));
            String ispass = r.get("ispass");
            if (compid == null || row == null || !compid.equals(row.optString("compid"))
                    || !("1".equals(ispass) || "2".equals(ispass))) {
                return "{\"success\":\"1\"}";
            }
            synchronized (store) {
                row.put("ispass", ispass).put("spbz", text(r.get("spbz"))).put("approver", admin.optString("phone"));
            }
            return DECIDED;
        }
        if (!"select".equals(r.get("type"))) {
            return null;
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : newest(store.table(table))) {
            if (row.optString("compid").equals(compid) && row.optString("ispass").equals(r.get("ispass"))) {
                rows.add(row);
            }
        }
        return page(rows, r.get("curPage"), PAGE, row -> {
            JSONObject user = store.user(row.optString("phone"));
            return view.row(store, row).put("id", row.optString("id"))
                    .put("vehgroupname", enc(user == null ? "" : user.optString("dept")))
                    .put("cph", enc(user == null ? "" : user.optString("name")));
        });
    }

    /** A new pending request of this user. */
    private static JSONObject applicant(JSONObject user) throws Exception {
        return new JSONObject().put("phone", user.optString("phone")).put("compid", user.optString("compid"))
                .put("ispass", "0").put("spbz", "");
    }

    /** "yyyy-M-d" (as the date pickers give it) to yyyy-MM-dd, or null. */
    static String date(String value) {
        try {
            return LocalDate.parse(value, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String amount(String value) {
        return blank(value) ? "0" : value.trim();
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** A value the app URL-encoded before the form encoding. */
    private static String dec(String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

}
