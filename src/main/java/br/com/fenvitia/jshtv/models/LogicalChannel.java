package br.com.fenvitia.jshtv.models;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

/**
 * One channel as the viewer sees it, grouping the streams that carry it (for example its SD, HD
 * and FHD variants) under one display name. The stream list is never null; its first stream
 * supplies the logo.
 */
public class LogicalChannel {

    private final String displayName;
    private final List<Stream> streams;

    public LogicalChannel(String displayName, List<Stream> streams) {
        this.displayName = displayName;
        this.streams = streams != null ? streams : new ArrayList<>();
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Stream> getStreams() {
        return streams;
    }
}
