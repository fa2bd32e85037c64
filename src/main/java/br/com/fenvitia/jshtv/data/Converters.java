package br.com.fenvitia.jshtv.data;

import androidx.room.TypeConverter;

/**
 * Room type converters for HTVDatabase. SQLite has no boolean type, so flags are stored as
 * INTEGER: true as 1 and false as 0. ChannelListPlayerDao_Impl calls these statically, and its
 * "isFavorite = 1" queries depend on true being stored as 1.
 */
public class Converters {

    @TypeConverter
    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Any non-zero value reads back as true.
     */
    @TypeConverter
    public static boolean fromBoolean(int value) {
        return value != 0;
    }
}
