/*
 * Gson fills this bean from the panel's login reply, keying each field by @SerializedName. Every
 * field is marked @Expose, so it maps even under a Gson that requires that mark. Values are kept
 * exactly as sent: expire_date and status_text stay text, and nothing here validates or parses
 * them.
 */
package p001a.p002b.iptvplayerbase.Model.p003f7;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The panel's answer to the device login (api/login_mac.php): whether the device is active, a
 * message for the user, the IPTV server and credentials to use, and their signature.
 */
public class AuthenticationMiddleware {

    /**
     * Boxed Boolean: a reply without "success" leaves null, and an if on isSuccess() would then
     * throw NullPointerException, so compare it with Boolean.TRUE.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Kept as sent, and nothing here checks its form, so callers building URLs from it get any
     * missing scheme or trailing slash unchanged.
     */
    @Expose
    @SerializedName("server")
    private String server;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;
    /**
     * HMAC of the account fields, checked by PanelConfig.isServerHandshakeValid.
     */
    @Expose
    @SerializedName("signature")
    private String signature;
    @Expose
    @SerializedName("status_text")
    private String statusText;
    @Expose
    @SerializedName("expire_date")
    private String expireDate;

    public AuthenticationMiddleware() {
    }

    /**
     * Named isSuccess but returns the boxed value, so it can return null.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
