package br.com.fenvitia.jshtv;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import br.com.fenvitia.jshtv.models.ParsedPlaylist;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;

/**
 * The application class the manifest names. It is the auth App, seen under the app's package.
 */
public class App extends br.com.fenvitia.jshtv.auth.App {

    public static App getInstance() {
        return (App) br.com.fenvitia.jshtv.auth.App.getInstance();
    }

    /**
     * The live, movie and series lists of the JSON the splash downloaded, or null before any was.
     */
    public static ParsedPlaylist getParsedPlaylist() {
        App app = getInstance();
        if (app == null || (app.getLiveJson() == null && app.getVodJson() == null && app.getSeriesJson() == null)) {
            return null;
        }
        Gson gson = new Gson();
        List<Stream> live = gson.fromJson(app.getLiveJson(), new TypeToken<List<Stream>>() { }.getType());
        List<Stream> vod = gson.fromJson(app.getVodJson(), new TypeToken<List<Stream>>() { }.getType());
        List<Series> series = gson.fromJson(app.getSeriesJson(), new TypeToken<List<Series>>() { }.getType());
        List<Stream> seriesStreams = new ArrayList<>();
        if (series != null) {
            for (Series item : series) {
                seriesStreams.add(item.toStream());
            }
        }
        return new ParsedPlaylist(live, vod, seriesStreams);
    }
}
