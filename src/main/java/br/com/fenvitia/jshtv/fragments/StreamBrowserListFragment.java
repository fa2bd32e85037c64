/*
 * Shows one page of up to ten stream tiles, taking its streams from a list that covers all pages
 * and choosing the slice by page number. onCreateView inflates the layout and binds the four views
 * of each tile through atribuirViews. popularTiles then groups those views with toModelList and
 * fills them from the slice that starts at page times ten. Tiles without a stream are hidden but
 * keep their place, and filled tiles open VodInfoActivity when clicked. One shared focus listener
 * resizes the focused tile and reports its 1-based position to the listener given to
 * setTileFocusedListener. requestFocusOnFirstTile works whether it is called before or after the
 * view exists.
 */
package br.com.fenvitia.jshtv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;
import br.com.fenvitia.jshtv.interfaces.ITileFocusedListener;
import br.com.fenvitia.jshtv.utils.PicassoImageHelper;
import br.com.fenvitia.jshtv.utils.TileFocus;

import java.util.ArrayList;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;

public class StreamBrowserListFragment extends Fragment {

    /**
     * Holds the streams of every page, not just this one; the constructors replace a null argument
     * with an empty list.
     */
    private ArrayList<Stream> mData;
    /**
     * Zero-based page index, so page 2 shows entries 20 to 29 of mData.
     */
    private int mPage;

    // variáveis de tiles
    private ConstraintLayout tile1, tile2, tile3, tile4, tile5, tile6, tile7, tile8, tile9, tile10;
    private ImageView image1, image2, image3, image4, image5, image6, image7, image8, image9, image10;
    private ImageView new1, new2, new3, new4, new5, new6, new7, new8, new9, new10;
    private TextView title1, title2, title3, title4, title5, title6, title7, title8, title9, title10;
    /**
     * Remembers a focus request made before the view exists so that onCreateView can apply it; the
     * flag is never reset, so each later view recreation focuses tile 1 again.
     */
    private boolean mFocusOnFirst = false;

    /**
     * Receives the 1-based index of the tile that gains focus; while it is null, focus changes
     * only resize and select the tile.
     */
    private ITileFocusedListener mTileFocusedListener;

    /**
     * With an empty list every index falls outside it, so all ten tiles end up invisible.
     */
    public StreamBrowserListFragment() {
        this.mData = new ArrayList<Stream>();
        this.mPage = 0;
    }

    public StreamBrowserListFragment(ArrayList<Stream> data, int page) {
        this.mData = (data != null) ? data : new ArrayList<Stream>();
        this.mPage = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_fragment_stream_browser, container, false);
        atribuirViews(view);
        popularTiles();
        // Runs after the tiles are bound and filled, so the focus lands on a tile that already has
        // its content.
        if (mFocusOnFirst && tile1 != null) {
            tile1.requestFocus();
        }
        return view;
    }

    /**
     * The flag is set first so that the request is kept when the view is not yet created; if tile1
     * is already bound, it is focused at once.
     */
    public void requestFocusOnFirstTile() {
        mFocusOnFirst = true;
        if (tile1 != null) {
            tile1.requestFocus();
        }
    }

    private void popularTiles() {
        ArrayList<Model> tiles = this.toModelList();
        if (tiles == null || tiles.isEmpty()) return;

        if (mData == null) {
            mData = new ArrayList<>();
        }

        // Offset of this page in mData; for example, page 3 starts at 30, so tile 5 (i = 4) shows
        // mData.get(34).
        int start = mPage * 10;

        for (int i = 0; i < tiles.size(); i++) {
            final Model tile = tiles.get(i);
            final int idx = start + i;

            // Limpa a imagem e o texto anterior para não "vazar" conteúdo de outra página
            tile.image.setImageDrawable(null);
            tile.title.setText("");

            // Indexes past the end of the list or below zero take the else branch; with 23 streams
            // on page 2, start is 20, tiles 1 to 3 are filled and tiles 4 to 10 are hidden.
            if (idx >= 0 && idx < mData.size()) {
                final Stream stream = mData.get(idx);

                tile.title.setText(stream.getName() != null ? stream.getName() : "");
                tile.title.setSelected(true);

                tile.tile.setVisibility(View.VISIBLE);

                String imageUrl = stream.getStreamIcon();
                PicassoImageHelper.loadPosterWithFallback(getContext(), imageUrl, stream.getName(), tile.image, this);

                // The badge shows only when the stream name passes the new-content term check;
                // otherwise GONE makes it take no space.
                boolean isNew = ParentalUtils.hasNewContentTerm(stream.getName());
                tile.getNewIndicator().setVisibility(isNew ? View.VISIBLE : View.GONE);

                // The lambda captures this tile's stream, so a click sends that stream's type and
                // id under the keys "streamType" and "streamId"; the next fill replaces the
                // listener.
                tile.tile.setOnClickListener(v -> {
                    Intent intent = new Intent(getContext(), VodInfoActivity.class);
                    intent.putExtra("streamType", stream.getStreamType());
                    intent.putExtra("streamId", stream.getStreamId());
                    startActivity(intent);
                });
            } else {
                // INVISIBLE rather than GONE keeps the other tiles in their grid positions, and
                // removing the click listener makes an empty slot open nothing.
                tile.tile.setVisibility(View.INVISIBLE);
                tile.tile.setOnClickListener(null);
                tile.getNewIndicator().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before toModelList, whose Model entries would otherwise hold null views that
     * popularTiles dereferences.
     */
    private void atribuirViews(View view) {
        tile1 = (ConstraintLayout) view.findViewById(R.id.tile1);
        image1 = (ImageView) view.findViewById(R.id.image1);
        new1 = (ImageView) view.findViewById(R.id.new1);
        title1 = (TextView) view.findViewById(R.id.title1);

        tile2 = (ConstraintLayout) view.findViewById(R.id.tile2);
        image2 = (ImageView) view.findViewById(R.id.image2);
        new2 = (ImageView) view.findViewById(R.id.new2);
        title2 = (TextView) view.findViewById(R.id.title2);

        tile3 = (ConstraintLayout) view.findViewById(R.id.tile3);
        image3 = (ImageView) view.findViewById(R.id.image3);
        new3 = (ImageView) view.findViewById(R.id.new3);
        title3 = (TextView) view.findViewById(R.id.title3);

        tile4 = (ConstraintLayout) view.findViewById(R.id.tile4);
        image4 = (ImageView) view.findViewById(R.id.image4);
        new4 = (ImageView) view.findViewById(R.id.new4);
        title4 = (TextView) view.findViewById(R.id.title4);

        tile5 = (ConstraintLayout) view.findViewById(R.id.tile5);
        image5 = (ImageView) view.findViewById(R.id.image5);
        new5 = (ImageView) view.findViewById(R.id.new5);
        title5 = (TextView) view.findViewById(R.id.title5);

        tile6 = (ConstraintLayout) view.findViewById(R.id.tile6);
        image6 = (ImageView) view.findViewById(R.id.image6);
        new6 = (ImageView) view.findViewById(R.id.new6);
        title6 = (TextView) view.findViewById(R.id.title6);

        tile7 = (ConstraintLayout) view.findViewById(R.id.tile7);
        image7 = (ImageView) view.findViewById(R.id.image7);
        new7 = (ImageView) view.findViewById(R.id.new7);
        title7 = (TextView) view.findViewById(R.id.title7);

        tile8 = (ConstraintLayout) view.findViewById(R.id.tile8);
        image8 = (ImageView) view.findViewById(R.id.image8);
        new8 = (ImageView) view.findViewById(R.id.new8);
        title8 = (TextView) view.findViewById(R.id.title8);

        tile9 = (ConstraintLayout) view.findViewById(R.id.tile9);
        image9 = (ImageView) view.findViewById(R.id.image9);
        new9 = (ImageView) view.findViewById(R.id.new9);
        title9 = (TextView) view.findViewById(R.id.title9);

        tile10 = (ConstraintLayout) view.findViewById(R.id.tile10);
        image10 = (ImageView) view.findViewById(R.id.image10);
        new10 = (ImageView) view.findViewById(R.id.new10);
        title10 = (TextView) view.findViewById(R.id.title10);

        // Listener de foco compartilhado por todos os tiles
        View.OnFocusChangeListener tileListener = (v, hasFocus) -> {
            // Runs on both gaining and losing focus, so the size and the selected state always
            // follow focus.
            TileFocus.expand(v, hasFocus);
            v.setSelected(hasFocus);

            // Only focus gains are reported, and only while a listener is set.
            if (hasFocus && mTileFocusedListener != null) {
                // The index comes from comparing the view by identity with the bound tiles, giving
                // 1 to 10; a view that matches none leaves 0.
                int tileIndex = 0;
                if (v == tile1) tileIndex = 1;
                else if (v == tile2) tileIndex = 2;
                else if (v == tile3) tileIndex = 3;
                else if (v == tile4) tileIndex = 4;
                else if (v == tile5) tileIndex = 5;
                else if (v == tile6) tileIndex = 6;
                else if (v == tile7) tileIndex = 7;
                else if (v == tile8) tileIndex = 8;
                else if (v == tile9) tileIndex = 9;
                else if (v == tile10) tileIndex = 10;

                mTileFocusedListener.tileFocused(tileIndex);
            }
        };

        // All ten tiles share this one listener instance; the identity lookup inside it is what
        // tells them apart.
        tile1.setOnFocusChangeListener(tileListener);
        tile2.setOnFocusChangeListener(tileListener);
        tile3.setOnFocusChangeListener(tileListener);
        tile4.setOnFocusChangeListener(tileListener);
        tile5.setOnFocusChangeListener(tileListener);
        tile6.setOnFocusChangeListener(tileListener);
        tile7.setOnFocusChangeListener(tileListener);
        tile8.setOnFocusChangeListener(tileListener);
        tile9.setOnFocusChangeListener(tileListener);
        tile10.setOnFocusChangeListener(tileListener);
    }

    /**
     * Returns a new list of ten entries in tile order, so list position i is tile i+1 and data
     * offset start+i in popularTiles.
     */
    public ArrayList<Model> toModelList() {
        ArrayList<Model> tilesModelList = new ArrayList<>();
        tilesModelList.add(new Model(tile1, image1, new1, title1));
        tilesModelList.add(new Model(tile2, image2, new2, title2));
        tilesModelList.add(new Model(tile3, image3, new3, title3));
        tilesModelList.add(new Model(tile4, image4, new4, title4));
        tilesModelList.add(new Model(tile5, image5, new5, title5));
        tilesModelList.add(new Model(tile6, image6, new6, title6));
        tilesModelList.add(new Model(tile7, image7, new7, title7));
        tilesModelList.add(new Model(tile8, image8, new8, title8));
        tilesModelList.add(new Model(tile9, image9, new9, title9));
        tilesModelList.add(new Model(tile10, image10, new10, title10));
        return tilesModelList;
    }

    /**
     * The focus listener reads this field at each focus gain, so setting it later takes effect
     * without rebinding the tiles.
     */
    public void setTileFocusedListener(ITileFocusedListener listener) {
        this.mTileFocusedListener = listener;
    }

    /**
     * Groups the four views of one tile; as a non-static inner class, each instance keeps a
     * reference to the enclosing fragment.
     */
    class Model {
        public ConstraintLayout tile;
        public ImageView image;
        public ImageView newIndicator;
        public TextView title;

        public Model(ConstraintLayout t, ImageView i, ImageView n, TextView th) {
            tile = t;
            image = i;
            newIndicator = n;
            title = th;
        }

        public ImageView getNewIndicator() {
            return newIndicator;
        }
    }

}
