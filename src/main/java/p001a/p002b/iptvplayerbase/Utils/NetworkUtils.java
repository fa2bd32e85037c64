package p001a.p002b.iptvplayerbase.Utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * Device identifiers in MAC form, upper-case hex pairs joined by colons: "AA:BB:CC:DD:EE:FF".
 */
public class NetworkUtils {

    /**
     * What Android reports instead of the real address when apps may not read it.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The Wi-Fi MAC, else the Ethernet MAC, else an id built from ANDROID_ID. Never null. Newer
     * Android versions hide both MACs, so there the ANDROID_ID form is what callers get.
     */
    public static String getPreferredIdentifierFormatted(Context context) {
        String identifier = getMacWifi(context);
        if (identifier == null) {
            identifier = getMacEthernet(context);
        }
        if (identifier == null) {
            identifier = getAndroidIdFormatted(context);
        }
        return identifier;
    }

    /**
     * Null when there is no readable "wlan" interface.
     */
    public static String getMacWifi(Context context) {
        return getMacAddress("wlan");
    }

    /**
     * Null when there is no readable "eth" interface.
     */
    public static String getMacEthernet(Context context) {
        return getMacAddress("eth");
    }

    /**
     * Interfaces are tried in name order, so "wlan0" wins over "wlan1". Missing, empty, all-zero
     * and hidden addresses are skipped.
     */
    private static String getMacAddress(String namePrefix) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            List<NetworkInterface> candidates = new ArrayList<>();
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (networkInterface.getName() != null && networkInterface.getName().startsWith(namePrefix)) {
                    candidates.add(networkInterface);
                }
            }
            Collections.sort(candidates, new Comparator<NetworkInterface>() {
                @Override
                public int compare(NetworkInterface a, NetworkInterface b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            for (NetworkInterface networkInterface : candidates) {
                String mac = formatMac(networkInterface.getHardwareAddress());
                if (mac != null) {
                    return mac;
                }
            }
        } catch (Exception e) {
            CLog.e("NetworkUtils", "getMacAddress", namePrefix, e);
        }
        return null;
    }

    /**
     * A stable MAC-like id: the first six bytes of a name-based UUID of ANDROID_ID. Without
     * ANDROID_ID the build fields are used, which stay the same on the device but not across
     * devices of one model.
     */
    private static String getAndroidIdFormatted(Context context) {
        String seed = null;
        try {
            seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            CLog.e("NetworkUtils", "getAndroidIdFormatted", "ANDROID_ID", e);
        }
        if (seed == null || seed.trim().isEmpty()) {
            seed = Build.MANUFACTURER + Build.MODEL + Build.DEVICE + Build.BOARD + Build.FINGERPRINT;
        }

        long bits = UUID.nameUUIDFromBytes(seed.trim().getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        byte[] address = new byte[6];
        for (int i = 0; i < address.length; i++) {
            address[i] = (byte) (bits >>> (56 - 8 * i));
        }
        return toHex(address);
    }

    private static String formatMac(byte[] address) {
        if (address == null || address.length != 6) {
            return null;
        }
        boolean allZero = true;
        for (byte b : address) {
            if (b != 0) {
                allZero = false;
                break;
            }
        }
        String mac = toHex(address);
        return allZero || HIDDEN_MAC.equals(mac) ? null : mac;
    }

    private static String toHex(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
