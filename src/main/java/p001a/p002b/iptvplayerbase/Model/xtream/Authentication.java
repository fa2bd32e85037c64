package p001a.p002b.iptvplayerbase.Model.xtream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of player_api.php called with credentials only.
 */
public class Authentication implements Serializable {

    @Expose
    @SerializedName("user_info")
    private UserInfo userInfo;
    /**
     * Not mapped from JSON. It stays false unless a setter is called.
     */
    private boolean accInCreation = false;

    public Authentication() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isAccInCreation() {
        return accInCreation;
    }

    public void setAccInCreation(boolean accInCreation) {
        this.accInCreation = accInCreation;
    }
}
