/*
 * Lists EPG entries for the live player through data binding. Each row binds its
 * ItemEpgListPlayerModel and sends clicks to the listener's epgClicked. setData replaces the list
 * and redraws every row; a null list shows no rows.
 */
package br.com.fenvitia.jshtv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.databinding.ItemEpgListPlayerBinding;
import br.com.fenvitia.jshtv.interfaces.LiveFullscreenListener;
import br.com.fenvitia.jshtv.models.adapters.ItemEpgListPlayerModel;

import java.util.ArrayList;
import java.util.List;

public class EpgListPlayerAdapter extends RecyclerView.Adapter<EpgListPlayerAdapter.ViewHolder> {

    private List<ItemEpgListPlayerModel> mData = new ArrayList<>();
    /**
     * May be null, in which case clicks are ignored.
     */
    private LiveFullscreenListener mListener;

    public EpgListPlayerAdapter(LiveFullscreenListener iLiveFullscreenListener) {
        this.mListener = iLiveFullscreenListener;
    }

    public void setData(List<ItemEpgListPlayerModel> iData) {
        // The list is stored as given, not copied, so the caller's later changes show up on the
        // next redraw.
        this.mData = iData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup iViewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(iViewGroup.getContext());
        ItemEpgListPlayerBinding binding = DataBindingUtil.inflate(
                inflater,
                R.layout.item_epg_list_player,
                iViewGroup,
                false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder iViewHolder, int position) {
        final ItemEpgListPlayerModel model = mData.get(position);
        // executePendingBindings is not called, so the model's values appear at the next frame
        // instead of immediately.
        iViewHolder.binding.setModel(model);
        // A new listener is set on each bind and holds this row's model, so a reused view reports
        // the entry it shows now.
        iViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.epgClicked(model);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }




    public static class ViewHolder extends RecyclerView.ViewHolder {
        ItemEpgListPlayerBinding binding;
        public ViewHolder(ItemEpgListPlayerBinding iBinding) {
            super(iBinding.getRoot());
            this.binding = iBinding;
        }
    }
}
