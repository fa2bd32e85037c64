/*
 * Shows a list of logical channels, each row with its display name, a count of its stream options
 * and a logo taken from the channel's first stream. The row and its watch action both hand the
 * bound channel to the listener supplied at construction. Focus on a row is mirrored into its
 * selected state.
 */
package br.com.fenvitia.jshtv.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.models.LogicalChannel;

import com.bumptech.glide.Glide;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

public class GameChannelDialogAdapter extends RecyclerView.Adapter<GameChannelDialogAdapter.ChannelViewHolder> {

    public interface OnChannelClickListener {
        void onChannelClick(LogicalChannel logicalChannel);
    }

    /**
     * Kept as passed rather than copied. If the caller edits the list, the rows change only after
     * the caller notifies the adapter.
     */
    private final List<LogicalChannel> channels;
    private final OnChannelClickListener listener;

    public GameChannelDialogAdapter(List<LogicalChannel> channels, OnChannelClickListener listener) {
        this.channels = channels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, @SuppressLint("RecyclerView") int position) {
        LogicalChannel logicalChannel = channels.get(position);
        // Only the first stream supplies the logo. An empty stream list yields null, and the row
        // falls through to the placeholder below.
        Stream displayStream = logicalChannel.getStreams().isEmpty() ? null : logicalChannel.getStreams().get(0);

        holder.name.setText(logicalChannel.getDisplayName());
        // With three streams the text reads "3" plus the plural phrase. Both one stream and zero
        // streams take the fixed singular text.
        holder.variants.setText(logicalChannel.getStreams().size() > 1
                ? logicalChannel.getStreams().size() + " op\u00e7\u00f5es dispon\u00edveis"
                : "1 op\u00e7\u00e3o dispon\u00edvel");

        // A null, empty or whitespace-only icon URL never reaches Glide. Glide itself shows the
        // placeholder while loading and when the load fails.
        if (displayStream != null && displayStream.getStreamIcon() != null
                && !displayStream.getStreamIcon().trim().isEmpty()) {
            Glide.with(holder.itemView.getContext())
                    .load(displayStream.getStreamIcon())
                    .placeholder(R.drawable.logo_placeholder)
                    .error(R.drawable.logo_placeholder)
                    .into(holder.logo);
        } else {
            // Set explicitly so a recycled holder does not keep the previous channel's logo.
            holder.logo.setImageResource(R.drawable.logo_placeholder);
        }

        // One listener object serves both the whole row and the watch action, so either view
        // reports the same bound channel.
        View.OnClickListener selectChannel = v -> listener.onChannelClick(logicalChannel);
        holder.itemView.setOnClickListener(selectChannel);
        holder.watchAction.setOnClickListener(selectChannel);
        // Copies D-pad focus into the selected state, so drawables keyed on the selected state
        // follow focus.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> v.setSelected(hasFocus));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than throwing.
        return channels != null ? channels.size() : 0;
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView name;
        TextView variants;
        TextView watchAction;

        ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.imgChannelLogo);
            name = itemView.findViewById(R.id.txtChannelName);
            variants = itemView.findViewById(R.id.txtChannelVariants);
            watchAction = itemView.findViewById(R.id.txtWatchNow);
        }
    }
}
