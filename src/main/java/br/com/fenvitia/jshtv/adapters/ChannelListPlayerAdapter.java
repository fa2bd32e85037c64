/*
 * Binds channel rows for the live player's side list through data binding. Each bind copies
 * adapter-wide state into the row's model: the fullscreen listener, whether the row's stream URL
 * equals the one set by setActualPlayingStreamUrl, and the left-focus target. setCategoryMode,
 * setData and setActualPlayingStreamUrl each redraw the whole list. After the adapter is created,
 * and after each setCategoryMode, the first bind of position 0 calls the listener's
 * channelListLoaded once.
 */
package br.com.fenvitia.jshtv.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.data.HTVDatabase;
import br.com.fenvitia.jshtv.databinding.ItemChannelListPlayerBinding;
import br.com.fenvitia.jshtv.interfaces.LiveFullscreenListener;
import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.PlayerIptv;

public class ChannelListPlayerAdapter extends RecyclerView.Adapter<ChannelListPlayerAdapter.ViewHolder> {
    private List<ItemChannelListPlayerModel> mData;
    private final LiveFullscreenListener mListener;
    private final PlayerIptv mPlayerIptv;
    private boolean mCategoryMode = false;
    /**
     * Stays true after row 0 is first bound. Only setCategoryMode clears it, so a new list from
     * setData does not call channelListLoaded again.
     */
    private boolean positionSelected = false;

    private String actualPlayingStreamUrl;

    // 🔥 FOCO À ESQUERDA
    private int mLeftFocus = -1;

    public ChannelListPlayerAdapter(PlayerIptv playerIptv, HTVDatabase htvDatabase, LiveFullscreenListener listener, int leftFocus) {
        this.mData = new ArrayList<>();
        this.mPlayerIptv = playerIptv;
        this.mListener = listener;
        this.mLeftFocus = leftFocus;
    }

    public void setCategoryMode(boolean categoryMode) {
        this.mCategoryMode = categoryMode;
        positionSelected = false;
        notifyDataSetChanged();
    }

    public void setData(List<ItemChannelListPlayerModel> data) {
        // The list is kept as given. A null list gives a count of 0, so onBindViewHolder is never
        // called with it.
        this.mData = data;
        notifyDataSetChanged();
    }

    public void setActualPlayingStreamUrl(String streamUrl) {
        this.actualPlayingStreamUrl = streamUrl;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemChannelListPlayerBinding binding = DataBindingUtil.inflate(
                inflater, R.layout.item_channel_list_player, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ItemChannelListPlayerModel model = mData.get(position);

        model.setLiveFullscreenListener(mListener);
        // Category mode marks no row as playing. Otherwise equals compares the exact URL text, so
        // with no current URL (null) no row matches.
        model.setPlayingNow(
                !mCategoryMode &&
                        model.getStreamUrl() != null &&
                        model.getStreamUrl().equals(actualPlayingStreamUrl)
        );

        // Define o destino do foco à esquerda, quando informado
        if (mLeftFocus > 0) {
            // Values of 0 or less leave the model's existing focus-left setting as it is.
            model.setFocusLeft(mLeftFocus);
        }

        holder.binding.setModel(model);
        // Bindings are applied at once instead of at the next frame, so the row is complete before
        // the logo load and the listeners below.
        holder.binding.executePendingBindings();

        ImageView channelLogo = holder.binding.imageView13;
        String iconUrl = model.getIconUrl();
        // An empty or null URL sets the default icon directly. Otherwise Picasso shows that same
        // icon while loading and if the load fails.
        if (TextUtils.isEmpty(iconUrl)) {
            channelLogo.setImageResource(R.drawable.live_channel_default_icon);
        } else {
            Picasso.get()
                    .load(iconUrl)
                    .placeholder(R.drawable.live_channel_default_icon)
                    .error(R.drawable.live_channel_default_icon)
                    .into(channelLogo);
        }

        // Both listeners are set again on every bind, so a reused view updates the model now bound
        // to it, not the earlier one.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) ->
                model.setHasFocus(hasFocus));

        holder.itemView.setOnClickListener(view ->
                model.onClickChannel());

        // This runs during binding, so channelListLoaded fires when row 0 is first laid out, not
        // when setData is called.
        if (position == 0 && !positionSelected) {
            mListener.channelListLoaded();
            positionSelected = true;
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public List<ItemChannelListPlayerModel> getData() {
        return mData;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ItemChannelListPlayerBinding binding;
        public ViewHolder(ItemChannelListPlayerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
