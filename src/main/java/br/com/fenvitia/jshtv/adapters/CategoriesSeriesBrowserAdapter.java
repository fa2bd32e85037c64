package br.com.fenvitia.jshtv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.interfaces.ICategoryStreamBrowserClickListener;

import java.util.ArrayList;

public class CategoriesSeriesBrowserAdapter extends BaseAdapter {

    private ArrayList<String> mData;
    private ICategoryStreamBrowserClickListener mClickListener;

    public CategoriesSeriesBrowserAdapter(ArrayList<String> mData) {
        // The list is stored as given, not copied, so it is shared with the caller.
        this.mData = mData != null ? mData : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Positions out of range give an empty string, so the row shows a blank button.
        if (mData == null || position < 0 || position >= mData.size()) return "";
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VH h;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category_stream_browser, parent, false);
            h = new VH();
            h.btn = convertView.findViewById(R.id.btn);
            convertView.setTag(h);
        } else {
            h = (VH) convertView.getTag();
        }

        final String categoryName = getItem(position);
        // The row layout must contain R.id.btn, since there is no null check before this call.
        h.btn.setText(categoryName);

        // Each bind replaces the listener, so a reused row reports its current category.
        h.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks.
                    mClickListener.clicked(categoryName);
                }
            }
        });

        return convertView;
    }

    public void setClickListener(ICategoryStreamBrowserClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    static class VH {
        Button btn;
    }
}
