package br.com.fenvitia.jshtv.interfaces;

/** Notified when a season or episode number is picked; type tells which list was clicked. */
public interface IChangeEpisodeListener {
    void changeEpisode(String type, int position);
}
