/*
 * Stand-in for a geocoder (no map service can be reached here): the "address" of a position is
 * its coordinates as text.
 */
package standin;

import java.util.Locale;

public final class Geocoder {
    private Geocoder() {
    }

    public static String address(double lat, double lng) {
        return String.format(Locale.ROOT, "纬度%.6f 经度%.6f", lat, lng);
    }
}
