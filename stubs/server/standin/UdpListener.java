/*
 * The server stand-in's UDP listener: keeps the latest position, battery and time that each
 * phone's GpsRunServer uploads (a lenient JSON datagram, see ApplicationBase.PostDataToNetwork).
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

class UdpListener extends Thread {
    private final Store store;
    private final DatagramSocket socket;

    UdpListener(Store store) throws IOException {
        super("stand-in udp");
        setDaemon(true);
        this.store = store;
        this.socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                JSONObject fix = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                String phone = fix.optString("shoujihao", "");
                if (!phone.isEmpty()) {
                    fix.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    store.putFix(phone, fix);
                }
            } catch (IOException | JSONException e) {
                // a closed socket ends the loop; a malformed datagram is dropped
            }
        }
    }
}
