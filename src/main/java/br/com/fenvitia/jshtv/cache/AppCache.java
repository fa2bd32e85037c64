/*
 * Keeps one in-memory copy of the catalog. Each update method replaces one group of data: live
 * channels, the four VOD shelves, series plus the soap shelf, or the now-playing EPG index. Most
 * update methods then call markWarmIfHasAnyData, which sets the warm flag and its timestamp once
 * any list or the EPG map holds data. VOD titles go to exactly one shelf by keyword. Series feed
 * both the full list and a soap shelf chosen by category, name, or a fallback. Every method that
 * reads or writes the lists is synchronized on the single instance, and the getters hand out
 * copies, while warm and lastWarmUpAt are volatile and read without the lock.
 */
package br.com.fenvitia.jshtv.cache;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

public class AppCache {

    private static final String TAG = "AppCache";
    private static AppCache instance;

    /**
     * Keywords are matched as substrings of the upper-cased title, so they must stay upper case.
     * Anime is tested before kids, so "DESENHO JAPONES" titles, which also contain the kids
     * keyword "DESENHO", land in the anime shelf.
     */
    private static final List<String> ANIME_KEYWORDS = Arrays.asList(
            "DRAGON BALL", "NARUTO", "ONE PIECE", "ANIME", "DESENHO JAPONES"
    );

    private static final List<String> KIDS_KEYWORDS = Arrays.asList(
            "BOB ESPONJA", "PATRULHA CANINA", "DISNEY", "KIDS", "DESENHO"
    );

    /**
     * Year tokens match anywhere in a title, so "FILME (2024)" goes to Explore unless an anime or
     * kids keyword matched first. Both spellings of the launch word are listed so accented and
     * unaccented titles both match.
     */
    private static final List<String> EXPLORE_KEYWORDS = Arrays.asList(
            "2024", "2025", "LANÇAMENTO", "LANCAMENTO", "ESTREIA", "CINEMA"
    );

    /**
     * warm becomes true only through markWarmIfHasAnyData and false only in clearAll, so an update
     * that empties a list never turns it off.
     */
    private volatile boolean warm = false;
    private volatile long lastWarmUpAt = 0L;

    private final List<Stream> vodFilmesList = new ArrayList<>();
    private final List<Stream> vodExploreList = new ArrayList<>();
    private final List<Stream> vodAnimesList = new ArrayList<>();
    private final List<Stream> vodKidsList = new ArrayList<>();
    private final List<Stream> seriesList = new ArrayList<>();
    private final List<Stream> soapSeriesList = new ArrayList<>();
    private final List<Stream> liveList = new ArrayList<>();

    /**
     * Holds, per EPG channel id, the event that was airing when updateEpg last ran; it does not
     * advance as time passes.
     */
    private final Map<String, EpgDb> currentEpgMap = new HashMap<>();

    private AppCache() {}

    public static synchronized AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    // ==========================================
    // 1. ATUALIZAÇÃO GRANULAR
    // ==========================================

    /**
     * Atualiza apenas a lista de Canais Ao Vivo.
     */
    public synchronized void updateLive(List<Stream> liveStreams) {
        // The list is cleared before the null check, so calling this directly with null or an
        // empty list leaves no channels rather than the old ones.
        Log.d(TAG, "updateLive() - Processando Canais na RAM...");
        liveList.clear();
        if (liveStreams != null && !liveStreams.isEmpty()) {
            liveList.addAll(liveStreams);
        }
        Log.d(TAG, "updateLive() - Fim. Canais: " + liveList.size());
        markWarmIfHasAnyData();
    }

    /**
     * Atualiza apenas as listas de Filmes/VOD.
     */
    public synchronized void updateVod(List<Stream> vodStreams) {
        Log.d(TAG, "updateVod() - Processando VOD na RAM...");
        vodFilmesList.clear();
        vodExploreList.clear();
        vodAnimesList.clear();
        vodKidsList.clear();

        if (vodStreams != null && !vodStreams.isEmpty()) {
            for (Stream s : vodStreams) {
                if (s == null) continue;

                // Locale.ROOT keeps upper-casing independent of the device language. A null name
                // becomes empty, matches no keyword and falls to the Filmes shelf.
                String upperTitle = (s.getName() != null ? s.getName().toUpperCase(Locale.ROOT) : "");

                // The else-if chain places each stream on one shelf only, first match wins:
                // "NARUTO KIDS" goes to anime, not kids.
                if (isMatch(upperTitle, ANIME_KEYWORDS)) {
                    vodAnimesList.add(s);
                } else if (isMatch(upperTitle, KIDS_KEYWORDS)) {
                    vodKidsList.add(s);
                } else if (isMatch(upperTitle, EXPLORE_KEYWORDS)) {
                    vodExploreList.add(s);
                } else {
                    vodFilmesList.add(s);
                }
            }
            Log.d(TAG, "updateVod() - Fim. Filmes=" + vodFilmesList.size() +
                    " | Explore=" + vodExploreList.size() +
                    " | Animes=" + vodAnimesList.size() +
                    " | Kids=" + vodKidsList.size());
            // The warm check runs only for non-empty input, though the shelves were cleared either
            // way.
            markWarmIfHasAnyData();
        } else {
            Log.d(TAG, "updateVod() - Nenhum item de VOD recebido.");
        }
    }

    /**
     * Atualiza apenas as listas de Séries.
     */
    public synchronized void updateSeries(List<Stream> seriesStreams) {
        // With no categories, the soap shelf is built only from series names or the first-20
        // fallback.
        updateSeries(seriesStreams, null);
    }

    /**
     * Atualiza as séries e monta a prateleira Novelas.
     * Se houver categorias disponíveis, prioriza as categorias cujo nome contém "NOVELA".
     */
    public synchronized void updateSeries(List<Stream> seriesStreams, List<Category> categories) {
        Log.d(TAG, "updateSeries() - Processando Séries na RAM...");
        seriesList.clear();
        soapSeriesList.clear();

        if (seriesStreams != null && !seriesStreams.isEmpty()) {
            seriesList.addAll(seriesStreams);
            buildSoapSeries(seriesStreams, categories);
            Log.d(TAG, "updateSeries() - Fim. Séries: " + seriesList.size() +
                    " | Novelas: " + soapSeriesList.size());
            markWarmIfHasAnyData();
        } else {
            Log.d(TAG, "updateSeries() - Nenhuma série recebida.");
        }
    }

    /**
     * Expects soapSeriesList already cleared. A series joins the shelf if its trimmed category id
     * belongs to a category whose upper-cased name contains NOVELA, or otherwise if its own name
     * contains NOVELA.
     */
    private void buildSoapSeries(List<Stream> seriesStreams, List<Category> categories) {
        final String soapTerm = "NOVELA";
        List<String> soapCategoryIds = new ArrayList<>();

        if (categories != null) {
            for (Category c : categories) {
                if (c == null) continue;
                String upperCategoryName = c.getCategoryName() != null
                        ? c.getCategoryName().toUpperCase(Locale.ROOT)
                        : "";
                if (upperCategoryName.contains(soapTerm)) {
                    String id = c.getCategoryId();
                    // Blank ids are dropped, so a category with an empty id never matches a
                    // stream.
                    if (id != null && !id.trim().isEmpty()) {
                        soapCategoryIds.add(id.trim());
                    }
                }
            }
        }

        for (Stream s : seriesStreams) {
            if (s == null) continue;

            boolean isSoap = false;
            String categoryId = s.getCategoryId();

            // Both ids are trimmed, so a stream category " 12" matches category id "12"; with no
            // soap categories only the name test applies.
            if (categoryId != null && !soapCategoryIds.isEmpty()) {
                isSoap = soapCategoryIds.contains(categoryId.trim());
            }

            if (!isSoap) {
                String upperName = s.getName() != null
                        ? s.getName().toUpperCase(Locale.ROOT)
                        : "";
                isSoap = upperName.contains(soapTerm);
            }

            if (isSoap) {
                soapSeriesList.add(s);
            }
        }

        // Sem novelas identificadas: usa as primeiras 20 séries
        if (soapSeriesList.isEmpty() && !seriesStreams.isEmpty()) {
            int fallbackLimit = Math.min(seriesStreams.size(), 20);
            // With 5 series and no match the shelf gets all 5; with 30 it gets the first 20. A
            // null among those positions is skipped, not replaced, so the shelf can hold fewer
            // than 20.
            for (int i = 0; i < fallbackLimit; i++) {
                Stream stream = seriesStreams.get(i);
                if (stream != null) {
                    soapSeriesList.add(stream);
                }
            }
        }
    }

    /**
     * Atualiza apenas o índice do EPG com os programas em exibição agora.
     */
    public synchronized void updateEpg(List<EpgDb> allEvents) {
        Log.d(TAG, "updateEpg() - Otimizando EPG na RAM...");
        currentEpgMap.clear();

        if (allEvents != null && !allEvents.isEmpty()) {
            // One "now" is taken before the loop so every event is judged against the same
            // instant.
            long now = System.currentTimeMillis();

            for (EpgDb e : allEvents) {
                if (e == null || e.getStart() == null || e.getEnd() == null) continue;
                long startMillis = e.getStart().getTime();
                long endMillis = e.getEnd().getTime();

                // Both bounds are inclusive. If two events for one channel both cover now, the
                // later one in the list overwrites the earlier.
                if (startMillis <= now && endMillis >= now) {
                    String channelId = e.getChannelId();
                    if (channelId != null) {
                        currentEpgMap.put(channelId, e);
                    }
                }
            }
            Log.d(TAG, "updateEpg() - Fim. Canais com guia ativo: " + currentEpgMap.size());
            markWarmIfHasAnyData();
        } else {
            Log.d(TAG, "updateEpg() - Lista vazia, nada a processar.");
        }
    }

    /**
     * Atualiza VOD, séries e canais de uma vez.
     */
    public synchronized void processarDados(List<Stream> vodStreams, List<Stream> seriesStreams, List<Stream> liveStreams) {
        processarDados(vodStreams, seriesStreams, liveStreams, null);
    }

    /**
     * Atualiza VOD, séries e canais, usando as categorias de séries na prateleira de Novelas.
     */
    public synchronized void processarDados(List<Stream> vodStreams, List<Stream> seriesStreams, List<Stream> liveStreams, List<Category> seriesCategories) {
        // A null argument skips that update and keeps the old data, unlike calling
        // updateLive(null) directly, which clears the channels.
        if (vodStreams != null) updateVod(vodStreams);
        if (seriesStreams != null) updateSeries(seriesStreams, seriesCategories);
        if (liveStreams != null) updateLive(liveStreams);
    }

    /**
     * Atualiza apenas VOD e séries.
     */
    public synchronized void processarDados(List<Stream> vodStreams, List<Stream> seriesStreams) {
        // Passes null for live streams, so the channel list is left untouched.
        processarDados(vodStreams, seriesStreams, null, null);
    }

    // ==========================================
    // 2. MOTOR DE BUSCA
    // ==========================================

    /**
     * Verifica se o título contém alguma das palavras-chave.
     */
    private boolean isMatch(String upperTitle, List<String> keywords) {
        if (upperTitle == null) upperTitle = "";
        for (String key : keywords) {
            if (upperTitle.contains(key)) return true;
        }
        return false;
    }

    /**
     * Returns null for a null id or for a channel with no event airing at the last updateEpg.
     */
    public synchronized EpgDb getCurrentProgram(String epgChannelId) {
        if (epgChannelId == null) {
            return null;
        }
        return currentEpgMap.get(epgChannelId);
    }

    public synchronized Map<String, EpgDb> snapshotCurrentEpgMap() {
        return new HashMap<>(currentEpgMap);
    }

    private void markWarmIfHasAnyData() {
        // Only sets warm, never clears it; called after every non-empty update, so lastWarmUpAt
        // tracks the latest such update.
        if (!liveList.isEmpty() || !vodFilmesList.isEmpty() || !vodExploreList.isEmpty() || !vodAnimesList.isEmpty() || !vodKidsList.isEmpty() || !seriesList.isEmpty() || !soapSeriesList.isEmpty() || !currentEpgMap.isEmpty()) {
            warm = true;
            lastWarmUpAt = System.currentTimeMillis();
        }
    }

    /**
     * Read without the lock; volatile makes the latest write from another thread visible.
     */
    public boolean isWarm() {
        return warm;
    }

    public long getLastWarmUpAt() {
        return lastWarmUpAt;
    }

    /**
     * Because each non-null VOD stream goes to exactly one shelf, this equals the number of
     * non-null streams in the last updateVod call, or 0 if it got null or empty input.
     */
    public synchronized int getTotalVodCount() {
        return vodFilmesList.size() + vodExploreList.size() + vodAnimesList.size() + vodKidsList.size();
    }

    // ==========================================
    // 3. GETTERS E LIMPEZA
    // ==========================================

    public synchronized List<Stream> getLiveStreams() { return new ArrayList<>(liveList); }
    public synchronized List<Stream> getVodFilmes() { return new ArrayList<>(vodFilmesList); }
    public synchronized List<Stream> getVodExplore() { return new ArrayList<>(vodExploreList); }
    public synchronized List<Stream> getVodAnimes() { return new ArrayList<>(vodAnimesList); }
    public synchronized List<Stream> getVodKids() { return new ArrayList<>(vodKidsList); }
    public synchronized List<Stream> getSeries() { return new ArrayList<>(seriesList); }
    public synchronized List<Stream> getSoapSeries() { return new ArrayList<>(soapSeriesList); }

    /**
     * Replaces only the soap shelf and leaves seriesList as is, so the shelf need not be a subset
     * of the series list.
     */
    public synchronized void updateSoapSeries(List<Stream> soapStreams) {
        soapSeriesList.clear();
        if (soapStreams != null && !soapStreams.isEmpty()) {
            soapSeriesList.addAll(soapStreams);
        }
        markWarmIfHasAnyData();
    }

    /**
     * Limpa todas as listas e o índice EPG na RAM.
     */
    public synchronized void clearAll() {
        // Also resets warm and lastWarmUpAt, so isWarm reports false until the next update with
        // data.
        Log.d(TAG, "clearAll() - Limpando todas as listas do AppCache.");

        vodFilmesList.clear();
        vodExploreList.clear();
        vodAnimesList.clear();
        vodKidsList.clear();
        seriesList.clear();
        soapSeriesList.clear();
        liveList.clear();
        currentEpgMap.clear();
        warm = false;
        lastWarmUpAt = 0L;
    }
}
