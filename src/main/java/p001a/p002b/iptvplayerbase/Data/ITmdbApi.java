package p001a.p002b.iptvplayerbase.Data;

import io.reactivex.Single;

import p001a.p002b.iptvplayerbase.Model.tmdb.Images;
import p001a.p002b.iptvplayerbase.Model.tmdb.Movie;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * TMDB v3: a movie by its TMDB id, a movie found by its IMDB id, and a movie's images.
 */
public interface ITmdbApi {

    @GET("movie/{tmdbId}")
    Single<Movie> buscarPorTmdb(@Path("tmdbId") String tmdbId, @Query("language") String language);

    @GET("find/{imdbId}?external_source=imdb_id")
    Single<Movie> buscarPorImdb(@Path("imdbId") String imdbId, @Query("language") String language);

    @GET("movie/{tmdbId}/images")
    Single<Images> buscarImagensFilmesPorTmdb(@Path("tmdbId") String tmdbId);
}
