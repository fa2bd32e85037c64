package br.com.fenvitia.jshtv.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import br.com.fenvitia.jshtv.R;
import p001a.p002b.iptvplayerbase.Model.p003f7.AuthenticationMiddleware;

/**
 * The panel this app answers to: its base URL (the setting panel_base_url), the app key sent with
 * every panel request, the package the panel issues accounts for, and the check of the panel's
 * signed login answer.
 */
public class PanelConfig {

    private static final String APP_KEY = "YOUR_PANEL_APP_KEY";
    private static final String ALLOWED_PACKAGE_NAME = "br.com.fenvitia.jshtv";
    /**
     * The secret the panel signs its login answer with. It is not part of this source, so no
     * answer validates until a real one is configured.
     */
    private static final String HANDSHAKE_SECRET = "YOUR_PANEL_HANDSHAKE_SECRET";
    private static final String HANDSHAKE_ERROR = "Falha na validação de segurança do painel.";

    public static String getPanelBaseUrl(Context context) {
        String url = context.getString(R.string.panel_base_url).trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * An asset path such as "note.json" under the panel's base URL.
     */
    public static String buildPanelUrl(Context context, String assetName) {
        String asset = assetName.startsWith("/") ? assetName.substring(1) : assetName;
        return getPanelBaseUrl(context) + asset;
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getAllowedPackageName() {
        return ALLOWED_PACKAGE_NAME;
    }

    public static boolean isPackageAllowed(Context context) {
        return context != null && ALLOWED_PACKAGE_NAME.equals(context.getPackageName());
    }

    /**
     * The answer must carry an HMAC-SHA256 of its account fields made with the panel's secret.
     * Without a configured secret, or with a missing or different signature, it is refused.
     */
    public static boolean isServerHandshakeValid(Context context, AuthenticationMiddleware auth) {
        if (auth == null || auth.getSignature() == null || HANDSHAKE_SECRET.startsWith("YOUR_")) {
            return false;
        }
        try {
            String payload = auth.getUsername() + "|" + auth.getPassword() + "|" + auth.getServer();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HANDSHAKE_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8),
                    auth.getSignature().trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getHandshakeErrorMessage() {
        return HANDSHAKE_ERROR;
    }
}
