/*
 * Keeps one Room database in static fields and rebuilds it only when a different application
 * context asks. The static TypeConverter methods store a Date as epoch milliseconds and a string
 * list as JSON text, and read both back, with null passing through unchanged.
 */
package p001a.p002b.iptvplayerbase.Utils;

import android.content.Context;

import androidx.room.Room;
import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

import p001a.p002b.iptvplayerbase.Data.BaseDatabase;

/**
 * Opens the player base's database once per process, and holds the column converters Room uses
 * for it.
 */
public class DatabaseUtils {

    private static final String DATABASE_NAME = "iptvplayerbase.db";
    /**
     * Read and written only inside the synchronized method, so threads share a single instance.
     */
    private static BaseDatabase database;
    private static Context databaseContext;

    /**
     * One database per application instance.
     */
    public static synchronized BaseDatabase obterBancoDeDados(Context context) {
        // The application context outlives activities. It is compared by identity, so the same app
        // keeps the same database.
        Context appContext = context.getApplicationContext();
        if (database == null || databaseContext != appContext) {
            // When the schema version changes with no migration, tables are dropped and recreated,
            // and stored rows are lost.
            database = Room.databaseBuilder(appContext, BaseDatabase.class, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
            databaseContext = appContext;
        }
        return database;
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static String fromList(ArrayList<String> list) {
        return list == null ? null : new Gson().toJson(list);
    }

    @TypeConverter
    public static ArrayList<String> toList(String json) {
        // The TypeToken keeps the element type, so Gson returns an ArrayList of strings.
        return json == null ? null : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() { }.getType());
    }
}
