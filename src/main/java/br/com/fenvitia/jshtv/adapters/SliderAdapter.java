/*
 * Backs an auto image slider with SliderItem pages, each showing a description over a background
 * poster; tapping a page opens VodInfoActivity for its stream. renewItems replaces the list and
 * asks PicassoImageHelper to prefetch the page images. Prefetch and poster loads share a tag built
 * from this adapter's hash code. Binding and recycling both clear the background and hide the gif
 * container, so a reused page never shows an earlier item's image.
 */
package br.com.fenvitia.jshtv.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;
import br.com.fenvitia.jshtv.models.SliderItem;
import br.com.fenvitia.jshtv.utils.PicassoImageHelper;

import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    /**
     * Built from this instance's hash code, so requests from this adapter carry a tag that differs
     * from other instances' tags unless their hash codes collide.
     */
    private final Object picassoTag = "SliderAdapter_" + hashCode();

    private Context context;
    /**
     * After renewItems this is the caller's own list, so addItem, deleteItem and the list returned
     * by getSliderItems all work on that same object.
     */
    private List<SliderItem> mSliderItems = new ArrayList<>();

    public SliderAdapter(Context context) {
        this.context = context;
    }

    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        // Null items and null or empty URLs are skipped; for example, three items where one has an
        // empty URL prefetch two URLs. A null list prefetches nothing.
        List<String> sliderUrls = new ArrayList<>();
        if (sliderItems != null) {
            for (SliderItem item : sliderItems) {
                if (item == null || StringUtils.isNullOrEmpty(item.getImageUrl())) continue;
                sliderUrls.add(item.getImageUrl());
            }
        }
        PicassoImageHelper.prefetchSliderUrls(sliderUrls, 6, picassoTag);
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // remove(int) throws IndexOutOfBoundsException when position is outside the list.
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    public List<SliderItem> getSliderItems() {
        return mSliderItems;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        final SliderItem sliderItem = mSliderItems.get(position);

        viewHolder.textViewDescription.setText(sliderItem.getDescription());
        viewHolder.textViewDescription.setTextSize(16);
        viewHolder.textViewDescription.setTextColor(Color.WHITE);
        viewHolder.imageGifContainer.setVisibility(View.GONE);
        viewHolder.imageGifContainer.setImageDrawable(null);

        // The old request and image are cleared first, so the previous page's poster is not
        // visible while the new one loads.
        PicassoImageHelper.clear(viewHolder.imageViewBackground);
        PicassoImageHelper.loadPoster(context, sliderItem.getImageUrl(), viewHolder.imageViewBackground, picassoTag);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items without a stream type, or with stream id -1, are display-only, and tapping
                // them does nothing.
                if (sliderItem.getStreamType() == null || sliderItem.getStreamId() == -1) return;
                Intent intent = new Intent(context, VodInfoActivity.class);
                intent.putExtra("streamId", sliderItem.getStreamId());
                intent.putExtra("streamType", sliderItem.getStreamType());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Releases the background image and resets the gif container when a page is recycled; any
     * exception thrown during this cleanup is ignored.
     */
    public void onViewRecycled(SliderAdapterVH holder) {
        try {
            PicassoImageHelper.clear(holder.imageViewBackground);
            holder.imageGifContainer.setImageDrawable(null);
            holder.imageGifContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null list counts as zero pages.
     */
    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems == null ? 0 : mSliderItems.size();
    }

    public static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageGifContainer;
        ImageView imageViewBackground;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }

}
