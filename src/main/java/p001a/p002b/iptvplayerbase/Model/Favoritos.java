/*
 * Stores one favourite as a Room row (title, image URL, type string and stream id) and carries an
 * optional DAO so that an instance can add itself, remove its stored match or report whether a
 * match exists. A favourite is found by the pair of streamId and tipo, not by its generated
 * favoritosId: both removal and the favourited check look the row up by that pair. Add and remove
 * run asynchronously on the computation scheduler and report errors only as printed stack traces.
 * doStream turns a Stream into a favourite, and getAll goes the other way, filtering Streams down
 * to those whose ids are stored for the first stream's type.
 */
package p001a.p002b.iptvplayerbase.Model;

import android.content.Context;

import androidx.room.EmptyResultSetException;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import p001a.p002b.iptvplayerbase.Data.FavoritosDaoAccess;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Utils.CLog;

@Entity
public class Favoritos {

    @Ignore
    private FavoritosDaoAccess favoritosDaoAccess;

    /**
     * Zero until Room generates it on insert; nothing in this class reads it, since lookups go by
     * streamId and tipo.
     */
    @PrimaryKey(autoGenerate = true)
    private int favoritosId;

    private String titulo;
    private String imagemUrl;
    private String tipo;
    private int streamId;

    public Favoritos() {
    }

    public Favoritos(FavoritosDaoAccess favoritosDaoAccess, String titulo, String imagemUrl, String tipo, int streamId) {
        this.favoritosDaoAccess = favoritosDaoAccess;

        this.titulo = titulo;
        this.imagemUrl = imagemUrl;
        this.tipo = tipo;
        this.streamId = streamId;
    }

    /**
     * Inserts this object asynchronously and returns at once; the caller gets no completion
     * signal, and a failure is only printed.
     */
    public void adicionarFavoritos() {
        if (favoritosDaoAccess != null) {
            favoritosDaoAccess.add(this).subscribeOn(Schedulers.computation()).subscribe(() -> {}, Throwable::printStackTrace);
        }
    }

    public void removerFavoritos() {
        if (favoritosDaoAccess == null) {
            return;
        }

        // Fetches the stored row for this streamId and tipo and deletes that row, so this instance
        // need not hold the generated favoritosId; when no row matches, the lookup errors and only
        // a stack trace is printed.
        favoritosDaoAccess.obterFavorito(streamId, tipo)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Favoritos>() {
                    @Override
                    public void accept(Favoritos favoritos) throws Exception {
                        // The delete is subscribed without its own scheduler, so it starts on the
                        // computation thread that delivers this callback.
                        favoritosDaoAccess.delete(favoritos).subscribe(() -> {}, Throwable::printStackTrace);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }


    /**
     * No scheduler is applied here and the lookup is awaited with blockingGet, so the subscribing
     * thread waits until the query finishes.
     */
    public Single<Boolean> alreadyFavorited() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> singleEmitter) throws Exception {
                try {
                    boolean alreadyFavorited = false;
                    if (favoritosDaoAccess.obterFavorito(getStreamId(), getTipo()).map(f -> true)
                            .onErrorResumeNext(e -> e instanceof EmptyResultSetException ? Single.just(false) : Single.error(e)).blockingGet()) {
                        alreadyFavorited = true;
                    }
                    singleEmitter.onSuccess(alreadyFavorited);
                } catch (Exception ex) {
                    singleEmitter.onError(ex);
                }
            }
        });
    }

    /**
     * A null stream id becomes 0, so every such stream maps to the same favourite id.
     */
    public static Favoritos doStream(FavoritosDaoAccess favoritosDaoAccess, Stream stream) {
        return new Favoritos(favoritosDaoAccess, stream.getName(), stream.getStreamIcon(), stream.getStreamType(), stream.getStreamId() != null ? stream.getStreamId() : 0);
    }

    public static Single<List<Stream>> getAll(final Context context, final FavoritosDaoAccess favoritosDaoAccess, final List<Stream> streamList) {
        return Single.create(new SingleOnSubscribe<List<Stream>>() {
            @Override
            public void subscribe(final SingleEmitter<List<Stream>> singleEmitter) throws Exception {
                // Null or empty input succeeds with an empty list without touching the database.
                if (streamList == null || streamList.isEmpty()) {
                    if (!singleEmitter.isDisposed())
                        singleEmitter.onSuccess(Collections.<Stream>emptyList());
                } else {
                    // Only the first stream's type picks which favourites load, so a mixed-type
                    // list is matched against that one type's ids; a null first element throws
                    // here, and Single.create turns that into onError.
                    String streamType = streamList.get(0).getStreamType();
                    // This inner subscription is not tied to the emitter, so disposing the
                    // returned Single does not stop the query; the isDisposed checks below only
                    // drop the result.
                    favoritosDaoAccess.getAll(streamType)
                            .observeOn(Schedulers.computation())
                            .subscribeOn(Schedulers.computation())
                            .subscribe(new Consumer<List<Favoritos>>() {
                                @Override
                                public void accept(List<Favoritos> favoritos) throws Exception {
                                    // Ids of every stored favourite of this type; List.contains is
                                    // linear, so matching costs streams times favourites.
                                    List<Integer> favoritedIds = new ArrayList<>();
                                    if (favoritos != null) {
                                        for (Favoritos favoritos1 : favoritos) {
                                            favoritedIds.add(favoritos1.getStreamId());
                                        }
                                    }

                                    // Kept in input order: with stored ids [3, 7] and streams
                                    // whose ids are 3, 5, null and 7, the result holds the streams
                                    // with ids 3 and 7.
                                    List<Stream> favoritedStreams = new ArrayList<>();

                                    for (Stream stream : streamList) {
                                        if (stream != null) {
                                            Integer id = stream.getStreamId();
                                            if (id != null) {
                                                if (favoritedIds.contains(id)) {
                                                    favoritedStreams.add(stream);
                                                }
                                            }
                                        }
                                    }

                                    if (!singleEmitter.isDisposed()) {
                                        singleEmitter.onSuccess(favoritedStreams);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Logs with fallback text when the throwable has no message,
                                    // then forwards that same error.
                                    CLog.e(context, "Favoritos", "getAll", throwable.getMessage() != null ? throwable.getMessage() : "Error ", throwable);
                                    if (!singleEmitter.isDisposed()) {
                                        singleEmitter.onError(throwable);
                                    }
                                }
                            });

                }
            }
        });
    }


    public int getFavoritosId() {
        return favoritosId;
    }

    public void setFavoritosId(int favoritosId) {
        this.favoritosId = favoritosId;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getImagemUrl() {
        return imagemUrl;
    }

    public void setImagemUrl(String imagemUrl) {
        this.imagemUrl = imagemUrl;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
