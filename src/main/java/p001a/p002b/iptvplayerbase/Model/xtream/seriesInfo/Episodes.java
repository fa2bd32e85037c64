package p001a.p002b.iptvplayerbase.Model.xtream.seriesInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The "episodes" object of get_series_info. Keys are season numbers as text ("1", "2", ...) and
 * each value is that season's episode list, kept in the order the server sent them.
 */
public class Episodes extends LinkedHashMap<String, List<JsonMember1Item>> {

    public Episodes() {
    }

    /**
     * Zero-based: index 0 gives the episodes under key "1". Returns null when there is no such
     * season.
     */
    public List<JsonMember1Item> obterEpisodePelaTemporada(int index) {
        return get(String.valueOf(index + 1));
    }

    /**
     * Every episode of every season, season by season.
     */
    public List<JsonMember1Item> obterEpisodesDisponiveis() {
        List<JsonMember1Item> episodes = new ArrayList<>();
        for (List<JsonMember1Item> season : values()) {
            if (season != null) {
                episodes.addAll(season);
            }
        }
        return episodes;
    }
}
