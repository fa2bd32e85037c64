package p001a.p002b.iptvplayerbase.Utils;

import java.util.Date;

public class DateUtils {

    /**
     * How far the current time is between start and end, as 0 to 100. Before start gives 0 and
     * after end gives 100. Null dates, or an end not after start, give 0.
     */
    public static int obterPorcentagemEntreDatas(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        long total = end.getTime() - start.getTime();
        if (total <= 0) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - start.getTime();
        if (elapsed <= 0) {
            return 0;
        }
        if (elapsed >= total) {
            return 100;
        }
        return (int) (elapsed * 100 / total);
    }

    /**
     * Whole minutes from start to end, rounded down; negative when end is before start. A null
     * date gives 0.
     */
    public static long diffInMinutes(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        return (end.getTime() - start.getTime()) / 60_000L;
    }
}
