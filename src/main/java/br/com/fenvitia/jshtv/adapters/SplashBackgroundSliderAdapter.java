/*
 * Shows a list of image URLs as pages in a slider, loading each one into an ImageView with Glide.
 * renewItems cleans and replaces the URL list, and getCount and onBindViewHolder both read that
 * same list, so nothing is shown until renewItems has been called. Every load shares one set of
 * request options built in the constructor.
 */
package br.com.fenvitia.jshtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.fenvitia.jshtv.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SplashBackgroundSliderAdapter extends SliderViewAdapter<SplashBackgroundSliderAdapter.SplashVH> {
    private final Context context;
    private final List<String> imageUrls = new ArrayList<>();
    private final RequestOptions imageOptions;

    public SplashBackgroundSliderAdapter(Context context) {
        this.context = context;
        // RGB_565 uses 2 bytes per pixel instead of 4, and decoding at no more than 1280x720 keeps
        // large remote images small in memory; bg_home is shown both while loading and when a load
        // fails.
        this.imageOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .override(1280, 720)
                .centerCrop()
                .dontAnimate()
                .placeholder(R.drawable.bg_home)
                .error(R.drawable.bg_home);
    }

    /**
     * Cleans the input before storing it: nulls are skipped, whitespace is trimmed and blank
     * entries are dropped, so [" a.jpg ", null, "  "] becomes ["a.jpg"], and a null list leaves
     * the slider empty.
     */
    public void renewItems(List<String> items) {
        imageUrls.clear();
        if (items != null) {
            for (String item : items) {
                if (item == null) continue;
                String url = item.trim();
                if (!url.isEmpty()) {
                    imageUrls.add(url);
                }
            }
        }
        // Runs even when the new list is empty, so the slider also redraws after it has been
        // cleared.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public SplashVH onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_splash_slider, parent, false);
        return new SplashVH(view);
    }

    @Override
    public void onBindViewHolder(SplashVH viewHolder, int position) {
        // The slider asks only for positions below getCount, which is the size of this same list.
        String imageUrl = imageUrls.get(position);
        Glide.with(context)
                .load(imageUrl)
                .apply(imageOptions)
                .into(viewHolder.imageView);
    }

    static final class SplashVH extends SliderViewAdapter.ViewHolder {
        final ImageView imageView;

        SplashVH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.splash_slider_image);
        }
    }
}
