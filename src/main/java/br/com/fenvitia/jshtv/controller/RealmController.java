/*
 * Wraps one Realm database, opened by the first with() call, that stores live channels, movies and
 * series converted from Stream objects. Each save method builds new model rows inside an
 * asynchronous transaction. Before the batch is written with insertOrUpdate, each row takes the
 * favorite flag, plus the locked flag for channels, from any stored row with the same id, so a
 * catalog refresh carries over user flags while the other fields come from the new data. Read
 * methods query the instance the constructor opened and return live RealmResults. The
 * configuration is made the Realm default, so other Realm.getDefaultInstance calls made after
 * with() open this database.
 */
package br.com.fenvitia.jshtv.controller;

import android.util.Log;

import br.com.fenvitia.jshtv.models.realm.ChannelModel;
import br.com.fenvitia.jshtv.models.realm.MovieModel;
import br.com.fenvitia.jshtv.models.realm.SeriesModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * Controller centralizado para gerenciar as operações de banco de dados do Realm.
 * Padrão Singleton para acesso único à instância do Realm.
 */
public class RealmController {

    private static RealmController instance;
    /**
     * Realm instances are bound to the thread that opened them, so the read methods must run on
     * the thread that first called with().
     */
    private final Realm realm;

    /**
     * deleteRealmIfMigrationNeeded makes a schema change wipe all stored rows, favorites and locks
     * included, instead of migrating them.
     */
    private RealmController() {
        // 1. CONFIGURAÇÃO
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("JSHTV.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();

        // Must come before getDefaultInstance so the instance opened next uses this file name and
        // schema.
        Realm.setDefaultConfiguration(config);

        // 2. INICIALIZAÇÃO
        this.realm = Realm.getDefaultInstance();
    }

    // 3. INSTÂNCIA SINGLETON
    public static synchronized RealmController with() {
        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    // --- 1. GRAVAÇÃO DE CANAIS (TV AO VIVO) COM PROTEÇÃO ---
    public void saveLiveChannels(final List<Stream> streams) {
        // Null or empty input returns before any transaction is started.
        if (streams == null || streams.isEmpty()) return;

        // The lambda receives a separate background Realm, so lookups of existing rows go through
        // bgRealm, not the realm field.
        realm.executeTransactionAsync(bgRealm -> {
            Log.d("RealmController", "Iniciando gravação de " + streams.size() + " canais...");
            List<ChannelModel> listToSave = new ArrayList<>();

            for (Stream s : streams) {
                if (s == null) continue;
                ChannelModel m = new ChannelModel();

                // The same String.valueOf form of the id is used for the lookup below, so stored
                // and new ids compare equal.
                m.setStream_id(String.valueOf(s.getStreamId()));
                m.setName(s.getName());
                m.setStream_icon(s.getStreamIcon());
                m.setCategory_id(s.getCategoryId());
                // A null number becomes 0; otherwise the value goes through its string form into
                // an int, e.g. 7 becomes "7" and then 7.
                m.setNum(s.getNum() != null ? Integer.parseInt(String.valueOf(s.getNum())) : 0);
                m.setEpg_channel_id(s.getEpgChannelId());

                // Se o canal já existe, mantemos o status de favorito e de bloqueio
                ChannelModel existing = bgRealm.where(ChannelModel.class)
                        .equalTo("stream_id", String.valueOf(s.getStreamId()))
                        .findFirst();

                if (existing != null) {
                    m.setIs_favorite(existing.isIs_favorite());
                    m.setIs_locked(existing.isIs_locked());
                }
                listToSave.add(m);
            }
            // All rows are written in one call after the loop; an exception inside the transaction
            // cancels the whole batch and reaches the error callback.
            bgRealm.insertOrUpdate(listToSave);
        }, () -> Log.d("RealmController", "Canais salvos!"), error -> Log.e("RealmController", "Erro Live", error));
    }

    // --- 2. GRAVAÇÃO DE FILMES (VOD) COM PROTEÇÃO ---
    public void saveMovies(final List<Stream> streams) {
        if (streams == null || streams.isEmpty()) return;

        realm.executeTransactionAsync(bgRealm -> {
            Log.d("RealmController", "Iniciando gravação de " + streams.size() + " filmes...");
            List<MovieModel> listToSave = new ArrayList<>();

            for (Stream s : streams) {
                if (s == null) continue;
                MovieModel m = new MovieModel();

                m.setStream_id(String.valueOf(s.getStreamId()));
                m.setName(s.getName());
                m.setStream_icon(s.getStreamIcon());
                m.setCategory_id(s.getCategoryId());
                m.setContainer_extension(s.getContainerExtension());
                m.setRating(parseRating(s.getRating()));
                m.setAdded(s.getAdded());

                // Mantém o status de favorito do filme já salvo
                MovieModel existing = bgRealm.where(MovieModel.class)
                        .equalTo("stream_id", String.valueOf(s.getStreamId()))
                        .findFirst();

                if (existing != null) {
                    m.setIs_favorite(existing.isIs_favorite());
                }
                listToSave.add(m);
            }
            bgRealm.insertOrUpdate(listToSave);
        }, () -> Log.d("RealmController", "Filmes salvos!"), error -> Log.e("RealmController", "Erro Movies", error));
    }

    // --- 3. GRAVAÇÃO DE SÉRIES COM PROTEÇÃO ---
    public void saveSeries(final List<Stream> streams) {
        if (streams == null || streams.isEmpty()) return;

        realm.executeTransactionAsync(bgRealm -> {
            Log.d("RealmController", "Iniciando gravação de " + streams.size() + " séries...");
            List<SeriesModel> listToSave = new ArrayList<>();

            for (Stream s : streams) {
                if (s == null) continue;
                SeriesModel m = new SeriesModel();

                String sId = String.valueOf(s.getStreamId());
                m.setSeries_id(sId);
                m.setName(s.getName());
                m.setCover(s.getStreamIcon());
                m.setCategory_id(s.getCategoryId());
                m.setRating(parseRating(s.getRating()));
                // A missing added value is stored as an empty string rather than null.
                m.setLast_modified(s.getAdded() != null ? s.getAdded() : "");

                // Mantém o status de favorito da série já salva
                SeriesModel existing = bgRealm.where(SeriesModel.class)
                        .equalTo("series_id", sId)
                        .findFirst();

                if (existing != null) {
                    m.setIs_favorite(existing.isIs_favorite());
                }
                listToSave.add(m);
            }
            bgRealm.insertOrUpdate(listToSave);
        }, () -> Log.d("RealmController", "Séries salvas!"), error -> Log.e("RealmController", "Erro Series", error));
    }

    /**
     * Null, empty or unparsable text gives 0.0: "7.5" gives 7.5, "N/A" gives 0.0.
     */
    private Double parseRating(String ratingStr) {
        if (ratingStr != null && !ratingStr.isEmpty()) {
            try { return Double.parseDouble(ratingStr); } catch (NumberFormatException e) { return 0.0; }
        }
        return 0.0;
    }

    // --- MÉTODOS DE LEITURA ---

    public RealmResults<ChannelModel> getAllLiveChannels() { return realm.where(ChannelModel.class).findAll(); }

    public RealmResults<ChannelModel> getChannelsByCategory(String categoryId) {
        // The special id "fav" returns favorite channels from all categories instead of one
        // category.
        if ("fav".equals(categoryId)) {
            return realm.where(ChannelModel.class).equalTo("is_favorite", true).findAll();
        }
        return realm.where(ChannelModel.class).equalTo("category_id", categoryId).findAll();
    }

    public RealmResults<MovieModel> getMoviesByCategory(String categoryId) {
        return realm.where(MovieModel.class).equalTo("category_id", categoryId).findAll();
    }

    public RealmResults<SeriesModel> getSeriesByCategory(String categoryId) {
        return realm.where(SeriesModel.class).equalTo("category_id", categoryId).findAll();
    }

    public void clearAllData() {
        // Deletes every stored row, favorites and locks included, asynchronously, so a read made
        // right after the call can still see the old data.
        realm.executeTransactionAsync(r -> r.deleteAll());
    }
}
