package br.com.fenvitia.jshtv.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import br.com.fenvitia.jshtv.data.daos.ChannelListPlayerDao;

/**
 * The app's own Room database (version 1, file "htv_database"): one table,
 * item_channel_list_player, holding ItemChannelListPlayerModel rows for the fullscreen player's
 * channel list, with booleans stored through Converters.
 *
 * <p>Its implementation, HTVDatabase_Impl, sits beside it in the generated style of the committed
 * ChannelListPlayerDao_Impl; Room.databaseBuilder finds it by name. The class therefore carries no
 * {@code @Database} annotation, which would make room-compiler generate a second one.
 */
public abstract class HTVDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "htv_database";

    private static volatile HTVDatabase sInstance;

    public abstract ChannelListPlayerDao channelListPlayerDao();

    /**
     * One instance per process, bound to the application context so no activity is kept alive by
     * it. A schema change drops and recreates the table: the rows are a cache of the server's
     * channel list.
     */
    public static HTVDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HTVDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), HTVDatabase.class, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return sInstance;
    }
}
