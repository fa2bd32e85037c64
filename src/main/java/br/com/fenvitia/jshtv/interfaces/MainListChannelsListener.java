package br.com.fenvitia.jshtv.interfaces;

/** Notified when a row of the home screen's live channel list is clicked. */
public interface MainListChannelsListener {
    void channelClicked(int position);
}
