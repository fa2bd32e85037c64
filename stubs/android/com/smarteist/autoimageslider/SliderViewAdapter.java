// Stand-in for the autoimageslider library (only what this app calls), not the library itself.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/** Supplies the pages of a {@link SliderView}. */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    SliderView mSliderView;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    /** Makes the slider showing this adapter rebind its current page. */
    public void notifyDataSetChanged() {
        if (mSliderView != null) {
            mSliderView.showCurrentPage();
        }
    }

    @SuppressWarnings("unchecked")
    void bind(ViewHolder viewHolder, int position) {
        onBindViewHolder((VH) viewHolder, position);
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
