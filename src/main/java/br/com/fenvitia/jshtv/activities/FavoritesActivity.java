package br.com.fenvitia.jshtv.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.FavoriteAdapter;
import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;

/**
 * Screen with the favorite channels, movies and series in a four-column grid. It has a count
 * label, an edit toggle that turns on the delete overlay, and an inline confirm panel for clearing
 * all favorites.
 */
public class FavoritesActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private TextView mCount;
    private PlayerIptv mPlayerIptv;
    private List<Stream> mStreamsFavoritados;
    private FavoriteAdapter mFavoriteAdapter;
    private Disposable mFavoritesDisposable;

    private ImageButton mEditBtn;
    private ImageButton mDelBtn;

    private LinearLayout mDeleteDialog;
    private Button mConfirmDialog;
    private Button mCancelDialog;

    /**
     * The list is created here, before onCreate, because the load appends to this one instance.
     */
    public FavoritesActivity(){
        mStreamsFavoritados = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPlayerIptv = ((App) getApplication()).getPlayerIptvInstance(this);

        this.mCount         = (TextView)    findViewById(R.id.count);
        this.mRecyclerView  = (RecyclerView) findViewById(R.id.rv_lista);
        mEditBtn            = (ImageButton) findViewById(R.id.btnEdit);
        mDelBtn             = (ImageButton) findViewById(R.id.btnDel);
        mDeleteDialog       = (LinearLayout) findViewById(R.id.delete_all_dialog);
        mConfirmDialog      = (Button) findViewById(R.id.dialog_confirm);
        mCancelDialog       = (Button) findViewById(R.id.dialog_cancel);

        this.mFavoriteAdapter = new FavoriteAdapter(mPlayerIptv);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        this.mRecyclerView.setAdapter(mFavoriteAdapter);
        // Only onChanged is overridden, so the count follows full data-set changes, not item-range
        // notifications.
        mFavoriteAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                FavoritesActivity.this.mCount.setText(String.valueOf(FavoritesActivity.this.mFavoriteAdapter.getItemCount()));
            }
        });

        // This runs after the adapter is attached, so results that arrive have a grid to fill.
        carregarStreamsFavoritados();

        // A one-element array lets the anonymous listeners flip the flag, because captured locals
        // must be effectively final.
        final boolean[] isEditing = {false};
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditing[0] = !isEditing[0];
                mFavoriteAdapter.showDelOverlay(isEditing[0]);
            }
        });
        mEditBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The icon is blue only while editing and the button is unfocused. When focused it
                // always shows the plain icon.
                mEditBtn.setImageDrawable(getResources().getDrawable(isEditing[0] && !hasFocus ? R.drawable.icon_edit_blue : R.drawable.icon_edit));
            }
        });
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon goes back to plain before the confirm panel appears. The editing
                // flag itself is left as it is.
                mEditBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_edit));
                showDelDialog();
            }
        });
    }

    /********************************* DIALOG *****************************************************/
    private void showDelDialog(){
        mDeleteDialog.setVisibility(View.VISIBLE);
        // Focus starts on Cancel, so an immediate select press closes the panel without clearing
        // anything.
        mCancelDialog.requestFocus();
        // Both click listeners are set again each time the panel opens, replacing the earlier
        // ones.
        mCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.setVisibility(View.GONE);
                // Focus goes back to the delete button so D-pad navigation resumes where the panel
                // was opened.
                mDelBtn.requestFocus();
            }
        });

        mConfirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.setVisibility(View.GONE);
                // Stored favorites are cleared first, then the grid gets a fresh empty list and
                // the count is set to 0 directly.
                HomeShortcutDataHelper.clearFavorites(FavoritesActivity.this, mPlayerIptv);
                mFavoriteAdapter.setData(new ArrayList<Stream>());
                mCount.setText(String.valueOf(0));
            }
        });
    }

    /**
     * The app's catalog channels, movies and series that are favourites (the player's stored ones
     * and the app's own copy), sorted by name, as the clock menu lists them. They are appended to
     * the shared list, which is handed whole to the adapter.
     */
    private void carregarStreamsFavoritados(){
        // The catalog is read and the favourites picked out on a computation thread, and only the
        // final result moves to the main thread.
        mFavoritesDisposable = HomeShortcutDataHelper.loadFavorites(this, mPlayerIptv)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<List<Stream>>() {
                    @Override
                    public void accept(List<Stream> streams) {
                        mStreamsFavoritados.addAll(streams);
                        mFavoriteAdapter.setData(mStreamsFavoritados);
                        mCount.setText(String.valueOf(mStreamsFavoritados.size()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed load leaves the grid as it is.
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (mFavoritesDisposable != null) {
            mFavoritesDisposable.dispose();
        }
        super.onDestroy();
    }
}
