package br.com.fenvitia.jshtv.models;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * One card of the channel programming list: a live channel, its programmes that have not ended
 * yet (in start order) and the text shown on the card, one "HH:mm - HH:mm  Title" line per
 * programme.
 */
public class ChannelProgramItem {

    private final Stream stream;
    private final List<EpgDb> programs;
    private final String summary;

    public ChannelProgramItem(Stream stream, List<EpgDb> programs, String summary) {
        this.stream = stream;
        this.programs = programs;
        this.summary = summary;
    }

    public Stream getStream() {
        return stream;
    }

    public String getSummary() {
        return summary;
    }
}
