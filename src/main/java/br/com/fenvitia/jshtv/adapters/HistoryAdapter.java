/*
 * Shows recently watched streams as tiles and handles two modes of clicking. In delete mode, set
 * through showDelOverlay, a click removes the stream from the stored recents and from the shown
 * list. Otherwise a click opens the stream by type. A live stream opens the fullscreen live screen
 * after saving it as the current channel. A movie or catalogued series opens the info screen, and
 * a series entry missing from the catalog is played directly as a one-item playlist. The context
 * captured when holders are created is shared by binding, clicks and both private helpers.
 */
package br.com.fenvitia.jshtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.LiveFullscreenActivity;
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

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder>{
    /**
     * Taken from the parent in onCreateViewHolder. It is null until the first holder is created,
     * and both private helpers return early in that case.
     */
    private Context mContext;
    private List<Stream> mData;
    private PlayerIptv mPlayerIptv;
    /**
     * Read both at bind time and inside the focus and click listeners. That is why toggling it
     * calls notifyDataSetChanged, which rebinds every visible tile.
     */
    private boolean mShowDelOverlay = false;

    public HistoryAdapter(PlayerIptv playerIptv) {
        this.mPlayerIptv = playerIptv;
    }

    /**
     * The reference itself is stored, so the delete click later removes entries from the caller's
     * own list.
     */
    public void setData(List<Stream> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void showDelOverlay(boolean show) {
        this.mShowDelOverlay = show;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        mContext = viewGroup.getContext();
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_favorite, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final Stream stream = mData.get(i);
        // The hydrated copy supplies the icon and the preferred title. When it is null or has no
        // name, the raw stream's name is used instead. The icon has no raw fallback, so the
        // placeholder is shown.
        Stream displayStream = HomeShortcutDataHelper.hydrateStream(mContext, stream);
        String iconUrl = displayStream != null ? displayStream.getStreamIcon() : null;
        if (!StringUtils.isNullOrEmpty(iconUrl)) {
            Picasso.get().load(iconUrl).placeholder(R.drawable.bg_placehoder).error(R.drawable.bg_placehoder).into(viewHolder.image);
        } else {
            viewHolder.image.setImageResource(R.drawable.bg_placehoder);
        }
        viewHolder.title.setText(displayStream != null && !StringUtils.isNullOrEmpty(displayStream.getName())
                ? displayStream.getName()
                : stream.getName());

        // Set from the tile's current focus for recycled holders. Focus changes decide visibility from here on.
        viewHolder.overlayDel.setVisibility(mShowDelOverlay && viewHolder.tile.hasFocus() ? View.VISIBLE : View.GONE);

        // In delete mode only the focused tile shows its delete overlay. Focus also swaps the
        // border drawable and expands the tile.
        viewHolder.tile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                viewHolder.tile.setBackground(mContext.getResources().getDrawable(hasFocus ? R.drawable.border_white : R.drawable.transparent));
                TileFocus.expand(viewHolder.tile, hasFocus);
                viewHolder.overlayDel.setVisibility(mShowDelOverlay && hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        viewHolder.tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stream is removed from the store first, then from the list by equality
                // rather than by index. This stays correct even if positions have shifted since
                // this tile was bound.
                if (mShowDelOverlay) {
                    HomeShortcutDataHelper.removeRecent(mContext, mPlayerIptv, stream);
                    mData.remove(stream);
                    notifyDataSetChanged();
                } else {
                    // The stream type routes the click. Only "live", "movie" and "series" open
                    // anything, and any other type does nothing.
                    if (stream.getStreamType().equals("live")) {
                        Intent live = new Intent(mContext, LiveFullscreenActivity.class);
                        // The START_STREAM flag and the channelActual entry are written before the
                        // live screen starts.
                        SharedPreferences.Editor sharedPreferenceEditor = PlayerIptv.getSharedPreferenceEditor(mContext);
                        sharedPreferenceEditor.putBoolean("START_STREAM", true);
                        sharedPreferenceEditor.apply();
                        try {
                            // A null stream id or number is stored as 0, and the programme text is
                            // a fixed placeholder. Any failure while saving is swallowed, so the
                            // live screen still opens.
                            PlayerIptv.saveObjectSharedPreferences(
                                    mContext,
                                    "channelActual",
                                    new ItemMainLiveListModel(
                                            stream.getStreamId() != null ? stream.getStreamId() : 0,
                                            stream.getNum() != null ? stream.getNum() : 0,
                                            stream.getStreamIcon(),
                                            stream.getName(),
                                            "Sem guia de programacao",
                                            stream.getStreamUrl(mContext),
                                            stream.getEpgChannelId(),
                                            ""),
                                    new TypeToken<ItemMainLiveListModel>(){}.getType());
                        } catch (Throwable ignored) {
                        }
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(mContext instanceof Activity)) {
                            live.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        mContext.startActivity(live);
                    } else if (stream.getStreamType().equals("movie") || stream.getStreamType().equals("series")) {
                        // A series whose id matches no series in the catalog is treated as a
                        // single episode and played directly. The return keeps the info screen
                        // from opening as well.
                        if ("series".equals(stream.getStreamType()) && !isSeriesCatalogItem(stream)) {
                            openSeriesEpisodeDirect(stream);
                            return;
                        }

                        // Movies and catalogued series open the info screen, identified by the
                        // type and id extras.
                        Intent seriesInfo = new Intent(mContext, VodInfoActivity.class);
                        seriesInfo.putExtra("streamType", stream.getStreamType());
                        seriesInfo.putExtra("streamId", stream.getStreamId());
                        mContext.startActivity(seriesInfo);
                    }
                }
            }
        });
    }

    /**
     * A stream counts as a catalog series only if an item with type "series" has the same id,
     * compared by intValue. For example, id 42 matching only a movie with id 42 gives false. A
     * null stream, id or context gives false, and so does any failure while loading the catalog.
     * That false makes the click play the stream as an episode.
     */
    private boolean isSeriesCatalogItem(Stream stream) {
        if (stream == null || stream.getStreamId() == null || mContext == null) {
            return false;
        }

        try {
            for (Stream item : HomeShortcutDataHelper.getVodAndSeriesStreams(mContext)) {
                if (item != null
                        && item.getStreamId() != null
                        && "series".equals(item.getStreamType())
                        && stream.getStreamId().intValue() == item.getStreamId().intValue()) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Opens nothing if resolving the URL throws or gives an empty result. Otherwise it launches
     * the VOD player with the URL, title and poster.
     */
    private void openSeriesEpisodeDirect(Stream stream) {
        if (stream == null || mContext == null) {
            return;
        }

        String url;
        try {
            url = stream.getStreamUrl(mContext);
        } catch (Throwable ignored) {
            return;
        }
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }

        Intent player = new Intent(mContext, PlayerVodActivity.class);
        player.putExtra("streamUrl", url);
        player.putExtra("title", stream.getName());
        player.putExtra("poster", stream.getStreamIcon());
        // Without an id the stream_id extra is left out entirely.
        if (stream.getStreamId() != null) {
            player.putExtra("stream_id", stream.getStreamId().intValue());
        }

        ArrayList<Stream> playlist = new ArrayList<>();
        playlist.add(stream);
        // An ArrayList goes through the Serializable overload, so each Stream must serialize when
        // the intent is delivered. Index 0 selects that single entry.
        player.putExtra("vod_playlist", playlist);
        player.putExtra("current_window_index", 0);

        mContext.startActivity(player);
    }

    @Override
    public int getItemCount() {
        // A null list before setData is called shows no tiles.
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout tile;
        ConstraintLayout overlayDel;
        TextView title;
        ImageView image;

        ViewHolder(View v) {
            super(v);
            tile = v.findViewById(R.id.tile);
            overlayDel = v.findViewById(R.id.overlay_delete);
            title = v.findViewById(R.id.title);
            image = v.findViewById(R.id.image);
        }
    }
}
