package br.com.fenvitia.jshtv.interfaces;

/** Actions of the VOD player's controls (subtitles and aspect ratio). */
public interface PlayerVodListener {
    void subtitlesClicked();

    void aspectClicked();
}
