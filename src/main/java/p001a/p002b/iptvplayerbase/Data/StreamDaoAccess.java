/*
 * Holds the streams of every type in one table. It reads them by type, category, id or name,
 * tracks watch counts in watchedTimes, and atualizarDados replaces all streams of one type in a
 * transaction.
 */
package p001a.p002b.iptvplayerbase.Data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.StreamLight;

@Dao
public abstract class StreamDaoAccess {

    @Query("SELECT * FROM Stream")
    public abstract Single<List<Stream>> obterTodos();

    @Query("SELECT * FROM Stream WHERE streamType = :type")
    public abstract Single<List<Stream>> obterStreamsPorTipo(String type);

    @Query("SELECT * FROM Stream WHERE categoryId = :categoryId")
    public abstract Single<List<Stream>> obterStreamsPorCategoria(String categoryId);

    /**
     * A missing stream makes Room's Single fail with EmptyResultSetException rather than emit
     * null.
     */
    @Query("SELECT * FROM Stream WHERE streamId = :streamId LIMIT 1")
    public abstract Single<Stream> obterStreamPorId(String streamId);

    @Query("SELECT * FROM Stream WHERE name = :name LIMIT 1")
    public abstract Single<Stream> obterStreamPorNome(String name);

    /**
     * The newest titles of the given categories, newest first by the numeric "added" timestamp.
     */
    @Query("SELECT name, streamId, streamType, streamIcon, categoryId, added FROM Stream "
            + "WHERE streamType = :type AND categoryId IN (:categories) "
            + "ORDER BY CAST(added AS INTEGER) DESC LIMIT :max")
    public abstract Single<List<StreamLight>> obterStreamsLightHighlights(String type, List<String> categories, int max);

    @Query("SELECT * FROM Stream WHERE watchedTimes > 0")
    public abstract Single<List<Stream>> obterTodosAssistidos();

    @Query("SELECT * FROM Stream WHERE watchedTimes > 0 AND streamType = :type")
    public abstract Single<List<Stream>> obterTodosAssistidos(String type);

    /**
     * Runs synchronously, and an unknown id changes no row. Callers must run it off the main
     * thread unless the database allows main-thread queries.
     */
    @Query("UPDATE Stream SET watchedTimes = watchedTimes + 1 WHERE streamId = :streamId")
    public abstract void marcarAssistido(String streamId);

    @Query("UPDATE Stream SET watchedTimes = 0")
    public abstract void limparHistorico();

    /**
     * Resets only this stream's count, which drops it from obterTodosAssistidos.
     */
    @Query("UPDATE Stream SET watchedTimes = 0 WHERE streamId = :streamId")
    public abstract void limparHistoricoDoStream(String streamId);

    @Query("DELETE FROM Stream WHERE streamType = :type")
    abstract void apagarPorTipo(String type);

    @Insert
    abstract void inserir(List<Stream> streams);

    /**
     * The stored streams of the type are replaced by the given list, which gets the type too.
     */
    public Completable atualizarDados(final String type, final List<Stream> streams) {
        return Completable.fromAction(() -> substituir(type, streams));
    }

    @Transaction
    void substituir(String type, List<Stream> streams) {
        apagarPorTipo(type);
        // A null list still clears the type, leaving no streams of it stored.
        if (streams == null) {
            return;
        }
        // Each given Stream object is changed in place: its id is reset to 0 and its type is set
        // to the one just cleared, so every inserted row carries the type that apagarPorTipo
        // removed.
        for (Stream stream : streams) {
            stream.setId(0);
            stream.setStreamType(type);
        }
        inserir(streams);
    }
}
