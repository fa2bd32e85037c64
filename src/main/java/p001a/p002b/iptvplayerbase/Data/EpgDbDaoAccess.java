/*
 * Stores the programme guide and answers time-window queries per channel. atualizarDados swaps the
 * whole guide in one transaction and then stamps the save time in the default shared preferences.
 */
package p001a.p002b.iptvplayerbase.Data;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import io.reactivex.Single;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import br.com.fenvitia.jshtv.R;
import p001a.p002b.iptvplayerbase.Model.EpgDb;

@Dao
public abstract class EpgDbDaoAccess {

    @Query("SELECT * FROM EpgDb ORDER BY start")
    public abstract Single<List<EpgDb>> obterTodos();

    /**
     * The programme on air at the given moment.
     */
    @Query("SELECT * FROM EpgDb WHERE channelId = :channelId AND start <= :date AND `end` > :date LIMIT 1")
    public abstract Single<EpgDb> getEpgOfDateHour(String channelId, Date date);

    /**
     * This is an overlap test, not a containment test, so a programme from 23:00 to 01:00 counts
     * for both days it touches.
     */
    @Query("SELECT * FROM EpgDb WHERE channelId = :channelId AND start < :dayEnd AND `end` > :dayStart ORDER BY start")
    abstract Single<List<EpgDb>> getAllBetween(String channelId, Date dayStart, Date dayEnd);

    @Query("DELETE FROM EpgDb")
    abstract void apagarTodos();

    @Insert
    abstract void inserir(List<EpgDb> epg);

    /**
     * The channel's programmes that run on the day of the given date.
     */
    public Single<List<EpgDb>> getAllInDate(String channelId, Date date) {
        // Calendar.getInstance uses the device's default time zone, so the bounds are local
        // midnights: a date at 15:30 gives 00:00 that day up to 00:00 the next.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Date dayStart = day.getTime();
        // Adding one day of month rolls over month and year ends and keeps local midnight across
        // daylight-saving shifts, where the span is 23 or 25 hours.
        day.add(Calendar.DAY_OF_MONTH, 1);
        return getAllBetween(channelId, dayStart, day.getTime());
    }

    /**
     * Replaces the stored guide and records the time of the save, which PlayerIptv reads to
     * download the XMLTV guide once a day.
     */
    public Single<Boolean> atualizarDados(final Context context, final List<EpgDb> epg) {
        return Single.fromCallable(() -> {
            // The preference is written only after the transaction returns. If the transaction
            // throws, the Single fails and the previous save time stays.
            substituir(epg);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(context.getString(R.string.pref_last_save_xmltv), System.currentTimeMillis())
                    .apply();
            return true;
        });
    }

    @Transaction
    void substituir(List<EpgDb> epg) {
        apagarTodos();
        inserir(epg);
    }
}
