/*
 * Provides an on-screen keyboard search over either the series catalog or the VOD catalog, chosen
 * by the "streamType" extra. onCreate reads the extras and binds the views, then starts a
 * background load that turns the catalog and category JSON into lists. After that it wires the
 * keys. Each key press edits the EditText, and its TextWatcher reruns doSearch on every change.
 * doSearch filters the loaded streams by name and, for kids or soap mode, by category. It hands
 * the result to a horizontal adapter. A query typed before loading finishes gets no results,
 * because doSearch returns until mBaseStreams is filled.
 */
package br.com.fenvitia.jshtv.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.SearchStreamAdapter;
import br.com.fenvitia.jshtv.auth.App;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import p001a.p002b.iptvplayerbase.Model.xtream.Category;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.Model.xtream.series.Series;
import p001a.p002b.iptvplayerbase.Utils.ParentalUtils;
import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class SearchStreamActivity extends BaseActivity {

    private static final String TAG = "SearchStreamActivity";

    // Variáveis de Controle
    private boolean mIsKid = false;
    /**
     * Set from the "isSoap" extra; in soap mode results are limited to soap categories and the
     * "NOVELA | " prefix is removed from shown names.
     */
    private boolean mIsSoap = false;
    /**
     * "series" selects the series JSON; any other non-null value loads the VOD JSON.
     */
    private String mStreamType;

    // Views
    private TextView mBtnA, mBtnB, mBtnC, mBtnD, mBtnE, mBtnF, mBtnG, mBtnH, mBtnI, mBtnJ, mBtnK, mBtnL, mBtnM, mBtnN, mBtnO, mBtnP, mBtnQ, mBtnR, mBtnS, mBtnT, mBtnU, mBtnV, mBtnW, mBtnX, mBtnY, mBtnZ;
    private TextView mBtn0, mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9;
    private ImageView mBtnDel, mBtnSpace, mBtnClear;
    private EditText mSearchInput;
    private RecyclerView mList;
    private SearchStreamAdapter mSearchStreamAdapter;

    // Dados
    private ArrayList<Stream> mBaseStreams = new ArrayList<>();
    private ArrayList<Category> mCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_stream);

        // Initialised here because the background load falls back to PreferenceHelper.getString.
        PreferenceHelper.init(getApplicationContext());

        Bundle args = getIntent().getExtras();
        if (args != null) {
            mStreamType = args.getString("streamType");
            mIsKid = args.getBoolean("isKids", false);
            mIsSoap = args.getBoolean("isSoap", false);
        }

        // With no stream type the activity finishes before any view is bound or listener set.
        if (mStreamType == null) {
            finish();
            return;
        }

        bindViews();

        mSearchStreamAdapter = new SearchStreamAdapter();
        mList.setHasFixedSize(true);
        // Define que a lista de resultados será horizontal
        mList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mList.setAdapter(mSearchStreamAdapter);


        setupFullscreen();
        // Loading runs on its own thread, so the keys are wired and usable before the data exists.
        carregarDados();
        configurarClicksNosBotoes();
    }

    private void bindViews() {
        mBtnA = findViewById(R.id.btn_a); mBtnB = findViewById(R.id.btn_b); mBtnC = findViewById(R.id.btn_c); mBtnD = findViewById(R.id.btn_d); mBtnE = findViewById(R.id.btn_e); mBtnF = findViewById(R.id.btn_f); mBtnG = findViewById(R.id.btn_g); mBtnH = findViewById(R.id.btn_h); mBtnI = findViewById(R.id.btn_i); mBtnJ = findViewById(R.id.btn_j); mBtnK = findViewById(R.id.btn_k); mBtnL = findViewById(R.id.btn_l); mBtnM = findViewById(R.id.btn_m); mBtnN = findViewById(R.id.btn_n); mBtnO = findViewById(R.id.btn_o); mBtnP = findViewById(R.id.btn_p); mBtnQ = findViewById(R.id.btn_q); mBtnR = findViewById(R.id.btn_r); mBtnS = findViewById(R.id.btn_s); mBtnT = findViewById(R.id.btn_t); mBtnU = findViewById(R.id.btn_u); mBtnV = findViewById(R.id.btn_v); mBtnW = findViewById(R.id.btn_w); mBtnX = findViewById(R.id.btn_x); mBtnY = findViewById(R.id.btn_y); mBtnZ = findViewById(R.id.btn_z);
        mBtn0 = findViewById(R.id.btn_0); mBtn1 = findViewById(R.id.btn_1); mBtn2 = findViewById(R.id.btn_2); mBtn3 = findViewById(R.id.btn_3); mBtn4 = findViewById(R.id.btn_4); mBtn5 = findViewById(R.id.btn_5); mBtn6 = findViewById(R.id.btn_6); mBtn7 = findViewById(R.id.btn_7); mBtn8 = findViewById(R.id.btn_8); mBtn9 = findViewById(R.id.btn_9);
        mBtnDel = findViewById(R.id.btn_del); mBtnSpace = findViewById(R.id.btn_space); mBtnClear = findViewById(R.id.btn_clear);
        mSearchInput = findViewById(R.id.search_input);
        mList = findViewById(R.id.list);
    }

    private void carregarDados() {
        new Thread(() -> {
            try {
                boolean isSeries = "series".equals(mStreamType);
                Gson gson = new Gson();

                // --- Carregamento dos Streams (VOD ou Series) ---
                String streamJson = null;
                // The in-memory JSON on App is preferred; the saved preference is used only when
                // it is null or empty.
                if (App.getInstance() != null) {
                    streamJson = isSeries ? App.getInstance().getSeriesJson() : App.getInstance().getVodJson();
                }
                if (StringUtils.isNullOrEmpty(streamJson)) {
                    String prefKey = isSeries ? "series_json" : "vod_json";
                    streamJson = PreferenceHelper.getString(prefKey, null);
                }

                // Built in a local list and published on the UI thread once filled, so a search
                // never iterates a list that is still being modified.
                final ArrayList<Stream> baseStreams = new ArrayList<>();
                if (!StringUtils.isNullOrEmpty(streamJson)) {
                    if (isSeries) {
                        Type listType = new TypeToken<List<Series>>() {}.getType();
                        List<Series> series = gson.fromJson(streamJson, listType);
                        if (series != null) {
                            // Each Series is mapped to a Stream so one adapter and one filter
                            // serve both types: the series id becomes the stream id, the cover
                            // becomes the icon, and the type is set to "series".
                            for (Series s : series) {
                                Stream st = new Stream();
                                st.setStreamId(s.getSeriesId());
                                st.setName(s.getName());
                                st.setStreamIcon(s.getCover());
                                st.setCategoryId(s.getCategoryId());
                                st.setStreamType("series");
                                baseStreams.add(st);
                            }
                        }
                    } else {
                        Type listType = new TypeToken<List<Stream>>() {}.getType();
                        List<Stream> streams = gson.fromJson(streamJson, listType);
                        if (streams != null) baseStreams.addAll(streams);
                    }
                }

                // --- Carregamento das Categorias (VOD ou Series) ---
                String categoryJson = null;
                if (App.getInstance() != null) {
                    categoryJson = isSeries ? App.getInstance().getCatSeriesJson() : App.getInstance().getCatVodJson();
                }
                if (StringUtils.isNullOrEmpty(categoryJson)) {
                    String prefKey = isSeries ? "cat_series_json" : "cat_vod_json";
                    categoryJson = PreferenceHelper.getString(prefKey, null);
                }
                // A new list is assigned rather than the old one cleared.
                mCategories = new ArrayList<>();
                if (!StringUtils.isNullOrEmpty(categoryJson)) {
                    Type listType = new TypeToken<List<Category>>() {}.getType();
                    List<Category> cats = gson.fromJson(categoryJson, listType);
                    if (cats != null) mCategories.addAll(cats);
                }

                // Published after the categories too, which a search reads once streams exist.
                runOnUiThread(() -> mBaseStreams = baseStreams);
                Log.d(TAG, "Dados carregados. Streams: " + baseStreams.size() + " Cats: " + mCategories.size());

            } catch (Exception e) {
                Log.e(TAG, "Erro ao carregar dados", e);
            }
        }).start();
    }

    private void configurarClicksNosBotoes() {
        // The typed text is the button's own label, so a key inserts whatever the layout shows on
        // it.
        View.OnClickListener keyboardListener = v -> adicionarTexto(((TextView) v).getText().toString());
        mBtnA.setOnClickListener(keyboardListener); mBtnB.setOnClickListener(keyboardListener); mBtnC.setOnClickListener(keyboardListener); mBtnD.setOnClickListener(keyboardListener); mBtnE.setOnClickListener(keyboardListener); mBtnF.setOnClickListener(keyboardListener); mBtnG.setOnClickListener(keyboardListener); mBtnH.setOnClickListener(keyboardListener); mBtnI.setOnClickListener(keyboardListener); mBtnJ.setOnClickListener(keyboardListener); mBtnK.setOnClickListener(keyboardListener); mBtnL.setOnClickListener(keyboardListener); mBtnM.setOnClickListener(keyboardListener); mBtnN.setOnClickListener(keyboardListener); mBtnO.setOnClickListener(keyboardListener); mBtnP.setOnClickListener(keyboardListener); mBtnQ.setOnClickListener(keyboardListener); mBtnR.setOnClickListener(keyboardListener); mBtnS.setOnClickListener(keyboardListener); mBtnT.setOnClickListener(keyboardListener); mBtnU.setOnClickListener(keyboardListener); mBtnV.setOnClickListener(keyboardListener); mBtnW.setOnClickListener(keyboardListener); mBtnX.setOnClickListener(keyboardListener); mBtnY.setOnClickListener(keyboardListener); mBtnZ.setOnClickListener(keyboardListener);
        mBtn0.setOnClickListener(keyboardListener); mBtn1.setOnClickListener(keyboardListener); mBtn2.setOnClickListener(keyboardListener); mBtn3.setOnClickListener(keyboardListener); mBtn4.setOnClickListener(keyboardListener); mBtn5.setOnClickListener(keyboardListener); mBtn6.setOnClickListener(keyboardListener); mBtn7.setOnClickListener(keyboardListener); mBtn8.setOnClickListener(keyboardListener); mBtn9.setOnClickListener(keyboardListener);
        mBtnSpace.setOnClickListener(v -> adicionarTexto(" "));
        mBtnDel.setOnClickListener(v -> apagarUltimoCaracter());
        mBtnClear.setOnClickListener(v -> limparTexto());

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // An empty query clears the list instead of searching, since every name contains
                // the empty string and would match.
                if (s.toString().length() == 0) {
                    mSearchStreamAdapter.setData(new ArrayList<>());
                } else {
                    doSearch(s.toString());
                }
            }
        });
    }

    private void doSearch(final String queryStr) {
        // Returning here leaves the adapter showing whatever it had before.
        if (mBaseStreams == null || mBaseStreams.isEmpty()) return;

        // Both the query and each name are lower-cased with the same locale, so matching ignores
        // case: "MAT" matches "The Matrix".
        final String query = queryStr.toLowerCase(Locale.getDefault());
        final ArrayList<Stream> filtered = new ArrayList<>();

        final List<String> targetCategoryIds = new ArrayList<>();
        boolean checkByCategory = false;

        // Category filtering only starts when categories were loaded; with none, kids and soap
        // searches match on name alone.
        if (mCategories != null && !mCategories.isEmpty()) {
            // Se for para buscar por categoria KIDS
            if (mIsKid) {
                checkByCategory = true;
                for (Category cat : mCategories) {
                    // A category counts as kids when ParentalUtils.hasKidsTerms accepts its name.
                    if (ParentalUtils.hasKidsTerms(cat.getCategoryName())) {
                        targetCategoryIds.add(cat.getCategoryId());
                    }
                }
            }
            // Se for para buscar por categoria SOAP
            else if (mIsSoap) {
                checkByCategory = true;

                String soapTemplate = getResources().getString(R.string.soap_term);

                for (Category cat : mCategories) {
                    // Apenas verifica se o termo está contido no nome da categoria.
                    if (cat.getCategoryName() != null && cat.getCategoryName().contains(soapTemplate)) {
                        targetCategoryIds.add(cat.getCategoryId());
                    }
                }
            }
        }


        // --- LOOP DE FILTRAGEM PRINCIPAL ---
        for (Stream stream : mBaseStreams) {
            // Null entries and names flagged by hasAdultTerms are dropped before the query is
            // checked, in every mode.
            if (stream == null || ParentalUtils.hasAdultTerms(stream.getName())) continue;

            String name = stream.getName();
            if (name == null || !name.toLowerCase(Locale.getDefault()).contains(query)) continue;

            // Condição de categoria:
            boolean categoryMatch = !checkByCategory || (stream.getCategoryId() != null && targetCategoryIds.contains(stream.getCategoryId()));

            if (categoryMatch) {
                // Limpa o nome para exibição
                if (mIsSoap && name != null) {
                    // The JSON round trip yields a new Stream, so renaming it leaves the object in
                    // mBaseStreams untouched. For example, "NOVELA | Foo" is shown as "Foo" while
                    // later searches still see the full name.
                    Gson gson = new Gson();
                    stream = gson.fromJson(gson.toJson(stream), Stream.class);
                    stream.setName(name.replace("NOVELA | ", ""));
                }
                filtered.add(stream);
            }
        }

        // The TextWatcher calls doSearch on the UI thread, where runOnUiThread runs the action at
        // once.
        runOnUiThread(() -> {
            if (mSearchStreamAdapter != null) mSearchStreamAdapter.setData(filtered);
        });
    }

    private void adicionarTexto(String text) {
        // append fires the TextWatcher, so each key press reruns the search.
        mSearchInput.append(text);
    }

    private void apagarUltimoCaracter() {
        String texto = mSearchInput.getText().toString();
        if (texto.length() > 0) {
            // setText triggers the TextWatcher as well; deleting the last character leaves empty
            // text, which clears the list.
            mSearchInput.setText(texto.substring(0, texto.length() - 1));
            // setText puts the cursor at the start, so it is moved back to the end of the text.
            mSearchInput.setSelection(mSearchInput.getText().length());
        }
    }

    private void limparTexto() {
        mSearchInput.setText("");
    }

    /**
     * Only delegates to BaseActivity.
     */
    @Override
    public void setupFullscreen() {
        super.setupFullscreen();
    }
}
