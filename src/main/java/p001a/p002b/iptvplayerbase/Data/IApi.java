/*
 * Declares the Retrofit calls to an Xtream Codes server. Each returns a lazy Single that sends its
 * GET when subscribed and carries username and password as query parameters. Relative paths
 * resolve against the Retrofit base URL, so the caller's base URL decides the server. Fixed
 * actions are written into the path, while the overloads that take an action string let the caller
 * pick it.
 */
package p001a.p002b.iptvplayerbase.Data;

import io.reactivex.Single;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import p001a.p002b.iptvplayerbase.Model.xmltv.XmlTv;
import p001a.p002b.iptvplayerbase.Model.xtream.Authentication;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Epg;
import p001a.p002b.iptvplayerbase.Model.xtream.Info;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo.Season;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Xtream Codes API of the IPTV server: player_api.php actions and the XMLTV guide.
 */
public interface IApi {

    /**
     * Without an action parameter, the reply is mapped onto Authentication.
     */
    @GET("player_api.php")
    Single<Authentication> authentication(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_categories")
    Single<ArrayList<Category>> getLiveCategories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_vod_categories")
    Single<ArrayList<Category>> getVodCategories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series_categories")
    Single<ArrayList<Category>> getSeriesCategories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_streams")
    Single<ArrayList<Stream>> getLiveStreams(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_vod_streams")
    Single<ArrayList<Stream>> getVodStreams(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series")
    Single<ArrayList<Series>> getSeries(@Query("username") String username, @Query("password") String password);

    /**
     * Retrofit leaves out a null query value, so a null categoryId asks for every series, as the
     * overload above does.
     */
    @GET("player_api.php?action=get_series")
    Single<ArrayList<Series>> getSeries(@Query("username") String username, @Query("password") String password,
                                        @Query("category_id") String categoryId);

    /**
     * The body comes back unparsed, so the caller decides how to read whatever the given action
     * returns.
     */
    @GET("player_api.php")
    Single<ResponseBody> getSeriesRaw(@Query("username") String username, @Query("password") String password,
                                      @Query("action") String action);

    @GET("player_api.php?action=get_vod_info")
    Single<Info> getVodInfo(@Query("username") String username, @Query("password") String password,
                            @Query("vod_id") int vodId);

    /**
     * Same reply type as the fixed get_vod_info call, but the caller chooses the action.
     */
    @GET("player_api.php")
    Single<Info> getVodInfo(@Query("username") String username, @Query("password") String password,
                            @Query("action") String action, @Query("vod_id") int vodId);

    @GET("player_api.php?action=get_series_info")
    Single<Season> getSeriesInfo(@Query("username") String username, @Query("password") String password,
                                 @Query("series_id") int seriesId);

    @GET("player_api.php")
    Single<Season> getSeriesInfo(@Query("username") String username, @Query("password") String password,
                                 @Query("action") String action, @Query("series_id") int seriesId);

    /**
     * Per-stream short EPG, unlike getEpg, which fetches the whole XMLTV guide.
     */
    @GET("player_api.php?action=get_short_epg")
    Single<Epg> getEpgByStream(@Query("username") String username, @Query("password") String password,
                               @Query("stream_id") int streamId);

    /**
     * Only answers through ApiManager.getInstanceXml, whose converter reads XML.
     */
    @GET("xmltv.php")
    Single<XmlTv> getEpg(@Query("username") String username, @Query("password") String password);
}
