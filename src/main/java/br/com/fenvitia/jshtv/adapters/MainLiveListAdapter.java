/*
 * Binds live channel models into data-bound rows, using each stream id as the row's stable id.
 * When a row is bound and its programme text is empty or the no-guide text, the programme guide is
 * fetched on a new background thread. The fetched text is posted back to the UI thread and written
 * into the model. A synchronized set of in-flight stream ids stops the same channel being fetched
 * twice at once. A click reports the bound position to the listener set with setListener. A D-pad
 * right press is delegated to PreviewFullscreenFocusController when that listener implements its
 * Callback.
 */
package br.com.fenvitia.jshtv.adapters;

import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.databinding.ItemMainLiveListBinding;
import br.com.fenvitia.jshtv.interfaces.MainListChannelsListener;
import br.com.fenvitia.jshtv.models.adapters.ItemMainLiveListModel;
import br.com.fenvitia.jshtv.utils.EpgFallbackHelper;
import br.com.fenvitia.jshtv.utils.PreviewFullscreenFocusController;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import p001a.p002b.iptvplayerbase.PlayerIptv;

public class MainLiveListAdapter extends RecyclerView.Adapter<MainLiveListAdapter.ViewHolder> {
    private static final String TAG = "MainLiveListAdapter";

    /**
     * Bind and getItemId both check it for null and range, so a list shorter than the adapter's
     * last count does not throw.
     */
    private List<ItemMainLiveListModel> mData;
    private MainListChannelsListener mListener;
    private final PlayerIptv mPlayerIptv;
    /**
     * SimpleDateFormat is not thread-safe, and appendProgram runs on worker threads, so every use
     * is synchronized on this instance.
     */
    private final SimpleDateFormat mHourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * add returns false for an id already present, which is what suppresses duplicate fetches.
     * Each id is removed only in the finally block of the runnable posted back to the UI thread.
     */
    private final Set<Integer> mLoadingEpg = Collections.synchronizedSet(new HashSet<>());

    public MainLiveListAdapter(List<ItemMainLiveListModel> data, PlayerIptv playerIptv) {
        mData = data;
        mPlayerIptv = playerIptv;
        // Stable ids depend on getItemId returning the stream id, so each stream id in the list
        // must be unique.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemMainLiveListBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_main_live_list, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Verificamos limites antes de acessar a lista
        if (mData == null || position < 0 || position >= mData.size()) {
            Log.w(TAG, "onBindViewHolder: Posi\u00e7\u00e3o inv\u00e1lida ignorada: " + position);
            return;
        }

        ItemMainLiveListModel model = mData.get(position);

        Log.d(TAG, String.format("onBindViewHolder: Pos=%d | ID=%d | Num=%d | Nome='%s' | URL='%s'",
                position,
                model.getStreamId(),
                model.getChannelNumber(),
                model.getName(),
                model.getIconUrl()
        ));

        // The model is set first so that loadEpgIfNeeded can change its programme text before the
        // pending bindings are executed.
        holder.binding.setModel(model);
        if (holder.binding.textViewEpg != null) {
            // A TextView must be selected for marquee scrolling to run.
            holder.binding.textViewEpg.setSelected(true);
        }
        loadEpgIfNeeded(model, holder);

        // Força renderização imediata
        holder.binding.executePendingBindings();

        holder.binding.getRoot().setNextFocusRightId(R.id.btn_preview_fullscreen);
        // Only key-down events are handled. Right presses use the holder's current adapter
        // position, not the captured one. Returning false for every other key leaves normal focus
        // movement in place.
        holder.binding.getRoot().setOnKeyListener((v, keyCode, event) -> {
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mListener instanceof PreviewFullscreenFocusController.Callback) {
                return PreviewFullscreenFocusController.handleChannelItemRight(
                        holder.getBindingAdapterPosition(),
                        v,
                        null,
                        v.getRootView().findViewById(R.id.btn_preview_fullscreen),
                        (PreviewFullscreenFocusController.Callback) mListener
                );
            }

            return false;
        });

        // Reports the position captured when this row was bound.
        holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.channelClicked(position);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // A position outside the list returns NO_ID.
        if (mData != null && position >= 0 && position < mData.size()) {
            return mData.get(position).getStreamId();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setListener(MainListChannelsListener listener) {
        this.mListener = listener;
    }

    private void loadEpgIfNeeded(final ItemMainLiveListModel item, final ViewHolder holder) {
        // Channels without a positive id or with a blank URL are never fetched.
        if (item == null || item.getStreamId() <= 0 || item.getStreamUrl() == null || item.getStreamUrl().trim().isEmpty()) {
            return;
        }

        final String currentText = item.getActualProgramme();
        // Any non-empty text except the no-guide text, compared after trimming and ignoring case,
        // counts as loaded. This includes the loading text, so a row rebound mid-fetch returns
        // here. A channel left with the no-guide text is fetched again on its next bind.
        if (currentText != null && !currentText.trim().isEmpty() && !"Sem guia de programa\u00e7\u00e3o".equalsIgnoreCase(currentText.trim())) {
            // Programação já carregada para este canal.
            return;
        }

        if (!mLoadingEpg.add(item.getStreamId())) {
            return;
        }
        // The model is changed and bound at once, so the loading text appears before the network
        // call starts.
        item.setActualProgramme("Carregando programa\u00e7\u00e3o...");
        holder.binding.executePendingBindings();

        // The id is copied so the thread name and the in-flight removal use the id that was
        // registered.
        final int boundStreamId = item.getStreamId();
        new Thread(() -> {
            try {
                // DNS tem prioridade: usa o servidor digitado pelo usuário e só depois o XC salvo.
                String dns = PreferenceHelper.getString("panel_dns", "");
                if (dns == null) dns = "";
                dns = dns.trim();
                if (dns.isEmpty()) {
                    dns = PlayerIptv.getApiUrl(holder.binding.getRoot().getContext());
                }
                if (dns != null && dns.endsWith("/")) {
                    dns = dns.substring(0, dns.length() - 1);
                }
                if (dns != null && !dns.startsWith("http://") && !dns.startsWith("https://")) {
                    dns = "http://" + dns;
                }

                // The saved login is used first, and each empty or missing part falls back to
                // PlayerIptv's stored value.
                String user = PreferenceHelper.getSavedUser();
                String pass = PreferenceHelper.getSavedPass();
                if (user == null || user.isEmpty()) {
                    user = PlayerIptv.getUsername(holder.binding.getRoot().getContext());
                }
                if (pass == null || pass.isEmpty()) {
                    pass = PlayerIptv.getPassword(holder.binding.getRoot().getContext());
                }

                // This blocking network call runs on this worker thread, never on the UI thread.
                EpgFallbackHelper.EpgResult result = EpgFallbackHelper.fetchLightweight(dns, user, pass, item.getStreamId());
                String text = formatEpg(result);

                // The text is written to the captured model even if the holder is detached.
                // Bindings are executed only while the holder still has an adapter position. The
                // finally block always releases the id.
                holder.binding.getRoot().post(() -> {
                    try {
                        item.setActualProgramme(text);
                        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                        holder.binding.executePendingBindings();
                    } finally {
                        mLoadingEpg.remove(boundStreamId);
                    }
                });
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "OOM ao carregar EPG para canal ID: " + boundStreamId, oom);
                holder.binding.getRoot().post(() -> {
                    try {
                        item.setActualProgramme("Sem guia de programa\u00e7\u00e3o");
                        holder.binding.executePendingBindings();
                    } finally {
                        mLoadingEpg.remove(boundStreamId);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Erro ao carregar EPG para canal ID: " + boundStreamId, e);
                holder.binding.getRoot().post(() -> {
                    try {
                        item.setActualProgramme("Sem guia de programa\u00e7\u00e3o");
                        holder.binding.executePendingBindings();
                    } finally {
                        mLoadingEpg.remove(boundStreamId);
                    }
                });
            }
        }, "epg-main-" + boundStreamId).start();
    }

    /**
     * Joins the current programme and the upcoming ones with a bullet separator. For example,
     * current A at 10:00-11:00 and one upcoming B give "Agora: A 10:00-11:00   •   Depois: B" plus
     * B's times. result.next is used only when nothing else produced text. A null result or a
     * formatting error gives the no-guide text.
     */
    private String formatEpg(EpgFallbackHelper.EpgResult result) {
        if (result == null) return "Sem guia de programa\u00e7\u00e3o";
        try {
            StringBuilder sb = new StringBuilder();
            appendProgram(sb, "Agora", result.current);

            if (result.upcoming != null) {
                for (int i = 0; i < result.upcoming.size(); i++) {
                    String label;
                    if (i == 0) label = "Depois";
                    else if (i == 1) label = "Em seguida";
                    else label = "Pr\u00f3ximo";
                    appendProgram(sb, label, result.upcoming.get(i));
                }
            }

            if (sb.length() == 0 && result.next != null) {
                appendProgram(sb, "Depois", result.next);
            }

            return sb.length() == 0 ? "Sem guia de programa\u00e7\u00e3o" : sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "Erro ao formatar EPG", e);
            return "Sem guia de programa\u00e7\u00e3o";
        }
    }

    /**
     * Null, blank and no-guide titles are skipped. The separator goes only between entries, and
     * times appear only when both start and end exist.
     */
    private void appendProgram(StringBuilder sb, String label, EpgFallbackHelper.ProgramInfo p) {
        if (p == null) return;

        String title = p.title != null ? p.title.trim() : "";
        if (title.isEmpty() || "Sem guia de programa\u00e7\u00e3o".equalsIgnoreCase(title)) {
            return;
        }

        if (sb.length() > 0) sb.append("   \u2022   ");
        sb.append(label).append(": ").append(title);

        // Só mostra o horário se existir.
        Date start = p.start;
        Date end = p.end;
        if (start != null && end != null) {
            // Locked because this runs on the fetch thread while other threads may format too.
            synchronized (mHourFormat) {
                sb.append(" ").append(mHourFormat.format(start)).append("-").append(mHourFormat.format(end));
            }
        }
    }


    /**
     * Holds the generated binding, so the row's views are reached through it rather than through
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ItemMainLiveListBinding binding;

        public ViewHolder(ItemMainLiveListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }

}
