/*
 * Shows the watched-history streams in a four-column grid, reusing the favourites layout with its
 * title changed. onCreate binds the views and adapter, then starts an asynchronous load whose
 * result replaces the list field and goes to the adapter. The count label is kept in step both by
 * an adapter data observer and by direct sets after each load, clear or failure. The edit button
 * toggles the adapter's delete overlay, and the delete button opens an inline confirm panel whose
 * confirm clears the stored history and empties the grid. The load subscription is disposed in
 * onDestroy.
 */
package br.com.fenvitia.jshtv.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.HistoryAdapter;
import br.com.fenvitia.jshtv.home.HomeShortcutDataHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.CLog;

public class HistoryActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private TextView mCount;
    private TextView mActivityTitle;
    private PlayerIptv mPlayerIptv;
    /**
     * Holds the list last handed to the adapter; the load, the error path and the clear each
     * replace this reference rather than add to it.
     */
    private List<Stream> mStreamsFavoritados;
    private HistoryAdapter mHistoryAdapter;

    private ImageButton mEditBtn;
    private ImageButton mDelBtn;

    private LinearLayout mDeleteDialog;
    private Button mConfirmDialog;
    private Button mCancelDialog;
    private Disposable mHistoryDisposable;

    /**
     * Starts empty so the field is never null before the first load delivers.
     */
    public HistoryActivity(){
        mStreamsFavoritados = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view ids below are the ones the favourites screen also looks up, since both screens
        // use this layout.
        setContentView(R.layout.activity_favorites);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPlayerIptv = ((App) getApplication()).getPlayerIptvInstance(this);

        this.mCount          = (TextView) findViewById(R.id.count);
        this.mActivityTitle  = (TextView) findViewById(R.id.activity_title);
        this.mRecyclerView   = (RecyclerView) findViewById(R.id.rv_lista);
        mEditBtn             = (ImageButton) findViewById(R.id.btnEdit);
        mDelBtn              = (ImageButton) findViewById(R.id.btnDel);
        mDeleteDialog        = (LinearLayout) findViewById(R.id.delete_all_dialog);
        mConfirmDialog       = (Button) findViewById(R.id.dialog_confirm);
        mCancelDialog        = (Button) findViewById(R.id.dialog_cancel);

        mActivityTitle.setText(getResources().getString(R.string.history));

        this.mHistoryAdapter = new HistoryAdapter(mPlayerIptv);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        this.mRecyclerView.setAdapter(mHistoryAdapter);
        mHistoryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // runOnUiThread runs the update at once when already on the main thread and posts
                // it otherwise; the label shows the adapter's count, so 7 items gives "7".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HistoryActivity.this.mCount.setText(String.format("%d",HistoryActivity.this.mHistoryAdapter.getItemCount()));
                    }
                });
            }
        });

        carregarStreamsJaVistos();

        // A one-element array lets the anonymous listeners share and flip the flag, which a final
        // local boolean could not do.
        final boolean[] isEditing = {false};
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditing[0] = !isEditing[0];
                mHistoryAdapter.showDelOverlay(isEditing[0]);
                mEditBtn.setImageDrawable(getResources().getDrawable(isEditing[0] ? R.drawable.icon_edit_blue : R.drawable.icon_edit));
            }
        });
        mEditBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The blue icon shows only when editing and unfocused; while focused the plain
                // icon shows even in edit mode, so leaving focus while editing brings back blue.
                mEditBtn.setImageDrawable(getResources().getDrawable(isEditing[0] && !hasFocus ? R.drawable.icon_edit_blue : R.drawable.icon_edit));
            }
        });
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the icon is reset here; the editing flag and the overlay keep their state.
                mEditBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_edit));
                showDelDialog();
            }
        });

        setupFullscreen();
    }

    /********************************* DIALOG *****************************************************/
    private void showDelDialog(){
        // Each call sets both listeners again, replacing the previous ones, so opening the panel
        // repeatedly does not stack handlers.
        mDeleteDialog.setVisibility(View.VISIBLE);
        // Focus starts on cancel, so pressing select straight away closes the panel without
        // clearing anything.
        mCancelDialog.requestFocus();
        mCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.setVisibility(View.GONE);
                // Focus goes back to the delete button that opened the panel.
                mDelBtn.requestFocus();
            }
        });

        mConfirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.setVisibility(View.GONE);
                // Stored history is cleared first, then the grid gets a fresh empty list and the
                // count is set to 0 directly.
                HomeShortcutDataHelper.clearHistory(HistoryActivity.this, mPlayerIptv);
                HistoryActivity.this.mStreamsFavoritados = new ArrayList<>();
                mHistoryAdapter.setData(HistoryActivity.this.mStreamsFavoritados);
                mCount.setText(String.format("%d",0));
            }
        });
    }

    private void carregarStreamsJaVistos(){
        // Results are observed on the main thread so both consumers can touch views, while
        // subscribeOn places the upstream work on a computation thread whatever its position in
        // the chain.
        mHistoryDisposable = HomeShortcutDataHelper.loadHistory(this, mPlayerIptv)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<List<Stream>>() {
                    @Override
                    public void accept(List<Stream> streams) throws Exception {
                        // A null result is taken as empty, so size() below cannot throw and the
                        // count reads 0.
                        HistoryActivity.this.mStreamsFavoritados = streams != null ? streams : new ArrayList<>();
                        mHistoryAdapter.setData(HistoryActivity.this.mStreamsFavoritados);
                        mCount.setText(String.format("%d",HistoryActivity.this.mStreamsFavoritados.size()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Logs with a fallback text when the throwable has no message, then shows
                        // an empty grid with count 0.
                        CLog.e(getClass().getSimpleName(),"carregarStreamsJaVistos",throwable.getMessage() != null ? throwable.getMessage() : "Error ",throwable);
                        HistoryActivity.this.mStreamsFavoritados = new ArrayList<>();
                        mHistoryAdapter.setData(HistoryActivity.this.mStreamsFavoritados);
                        mCount.setText(String.format("%d",0));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending load from updating views after the activity is destroyed.
        if (mHistoryDisposable != null) {
            mHistoryDisposable.dispose();
        }
        super.onDestroy();
    }

}
