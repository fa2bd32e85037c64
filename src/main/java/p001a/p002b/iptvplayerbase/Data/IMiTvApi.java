package p001a.p002b.iptvplayerbase.Data;

import io.reactivex.Single;

import java.util.ArrayList;

import p001a.p002b.iptvplayerbase.Model.mitv.Guide;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The MiTV programme guide, one channel per request.
 */
public interface IMiTvApi {

    @GET("channels/{channelId}/guide")
    Single<ArrayList<Guide>> getGuide(@Path("channelId") String channelId);
}
