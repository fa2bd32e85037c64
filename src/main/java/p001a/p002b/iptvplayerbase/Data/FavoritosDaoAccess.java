/*
 * Keeps favourites keyed by stream id and tipo: reads them all or per tipo, adds them, and deletes
 * them by entity or by stream id.
 */
package p001a.p002b.iptvplayerbase.Data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.Favoritos;

@Dao
public interface FavoritosDaoAccess {

    @Query("SELECT * FROM Favoritos")
    Single<List<Favoritos>> getAll();

    @Query("SELECT * FROM Favoritos WHERE tipo = :tipo")
    Single<List<Favoritos>> getAll(String tipo);

    @Query("SELECT * FROM Favoritos WHERE streamId = :streamId AND tipo = :tipo LIMIT 1")
    Single<Favoritos> obterFavorito(int streamId, String tipo);

    /**
     * Counts across every tipo, unlike obterFavorito, so a non-zero result doesn't say which tipo
     * holds the stream.
     */
    @Query("SELECT COUNT(*) FROM Favoritos WHERE streamId = :streamId")
    Single<Integer> hasRecordStreamId(Integer streamId);

    @Insert
    Completable add(Favoritos favoritos);

    @Delete
    Completable delete(Favoritos favoritos);

    /**
     * Removes the stream's favourites of every tipo at once.
     */
    @Query("DELETE FROM Favoritos WHERE streamId = :streamId")
    Completable delete(Integer streamId);

    @Query("DELETE FROM Favoritos")
    void removerTudo();
}
