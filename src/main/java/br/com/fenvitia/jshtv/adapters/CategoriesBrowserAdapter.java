package br.com.fenvitia.jshtv.adapters;

import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.interfaces.ICategoryStreamBrowserClickListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CategoriesBrowserAdapter extends BaseAdapter {

    /**
     * Each update replaces this list with a new one instead of changing it, so getCount and
     * getItem always read the list that the last update built.
     */
    private ArrayList<String> mData = new ArrayList<>();
    /**
     * Created on first use in getView from the parent's context, because the constructor gets no
     * Context.
     */
    private LayoutInflater mInflater;
    private ICategoryStreamBrowserClickListener mClickListener;
    private static final String TAG = "CategoriesAdapter";

    // Construtor: recebe a lista e a limpa
    public CategoriesBrowserAdapter(List<String> data) {
        // No notifyDataSetChanged here, since nothing can be observing an adapter that is still
        // being built.
        updateListInternal(data);
        Log.d(TAG, "Adapter iniciado. Tamanho da lista: " + mData.size());
    }

    // Atualiza a lista e notifica a view
    public void updateList(List<String> newData) {
        updateListInternal(newData);
        Log.d(TAG, "updateList() chamado. Novo tamanho: " + mData.size());
        notifyDataSetChanged();
    }

    // Remove nulos, vazios e duplicados, mantendo a ordem de entrada.
    private void updateListInternal(List<String> newData) {
        ArrayList<String> clean = new ArrayList<>();

        if (newData != null) {
            for (String item : newData) {
                if (item == null) continue;
                String c = item.trim();
                if (c.length() == 0) continue;
                clean.add(c);
            }
        }

        // preserva ordem de entrada
        LinkedHashSet<String> noDup = new LinkedHashSet<>(clean);
        clean.clear();
        clean.addAll(noDup);

        // ✅ GARANTE "Todos" seja o PRIMEIRO
        // se já existir em algum lugar, remove e reinsere no topo
        int idxTodos = -1;
        for (int i = 0; i < clean.size(); i++) {
            if ("Todos".equalsIgnoreCase(clean.get(i))) {
                idxTodos = i;
                break;
            }
        }
        if (idxTodos >= 0) {
            clean.remove(idxTodos);
        }
        clean.add(0, "Todos");

        mData = clean;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public String getItem(int position) {
        if (mData != null && position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        // A position out of range gives an empty string instead of throwing, so the row shows a
        // blank button.
        return "";
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever updateList reorders or shrinks the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(parent.getContext());
            }

            convertView = mInflater.inflate(
                    R.layout.item_category_stream_browser,
                    parent,
                    false
            );

            holder = new ViewHolder();
            holder.btn = convertView.findViewById(R.id.btn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String categoryName = getItem(position);

        // A layout without R.id.btn still returns a row, just with no text or handlers.
        if (holder.btn != null) {
            holder.btn.setText(categoryName);

            // Garante foco/clique corretos no Android TV (D-pad/teclado)
            holder.btn.setFocusable(true);
            holder.btn.setFocusableInTouchMode(true);
            holder.btn.setClickable(true);

            // Each bind replaces the click listener with one that holds this row's name, so a
            // reused row never reports the category it showed before.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        Log.d(TAG, "Categoria clicada: " + categoryName);
                        mClickListener.clicked(categoryName);
                    }
                }
            };

            holder.btn.setOnClickListener(click);

            // Se vier KeyEvent (dependendo do fluxo de foco na TV), transformar em clique
            holder.btn.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down is handled. Returning true uses up that event, and key-up
                    // events return false and go on to the view's normal handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            // performClick runs the click listener above, so a key press gets the
                            // same logging and null check as a touch.
                            v.performClick();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        return convertView;
    }

    public void setClickListener(ICategoryStreamBrowserClickListener clickListener) {
        // If this is null, clicks are logged nowhere and do nothing; the field is read at click
        // time, so it can be set after rows exist.
        this.mClickListener = clickListener;
    }

    static class ViewHolder {
        Button btn;
    }
    
}
