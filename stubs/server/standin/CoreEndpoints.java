/* Server stand-in: the servlets the app's start and support classes reach. */
package standin;

import org.json.JSONObject;

public class CoreEndpoints implements StandInServer.Endpoints {
    @Override
    public void register(StandInServer server) {
        server.register("/readConfigFileservlet", r -> new JSONObject()
                .put("SocketAddress", "127.0.0.1")
                .put("SocketPort", String.valueOf(server.udpPort())).toString());
        // InstallApkUtil's version check: the newest row of "versions" (seed/version.json)
        server.register("/versionservlet", r -> {
            JSONObject newest = newest(server.store);
            return newest == null ? null : new JSONObject()
                    .put("verCode", newest.getString("versionCode"))
                    .put("apkname", newest.getString("apkname"))
                    .put("url", server.address() + "/downloadApkservlet?apkname=" + newest.getString("apkname"))
                    .toString();
        });
        // the newest version's package; an older or unknown one is not served. The stand-in keeps
        // no real package: the file's bytes are its version row.
        server.register("/downloadApkservlet", r -> {
            JSONObject newest = newest(server.store);
            return newest == null || !newest.getString("apkname").equals(r.get("apkname")) ? null : newest.toString();
        });
    }

    private static JSONObject newest(Store store) {
        JSONObject newest = null;
        synchronized (store) {
            for (JSONObject v : store.table("versions")) {
                if (newest == null || v.optInt("versionCode") > newest.optInt("versionCode")) {
                    newest = v;
                }
            }
        }
        return newest;
    }
}
