package p001a.p002b.iptvplayerbase.Utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs through android.util.Log with the class name as tag and "method: message" as text. The
 * Context overloads exist for callers that have one at hand; it is not used for the log line.
 */
public class CLog {

    public static void e(Context context, String cls, String method, String msg, Throwable throwable) {
        e(cls, method, msg, throwable);
    }

    public static void e(String cls, String method, String msg, Throwable throwable) {
        Log.e(tag(cls), text(method, msg), throwable);
    }

    public static void d(Context context, String cls, String method, String msg, Throwable throwable) {
        Log.d(tag(cls), text(method, msg), throwable);
    }

    public static void d(String cls, String method, String msg) {
        Log.d(tag(cls), text(method, msg));
    }

    private static String tag(String cls) {
        return cls != null ? cls : "CLog";
    }

    /**
     * Never null, because Log rejects a null message. A null message shows as "null".
     */
    private static String text(String method, String msg) {
        return (method != null ? method : "?") + ": " + msg;
    }
}
