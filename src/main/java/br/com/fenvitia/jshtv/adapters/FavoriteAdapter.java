/*
 * Shows favorite streams as tiles. A delete mode switched by showDelOverlay decides whether
 * clicking a tile removes that favorite or opens it. Removal happens in three places: the player
 * library's store (on the computation scheduler, with errors discarded), the app's own copy
 * through HomeShortcutDataHelper, and this adapter's list. Opening depends on the stream type.
 * Live streams go to MainActivity after the channel is saved as "channelActual". Movies and series
 * found in the catalog go to VodInfoActivity. Any other series stream is played directly in
 * PlayerVodActivity with a one-item playlist.
 */
package br.com.fenvitia.jshtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.MainActivity;
import br.com.fenvitia.jshtv.activities.PlayerVodActivity;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;
import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;
import br.com.fenvitia.jshtv.utils.TileFocus;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    /**
     * Kept as given, not copied, so deleting a tile also removes the item from the caller's list.
     */
    private List<Stream> mData;
    private PlayerIptv mPlayerIptv;
    /**
     * Only set in onCreateViewHolder, so the click paths and helpers that use it work only after
     * at least one row has been created.
     */
    private Context mContext;
    private boolean mShowDelOverlay = false;

    public FavoriteAdapter(PlayerIptv iPlayerIptv) {
        this.mPlayerIptv = iPlayerIptv;
    }

    public void setData(List<Stream> iData) {
        this.mData = iData;
        notifyDataSetChanged();
    }

    public void showDelOverlay(boolean iShow) {
        this.mShowDelOverlay = iShow;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup iViewGroup, int viewType) {
        // All rows share the parent's context, and click handlers use it to start activities.
        mContext = iViewGroup.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_favorite, iViewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder iViewHolder, int position) {
        final Stream stream = mData.get(position);
        if (!StringUtils.isNullOrEmpty(stream.getStreamIcon()))
            Picasso.get().load(stream.getStreamIcon()).placeholder(R.drawable.bg_placehoder).into(iViewHolder.image);
        else {
            // Cancels any pending load into this reused ImageView, so an older icon cannot replace
            // the placeholder later.
            Picasso.get().cancelRequest(iViewHolder.image);
            iViewHolder.image.setImageResource(R.drawable.bg_placehoder);
        }
        iViewHolder.title.setText(stream.getName());
        // The overlay follows the tile's current focus, then each focus change.
        iViewHolder.overlayDel.setVisibility(mShowDelOverlay && iViewHolder.tile.hasFocus() ? View.VISIBLE : View.GONE);
        iViewHolder.tile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View iView, boolean hasFocus) {
                // Focus swaps the border and calls TileFocus.expand, and the delete overlay shows
                // only on the focused tile while delete mode is on.
                iViewHolder.tile.setBackground(mContext.getResources().getDrawable(hasFocus ? R.drawable.border_white : R.drawable.transparent));
                TileFocus.expand(iViewHolder.tile, hasFocus);
                iViewHolder.overlayDel.setVisibility(mShowDelOverlay && hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        iViewHolder.tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShowDelOverlay) {
                    // Fire-and-forget: the tile is removed from the list right away, without
                    // waiting for the store to confirm.
                    mPlayerIptv.removeFavorite(stream)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .subscribe(() -> {}, err -> {});
                    // The app's own copy too, which the title screens and the clock menu read.
                    HomeShortcutDataHelper.setFavorite(mContext, stream, false);
                    // remove(Object) drops the first item equal to this stream, then the whole
                    // list is redrawn.
                    mData.remove(stream);
                    notifyDataSetChanged();

                } else {
                    // open item clicked
                    if (stream.getStreamType().equals("live")) {
                        // The URL goes both as a "channelUrl" extra and inside the saved channel.
                        // The save happens even if the activity is then not started.
                        Intent i = new Intent(mContext, MainActivity.class);
                        i.putExtra("channelUrl", stream.getStreamUrl(mContext));
                        // The fullscreen player takes the saved channel as the one playing, so this
                        // channel is saved (as the history does).
                        PlayerIptv.saveObjectSharedPreferences(mContext, "channelActual", new ItemMainLiveListModel(
                                stream.getStreamId(), stream.getNum() != null ? stream.getNum() : 0, stream.getStreamIcon(), stream.getName(),
                                "Sem guia de programacao", stream.getStreamUrl(mContext), stream.getEpgChannelId(), ""),
                                new TypeToken<ItemMainLiveListModel>(){}.getType());

                        // The activity starts only from an Activity context; a non-Activity
                        // context would need FLAG_ACTIVITY_NEW_TASK to start one.
                        if (mContext instanceof Activity) {
                            mContext.startActivity(i);
                        }
                    }
                    // A live stream fails this check, so each click runs at most one of the two
                    // branches.
                    if (stream.getStreamType().equals("movie") || stream.getStreamType().equals("series")) {
                        // A series stream not found among the catalog's series is treated as a
                        // single episode and played at once, skipping the info screen.
                        if ("series".equals(stream.getStreamType()) && !isSeriesCatalogItem(stream)) {
                            openSeriesEpisodeDirect(stream);
                            return;
                        }
                        Intent i = new Intent(mContext, VodInfoActivity.class);
                        i.putExtra("streamType", stream.getStreamType());
                        i.putExtra("streamId", stream.getStreamId());
                        mContext.startActivity(i);
                    }


                }
            }
        });

    }

    /**
     * Reads the whole VOD and series catalog on every click. Any error gives false, so on failure
     * the stream is played directly. Example: a favorite series with id 42, when the catalog has
     * only a movie with id 42, gives false.
     */
    private boolean isSeriesCatalogItem(Stream stream) {
        if (stream == null || stream.getStreamId() == null || mContext == null) {
            return false;
        }

        try {
            List<Stream> catalog = HomeShortcutDataHelper.getVodAndSeriesStreams(mContext);
            for (Stream item : catalog) {
                if (item == null || item.getStreamId() == null) {
                    continue;
                }
                if (!"series".equals(item.getStreamType())) {
                    continue;
                }
                // Compares int values, so two different Integer objects holding the same id still
                // match.
                if (stream.getStreamId().intValue() == item.getStreamId().intValue()) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    private void openSeriesEpisodeDirect(Stream stream) {
        if (stream == null || mContext == null) {
            return;
        }

        String streamUrl;
        try {
            // If building the URL fails, the method returns without a message and no player opens.
            streamUrl = stream.getStreamUrl(mContext);
        } catch (Throwable ignored) {
            return;
        }

        if (StringUtils.isNullOrEmpty(streamUrl)) {
            return;
        }

        Intent i = new Intent(mContext, PlayerVodActivity.class);
        i.putExtra("streamUrl", streamUrl);
        i.putExtra("title", stream.getName());
        i.putExtra("poster", stream.getStreamIcon());
        if (stream.getStreamId() != null) {
            // The id extra is only added when the stream has one.
            i.putExtra("stream_id", stream.getStreamId().intValue());
        }

        ArrayList<Stream> playlist = new ArrayList<>();
        playlist.add(stream);
        // This uses the Serializable overload of putExtra, so the Stream in the list is serialized
        // into the intent.
        i.putExtra("vod_playlist", playlist);
        // The playlist holds only this stream, so index 0 is its only entry.
        i.putExtra("current_window_index", 0);

        mContext.startActivity(i);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        ConstraintLayout tile;
        ConstraintLayout overlayDel;

        ViewHolder(View iView) {
            super(iView);
            tile = ((ConstraintLayout) iView.findViewById(R.id.tile));
            overlayDel = ((ConstraintLayout) iView.findViewById(R.id.overlay_delete));
            title = (TextView) iView.findViewById(R.id.title);
            image = (ImageView) iView.findViewById(R.id.image);
        }


    }
}
