/*
 * Caches stream lists of three kinds, live, VOD and series, as one JSON file per kind in the app's
 * internal files directory. Each public setter and getter passes a fixed file name to
 * saveListToFile or loadListFromFile, which serialize with Gson while holding the lock of this
 * helper instance. Errors are logged and never thrown: a missing or unreadable file reads as an
 * empty list, and a failed write is only logged. clearAll deletes all three files. The lock
 * belongs to the instance, so separate helper instances do not wait for each other.
 */
package br.com.fenvitia.jshtv.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

public class MediaPreferenceHelper {

    private static final String TAG = "MediaPrefHelper";

    // Nomes dos arquivos de cache
    private static final String FILE_LIVE = "cache_live.json";
    private static final String FILE_VOD = "cache_vod.json";
    private static final String FILE_SERIES = "cache_series.json";

    /**
     * Used only to find getFilesDir() on each call.
     */
    private final Context context;
    /**
     * One Gson instance is reused for every read and write.
     */
    private final Gson gson;

    public MediaPreferenceHelper(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    // ====================================================================================
    // MÉTODOS PÚBLICOS (Interface do Helper)
    // ====================================================================================

    public void setLiveStreams(List<Stream> streams) {
        // A null or empty list is ignored, so it leaves the previous cache in place.
        saveListToFile(FILE_LIVE, streams);
    }

    public List<Stream> getLiveStreams() {
        // Never returns null: a missing, unreadable or empty file gives a new empty list.
        return loadListFromFile(FILE_LIVE);
    }

    public void setVodStreams(List<Stream> streams) {
        saveListToFile(FILE_VOD, streams);
    }

    public List<Stream> getVodStreams() {
        return loadListFromFile(FILE_VOD);
    }

    public void setSeriesStreams(List<Stream> streams) {
        saveListToFile(FILE_SERIES, streams);
    }

    public List<Stream> getSeriesStreams() {
        return loadListFromFile(FILE_SERIES);
    }

    /**
     * Limpa todos os caches de uma vez
     */
    public void clearAll() {
        // Runs without the lock that save and load hold.
        deleteFile(FILE_LIVE);
        deleteFile(FILE_VOD);
        deleteFile(FILE_SERIES);
    }

    // ====================================================================================
    // IMPLEMENTAÇÃO INTERNA
    // ====================================================================================

    /**
     * Salva a lista no armazenamento interno do celular.
     */
    private void saveListToFile(String fileName, List<Stream> list) {
        // Não salva se a lista vier vazia ou nula.
        if (list == null || list.isEmpty()) {
            // Because of this early return an empty list cannot clear a cache; clearAll is the
            // only way these methods drop one.
            return;
        }

        // Uses the same monitor as loadListFromFile, so this instance never reads a file while it
        // is writing it.
        synchronized (this) { // Garante que só uma thread escreva por vez
            try {
                File file = new File(context.getFilesDir(), fileName);

                // Try-with-resources: Garante que o arquivo feche corretamente
                try (FileWriter writer = new FileWriter(file)) {
                    // FileWriter opens without append, so the whole file is replaced; it uses the
                    // platform default charset, and the FileReader in loadListFromFile uses the
                    // same one.
                    gson.toJson(list, writer);
                    writer.flush();
                }

                Log.d(TAG, "Sucesso ao salvar " + list.size() + " itens em: " + fileName);

            } catch (Exception e) {
                // Any failure here, including a Gson error, is only logged; the caller gets no
                // signal.
                Log.e(TAG, "ERRO ao salvar arquivo: " + fileName, e);
            }
        }
    }

    /**
     * Carrega a lista do armazenamento interno.
     */
    private List<Stream> loadListFromFile(String fileName) {
        synchronized (this) {
            File file = new File(context.getFilesDir(), fileName);

            if (!file.exists()) {
                Log.w(TAG, "Arquivo de cache não existe ainda: " + fileName);
                return new ArrayList<>(); // Retorna lista vazia em vez de nulo
            }

            try (FileReader reader = new FileReader(file)) {
                // Define o tipo genérico para o Gson não perder os dados (List<Stream>)
                Type listType = new TypeToken<List<Stream>>(){}.getType();

                // For an empty file Gson returns null, which falls through to the empty list
                // below.
                List<Stream> list = gson.fromJson(reader, listType);

                if (list != null) {
                    Log.d(TAG, "Cache carregado de " + fileName + ": " + list.size() + " itens.");
                    return list;
                }
            } catch (Exception e) {
                Log.e(TAG, "ERRO ao ler arquivo: " + fileName, e);
            }
            // Reached both after a read error and when Gson returned null.
            return new ArrayList<>();
        }
    }

    /**
     * The boolean from delete() is not checked; the existence test only skips files that are not
     * there.
     */
    private void deleteFile(String fileName) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
