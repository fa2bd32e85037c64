/*
 * Shows channel cards, each pairing a Stream with a program summary, and starts fullscreen live
 * playback when a live card is clicked. setData copies the items into the adapter's own list, so
 * later changes to the caller's list have no effect. On click, the stream becomes an
 * ItemMainLiveListModel, which is saved under "channelActual" together with a START_STREAM flag
 * before LiveFullscreenActivity starts. The intent carries no extras, so the saved preferences are
 * the only channel data handed over.
 */
package br.com.fenvitia.jshtv.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.LiveFullscreenActivity;
import br.com.fenvitia.jshtv.models.ChannelProgramItem;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;

public class ChannelProgramAdapter extends RecyclerView.Adapter<ChannelProgramAdapter.ViewHolder> {

    private final Context context;
    /**
     * This final list is cleared and refilled in place and is never replaced.
     */
    private final List<ChannelProgramItem> data = new ArrayList<>();

    public ChannelProgramAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ChannelProgramItem> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ChannelProgramItem item = data.get(position);
        final Stream stream = item.getStream();

        // A missing stream or name shows "Canal", and a missing summary shows "Sem programação".
        holder.channelName.setText(stream != null && stream.getName() != null
                ? stream.getName() : "Canal");
        holder.programInfo.setText(item.getSummary() != null
                ? item.getSummary() : "Sem programação");

        holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused card gets the white border and grows 2% over 140 ms. Losing focus
                // restores the card background and scale 1.
                holder.root.setBackground(context.getResources()
                        .getDrawable(hasFocus
                                ? R.drawable.border_white
                                : R.drawable.bg_program_card));
                holder.root.animate()
                        .scaleX(hasFocus ? 1.02f : 1f)
                        .scaleY(hasFocus ? 1.02f : 1f)
                        .setDuration(140)
                        .start();

                if (hasFocus) {
                    // Needed so the enlarged card draws over its neighbours instead of under them.
                    holder.root.bringToFront();
                }
            }
        });

        holder.root.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {
                    // Only streams of type "live" react to clicks. A null stream or any other type
                    // does nothing.
                    if (stream == null || !"live".equals(stream.getStreamType())) {
                        return;
                    }

                    String streamUrl = stream.getStreamUrl(context);
                    // An empty URL stops here, before any preference is written.
                    if (TextUtils.isEmpty(streamUrl)) {
                        return;
                    }

                    SharedPreferences.Editor editor = PlayerIptv.getSharedPreferenceEditor(context);
                    // apply() saves asynchronously, but the change is visible in memory at once to
                    // code that reads it next.
                    editor.putBoolean("START_STREAM", true).apply();

                    // A null id or num becomes 0. A missing summary is saved as "Sem guia de
                    // programação", which is different from the card's "Sem programação" text.
                    ItemMainLiveListModel actualPlaying = new ItemMainLiveListModel(
                            stream.getStreamId() != null ? stream.getStreamId() : 0,
                            stream.getNum() != null ? stream.getNum() : 0,
                            stream.getStreamIcon(),
                            stream.getName(),
                            item.getSummary() != null ? item.getSummary() : "Sem guia de programação",
                            streamUrl,
                            stream.getEpgChannelId(),
                            ""
                    );

                    PlayerIptv.saveObjectSharedPreferences(
                            context,
                            "channelActual",
                            actualPlaying,
                            new TypeToken<ItemMainLiveListModel>() { }.getType()
                    );

                    Intent intent = new Intent(context, LiveFullscreenActivity.class);
                    // If LiveFullscreenActivity is already in the task, the activities above it
                    // are closed instead of adding another copy.
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout root;
        final TextView channelName;
        final TextView programInfo;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.program_root);
            channelName = itemView.findViewById(R.id.program_channel_name);
            programInfo = itemView.findViewById(R.id.program_content);
        }
    }
}
