/*
 * Server stand-in: registration (SMS code, code check, new company with its first department,
 * 管理部, and its admin in it), account settings, personal info and the day's almanac. The SMS
 * gateway is a plain stand-in: each code "sent" is a row of table "sms" {telphone, code, text,
 * expires (epoch ms)}, which a test reads.
 */
package standin;

import static standin.StandInServer.enc;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import org.json.JSONObject;

public class AccountEndpoints implements StandInServer.Endpoints {
    /** How long a code stays valid. */
    static final long CODE_MILLIS = 5 * 60 * 1000;
    /** The server's clock (China time): the almanac's day and the codes' expiry; a test may set another. */
    public static Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    // the eight directions clockwise from north
    private static final String[] DIRS = {"正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"};

    @Override
    public void register(StandInServer server) {
        Store store = server.store;
        // "1" sent, "2" the number already has an account, "3" the gateway refuses the number
        server.register("/sendsms", r -> {
            String phone = r.get("telphone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return "3";
            }
            if (store.user(phone) != null) {
                return "2";
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.table("sms").add(new JSONObject().put("telphone", phone).put("code", code)
                    .put("text", "您的验证码是" + code + "，5分钟内有效。")
                    .put("expires", clock.millis() + CODE_MILLIS));
            return "1";
        });
        // "1" right, "2" expired, "3" wrong (or none sent), "4" a missing parameter
        server.register("/CodecheckServlet", r -> {
            if (r.get("telphone") == null || r.get("code") == null) {
                return "4";
            }
            List<JSONObject> sent = store.where("sms", "telphone", r.get("telphone"));
            JSONObject last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
            if (last == null || !last.getString("code").equals(r.get("code"))) {
                return "3";
            }
            return clock.millis() > last.getLong("expires") ? "2" : "1";
        });
        // "1" created, "2" the account or the phone is taken, "3" a missing field
        server.register("/RegisterServlet", r -> {
            String account = r.get("userid");
            String phone = r.get("telphone");
            for (String p : new String[] {"userid", "username", "linkman", "telphone", "password"}) {
                if (r.get(p) == null || r.get(p).isEmpty()) {
                    return "3";
                }
            }
            synchronized (store) {
                if (store.find("companies", "account", account) != null || store.user(phone) != null) {
                    return "2";
                }
                JSONObject company = store.insert("companies", new JSONObject().put("account", account)
                        .put("name", r.get("username")).put("linkman", r.get("linkman"))
                        .put("adminPhone", phone).put("password", r.get("password")).put("seats", 0));
                store.insert("departments", new JSONObject().put("compid", company.getString("id")).put("name", "管理部"));
                store.table("users").add(new JSONObject().put("phone", phone).put("name", r.get("linkman"))
                        .put("role", "admin").put("compid", company.getString("id"))
                        .put("dept", "管理部").put("position", "").put("spotcode", ""));
            }
            return "1";
        });
        server.register("/ZhszselectServlet", r -> {
            JSONObject company = company(store, r.get("userid"));
            if (company == null) {
                return "{}";
            }
            return new JSONObject().put("ownername", enc(company.optString("linkman")))
                    .put("compaly", enc(company.optString("name")))
                    .put("stel", enc(company.optString("adminPhone"))).toString();
        });
        // "1" saved, "0" not the admin of a company
        server.register("/ZhszupdateServlet", r -> {
            JSONObject company = company(store, r.get("userid"));
            if (company == null) {
                return "0";
            }
            synchronized (store) {
                company.put("linkman", r.get("lxr")).put("name", r.get("gsmc")).put("adminPhone", r.get("glydh"));
            }
            return "1";
        });
        // the staff member's name, position and department
        server.register("/uMSelectvehicleServlet", r -> {
            JSONObject user = store.user(r.get("phone") != null ? r.get("phone") : r.get("userid"));
            if (user == null) {
                return "{}";
            }
            return new JSONObject().put("cph", enc(user.optString("name")))
                    .put("pname", enc(user.optString("position")))
                    .put("vehgroupname", enc(user.optString("dept"))).toString();
        });
        server.register("/uMFortuneServlet", r -> almanac(LocalDate.now(clock)).toString());
    }

    /** The company an admin phone runs, or null. */
    private static JSONObject company(Store store, String phone) {
        JSONObject user = store.user(phone);
        if (user == null || !"admin".equals(user.optString("role"))) {
            return null;
        }
        return store.find("companies", "id", user.optString("compid"));
    }

    /**
     * The day's almanac by rule. Sexagenary day: 2000-01-01 was 戊午 (index 54 of 60). The day
     * clashes with the sign of the opposite branch. By the day's stem: 喜神, 贵神 (阳贵) and 财神
     * from the usual stem tables. The eight gates (休 north, 生 north-east, 伤, 杜, 景, 死, 惊,
     * 开 north-west) turn one place a day: 吉门 is 休门's place; 五鬼 takes 惊门's. 噩神 sits in
     * the day branch's 煞 direction (申子辰 south, 寅午戌 north, 亥卯未 west, 巳酉丑 east).
     */
    static JSONObject almanac(LocalDate day) throws Exception {
        int i = Math.floorMod((int) (day.toEpochDay() - LocalDate.of(2000, 1, 1).toEpochDay()) + 54, 60);
        int stem = i % 10;
        int branch = i % 12;
        int[] xi = {1, 7, 5, 4, 3, 1, 7, 5, 4, 3};
        int[] gui = {5, 5, 6, 7, 1, 0, 1, 1, 2, 3};
        int[] cai = {1, 1, 5, 5, 0, 0, 2, 2, 4, 4};
        int[] sha = {4, 2, 0, 6};
        int turn = Math.floorMod((int) day.toEpochDay(), 8);
        return new JSONObject()
                .put("gz", enc("" + STEMS.charAt(stem) + BRANCHES.charAt(branch)))
                .put("zodiac", enc("" + ANIMALS.charAt((branch + 6) % 12)))
                .put("xs", enc(DIRS[xi[stem]]))
                .put("gs", enc(DIRS[gui[stem]]))
                .put("cs", enc(DIRS[cai[stem]]))
                .put("jm", enc(DIRS[turn % 8]))
                .put("shm", enc(DIRS[(1 + turn) % 8]))
                .put("km", enc(DIRS[(7 + turn) % 8]))
                .put("es", enc(DIRS[sha[branch % 4]]))
                .put("wg", enc(DIRS[(6 + turn) % 8]))
                .put("sim", enc(DIRS[(5 + turn) % 8]));
    }

}
