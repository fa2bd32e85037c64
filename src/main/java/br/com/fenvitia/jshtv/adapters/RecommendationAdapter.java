/*
 * Shows streams as poster tiles with an optional title and reports the clicked stream's id to an
 * IRecommendationListener. The context is taken from the parent in onCreateViewHolder. Both the
 * image loading and the holder's focus setup depend on that context. Focused tiles grow, which
 * only happens when that context is an Activity.
 */
package br.com.fenvitia.jshtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.interfaces.IRecommendationListener;
import br.com.fenvitia.jshtv.utils.PicassoImageHelper;

import java.util.ArrayList;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.ViewHolder> {

    private ArrayList<Stream> mData;
    private IRecommendationListener mListener;

    private Context mContext;
    /**
     * hideTitle does not notify the adapter, so rows that are already bound keep their titles
     * until they are bound again.
     */
    private boolean mShowTitle = true;

    public RecommendationAdapter() {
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
    public RecommendationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Assigned before the holder is built, because the ViewHolder constructor checks this
        // field to decide whether to add the focus animation.
        mContext = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.item_search_stream, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view holder position
    @Override
    public void onBindViewHolder(RecommendationAdapter.ViewHolder holder, int position) {
        final Stream stream = mData.get(position);

        holder.title.setText(stream.getName());
        holder.title.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);
        // Poster loading is handed to PicassoImageHelper, which receives the icon URL, the stream
        // name, the target view and this adapter.
        PicassoImageHelper.loadPosterWithFallback(mContext, stream.getStreamIcon(), stream.getName(), holder.image, this);

        holder.tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after rows are bound; until
                // it is set, clicks do nothing.
                if (mListener != null) {
                    mListener.recommendationClicked(stream.getStreamId());
                }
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

    public void setRecommendationListener(IRecommendationListener listener) {
        mListener = listener;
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
                            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
                        } else {
                            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                        }
                    }
                });
            }
        }
    }
}
