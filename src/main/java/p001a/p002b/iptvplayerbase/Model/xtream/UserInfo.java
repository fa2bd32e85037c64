/*
 * Gson holder for the user_info object of an authentication answer. It carries the account's
 * credentials, status, expiry and connection figures as the server sends them, with no parsing or
 * checking.
 */
package p001a.p002b.iptvplayerbase.Model.xtream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;
    /**
     * An int, so a missing auth key gives 0, the same as an explicit 0. The two cases cannot be
     * told apart here.
     */
    @Expose
    @SerializedName("auth")
    private int auth;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Expiry and the connection counts stay text. Gson turns a JSON number into its text for these
     * fields, so 2 arrives as "2", and comparing them as numbers needs parsing by the caller.
     */
    @Expose
    @SerializedName("exp_date")
    private String expDate;
    @Expose
    @SerializedName("active_cons")
    private String activeCons;
    @Expose
    @SerializedName("max_connections")
    private String maxConnections;

    public UserInfo() {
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

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getActiveCons() {
        return activeCons;
    }

    public void setActiveCons(String activeCons) {
        this.activeCons = activeCons;
    }

    public String getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(String maxConnections) {
        this.maxConnections = maxConnections;
    }
}
