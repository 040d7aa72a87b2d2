/*
 * Gathers device facts as static constants read once, when the class loads. It also has helpers
 * that check for an active VPN and scale the screen size by a percentage. Everything goes through
 * App.instance(), so the app object must exist before the class is first used.
 */
package to.vnext.andromeda.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import to.vnext.andromeda.App;

/**
 * Device facts sent with every request, and screen-size helpers.
 */
public class Util {

    /**
     * A random id made on first use and kept in the session, so it stays the same across starts.
     */
    public static final String UUID = deviceId();
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String BRAND = Build.BRAND;
    public static final String MODEL = Build.MODEL;
    public static final String DEVICE = Build.DEVICE;
    public static final String HARDWARE = Build.HARDWARE;
    public static final String DISPLAY = Build.DISPLAY;
    public static final String CODENAME = Build.VERSION.CODENAME;
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * Reads DeviceId from the session and makes and stores a random UUID only when none is there.
     * Because UUID is a static field, this runs once per process, on first use of the class.
     */
    private static String deviceId() {
        String id = App.instance().session().getString("DeviceId", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            App.instance().session().setString("DeviceId", id);
        }
        return id;
    }

    public static boolean vpnActive() {
        ConnectivityManager manager = (ConnectivityManager) App.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true at the first network that carries VPN transport. Capabilities can be null
        // for a network that went away in the meantime, and such a network is skipped.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    public static int getWidthInPercent(int percent) {
        // Multiplies before dividing so integer math keeps precision: 1920 pixels at 33 percent
        // gives 63360 / 100 = 633, while dividing 33 / 100 first would give 0.
        return App.instance().getResources().getDisplayMetrics().widthPixels * percent / 100;
    }

    public static int getHeightInPercent(int percent) {
        return App.instance().getResources().getDisplayMetrics().heightPixels * percent / 100;
    }
}
