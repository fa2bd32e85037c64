/*
 * Stores the raw series list. clear and addAll are separate Completables with no shared
 * transaction, so callers must run clear before addAll or old rows stay.
 */
package p001a.p002b.iptvplayerbase.Data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;

@Dao
public interface SeriesDaoAccess {

    @Query("SELECT * FROM Series")
    Single<List<Series>> getAll();

    @Insert
    Completable addAll(List<Series> series);

    @Query("DELETE FROM Series")
    Completable clear();
}
