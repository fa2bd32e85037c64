/*
 * Feeds a RecyclerView with the live player's side menu: three fixed entries for search, channel
 * list and favorites, followed by one entry for each distinct category name. setCategories builds
 * the fixed entries on the caller's thread and drops category names that match their labels. It
 * then builds the category models on the computation scheduler and swaps the list in on the main
 * thread, or shows the fixed entries alone on error. One selected row is tracked in
 * mSelectedPosition, and every list replacement resets it to -1. Clicks move the selection and
 * then call the model's menuClick.
 */
package br.com.fenvitia.jshtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.databinding.ItemMenuPlayerBinding;
import br.com.fenvitia.jshtv.interfaces.LiveFullscreenListener;
import br.com.fenvitia.jshtv.models.adapters.ItemMenuPlayerModel;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import p001a.p002b.iptvplayerbase.Utils.CLog;

public class MenuPlayerAdapter extends RecyclerView.Adapter<MenuPlayerAdapter.ViewHolder> {

    private List<ItemMenuPlayerModel> mData = new ArrayList<>();
    private boolean isExpanded = false;
    private LiveFullscreenListener mListener;
    private Context mContext;
    /**
     * Index in mData of the clicked row, or -1 when nothing is selected.
     */
    private int mSelectedPosition = -1;
    /**
     * Subscription of the category build still in flight. It is disposed on the next setCategories
     * call, so an older, slower result is never delivered over a newer list.
     */
    private Disposable mCategoriesDisposable;

    public MenuPlayerAdapter(Context context, LiveFullscreenListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * A full rebind is needed because onBindViewHolder pushes this flag into each model through
     * setShowName.
     */
    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
        notifyDataSetChanged();
    }

    public void setCategories(List<String> categories) {
        if (mCategoriesDisposable != null) {
            mCategoriesDisposable.dispose();
            mCategoriesDisposable = null;
        }
        // Built before any branch so the empty case, the success callback and the error callback
        // all reuse the same fixed entries; it is final so the anonymous consumers can capture it.
        final List<ItemMenuPlayerModel> menuList = generateMenu();
        // Verifica se as categorias estão vazias
        if (categories == null || categories.isEmpty()) {
            // definindo somente o menu base como padrão
            mData = menuList;
            CLog.d(mContext, "MenuPlayerAdapter", "setCategories", "Lista de categorias vazia -> exibindo somente menu base. Total = " + mData.size(), null);
            // Indices shift whenever the list is replaced, so an old selection index would point
            // at the wrong row.
            mSelectedPosition = -1;
            notifyDataSetChanged();
            return;
        }

        // A category whose text equals a fixed entry's label would duplicate that entry, and null
        // names are skipped as well; for example, categories [search label, "News", null] leave
        // only "News" in filtro.
        String search = mContext.getResources().getString(R.string.search);
        String allChannels = mContext.getResources().getString(R.string.list_of_channels);
        String favorite = mContext.getResources().getString(R.string.favorite);
        List<String> filtro = new ArrayList<>();
        for (String cat : categories){
            if (cat != null){
                if (cat.equals(search) || cat.equals(allChannels) || cat.equals(favorite) ){
                }else {
                    filtro.add(cat);
                }
            }
        }
        // subscribeOn runs generateCategories' body on a computation thread, and observeOn
        // delivers the result on the main thread, where adapter notifications must happen.
        mCategoriesDisposable = generateCategories(filtro).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(new Consumer<List<ItemMenuPlayerModel>>() {
            @Override
            public void accept(List<ItemMenuPlayerModel> objects) throws Exception {
                // Insere o menu base antes dos itens de categorias
                objects.addAll(0, menuList);
                // Fixed entries are put in front of the categories. With two categories, mData has
                // five rows: indices 0 to 2 are the fixed entries and 3 to 4 are the categories.
                mData = objects;
                CLog.d(mContext, "MenuPlayerAdapter", "setCategories", "Total itens menu = " + mData.size(), null);
                mSelectedPosition = -1;
                notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the menu falls back to the fixed entries only, with no selection.
                mData = menuList;
                mSelectedPosition = -1;
                notifyDataSetChanged();
                CLog.e("MenuPlayerAdapter", "setCategories", throwable.getMessage() != null ? throwable.getMessage() : "Error ", throwable);
            }
        });
    }

    // Gera os 3 primeiros itens do menu: Busca, canais e favoritos
    private List<ItemMenuPlayerModel> generateMenu() {
        // Each call creates new model objects, so focus or selection flags set on earlier models
        // are not carried over.
        List<ItemMenuPlayerModel> list = new ArrayList<>();
        ItemMenuPlayerModel search = new ItemMenuPlayerModel(mListener, R.drawable.live_tab_search, R.drawable.live_tab_search_focus, mContext.getResources().getString(R.string.search), false, false);
        list.add(search);

        ItemMenuPlayerModel channel = new ItemMenuPlayerModel(mListener, R.drawable.live_tab_channel, R.drawable.live_tab_channel_focus, mContext.getResources().getString(R.string.list_of_channels), false, false);
        list.add(channel);

        ItemMenuPlayerModel favorite = new ItemMenuPlayerModel(mListener, R.drawable.live_tab_fav, R.drawable.live_tab_fav_focus, mContext.getResources().getString(R.string.favorite), false, false);
        list.add(favorite);

        return list;
    }

    private Single<List<ItemMenuPlayerModel>> generateCategories(final List<String> categories) {

        return Single.create(new SingleOnSubscribe<List<ItemMenuPlayerModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<ItemMenuPlayerModel>> emitter) throws Exception {
                // LinkedHashSet drops repeated names while keeping first-occurrence order, e.g.
                // ["News", "Sports", "News"] becomes ["News", "Sports"]. Empty input yields an
                // empty list.
                Set<String> uniqueSet = new LinkedHashSet<>(categories);
                List<String> uniqueList = new ArrayList<>(uniqueSet);

                List<ItemMenuPlayerModel> adapterList = new ArrayList<>();
                if (!uniqueList.isEmpty()) {
                    for (String category : uniqueList) {
                        if (category != null) {
                            ItemMenuPlayerModel item = new ItemMenuPlayerModel(mListener, category, true, false);
                            adapterList.add(item);
                        }
                    }
                }
                // The result is not emitted if the subscriber has already disposed, for example
                // after a newer setCategories call.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(adapterList);
                }
            }
        });
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemMenuPlayerBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_menu_player, parent, false);
        return new ViewHolder(binding);
    }

    // binds the data to the view holder position
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Show-name and selection state are written onto the model on every bind, so recycled rows
        // always reflect the adapter's current flag and selection.
        final ItemMenuPlayerModel model = mData.get(position);
        model.setShowName(isExpanded);
        model.setSelected(position == mSelectedPosition);
        holder.binding.setModel(model);
        // Both listeners are replaced on each bind, so they always refer to the model currently
        // shown in this holder.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                model.setFocused(b);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            int previousSelectedPosition = mSelectedPosition;
            // The holder's current position is read at click time instead of the bind-time
            // position; it can be -1 (no position), which the bounds checks below skip.
            mSelectedPosition = holder.getAdapterPosition();

            // The old row is cleared before the new one is marked. For example, moving from row 1
            // to row 4 sets row 1 to false and row 4 to true, and rebinds both rows.
            if (previousSelectedPosition != -1 && previousSelectedPosition < mData.size()) {
                mData.get(previousSelectedPosition).setSelected(false);
                notifyItemChanged(previousSelectedPosition);
            }

            if (mSelectedPosition != -1 && mSelectedPosition < mData.size()) {
                mData.get(mSelectedPosition).setSelected(true);
                notifyItemChanged(mSelectedPosition);
            }

            model.menuClick();
        });
        // Applies the new model to the views immediately instead of on the next frame, so the row
        // is correct before it is drawn.
        holder.binding.executePendingBindings();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        if (mData == null)
            return 0;
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Data binding generated for item_menu_player; the model is set on it at bind time.
         */
        ItemMenuPlayerBinding binding;

        public ViewHolder(ItemMenuPlayerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
