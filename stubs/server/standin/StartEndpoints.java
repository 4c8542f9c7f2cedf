/*
 * Server stand-in: the two login servlets. An account is bound to the device (spotcode) of its
 * first login (users.spotcode "" = not yet bound); another device gets success "0", a number
 * with no account of that role gets success "false" (not added).
 */
package standin;

import org.json.JSONObject;

public class StartEndpoints implements StandInServer.Endpoints {
    @Override
    public void register(StandInServer server) {
        // admin login (LoginActivity, InitSystemActivity)
        server.register("/userManagerServlet", r -> login(server.store, r, "admin"));
        // employee login (Login1Activity, InitSystemActivity): also the company and upload interval
        server.register("/loginServlet", r -> login(server.store, r, "employee"));
    }

    private static String login(Store store, StandInServer.Request r, String role) throws Exception {
        JSONObject user = store.user(r.get("userid"));
        String spotcode = r.get("spotcode");
        if (user == null || !role.equals(user.optString("role"))) {
            return new JSONObject().put("success", "false").toString();
        }
        synchronized (store) {
            if (user.optString("spotcode").isEmpty() && spotcode != null && !spotcode.isEmpty()) {
                user.put("spotcode", spotcode);
            }
        }
        if (!user.optString("spotcode").equals(spotcode)) {
            return new JSONObject().put("success", "0").toString();
        }
        JSONObject reply = new JSONObject().put("success", "true").put("id", user.getString("phone"))
                .put("cph", StandInServer.enc(user.optString("name")));
        if (role.equals("employee")) {
            // the upload interval in seconds from the company's attendance settings
            JSONObject kqsz = store.find("kqsz", "compid", user.optString("compid"));
            reply.put("uptime", kqsz == null ? 300 : kqsz.optInt("uptime", 300))
                    .put("compid", user.optString("compid"));
        }
        return reply.toString();
    }
}
