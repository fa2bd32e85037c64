/*
 * Room generates the implementation of this abstract database over five entity tables, and each
 * abstract accessor hands out the generated DAO for one of them. Converters from DatabaseUtils
 * apply to every entity and DAO. The version is fixed at 1, so changing an entity's columns needs
 * a version bump and a migration, or Room refuses to open the stored file.
 */
package p001a.p002b.iptvplayerbase.Data;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.Favoritos;
import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.Utils.DatabaseUtils;

/**
 * The player base's local store: streams of every type, raw series, categories, the EPG and
 * favourites.
 */
@Database(entities = {Stream.class, Series.class, Category.class, EpgDb.class, Favoritos.class}, version = 1, exportSchema = false)
@TypeConverters(DatabaseUtils.class)
public abstract class BaseDatabase extends RoomDatabase {

    public abstract StreamDaoAccess streamDaoAccess();

    public abstract SeriesDaoAccess seriesDaoAccess();

    public abstract EpgDbDaoAccess epgDaoAccess();

    public abstract FavoritosDaoAccess favoritosDaoAccess();

    public abstract CategoryDaoAccess categoryDaoAccess();
}
