package p001a.p002b.iptvplayerbase.Utils;

import java.text.Normalizer;
import java.util.Calendar;
import java.util.Locale;

/**
 * Name checks for stream and category titles. Text is compared without accents and case, and a
 * term matches anywhere in it, so "adult" also finds "Adultos" and "crianca" finds "Crianças".
 * A null or empty text never matches.
 */
public class ParentalUtils {

    /**
     * "sexo", "sexy" and "sexual" rather than "sex", so "Sexta-Feira" is not taken as adult.
     */
    private static final String[] ADULT_TERMS = {
            "adult", "xxx", "+18", "18+", "porn", "sexo", "sexy", "sexual", "erot", "hentai",
            "playboy", "onlyfans"
    };

    private static final String[] KIDS_TERMS = {
            "kids", "infant", "crianca", "desenho", "cartoon", "animacao", "animacoes"
    };

    private static final String[] SOAP_TERMS = {
            "novela"
    };

    private static final String[] NEW_CONTENT_TERMS = {
            "lancamento", "estreia"
    };

    public static boolean hasAdultTerms(String text) {
        return containsAny(normalize(text), ADULT_TERMS);
    }

    /**
     * An adult term vetoes a kids match, so "Desenhos +18" is not kids content.
     */
    public static boolean hasKidsTerms(String text) {
        String normalized = normalize(text);
        return containsAny(normalized, KIDS_TERMS) && !containsAny(normalized, ADULT_TERMS);
    }

    public static boolean hasSoapTerm(String text) {
        return containsAny(normalize(text), SOAP_TERMS);
    }

    /**
     * Release words, or the current year written in the text, such as "Filme (2025)" during 2025.
     */
    public static boolean hasNewContentTerm(String text) {
        String normalized = normalize(text);
        if (normalized.isEmpty()) {
            return false;
        }
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        return normalized.contains(currentYear) || containsAny(normalized, NEW_CONTENT_TERMS);
    }

    private static boolean containsAny(String normalized, String[] terms) {
        if (normalized.isEmpty()) {
            return false;
        }
        for (String term : terms) {
            if (normalized.contains(term)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops accents and lower-cases, so "Animação" becomes "animacao". Null becomes "".
     */
    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase(Locale.ROOT);
    }
}
