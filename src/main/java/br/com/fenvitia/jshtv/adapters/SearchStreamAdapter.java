/*
 * Shows search results as tiles with a title and an icon. Clicking a live stream stores it as the
 * current channel in shared preferences and opens LiveFullscreenActivity. Clicking any other
 * stream opens VodInfoActivity with the stream's type and id. The context captured in
 * onCreateViewHolder drives the click handling and the holder's focus animation.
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

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.LiveFullscreenActivity;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;

import com.google.common.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class SearchStreamAdapter extends RecyclerView.Adapter<SearchStreamAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Stream> mData;
    private PlayerIptv mPlayerIptv;

    private boolean mShowTitle = true;

    public SearchStreamAdapter() {
        mData = new ArrayList<>();
    }

    public void setData(ArrayList<Stream> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void hideTitle() {
        mShowTitle = false;
    }

    // inflates the row layout from xml when needed
    @Override
    public SearchStreamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.item_search_stream, parent, false);

        // Set before the holder is built so the constructor's Activity check sees it; when the
        // context is an Activity, the app-wide PlayerIptv instance is also fetched from App.
        mContext = parent.getContext();
        if (mContext instanceof Activity) {
            mPlayerIptv = ((App)((Activity) mContext).getApplication()).getPlayerIptvInstance(mContext);
        }

        return new ViewHolder(view);
    }

    // binds the data to the view holder position
    @Override
    public void onBindViewHolder(SearchStreamAdapter.ViewHolder holder, int position) {
        final Stream stream = mData.get(position);

        holder.title.setText(stream.getName());
        holder.title.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);

        // No load is started for a null or empty icon; any pending load is cancelled and the
        // placeholder is shown instead.
        if (!StringUtils.isNullOrEmpty(stream.getStreamIcon())) {
            // Loading into a recycled ImageView replaces any earlier Picasso request for that
            // view, and the placeholder shows until the icon arrives.
            Picasso.get().load(stream.getStreamIcon()).placeholder(R.drawable.bg_placehoder).into(holder.image);
        } else {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.bg_placehoder);
        }
        holder.tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // A stream type that contains "live" anywhere goes to the live player; any other
                // type, such as "movie", goes to the info screen.
                if (stream.getStreamType().contains("live")) {
                    intent = new Intent(mContext, LiveFullscreenActivity.class);

                    // Both values are written before startActivity is called. apply() updates the
                    // in-memory preferences at once and writes to disk in the background.
                    SharedPreferences.Editor spe = PlayerIptv.getSharedPreferenceEditor(mContext);
                    spe.putBoolean("START_STREAM", true);
                    spe.apply();

                    // The current-channel record uses a fixed text in the programme-guide slot and
                    // an empty last field. The anonymous TypeToken subclass supplies
                    // ItemMainLiveListModel as the Type that saveObjectSharedPreferences receives.
                    PlayerIptv.saveObjectSharedPreferences(mContext, "channelActual", new ItemMainLiveListModel(
                            stream.getStreamId(),
                            stream.getNum(),
                            stream.getStreamIcon(),
                            stream.getName(),
                            "Sem guia de programação",
                            stream.getStreamUrl(mContext),
                            stream.getEpgChannelId(),
                            ""
                    ), new TypeToken<ItemMainLiveListModel>() {
                    }.getType());

                } else {
                    // The info screen receives the stream type and id as extras, under the same
                    // keys SliderAdapter uses.
                    intent = new Intent(mContext, VodInfoActivity.class);
                    intent.putExtra("streamType", stream.getStreamType());
                    intent.putExtra("streamId", stream.getStreamId());
                }
                mContext.startActivity(intent);
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        if (mData == null)
            return 0;
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View tile;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            tile = itemView;
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            if (mContext != null && mContext instanceof Activity) {
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
                        } else {
                            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                        }
                    }
                });
            }
        }
    }
}
