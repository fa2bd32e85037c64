package p001a.p002b.iptvplayerbase.Data;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.ResponseBody;

import p001a.p002b.iptvplayerbase.Model.p003f7.AuthenticationMiddleware;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The panel: device login, the device's playlists, the splash slider and the channel-change
 * report. Paths are relative to PanelConfig's base URL.
 */
public interface ISevenApi {

    @GET("api/login_mac.php")
    Single<AuthenticationMiddleware> loginMac(@Query("e") String e, @Query("package") String packageName,
                                              @Query("key") String appKey);

    @GET("api/playlists.php")
    Single<ResponseBody> getPlaylists(@Query("mac") String deviceId, @Query("package") String packageName,
                                      @Query("key") String appKey);

    @GET("splash_slider.json")
    Single<ResponseBody> getSplashSlider();

    @GET("api/change_channel.php")
    Completable changeChannel(@QueryMap Map<String, String> params);
}
