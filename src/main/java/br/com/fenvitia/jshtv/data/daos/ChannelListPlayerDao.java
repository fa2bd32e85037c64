package br.com.fenvitia.jshtv.data.daos;

import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Channels of the fullscreen player's list, stored in the item_channel_list_player table of
 * HTVDatabase. The SQL of each method lives in ChannelListPlayerDao_Impl (generated-style code,
 * obtained through HTVDatabase.channelListPlayerDao()); this class carries no Room annotation so
 * that room-compiler does not generate a second implementation.
 *
 * <p>Writes and list reads are deferred: nothing runs until the Completable or Single is
 * subscribed. isFavorite runs at once on the calling thread.
 */
public abstract class ChannelListPlayerDao {

    /**
     * INSERT OR REPLACE of every item in one transaction. A dbId of 0 lets SQLite assign one.
     */
    public abstract Completable insert(List<ItemChannelListPlayerModel> items);

    /**
     * DELETE FROM item_channel_list_player.
     */
    public abstract Completable deleteAll();

    /**
     * UPDATE item_channel_list_player SET actualProgramme = :epg WHERE streamId = :streamId
     */
    public abstract Completable updateEpg(int streamId, String epg);

    /**
     * UPDATE item_channel_list_player SET isFavorite = :favorite WHERE streamUrl = :streamUrl
     */
    public abstract Completable updateFavorite(String streamUrl, boolean favorite);

    /**
     * SELECT * FROM item_channel_list_player ORDER BY channelNum ASC
     */
    public abstract Single<List<ItemChannelListPlayerModel>> getAll();

    /**
     * SELECT * FROM item_channel_list_player WHERE categoryName IN (:categories) ORDER BY
     * channelNum ASC
     */
    public abstract Single<List<ItemChannelListPlayerModel>> getAllOfCategories(List<String> categories);

    /**
     * SELECT * FROM item_channel_list_player WHERE categoryName = :categoryName ORDER BY
     * channelNum ASC
     */
    public abstract Single<List<ItemChannelListPlayerModel>> getByCategory(String categoryName);

    /**
     * One name per category, in the order of its lowest channel number.
     */
    public abstract Single<List<String>> getCategories();

    /**
     * SELECT * FROM item_channel_list_player WHERE isFavorite = 1 ORDER BY channelNum ASC
     */
    public abstract Single<List<ItemChannelListPlayerModel>> getFavorites();

    /**
     * Number of favourite rows with this stream URL (0 when it is not a favourite). Blocking: not
     * for the main thread.
     */
    public abstract int isFavorite(String streamUrl);

    /**
     * Channels whose title or current programme contains the text, by channel number.
     */
    public abstract Single<List<ItemChannelListPlayerModel>> search(String query);
}
