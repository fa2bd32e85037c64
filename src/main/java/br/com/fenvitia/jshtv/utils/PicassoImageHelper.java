/*
 * Loads poster and slider images through Picasso, sanitizing every URL first so only http/https
 * addresses reach the loader; anything else shows the placeholder. Poster loads cancel whatever
 * request the view still had, then retry once on error. When an item has no usable URL,
 * loadPosterWithFallback looks the title up through TmdbFallbackHelper on a background thread and
 * caches the answer per normalized title. It hands the result back to loadPoster on the view's
 * thread only if the view still carries that title's tag. The prefetch methods warm Picasso's
 * cache, and the tag methods pause, resume or cancel groups of requests.
 */
package br.com.fenvitia.jshtv.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import br.com.fenvitia.jshtv.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * Centraliza carregamento de pôsteres.
 */
public final class PicassoImageHelper {

    private PicassoImageHelper() {
    }

    public static final int DEFAULT_PLACEHOLDER = R.drawable.bg_placehoder;
    /**
     * Maps a normalized title key to the poster URL found for it. It is concurrent because
     * background lookup threads write it while the UI thread reads it, and nothing in this class
     * ever removes entries.
     */
    private static final Map<String, String> TMDB_POSTER_CACHE = new ConcurrentHashMap<>();

    /**
     * Normaliza e valida URL de imagem; retorna null se não for http/https.
     */
    public static String sanitizeUrl(String rawUrl) {
        if (rawUrl == null) return null;
        String url = rawUrl.trim();
        if (url.isEmpty()) return null;

        int queryIndex = url.indexOf('?');
        if (queryIndex > 0) {
            String base = url.substring(0, queryIndex);
            String query = url.substring(queryIndex + 1)
                    .replace("&", "&")
                    .replace("&amp;", "&")
                    .replace(" ", "%20");
            url = base + "?" + query;
        } else {
            url = url.replace(" ", "%20");
        }

        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // A scheme-less string such as "img/a.jpg" is rejected, as are schemes like file or
            // content, so callers can treat null as "show the placeholder".
            if (scheme == null) return null;
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return null;
            }
            return url;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static void clear(ImageView imageView) {
        if (imageView == null) return;
        // Cancels before setting the placeholder so a load still in flight cannot replace it
        // afterwards.
        try {
            Picasso.get().cancelRequest(imageView);
        } catch (Exception ignored) {
        }
        imageView.setImageResource(DEFAULT_PLACEHOLDER);
    }

    public static void loadPoster(Context context, String rawUrl, ImageView imageView, Object tag) {
        loadPoster(context, rawUrl, imageView, tag, DEFAULT_PLACEHOLDER);
    }

    public static void loadPoster(Context context, String rawUrl, ImageView imageView, Object tag, @DrawableRes int placeholderRes) {
        if (imageView == null) return;
        final String url = sanitizeUrl(rawUrl);

        // Cancelling first matters for recycled views: an older request still targeting this view
        // would otherwise finish later and overwrite the new image or placeholder.
        try {
            Picasso.get().cancelRequest(imageView);
        } catch (Exception ignored) {
        }

        // A null, blank or non-http(s) URL never reaches Picasso; the view just shows the
        // placeholder.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }

        RequestCreator request = Picasso.get()
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .fit()
                .centerCrop()
                .noFade();
        // The tag lets pauseTag, resumeTag and cancelTag act on this load as part of a group.
        if (tag != null) {
            request.tag(tag);
        }
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                // A single retry with the same settings and no callback, so a second failure
                // leaves the error drawable (the placeholder) in place instead of looping.
                RequestCreator retry = Picasso.get()
                        .load(url)
                        .placeholder(placeholderRes)
                        .error(placeholderRes)
                        .fit()
                        .centerCrop()
                        .noFade();
                if (tag != null) {
                    retry.tag(tag);
                }
                retry.into(imageView);
            }
        });
    }

    public static void loadPosterWithFallback(Context context, String rawUrl, String title, ImageView imageView, Object tag) {
        loadPosterWithFallback(context, rawUrl, title, imageView, tag, DEFAULT_PLACEHOLDER);
    }

    public static void loadPosterWithFallback(Context context, String rawUrl, String title, ImageView imageView, Object tag, @DrawableRes int placeholderRes) {
        final String direct = sanitizeUrl(rawUrl);
        // Clearing the title tag up front invalidates any background lookup still running for an
        // earlier title on this view, even when this call goes on to load a direct URL.
        if (imageView != null) imageView.setTag(br.com.fenvitia.jshtv.R.id.image, null);
        if (!TextUtils.isEmpty(direct)) {
            loadPoster(context, direct, imageView, tag, placeholderRes);
            return;
        }

        if (imageView == null) return;

        try {
            Picasso.get().cancelRequest(imageView);
        } catch (Exception ignored) {
        }
        imageView.setImageResource(placeholderRes);

        // Keys ignore year, quality words and bracketed notes, so "Matrix (1999) [HD] Dublado" and
        // "matrix" share the key "matrix".
        String key = normalizeTitleKey(title);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Cached URLs are sanitized again before use; a miss or a rejected value falls through to
        // a fresh lookup.
        String cached = sanitizeUrl(TMDB_POSTER_CACHE.get(key));
        if (!TextUtils.isEmpty(cached)) {
            loadPoster(context, cached, imageView, tag, placeholderRes);
            return;
        }

        // Marca a view com a chave do título para ignorar resultados que chegam depois de ela ser reutilizada
        imageView.setTag(br.com.fenvitia.jshtv.R.id.image, key);
        // The lookup blocks, so it runs on its own thread. A new thread starts on every call that
        // misses the cache, even if another lookup for the same key is already running.
        new Thread(() -> {
            String poster = resolveTmdbPoster(title);
            if (TextUtils.isEmpty(poster)) return;
            // The result is cached even if the view has moved on, so the next bind of this title
            // loads it directly.
            TMDB_POSTER_CACHE.put(key, poster);
            imageView.post(() -> {
                // Runs on the view's thread via post. A view rebound to another title or to a
                // direct URL no longer holds this key, so the result is dropped.
                Object currentTag = imageView.getTag(br.com.fenvitia.jshtv.R.id.image);
                if (currentTag == null || !key.equals(String.valueOf(currentTag))) {
                    return;
                }
                loadPoster(context, poster, imageView, tag, placeholderRes);
            });
        }, "tmdb-poster-fallback").start();
    }

    private static String resolveTmdbPoster(String title) {
        try {
            String cleanTitle = cleanupTitle(title);
            if (TextUtils.isEmpty(cleanTitle)) {
                return null;
            }
            // The year is read from the raw title because cleanupTitle strips a parenthesized
            // year, e.g. "Matrix (1999)" yields the title "Matrix" and the year "1999".
            String year = extractYear(title);

            // Tries a movie match first and asks for a series only when the movie result has no
            // usable poster. Any failure, including a blockingGet error, ends in null.
            TmdbFallbackHelper.MovieFallback movie = TmdbFallbackHelper.movie(null, null, cleanTitle, year).blockingGet();
            String movieUrl = sanitizeUrl(movie != null ? movie.posterUrl : null);
            if (!TextUtils.isEmpty(movieUrl)) {
                return movieUrl;
            }

            TmdbFallbackHelper.SeriesFallback series = TmdbFallbackHelper.series(null, cleanTitle, year, null).blockingGet();
            return sanitizeUrl(series != null ? series.posterUrl : null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String normalizeTitleKey(String title) {
        String clean = cleanupTitle(title);
        return clean == null ? null : clean.toLowerCase(Locale.ROOT).trim();
    }

    private static String cleanupTitle(String title) {
        if (title == null) return null;
        String value = title.trim();
        if (value.isEmpty()) return null;
        // Order matters: the parenthesized year goes first, then quality and language words, then
        // bracketed notes, and last the leftover runs of spaces are collapsed. A title made only
        // of such tokens, like "[4K]", becomes null.
        value = value.replaceAll("\\(\\d{4}\\)", " ");
        value = value.replaceAll("(?i)\\b(dublado|dual audio|legendado|fhd|hd|sd|4k)\\b", " ");
        value = value.replaceAll("\\[[^\\]]*\\]", " ");
        value = value.replaceAll("\\s+", " ").trim();
        return value.isEmpty() ? null : value;
    }

    private static String extractYear(String title) {
        if (title == null) return null;
        // There are no word boundaries, so the first run of 19xx or 20xx anywhere counts,
        // including digits inside a longer number.
        Matcher matcher = Pattern.compile("(19|20)\\d{2}").matcher(title);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Pré-carrega pôsteres dos streams, sem repetir URLs, até maxCount.
     */
    public static void prefetchPosters(List<Stream> streams, int maxCount, Object tag) {
        if (streams == null || streams.isEmpty() || maxCount <= 0) return;

        Set<String> unique = new LinkedHashSet<>();
        int count = 0;
        for (Stream stream : streams) {
            if (stream == null) continue;
            String url = sanitizeUrl(stream.getStreamIcon());
            // The set only removes duplicates. Invalid and repeated icons are skipped without
            // counting, so maxCount bounds the number of distinct valid URLs fetched.
            if (TextUtils.isEmpty(url) || !unique.add(url)) continue;

            RequestCreator request = Picasso.get().load(url);
            if (tag != null) {
                request.tag(tag);
            }
            // fetch() warms Picasso's cache for the URL without any target view.
            request.fetch();
            count++;
            if (count >= maxCount) break;
        }
    }

    /**
     * Pré-carrega URLs, sem repetir, até maxCount.
     */
    public static void prefetchSliderUrls(List<String> urls, int maxCount, Object tag) {
        if (urls == null || urls.isEmpty() || maxCount <= 0) return;

        Set<String> unique = new LinkedHashSet<>();
        int count = 0;
        for (String url : urls) {
            String safeUrl = sanitizeUrl(url);
            // Same rules as prefetchPosters: duplicates and rejected URLs don't count toward
            // maxCount.
            if (TextUtils.isEmpty(safeUrl) || !unique.add(safeUrl)) continue;
            RequestCreator request = Picasso.get().load(safeUrl);
            if (tag != null) {
                request.tag(tag);
            }
            request.fetch();
            count++;
            if (count >= maxCount) break;
        }
    }

    /**
     * Controle de requisições por tag.
     */
    public static void pauseTag(Object tag) {
        // A null tag is ignored, and errors from Picasso are swallowed, so callers need no checks
        // of their own.
        if (tag == null) return;
        try {
            Picasso.get().pauseTag(tag);
        } catch (Exception ignored) {
        }
    }

    public static void resumeTag(Object tag) {
        if (tag == null) return;
        try {
            Picasso.get().resumeTag(tag);
        } catch (Exception ignored) {
        }
    }

    public static void cancelTag(Object tag) {
        if (tag == null) return;
        try {
            Picasso.get().cancelTag(tag);
        } catch (Exception ignored) {
        }
    }
}
