/*
 * Keeps the live, VOD and series stream lists in final fields and returns them unchanged. The
 * lists are stored as passed, so callers share them, and a null argument is returned as null.
 */
package br.com.fenvitia.jshtv.models;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * The downloaded playlist split by type.
 */
public class ParsedPlaylist {

    private final List<Stream> liveStreams;
    private final List<Stream> vodStreams;
    private final List<Stream> seriesStreams;

    public ParsedPlaylist(List<Stream> liveStreams, List<Stream> vodStreams, List<Stream> seriesStreams) {
        this.liveStreams = liveStreams;
        this.vodStreams = vodStreams;
        this.seriesStreams = seriesStreams;
    }

    public List<Stream> getLiveStreams() {
        return liveStreams;
    }

    public List<Stream> getVodStreams() {
        return vodStreams;
    }

    public List<Stream> getSeriesStreams() {
        return seriesStreams;
    }
}
