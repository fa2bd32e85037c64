package p001a.p002b.iptvplayerbase.Utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Also true for text made only of spaces, tabs or line breaks.
     */
    public static boolean isNullOrWhitespace(String value) {
        return value == null || value.trim().isEmpty();
    }
}
