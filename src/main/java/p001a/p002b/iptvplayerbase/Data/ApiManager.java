package p001a.p002b.iptvplayerbase.Data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import br.com.fenvitia.jshtv.R;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Builds the Retrofit clients: the Xtream server stored by the login (JSON and XMLTV), the panel
 * stored in PlayerIptv's preferences, and TMDB and MiTV from the app's settings.
 */
public class ApiManager {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setLenient()
            .create();

    /**
     * Null while no Xtream server is stored.
     */
    public static IApi getInstance(Context context) {
        return create(PlayerIptv.getApiUrl(context), GsonConverterFactory.create(GSON), CLIENT, IApi.class);
    }

    /**
     * The same server, read as XML: only IApi.getEpg is called on it.
     */
    public static IApi getInstanceXml(Context context) {
        return create(PlayerIptv.getApiUrl(context), SimpleXmlConverterFactory.createNonStrict(), CLIENT, IApi.class);
    }

    /**
     * Null while the stored panel URL is missing or not http(s).
     */
    public static ISevenApi getInstanceSeven(Context context) {
        return create(PlayerIptv.getSevenPanel(context), GsonConverterFactory.create(GSON), CLIENT, ISevenApi.class);
    }

    public static IMiTvApi getMiTvInstance(Context context) {
        return create(context.getString(R.string.mitv_base_url), GsonConverterFactory.create(GSON), CLIENT, IMiTvApi.class);
    }

    /**
     * Every TMDB request carries the API key.
     */
    public static ITmdbApi getInstanceTmdb(Context context) {
        OkHttpClient tmdbClient = CLIENT.newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder()
                    .addQueryParameter("api_key", PlayerIptv.TMDB_API_KEY)
                    .build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        return create(context.getString(R.string.tmdb_base_url), GsonConverterFactory.create(GSON), tmdbClient, ITmdbApi.class);
    }

    private static <T> T create(String baseUrl, Converter.Factory converter, OkHttpClient client, Class<T> api) {
        if (baseUrl == null || !baseUrl.trim().startsWith("http")) {
            return null;
        }
        String url = baseUrl.trim();
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(client)
                .addConverterFactory(converter)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api);
    }
}
