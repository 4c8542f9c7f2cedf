package standin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        StandInServer s = new StandInServer(Store.seeded()).start(0);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(s.address() + "/readConfigFileservlet").openConnection();
        c.setRequestMethod("POST");
        String body = new String(c.getInputStream().readAllBytes());
        s.stop();
        assertTrue(body, body.contains("SocketPort"));
        assertTrue(org.robolectric.RuntimeEnvironment.getApplication() != null);
    }
}
