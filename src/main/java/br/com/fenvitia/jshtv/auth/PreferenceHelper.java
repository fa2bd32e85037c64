/*
 * Provides a static key-value store over one private SharedPreferences file. Keys in
 * FILE_BACKED_KEYS keep their real value in a file under json_cache in the app's files directory,
 * while prefs hold only a marker. putString, getString and remove send each key either to that
 * file or to prefs. init must run first: until it does, every write is ignored and every read
 * returns its default. The credential, server and category helpers are built on putString,
 * getString and remove.
 */
package br.com.fenvitia.jshtv.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper central para SharedPreferences.
 *
 * Dados grandes (JSON de listas) ficam em um arquivo local; no prefs fica apenas um marcador.
 */
public class PreferenceHelper {
    private static final String TAG = "PreferenceHelper";
    private static final String PREF_NAME = "jshtv_prefs";
    /**
     * For file-backed keys, prefs store this marker instead of the value, and getString never
     * returns the marker itself.
     */
    private static final String FILE_MARKER = "__stored_in_file__";
    private static final String JSON_CACHE_DIR = "json_cache";

    /**
     * Set only by init, and a null value here means not initialized; every public method checks it
     * before touching storage.
     */
    private static Context sAppContext;

    public static final String KEY_SAVED_USER = "saved_user";
    public static final String KEY_SAVED_PASS = "saved_pass";

    // Metadados do servidor atual
    public static final String KEY_CURRENT_SERVER_ID = "current_server_id";
    public static final String KEY_CURRENT_SERVER_NAME = "current_server_name";
    public static final String KEY_CURRENT_SERVER_DNS = "current_server_dns";
    public static final String KEY_CURRENT_SERVER_USER = "current_server_user";
    public static final String KEY_CURRENT_SERVER_PASS = "current_server_pass";
    public static final String KEY_CURRENT_SERVER_EXPIRE_RAW = "current_server_expire_raw";

    // Servidor selecionado
    public static final String KEY_FORCE_SELECTED_SERVER = "force_selected_server";
    public static final String KEY_SELECTED_SERVER_ID = "selected_server_id";
    public static final String KEY_SELECTED_SERVER_NAME = "selected_server_name";
    public static final String KEY_SELECTED_SERVER_DNS = "selected_server_dns";
    public static final String KEY_SELECTED_SERVER_USER = "selected_server_user";
    public static final String KEY_SELECTED_SERVER_PASS = "selected_server_pass";
    public static final String KEY_SELECTED_SERVER_EXPIRE_RAW = "selected_server_expire_raw";

    // Lista (JSON) de servidores
    public static final String KEY_MULTI_SERVER_LIST = "multi_server_list_json";

    public static final String KEY_LIVE = "live_json";
    public static final String KEY_VOD = "vod_json";
    public static final String KEY_SERIES = "series_json";
    public static final String KEY_EPG = "epg_json";
    public static final String KEY_CAT_LIVE = "cat_live_json";
    public static final String KEY_CAT_VOD = "cat_vod_json";
    public static final String KEY_CAT_SERIES = "cat_series_json";

    public static final String KEY_LOGIN_INFO = "login_info_json";

    // Nomes das categorias Live
    public static final String KEY_LIVE_CATEGORIES_NAMES = "live_categories_names";

    public static final String KEY_PANEL_DNS = "panel_dns";

    // Chaves cujo valor fica em arquivo em vez do prefs
    private static final Set<String> FILE_BACKED_KEYS = new HashSet<>(Arrays.asList(
        KEY_LIVE, KEY_VOD, KEY_SERIES, KEY_EPG,
        KEY_CAT_LIVE, KEY_CAT_VOD, KEY_CAT_SERIES
        , KEY_LOGIN_INFO
    ));

    private static SharedPreferences getPrefs(Context ctx) {
        // MODE_PRIVATE para nao expor dados a outros apps.
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Tamanho acima do qual o XML de prefs antigo (ou seu backup) e apagado na inicializacao.
     */
    private static final long OVERSIZED_PREF_BYTES = 1024L * 1024L; // 1 MB

    /**
     * Keeps the application context so no Activity is held, then removes oversized prefs files
     * before they are read.
     */
    public static void init(Context ctx) {
        sAppContext = ctx.getApplicationContext();
        purgeOversizedLegacyPrefs(sAppContext);
    }

    /**
     * A null value acts as remove. For a file-backed key the file is written before the marker is
     * stored; if the file write fails, the failure is only logged and the marker is still saved,
     * so getString later returns the default.
     */
    public static void putString(String key, String value) {
        if (sAppContext == null) return;
        if (value == null) {
            remove(key);
            return;
        }
        if (isFileBackedKey(key)) {
            writeFileBackedString(key, value);
            // salva o marcador no prefs
            getPrefs(sAppContext).edit().putString(key, FILE_MARKER).apply();
            return;
        }
        getPrefs(sAppContext).edit().putString(key, value).apply();
    }

    /**
     * Clears both places a file-backed value can live, the cache file and the prefs entry.
     */
    public static void remove(String key) {
        if (sAppContext == null) return;
        if (isFileBackedKey(key)) {
            deleteFileBackedString(key);
        }
        getPrefs(sAppContext).edit().remove(key).apply();
    }

    /**
     * For file-backed keys, reads the file first and only falls back to prefs when the file is
     * missing or empty.
     */
    public static String getString(String key, String def) {
        if (sAppContext == null) return def;
        if (isFileBackedKey(key)) {
            // tenta ler do arquivo
            String fromFile = readFileBackedString(key);
            if (fromFile != null) return fromFile;
            // fallback: tenta ler do prefs
            String fromPref = getPrefs(sAppContext).getString(key, null);
            // A marker with no readable file means the value was lost, so the default is returned.
            if (fromPref != null && !FILE_MARKER.equals(fromPref)) {
                // Migracao leve: se o valor nao e o marcador, mas ficou grande no prefs, move para arquivo
                if (fromPref.length() > (2 * 1024)) {
                    writeFileBackedString(key, fromPref);
                    getPrefs(sAppContext).edit().putString(key, FILE_MARKER).apply();
                }
                return fromPref;
            }
            return def;
        }
        return getPrefs(sAppContext).getString(key, def);
    }

    /**
     * Booleans, ints and longs are always stored in prefs, even for keys that are file-backed for
     * strings.
     */
    public static void putBoolean(String key, boolean value) {
        if (sAppContext == null) return;
        getPrefs(sAppContext).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        if (sAppContext == null) return def;
        return getPrefs(sAppContext).getBoolean(key, def);
    }

    public static void putInt(String key, int value) {
        if (sAppContext == null) return;
        getPrefs(sAppContext).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int def) {
        if (sAppContext == null) return def;
        return getPrefs(sAppContext).getInt(key, def);
    }

    public static void putLong(String key, long value) {
        if (sAppContext == null) return;
        getPrefs(sAppContext).edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long def) {
        if (sAppContext == null) return def;
        return getPrefs(sAppContext).getLong(key, def);
    }

    // ===================== Credenciais salvas =====================

    public static void saveCredentials(String user, String pass) {
        // A null user or password removes that key, because putString treats null as removal.
        putString(KEY_SAVED_USER, user);
        putString(KEY_SAVED_PASS, pass);
    }

    public static String getSavedUser() {
        return getString(KEY_SAVED_USER, "");
    }

    public static String getSavedPass() {
        return getString(KEY_SAVED_PASS, "");
    }

    // ===================== Servidor atual =====================

    public static void saveCurrentServer(String id, String name, String dns, String user, String pass) {
        // The expiry key is not written here, but clearCurrentServer removes it together with the
        // other five.
        putString(KEY_CURRENT_SERVER_ID, id);
        putString(KEY_CURRENT_SERVER_NAME, name);
        putString(KEY_CURRENT_SERVER_DNS, dns);
        putString(KEY_CURRENT_SERVER_USER, user);
        putString(KEY_CURRENT_SERVER_PASS, pass);
    }

    public static void clearCurrentServer() {
        remove(KEY_CURRENT_SERVER_ID);
        remove(KEY_CURRENT_SERVER_NAME);
        remove(KEY_CURRENT_SERVER_DNS);
        remove(KEY_CURRENT_SERVER_USER);
        remove(KEY_CURRENT_SERVER_PASS);
        remove(KEY_CURRENT_SERVER_EXPIRE_RAW);
    }

    // ===================== Nomes de categorias Live =====================

    /**
     * Salva a lista de nomes de categorias Live (lista vazia se for null).
     */
    public static void saveLiveCategoriesNames(List<String> names) {
        // Null is saved as "[]", so a later read returns an empty list.
        if (names == null) names = new java.util.ArrayList<>();
        String json = new Gson().toJson(names);
        putString(KEY_LIVE_CATEGORIES_NAMES, json);
    }

    /** Recupera a lista de nomes de categorias salva (vazia se nunca foi salva). */
    public static List<String> getLiveCategoriesNames() {
        // Any failure while reading or parsing, such as malformed JSON, gives an empty list
        // instead of an exception.
        try {
            String json = getString(KEY_LIVE_CATEGORIES_NAMES, null);
            if (json == null || json.trim().isEmpty()) return new java.util.ArrayList<>();
            Type listType = new TypeToken<List<String>>() {}.getType();
            List<String> list = new Gson().fromJson(json, listType);
            return list != null ? list : new java.util.ArrayList<>();
        } catch (Exception e) {
            return new java.util.ArrayList<>();
        }
    }


    // ===================== Helpers internos =====================

    private static boolean isFileBackedKey(String key) {
        // A null key is never file-backed. Keys outside the set, such as KEY_MULTI_SERVER_LIST and
        // KEY_LIVE_CATEGORIES_NAMES, stay inline in prefs.
        return key != null && FILE_BACKED_KEYS.contains(key);
    }

    /**
     * Creates the directory on first use and ignores the mkdirs result; if creation fails, the
     * following write throws, and writeFileBackedString logs it. This needs sAppContext to be set,
     * which every caller checks first.
     */
    private static File getFileBackedDir() {
        File dir = new File(sAppContext.getFilesDir(), JSON_CACHE_DIR);
        if (!dir.exists()) {
            // noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    private static File getFileBackedPath(String key) {
        // Replaces every character other than letters, digits, underscore and hyphen with an
        // underscore, so "cat_live_json" maps to cat_live_json.json and "a.b" maps to a_b.json.
        String safe = (key == null) ? "unknown" : key.replaceAll("[^a-zA-Z0-9_\\-]", "_");
        return new File(getFileBackedDir(), safe + ".json");
    }

    private static void writeFileBackedString(String key, String value) {
        if (sAppContext == null || key == null) return;
        try {
            File out = getFileBackedPath(key);
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                // noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            // Append is false, so each write replaces the whole file.
            try (FileOutputStream fos = new FileOutputStream(out, false)) {
                fos.write(value.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao salvar cache em arquivo: " + key, t);
        }
    }

    private static String readFileBackedString(String key) {
        if (sAppContext == null || key == null) return null;
        File in = getFileBackedPath(key);
        // An empty file counts as missing, so a stored empty string reads back through the prefs
        // fallback and usually gives the default.
        if (!in.exists() || in.length() <= 0) return null;
        // A length above Integer.MAX_VALUE cannot fit in one byte array, so the file is not read.
        if (in.length() > (long) Integer.MAX_VALUE) {
            // Protecao extra (2GB): nao carregar em memoria.
            Log.w(TAG, "Cache grande demais para ler em memoria: " + key);
            return null;
        }
        byte[] buf = new byte[(int) in.length()];
        try (FileInputStream fis = new FileInputStream(in)) {
            int off = 0;
            // read may return fewer bytes than requested, so it loops until the buffer is full or
            // the stream ends. Only the bytes actually read are decoded if the file shrank after
            // its length was taken.
            while (off < buf.length) {
                int r = fis.read(buf, off, buf.length - off);
                if (r < 0) break;
                off += r;
            }
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao ler cache em arquivo: " + key, t);
            return null;
        }
    }

    /**
     * Failures are logged or ignored so that remove still clears the prefs entry afterwards.
     */
    private static void deleteFileBackedString(String key) {
        if (sAppContext == null || key == null) return;
        try {
            File f = getFileBackedPath(key);
            if (f.exists()) {
                if (!f.delete()) {
                    Log.w(TAG, "Nao foi possivel remover cache: " + key);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Looks at both the prefs XML and its .xml.bak file in the directory where Android keeps
     * SharedPreferences. If either is over 1 MB, both are deleted; for example, a 500 KB XML with
     * a 2 MB backup loses both. This also drops every inline key, including saved credentials and
     * server data.
     */
    private static void purgeOversizedLegacyPrefs(Context ctx) {
        if (ctx == null) return;
        try {
            File dir = new File(ctx.getApplicationInfo().dataDir, "shared_prefs");
            File xml = new File(dir, PREF_NAME + ".xml");
            File bak = new File(dir, PREF_NAME + ".xml.bak");

            boolean oversized = false;
            if (xml.exists() && xml.length() > OVERSIZED_PREF_BYTES) oversized = true;
            if (bak.exists() && bak.length() > OVERSIZED_PREF_BYTES) oversized = true;
            if (!oversized) return;

            // Apaga o XML e o backup.
            if (xml.exists()) {
                if (!xml.delete()) {
                    Log.w(TAG, "Nao foi possivel apagar prefs antigas grandes.");
                }
            }
            if (bak.exists()) {
                if (!bak.delete()) {
                    Log.w(TAG, "Nao foi possivel apagar backup de prefs antigas grandes.");
                }
            }
            // Logged after the deletion attempts, even if a delete failed and logged its own
            // warning.
            Log.w(TAG, "Prefs antigas grandes removidas para evitar crash na abertura.");
        } catch (Throwable t) {
            Log.w(TAG, "Falha ao verificar prefs antigas grandes", t);
        }
    }

}
