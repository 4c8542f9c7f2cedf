/* Server stand-in: the servlets the app's start and support classes reach. */
package standin;

import org.json.JSONObject;

public class CoreEndpoints implements StandInServer.Endpoints {
    @Override
    public void register(StandInServer server) {
        server.register("/readConfigFileservlet", r -> new JSONObject()
                .put("SocketAddress", "127.0.0.1")
                .put("SocketPort", String.valueOf(server.udpPort())).toString());
    }
}
