/*
 * Lazily creates one controller that sets up a named Realm database and, for each kind of content,
 * replaces the stored rows with a fresh list of streams. with() must run first: it builds the
 * shared configuration, opens and closes a test instance, and records in a static flag whether
 * Realm works. Every save method checks that flag and returns without doing anything while it is
 * false, so the app keeps running without the database. Each save opens its own instance, deletes
 * all rows of its entity and inserts one row per stream inside a single transaction, then closes
 * the instance in finally. Failures are logged and swallowed.
 */
package br.com.fenvitia.jshtv.realm;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmException;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

public class JshtvRealmController {

    private static final String TAG = "JshtvRealmController";

    /**
     * Created once under the class lock in with(); later calls return it whatever context they
     * pass.
     */
    private static JshtvRealmController sInstance;
    /**
     * Shared by all save methods. It stays null if the builder threw, and in that case the flag
     * below is false.
     */
    private static RealmConfiguration sRealmConfig;

    // Controla se Realm está funcionando ou não
    private static boolean REALM_AVAILABLE = false;

    private JshtvRealmController(Context context) {
        // Construtor privado (singleton)
    }

    /**
     * Inicializa o Realm com log, e nunca crasha se falhar.
     */
    public static synchronized JshtvRealmController with(Context context) {

        // Only the first call initializes. If Realm fails then, later calls do not retry, because
        // sInstance is assigned at the end regardless.
        if (sInstance == null) {
            try {
                Realm.init(context.getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "Erro ao chamar Realm.init(context).", e);
            }

            try {
                if (sRealmConfig == null) {
                    // deleteRealmIfMigrationNeeded wipes the file on a schema change instead of
                    // failing. Losing the data this way is acceptable because each save rewrites
                    // its whole table.
                    sRealmConfig = new RealmConfiguration.Builder()
                            .name("jshtv.realm")
                            .schemaVersion(1)
                            .deleteRealmIfMigrationNeeded()
                            .build();
                }

                // Tentativa de abrir o Realm
                Log.d(TAG, "RealmConfiguration carregado, tentando usar Realm em runtime.");
                // Opening and closing a throwaway instance proves the database can be used before
                // the flag is set. Any Throwable, including errors loading the native library,
                // keeps the controller in no-database mode.
                Realm testRealm = Realm.getInstance(sRealmConfig);
                testRealm.close();
                REALM_AVAILABLE = true;
                Log.d(TAG, "Realm inicializado com sucesso.");

            } catch (Throwable t) {
                REALM_AVAILABLE = false;
                Log.e(TAG, "Realm N\u00c3O est\u00e1 dispon\u00edvel. Rodando em modo NO-REALM (somente AppCache/Room).", t);
            }

            // Built even when Realm failed, so callers always get a controller, and its saves
            // become no-ops.
            sInstance = new JshtvRealmController(context);
        }
        return sInstance;
    }

    //
    // ===== LIVE STREAMS =====
    //
    public void saveLiveStreams(final List<Stream> liveStreams) {
        if (!REALM_AVAILABLE) {
            Log.d(TAG, "Realm desabilitado. saveLiveStreams ser\u00e1 ignorado.");
            return;
        }

        // A null or empty list returns before the delete, so existing rows stay. An empty list
        // therefore cannot be used to clear the table.
        if (liveStreams == null || liveStreams.isEmpty()) {
            Log.d(TAG, "saveLiveStreams: lista vazia, nada a salvar.");
            return;
        }

        Realm realm = null;
        try {
            realm = Realm.getInstance(sRealmConfig);

            // executeTransaction runs the lambda as one write transaction. If the lambda throws,
            // the transaction is cancelled, the old rows are kept and the outer catch logs the
            // error.
            realm.executeTransaction(r -> {
                // Limpa tudo antigo de live
                r.delete(RealmLiveStream.class);

                for (Stream s : liveStreams) {
                    try {
                        // Rows are keyed by stream id. A failure on one stream, such as a second
                        // stream with the same id, is logged and that stream is skipped, while the
                        // others still commit.
                        RealmLiveStream c = r.createObject(RealmLiveStream.class, s.getStreamId());

                        c.setStreamId(s.getStreamId());
                        c.setName(s.getName());
                        c.setNum(s.getNum());
                        c.setStreamIcon(s.getStreamIcon());
                        c.setStreamType(s.getStreamType());

                        c.setCategoryId(s.getCategoryId());
                        // Only the category id is copied; the name is stored blank.
                        c.setCategoryName("");
                        c.setCustomSid(s.getCustomSid());
                        c.setEpgChannelId(s.getEpgChannelId());
                        c.setTvArchive(s.getTvArchive());
                        c.setTvArchiveDuration(s.getTvArchiveDuration());

                        c.setDirectSource(s.getDirectSource());

                    } catch (RealmException ex) {
                        Log.e(TAG, "Erro ao inserir Live no Realm: " + s.getName(), ex);
                    }
                }
            });

            Log.d(TAG, "Live Streams salvos no Realm (estilo IboPro).");

        } catch (Throwable t) {
            Log.e(TAG, "Erro ao salvar Live Streams no Realm", t);
        } finally {
            // Closes only the instance opened in this call, and only if it is still open.
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    //
    // ===== VOD / MOVIES =====
    //
    public void saveVodStreams(final List<Stream> vodStreams) {
        if (!REALM_AVAILABLE) {
            Log.d(TAG, "Realm desabilitado. saveVodStreams ser\u00e1 ignorado.");
            return;
        }

        if (vodStreams == null || vodStreams.isEmpty()) {
            Log.d(TAG, "saveVodStreams: lista vazia, nada a salvar.");
            return;
        }

        Realm realm = null;
        try {
            realm = Realm.getInstance(sRealmConfig);

            realm.executeTransaction(r -> {
                // Same replace-all pattern as for live streams, but movie rows store rating and
                // added date instead of EPG and archive fields.
                r.delete(RealmVodStream.class);

                for (Stream s : vodStreams) {
                    try {
                        RealmVodStream v = r.createObject(RealmVodStream.class, s.getStreamId());

                        v.setStreamId(s.getStreamId());
                        v.setName(s.getName());
                        v.setStreamIcon(s.getStreamIcon());
                        v.setStreamType(s.getStreamType());

                        v.setCategoryId(s.getCategoryId());
                        v.setCategoryName("");
                        v.setCustomSid(s.getCustomSid());

                        v.setDirectSource(s.getDirectSource());
                        v.setRating(s.getRating());
                        v.setAdded(s.getAdded());

                    } catch (RealmException ex) {
                        Log.e(TAG, "Erro ao inserir VOD no Realm: " + s.getName(), ex);
                    }
                }
            });

            Log.d(TAG, "VOD salvo no Realm (estilo IboPro).");

        } catch (Throwable t) {
            Log.e(TAG, "Erro ao salvar VOD no Realm", t);
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    //
    // ===== SERIES =====
    //
    public void saveSeriesStreams(final List<Stream> seriesStreams) {
        if (!REALM_AVAILABLE) {
            Log.d(TAG, "Realm desabilitado. saveSeriesStreams ser\u00e1 ignorado.");
            return;
        }

        if (seriesStreams == null || seriesStreams.isEmpty()) {
            Log.d(TAG, "saveSeriesStreams: lista vazia, nada a salvar.");
            return;
        }

        Realm realm = null;
        try {
            realm = Realm.getInstance(sRealmConfig);

            realm.executeTransaction(r -> {
                // Same replace-all pattern; series rows store rating and added date but no direct
                // source.
                r.delete(RealmSeriesStream.class);

                for (Stream s : seriesStreams) {
                    try {
                        RealmSeriesStream ser = r.createObject(RealmSeriesStream.class, s.getStreamId());

                        ser.setStreamId(s.getStreamId());
                        ser.setName(s.getName());
                        ser.setStreamIcon(s.getStreamIcon());
                        ser.setStreamType(s.getStreamType());

                        ser.setCategoryId(s.getCategoryId());
                        ser.setCategoryName("");
                        ser.setCustomSid(s.getCustomSid());

                        ser.setRating(s.getRating());
                        ser.setAdded(s.getAdded());

                    } catch (RealmException ex) {
                        Log.e(TAG, "Erro ao inserir S\u00e9rie no Realm: " + s.getName(), ex);
                    }
                }
            });

            Log.d(TAG, "S\u00e9ries salvas no Realm (estilo IboPro).");

        } catch (Throwable t) {
            Log.e(TAG, "Erro ao salvar S\u00e9ries no Realm", t);
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }
}
