/*
 * Lists season or episode labels as rows and marks one row with a playing icon.
 * setChangeEpisodeListener sets the callback and the type string that is reported with clicks.
 * Clicking a row makes it the marked row and reports the type together with the row index. Neither
 * setData nor clear changes the marked index.
 */
package br.com.fenvitia.jshtv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.interfaces.IChangeEpisodeListener;

import java.util.ArrayList;

public class NumberEpisodeAdapter extends RecyclerView.Adapter<NumberEpisodeAdapter.ViewHolder> {

    public final static String TYPE_SEASONS = "season";
    public final static String TYPE_EPISODES = "episodes";

    private ArrayList<String> mData;
    private IChangeEpisodeListener mChangeEpisodeListener;
    private String mType;
    /**
     * Index of the row that shows the playing icon; it starts at 0, so the first row is marked,
     * and any negative value hides the icon on every row.
     */
    private int mSelectedPosition = 0;

    public NumberEpisodeAdapter() {
        mData = new ArrayList<>();
    }

    public void setData(ArrayList<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setChangeEpisodeListener(String type, IChangeEpisodeListener changeEpisodeListener){
        mChangeEpisodeListener = changeEpisodeListener;
        mType = type;
    }

    public void setSelectedPosition(int position){
        mSelectedPosition = position;
        // A full rebind is used so the previously marked row also loses its icon.
        notifyDataSetChanged();
    }

    public void clear() {
        mData = new ArrayList<>();
        notifyDataSetChanged();
    }
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.item_list_episodes, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view holder position
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // INVISIBLE rather than GONE keeps the icon's space in the layout on unmarked rows.
        holder.playing.setVisibility(mSelectedPosition >= 0 && mSelectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        holder.number.setText(mData.get(position));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index captured at bind time is both marked and reported; for example,
                // clicking the third row of an episodes list calls changeEpisode(mType, 2).
                setSelectedPosition(position);
                if(mChangeEpisodeListener != null){
                    mChangeEpisodeListener.changeEpisode(mType, position);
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

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView playing;
        LinearLayout layout;
        TextView number;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root view of item_list_episodes must be a LinearLayout, or this cast throws
            // ClassCastException.
            layout = (LinearLayout) itemView;
            playing = (ImageView) itemView.findViewById(R.id.playing);
            number = (TextView) itemView.findViewById(R.id.number);
        }
    }

}
