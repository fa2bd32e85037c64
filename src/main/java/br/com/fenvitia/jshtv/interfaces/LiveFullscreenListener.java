/*
 * Declares ten callbacks, and an implementer must supply all of them, including both
 * channelClicked overloads, which differ only by the onlySeek flag.
 */
package br.com.fenvitia.jshtv.interfaces;

import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;
import br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel;

/** Callbacks from the fullscreen live player's model, menu, channel and EPG lists to its screen. */
public interface LiveFullscreenListener {
    void selectedChannel(ItemChannelListPlayerModel item);

    void channelClicked(ItemChannelListPlayerModel item);

    void channelClicked(ItemChannelListPlayerModel item, boolean onlySeek);

    void menuClicked(String menu);

    void channelEntered(String channelText);

    void streamSearch(String text);

    void channelListLoaded();

    void restartSideMenuPosition();

    /**
     * Takes the guide id, two flags for resetting the list and requesting focus, and the list
     * position to restore.
     */
    void loadEpgPanel(String epgId, boolean resetList, boolean requestFocus, int currentListFocusPosition);

    void epgClicked(ItemEpgListPlayerModel epgItem);
}
