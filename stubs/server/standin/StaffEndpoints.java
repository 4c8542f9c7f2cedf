/*
 * Server stand-in: staff management (add, edit, delete, unbind a company's employees, the staff
 * search) and the company address book (table "contacts" {compid, name, tel}, seed staff.json).
 * Departments are the rows of table "departments" (id, compid, name); vehgroupid is the row's id.
 * companies.seats is the company's purchased staff seats, a plain billing stand-in: it answers
 * unpaid (0 seats bought, so every add gets the seat-limit answer) until a test sets a purchase.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;

public class StaffEndpoints implements StandInServer.Endpoints {
    /** The positions AddrenyuanActivity and UpdateAcitivty offer; pid is the 1-based index. */
    private static final String[] POSITIONS = {"业务员", "促销员", "经理", "总监", "大区经理", "技术员",
        "主管", "理货员", "区域经理", "商管员"};

    @Override
    public void register(StandInServer server) {
        Store store = server.store;
        // AddrenyuanActivity: "0" added, "1" failed, "2" the phone exists, "3" no free purchased seat
        server.register("/uMaddygServlet", r -> {
            JSONObject admin = store.user(r.get("tel"));
            String phone = r.get("ygtel");
            if (admin == null || !"admin".equals(admin.optString("role"))) {
                return "1";
            }
            synchronized (store) {
                if (store.user(phone) != null) {
                    return "2";
                }
                String compid = admin.getString("compid");
                JSONObject company = store.find("companies", "id", compid);
                int staff = 0;
                for (JSONObject u : store.where("users", "compid", compid)) {
                    staff += "employee".equals(u.optString("role")) ? 1 : 0;
                }
                if (staff >= company.optInt("seats", 0)) {
                    return "3";
                }
                String dept = department(store, compid, r.get("id"));
                if (dept == null || r.get("phonename") == null) {
                    return "1";
                }
                store.table("users").add(new JSONObject().put("phone", phone).put("name", r.get("phonename"))
                        .put("role", "employee").put("compid", compid).put("dept", dept)
                        .put("position", position(r.get("pid"), "")).put("spotcode", ""));
            }
            return "0";
        });
        // UpdateAcitivty: id is the employee's phone; "0" changed, "1" not
        server.register("/uMUpdateyg", r -> {
            synchronized (store) {
                JSONObject user = store.user(r.get("id"));
                if (user == null || !"employee".equals(user.optString("role")) || r.get("ygname") == null) {
                    return "1";
                }
                String dept = department(store, user.getString("compid"), r.get("bmid"));
                if (dept == null) {
                    return "1";
                }
                user.put("name", r.get("ygname")).put("dept", dept)
                        .put("position", position(r.get("pid"), user.optString("position")));
            }
            return "0";
        });
        // OAryActivity delete: "0" deleted, "1" no such employee
        server.register("/uMDeleteygServlet", r -> {
            synchronized (store) {
                JSONObject user = store.user(r.get("tel"));
                return user != null && "employee".equals(user.optString("role"))
                        && store.table("users").remove(user) ? "0" : "1";
            }
        });
        // OAryActivity unbind: the employee's next login binds the device it logs in from
        server.register("/uMYgjbServlet", r -> {
            synchronized (store) {
                JSONObject user = store.user(r.get("phone"));
                if (user == null || !"employee".equals(user.optString("role"))) {
                    return "1";
                }
                user.put("spotcode", "");
            }
            return "0";
        });
        // AddygActivity: a new address-book contact of the user's company
        server.register("/AddtelephoneServlet", r -> {
            JSONObject user = store.user(r.get("userid"));
            String name = r.get("name");
            String tel = r.get("tel");
            boolean ok = user != null && name != null && !name.isEmpty() && tel != null && !tel.isEmpty();
            if (ok) {
                store.insert("contacts", new JSONObject().put("compid", user.getString("compid"))
                        .put("name", name).put("tel", tel));
            }
            return new JSONObject().put("result", ok ? "1" : "0").toString();
        });
        server.register("/SelecttelephoneServlet", r -> {
            JSONObject user = store.user(r.get("userid"));
            JSONArray out = new JSONArray();
            if (user == null) {
                return out.toString();
            }
            // ReYanGuanLiActivity (content): the department tree with the staff whose name or phone has it
            String content = r.get("content");
            if (content != null) {
                JSONArray groups = groups(server, r.get("userid"));
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    JSONArray staffs = group.getJSONArray("vehicles");
                    JSONArray found = new JSONArray();
                    for (int j = 0; j < staffs.length(); j++) {
                        JSONObject staff = staffs.getJSONObject(j);
                        if (URLDecoder.decode(staff.getString("cph"), StandardCharsets.UTF_8).contains(content)
                                || staff.getString("deviceid").contains(content)) {
                            found.put(staff);
                        }
                    }
                    if (found.length() > 0) {
                        out.put(group.put("vehicles", found));
                    }
                }
                return out.toString();
            }
            // TongXunLuActivity (no content): the company's address book, a flat list
            for (JSONObject c : store.where("contacts", "compid", user.getString("compid"))) {
                out.put(new JSONObject().put("id", c.getString("id"))
                        .put("name", StandInServer.enc(c.getString("name")))
                        .put("tel", c.getString("tel")));
            }
            return out.toString();
        });
    }

    /** The department tree of the user's company, as /uMVehicleServlet selectVehicles gives it. */
    private static JSONArray groups(StandInServer server, String userid) throws Exception {
        StandInServer.Request q = new StandInServer.Request();
        q.params.put("userid", userid);
        q.params.put("type", "selectVehicles");
        return new JSONArray(server.servlet("/uMVehicleServlet").handle(q));
    }

    /** The name of the company's department with that vehgroupid, or null. */
    private static String department(Store store, String compid, String vehgroupid) {
        JSONObject d = store.find("departments", "id", vehgroupid);
        return d != null && compid.equals(d.optString("compid")) ? d.optString("name") : null;
    }

    private static String position(String pid, String otherwise) {
        int i = pid == null || !pid.matches("\\d+") ? 0 : Integer.parseInt(pid);
        return i >= 1 && i <= POSITIONS.length ? POSITIONS[i - 1] : otherwise;
    }
}
