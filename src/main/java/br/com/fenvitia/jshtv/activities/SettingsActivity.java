/*
 * Drives a settings screen for a TV player in one of two modes, picked by the boolean "settings"
 * intent extra: a side menu whose items swap the right-hand panel on focus, or a view that only
 * changes the parental PIN. In menu mode, loadAvailableServers asks the panel API for this
 * device's playlists. handlePlaylistsResponse turns the reply into availableServers plus the
 * update fields, and updateServersSummary and renderServersList redraw from that list. The
 * connected server is found by matching a normalized base URL, user and password against
 * PlayerIptv values and several PreferenceHelper keys, tried in a fixed fallback order. Picking
 * another server rewrites those keys, clears cached session data and restarts the app at
 * SplashScreenActivity.
 */
package br.com.fenvitia.jshtv.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.auth.PreferenceHelper;
import br.com.fenvitia.jshtv.cache.AppCache;
import br.com.fenvitia.jshtv.utils.PanelBrandingHelper;
import br.com.fenvitia.jshtv.utils.PanelConfig;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import p001a.p002b.iptvplayerbase.Data.ISevenApi;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.NetworkUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingsActivity extends BaseActivity {

    /**
     * One connectable playlist, parsed from a panel entry or rebuilt from stored credentials; the
     * whole list is serialized with Gson into "multi_server_list_json".
     */
    private static class ServerOption {
        String id;
        String name;
        String baseUrl;
        String username;
        String password;
        String statusText;
        /**
         * rawExpireDate keeps the first non-empty expiry text from the panel entry. expireAtMillis
         * is the parsed epoch time, and 0 marks a zero or negative day count.
         */
        String rawExpireDate;
        Long expireAtMillis;
        /**
         * Set by isExpiredFromJson from status words, active flags or the expiry time, and it
         * overrides the time check in isExpired.
         */
        boolean explicitExpired;

        /**
         * A server counts only when base URL, user and password are all non-blank. Entries failing
         * this are dropped from the list, never treated as current and never switched to.
         */
        boolean isValid() {
            return baseUrl != null && !baseUrl.trim().isEmpty()
                    && username != null && !username.trim().isEmpty()
                    && password != null && !password.trim().isEmpty();
        }

        /**
         * The explicit flag wins. Otherwise the entry is expired only for a positive timestamp
         * already in the past, so the 0 marker counts here only through explicitExpired.
         */
        boolean isExpired() {
            if (explicitExpired) return true;
            return expireAtMillis != null && expireAtMillis > 0 && expireAtMillis < System.currentTimeMillis();
        }
    }

    private SharedPreferences mSharedPreferences;
    private TextView mTitle;
    private ImageButton mSwitchBlockAdult;
    private LinearLayout mAccountDataBtn;
    private LinearLayout mBlockBtn;
    private LinearLayout mResetPasswordBtn;

    private Button mButtonChangePassword;
    private TextView mTextSuccess;
    private ConstraintLayout mLayoutBlockAdult;
    private ConstraintLayout mLayoutResetPassword;
    private ConstraintLayout mAccountInfoLayout;
    private TextView mValidity;
    private TextView mAccountDeviceId;
    private TextView mAccountMac;

    private LinearLayout mServersBtn;
    private ConstraintLayout mServersLayout;
    private TextView mServersCount;
    private TextView mServersCurrent;
    private LinearLayout mServersListContainer;


    private LinearLayout mClearWatchHistoryBtn;
    private LinearLayout mUpdateAppBtn;
    private ConstraintLayout mUpdateAppLayout;
    private TextView mUpdateStatus;
    private TextView mVersionCurrent;
    private TextView mVersionAvailable;
    private TextView mDownloadUrl;
    private Button mBtnOpenUpdateUrl;
    /**
     * The next three fields hold the last panel reply: version text, APK link, and the refusal
     * message when "success" is false. They stay null until a reply arrives, and the update panel
     * refetches while the first two are both blank.
     */
    private String panelVersionAvailable;
    private String panelApkUrl;
    private String panelRefusal;

    private final Gson gson = new Gson();
    /**
     * Holds the panel request subscription; clearing it in onDestroy disposes it, so no reply
     * handler runs against a destroyed activity.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Servers in display order. The current server may be inserted at index 0, and an empty list
     * means nothing has loaded, which triggers a fetch when the servers panel opens.
     */
    private final List<ServerOption> availableServers = new ArrayList<>();

    /**
     * One character per field: passChar1 to passChar4 take the current PIN and passChar5 to
     * passChar8 take the new one, laid out as two rows of four.
     */
    private EditText
            passChar1,
            passChar2,
            passChar3,
            passChar4,
            passChar5,
            passChar6,
            passChar7,
            passChar8;

    /**
     * Inflated once in onCreate and reused by every unlock dialog, so it must be detached from the
     * previous dialog before being set on a new one.
     */
    private View dialogUnlockContent;
    private EditText
            passChar1Dialog,
            passChar2Dialog,
            passChar3Dialog,
            passChar4Dialog;

    private Button btnUnlockContent;
    private TextView mTextSuccessDialog;
    private AlertDialog mDialogUnlockContent;

    /**
     * Last character typed into each change-PIN field. The change button reads the EditTexts
     * directly and resets these strings afterwards.
     */
    String pass1, pass2, pass3, pass4, pass5, pass6, pass7, pass8;
    /**
     * Real digits of the unlock dialog, needed because each dialog field is overwritten with "*"
     * as soon as a digit is typed.
     */
    String pass1Dialog, pass2Dialog, pass3Dialog, pass4Dialog;

    /**
     * Becomes true after the first correct PIN and is never reset here, so later taps on the
     * switch toggle without asking again while this activity lives.
     */
    private boolean senhaCorretaJaEntrada = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        ConstraintLayout mLayout = findViewById(R.id.main_layout);
        mTitle = findViewById(R.id.title);
        mLayoutBlockAdult = findViewById(R.id.layout_block_adult);

        mLayoutResetPassword = findViewById(R.id.reset_password_layout);

        mSwitchBlockAdult = findViewById(R.id.switch_block_adult);
        mAccountDataBtn = findViewById(R.id.account_data_btn);
        mAccountInfoLayout = findViewById(R.id.account_data_layout);

        mBlockBtn = findViewById(R.id.block_btn);
        mResetPasswordBtn = findViewById(R.id.reset_password_btn);
        mValidity = findViewById(R.id.validity);
        mAccountDeviceId = findViewById(R.id.account_device_id);
        mAccountMac = findViewById(R.id.account_mac);

        mServersBtn = findViewById(R.id.servers_btn);
        mServersLayout = findViewById(R.id.servers_layout);
        mServersCount = findViewById(R.id.servers_count);
        mServersCurrent = findViewById(R.id.servers_current);
        mServersListContainer = findViewById(R.id.servers_list_container);

        mUpdateAppBtn = findViewById(R.id.update_app_btn);
        mClearWatchHistoryBtn = findViewById(R.id.clear_watch_history_btn);
        mUpdateAppLayout = findViewById(R.id.update_app_layout);
        mUpdateStatus = findViewById(R.id.update_status);
        mVersionCurrent = findViewById(R.id.version_current);
        mVersionAvailable = findViewById(R.id.version_available);
        mDownloadUrl = findViewById(R.id.download_url);
        mBtnOpenUpdateUrl = findViewById(R.id.btn_open_update_url);

        passChar1 = findViewById(R.id.passChar1);
        passChar2 = findViewById(R.id.passChar2);
        passChar3 = findViewById(R.id.passChar3);
        passChar4 = findViewById(R.id.passChar4);
        passChar5 = findViewById(R.id.passChar5);
        passChar6 = findViewById(R.id.passChar6);
        passChar7 = findViewById(R.id.passChar7);
        passChar8 = findViewById(R.id.passChar8);

        // These run while availableServers is still empty, so they show values from stored
        // preferences until the panel reply redraws them.
        updateValidityText();
        updateAccountDeviceInfo();
        updateCurrentVersionText();
        updatePanelUpdateUi();
        updateServersSummary();

        // Inflated without a parent; AlertDialog.setView attaches it each time the unlock dialog
        // is built.
        dialogUnlockContent = LayoutInflater.from(this).inflate(R.layout.dialog_parental_password, null, false);

        passChar1Dialog = dialogUnlockContent.findViewById(R.id.passChar1Dialog);
        passChar2Dialog = dialogUnlockContent.findViewById(R.id.passChar2Dialog);
        passChar3Dialog = dialogUnlockContent.findViewById(R.id.passChar3Dialog);
        passChar4Dialog = dialogUnlockContent.findViewById(R.id.passChar4Dialog);

        btnUnlockContent = dialogUnlockContent.findViewById(R.id.btn_unlock_content);
        mTextSuccessDialog = dialogUnlockContent.findViewById(R.id.text_success_dialog);

        mButtonChangePassword = findViewById(R.id.btn_change_password);
        mTextSuccess = findViewById(R.id.text_success);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // With no extras or no "settings" flag this is false and the full menu mode is used.
        boolean is_settings = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("settings", false);
        mLayout.setBackground(getResources().getDrawable(is_settings ? R.drawable.bg_setting_page : R.drawable.home_bg));

        PanelBrandingHelper.applyBackground(this, R.id.main_layout, R.drawable.bg_home);

        // PIN-only mode shows the change-PIN panel, hides the adult-lock panel and the servers and
        // update menu items, and skips every menu listener below.
        mLayoutBlockAdult.setVisibility(is_settings ? View.GONE : View.VISIBLE);
        mLayoutResetPassword.setVisibility(is_settings ? View.VISIBLE : View.GONE);

        mAccountDataBtn.setVisibility(View.VISIBLE);
        if (mResetPasswordBtn != null) mResetPasswordBtn.setVisibility(View.VISIBLE);
        if (mServersBtn != null) mServersBtn.setVisibility(is_settings ? View.GONE : View.VISIBLE);
        if (mUpdateAppBtn != null) mUpdateAppBtn.setVisibility(is_settings ? View.GONE : View.VISIBLE);
        if (mClearWatchHistoryBtn != null) mClearWatchHistoryBtn.setVisibility(View.VISIBLE);

        // Explicit D-pad targets are set before the listeners so that focus moves along the menu
        // order instead of the default geometric search.
        configurarNavegacaoDeFoco();

        if (!is_settings) {
            // "parental" defaults to true, so with nothing stored the switch shows as on;
            // alternarBloquearAdultos uses the same default when flipping.
            boolean block = mSharedPreferences.getBoolean("parental", true);

            mTitle.setText(R.string.bloqueio);

            mSwitchBlockAdult.setImageDrawable(getResources().getDrawable(block ? R.drawable.switch_on : R.drawable.switch_off));
            mSwitchBlockAdult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap asks for the PIN; after a correct entry later taps toggle
                    // directly.
                    if (!senhaCorretaJaEntrada) {
                        // A view can have only one parent, so the shared content is removed from
                        // the previous dialog's container before setView attaches it again.
                        if (dialogUnlockContent.getParent() != null) {
                            ((ViewGroup) dialogUnlockContent.getParent()).removeView(dialogUnlockContent);
                        }

                        // Clearing fires the dialog watchers with empty text, which they ignore,
                        // so focus does not jump while the fields are reset.
                        passChar1Dialog.setText("");
                        passChar2Dialog.setText("");
                        passChar3Dialog.setText("");
                        passChar4Dialog.setText("");
                        mTextSuccessDialog.setVisibility(View.GONE);

                        passChar1Dialog.requestFocus();

                        mDialogUnlockContent = new AlertDialog.Builder(SettingsActivity.this)
                                .setView(dialogUnlockContent)
                                .setCancelable(true)
                                .show();
                    } else {
                        alternarBloquearAdultos();
                    }
                }
            });

            // The menu panels switch as soon as D-pad focus lands on an item, without a click.
            // Each handler hides every other panel so that only one stays visible.
            mAccountDataBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mLayoutBlockAdult.setVisibility(View.GONE);
                        mLayoutResetPassword.setVisibility(View.GONE);
                        if (mServersLayout != null) mServersLayout.setVisibility(View.GONE);
                        if (mUpdateAppLayout != null) mUpdateAppLayout.setVisibility(View.GONE);
                        mAccountInfoLayout.setVisibility(View.VISIBLE);
                        mTitle.setText(R.string.account_info);
                    }
                }
            });

            mBlockBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mLayoutBlockAdult.setVisibility(View.VISIBLE);
                        mAccountInfoLayout.setVisibility(View.GONE);
                        if (mServersLayout != null) mServersLayout.setVisibility(View.GONE);
                        if (mUpdateAppLayout != null) mUpdateAppLayout.setVisibility(View.GONE);
                        mLayoutResetPassword.setVisibility(View.GONE);
                        mTitle.setText(R.string.bloqueio);
                    }
                }
            });

            if (mResetPasswordBtn != null) {
                mResetPasswordBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mLayoutBlockAdult.setVisibility(View.GONE);
                            mAccountInfoLayout.setVisibility(View.GONE);
                            if (mServersLayout != null) mServersLayout.setVisibility(View.GONE);
                            if (mUpdateAppLayout != null) mUpdateAppLayout.setVisibility(View.GONE);
                            mLayoutResetPassword.setVisibility(View.VISIBLE);
                            // The title is set from a literal here while the other items use
                            // string resources.
                            mTitle.setText("Trocar senha");
                        }
                    }
                });

                mResetPasswordBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResetPasswordPanelAndFocus();
                    }
                });
            }

            if (mServersBtn != null) {
                mServersBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mLayoutBlockAdult.setVisibility(View.GONE);
                            mAccountInfoLayout.setVisibility(View.GONE);
                            mLayoutResetPassword.setVisibility(View.GONE);
                            if (mUpdateAppLayout != null) mUpdateAppLayout.setVisibility(View.GONE);
                            if (mServersLayout != null) mServersLayout.setVisibility(View.VISIBLE);
                            mTitle.setText("Servidores");
                            // The summary is redrawn from the current list, and a fetch starts
                            // only when nothing has loaded, so refocusing after a reply does not
                            // repeat the request.
                            updateServersSummary();
                            if (availableServers.isEmpty()) {
                                loadAvailableServers();
                            }
                        }
                    }
                });

                mServersBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openServersPanel();
                    }
                });
            }

            if (mUpdateAppBtn != null) {
                mUpdateAppBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mLayoutBlockAdult.setVisibility(View.GONE);
                            mAccountInfoLayout.setVisibility(View.GONE);
                            mLayoutResetPassword.setVisibility(View.GONE);
                            if (mServersLayout != null) mServersLayout.setVisibility(View.GONE);
                            if (mUpdateAppLayout != null) mUpdateAppLayout.setVisibility(View.VISIBLE);
                            mTitle.setText("Update Aplicativo");
                            updateCurrentVersionText();
                            updatePanelUpdateUi();
                            // The playlists request also carries the update fields, so it is
                            // repeated only when both the version and the APK link are still
                            // blank.
                            if ((panelVersionAvailable == null || panelVersionAvailable.trim().isEmpty())
                                    && (panelApkUrl == null || panelApkUrl.trim().isEmpty())) {
                                loadAvailableServers();
                            }
                        }
                    }
                });

                // The click handlers repeat what focus already shows, so touch or select still
                // opens the panel when focus did not move.
                mUpdateAppBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpdateAppPanel();
                    }
                });
            }

            if (mClearWatchHistoryBtn != null) {
                mClearWatchHistoryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmClearWatchHistory();
                    }
                });
            }

            if (mBtnOpenUpdateUrl != null) {
                mBtnOpenUpdateUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPanelApkUrl();
                    }
                });
            }

            // Carrega servidores, validade e dados de atualização do painel.
            loadAvailableServers();
        } else {
            // PIN-only mode: no menu listeners are attached, and focus goes straight to the first
            // current-PIN field.
            mTitle.setText("Trocar senha");

            // Dá foco direto no primeiro campo da senha atual.
            passChar1.post(new Runnable() {
                @Override
                public void run() {
                    passChar1.requestFocus();
                    passChar1.setSelection(passChar1.getText().length());
                }
            });
        }

        // Runs in both modes and must come after the dialog views are bound, since it also wires
        // the dialog fields and the unlock button.
        configurarCamposSenha();
        setupFullscreen();
    }

    private void configurarNavegacaoDeFoco() {
        // Menu lateral: Dados da conta -> Trocar senha -> Servidores -> Atualizar app -> Limpar assistidos.
        // Trocar senha: campos atuais -> campos novos -> botão trocar.
        if (mResetPasswordBtn != null && passChar1 != null) {
            // Right from the change-PIN menu item enters the first current-PIN field; left from
            // that field comes back.
            mResetPasswordBtn.setNextFocusRightId(R.id.passChar1);
        }

        if (mAccountDataBtn != null && mResetPasswordBtn != null) {
            mAccountDataBtn.setNextFocusDownId(R.id.reset_password_btn);
        }

        if (mResetPasswordBtn != null && mServersBtn != null) {
            mResetPasswordBtn.setNextFocusDownId(R.id.servers_btn);
        }

        if (mServersBtn != null && mUpdateAppBtn != null) {
            mServersBtn.setNextFocusDownId(R.id.update_app_btn);
        }

        if (mUpdateAppBtn != null && mServersBtn != null) {
            mUpdateAppBtn.setNextFocusUpId(R.id.servers_btn);
            if (mClearWatchHistoryBtn != null) {
                mUpdateAppBtn.setNextFocusDownId(R.id.clear_watch_history_btn);
                mClearWatchHistoryBtn.setNextFocusUpId(R.id.update_app_btn);
            }
        }

        if (mServersBtn != null && mResetPasswordBtn != null) {
            mServersBtn.setNextFocusUpId(R.id.reset_password_btn);
        }

        // Campos da troca de senha: sempre mantendo a ordem visual.
        if (passChar1 != null) {
            passChar1.setNextFocusLeftId(R.id.reset_password_btn);
            passChar1.setNextFocusRightId(R.id.passChar2);
            passChar1.setNextFocusDownId(R.id.passChar5);
        }
        if (passChar2 != null) {
            passChar2.setNextFocusLeftId(R.id.passChar1);
            passChar2.setNextFocusRightId(R.id.passChar3);
            passChar2.setNextFocusDownId(R.id.passChar6);
        }
        if (passChar3 != null) {
            passChar3.setNextFocusLeftId(R.id.passChar2);
            passChar3.setNextFocusRightId(R.id.passChar4);
            passChar3.setNextFocusDownId(R.id.passChar7);
        }
        if (passChar4 != null) {
            passChar4.setNextFocusLeftId(R.id.passChar3);
            passChar4.setNextFocusDownId(R.id.passChar8);
        }
        if (passChar5 != null) {
            passChar5.setNextFocusUpId(R.id.passChar1);
            passChar5.setNextFocusLeftId(R.id.passChar4);
            passChar5.setNextFocusRightId(R.id.passChar6);
        }
        if (passChar6 != null) {
            passChar6.setNextFocusUpId(R.id.passChar2);
            passChar6.setNextFocusLeftId(R.id.passChar5);
            passChar6.setNextFocusRightId(R.id.passChar7);
        }
        if (passChar7 != null) {
            passChar7.setNextFocusUpId(R.id.passChar3);
            passChar7.setNextFocusLeftId(R.id.passChar6);
            passChar7.setNextFocusRightId(R.id.passChar8);
        }
        if (passChar8 != null) {
            passChar8.setNextFocusUpId(R.id.passChar4);
            passChar8.setNextFocusLeftId(R.id.passChar7);
            passChar8.setNextFocusDownId(R.id.btn_change_password);
        }
        if (mButtonChangePassword != null) {
            // Up from the change button returns to the start of the new-PIN row.
            mButtonChangePassword.setNextFocusUpId(R.id.passChar5);
        }
    }

    /**
     * Prefers the list entry matching the active credentials, then the one matching the stored
     * selection. If lookup throws, null is passed and the overload falls back to stored
     * preferences.
     */
    private void updateValidityText() {
        ServerOption server = null;
        try {
            server = findConnectedServerOption();
            if (server == null) server = findSelectedServerOption();
        } catch (Exception ignored) {
        }
        updateValidityText(server);
    }

    /**
     * Resolves expiry text into one of three lines: a formatted date while it lies ahead, an
     * expired line once it has passed, or the raw text when it cannot be parsed. With no data at
     * all the default line stays.
     */
    private void updateValidityText(ServerOption server) {
        String text = "Vencimento do cliente: Não informado";

        try {
            String rawExp = server != null ? firstNonEmpty(server.rawExpireDate) : null;
            Long expireAt = server != null ? server.expireAtMillis : null;

            // Without a raw date from the server, preference keys are tried in this order:
            // current, then selected server expiry, then panel and plain expiry keys from three
            // stores. The first non-blank value wins.
            if (rawExp == null || rawExp.trim().isEmpty()) {
                SharedPreferences prefsIptv = PlayerIptv.getSharedPreferences(this);
                SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(this);
                String pref1 = PreferenceHelper.getString("current_server_expire_raw", null);
                String pref1b = PreferenceHelper.getString("selected_server_expire_raw", null);
                String pref2 = getPref(def, "panel_expire_date");
                String pref2b = PreferenceHelper.getString("panel_expire_date", null);
                String pref3 = getPref(prefsIptv, "panel_expire_date");
                String pref4 = getPref(def, "expire_date");
                String pref5 = PreferenceHelper.getString("expire_date", null);
                rawExp = firstNonEmpty(pref1, pref1b, pref2, pref2b, pref3, pref4, pref5);
            }

            // A server's own millis take precedence; only a missing or non-positive value makes
            // the raw text get parsed.
            if ((expireAt == null || expireAt <= 0) && rawExp != null) {
                expireAt = parseExpirationToMillis(rawExp);
            }

            // A date-only value parses to midnight at the start of that day in the default zone,
            // so on the expiry day itself it already shows as expired.
            if (expireAt != null && expireAt > 0) {
                // Displayed as dd/MM/yyyy whatever layout the raw text had, for example a
                // yyyy-MM-dd value.
                String dateBr = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(expireAt));
                if (expireAt >= System.currentTimeMillis()) {
                    text = "Vencimento do cliente: " + dateBr;
                } else {
                    text = "Cliente vencido em: " + dateBr;
                }
            } else if (rawExp != null && !rawExp.trim().isEmpty()) {
                // Mantém o dado como veio no cadastro do servidor/playlist.
                text = "Vencimento do cliente: " + rawExp.trim();
            }
        } catch (Exception ignored) {
        }

        if (mValidity != null) {
            mValidity.setText(text);
        }
    }

    /**
     * Any failure reading the key, including a value stored with another type, reads as absent.
     */
    private String getPref(SharedPreferences sp, String key) {
        try {
            return sp != null ? sp.getString(key, null) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Turns panel or preference expiry text into epoch millis, or returns null. Blank, "0" and
     * "null" count as absent.
     */
    private Long parseExpirationToMillis(String raw) {
        if (raw == null) return null;
        try {
            String value = raw.trim();
            if (value.isEmpty() || "0".equals(value) || "null".equalsIgnoreCase(value)) return null;

            // Timestamp em segundos (10 dígitos) ou milissegundos (13 dígitos).
            if (value.matches("^\\d{10,13}$")) {
                long millis = Long.parseLong(value);
                return value.length() == 13 ? millis : millis * 1000L;
            }

            // Patterns are tried in this order and the first to parse wins. Non-lenient parsing
            // rejects impossible days or months, and Locale.US keeps digit parsing stable.
            String[] patterns = new String[]{
                    "yyyy-MM-dd",
                    "dd/MM/yyyy",
                    "yyyy/MM/dd",
                    "yyyy-MM-dd HH:mm:ss",
                    "dd-MM-yyyy"
            };

            for (String pattern : patterns) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
                    sdf.setLenient(false);
                    java.util.Date date = sdf.parse(value);
                    if (date != null) return date.getTime();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Only the device identifier row is shown; a missing, blank or failing identifier shows "--".
     */
    private void updateAccountDeviceInfo() {
        String deviceId = "--";

        try {
            deviceId = NetworkUtils.getPreferredIdentifierFormatted(this);
        } catch (Exception ignored) {
        }

        String text = (deviceId != null && !deviceId.trim().isEmpty()) ? deviceId : "--";

        if (mAccountDeviceId != null) {
            mAccountDeviceId.setText("ID do dispositivo: " + text);
        }

        // O layout exibe apenas o ID do dispositivo.
        if (mAccountMac != null) {
            mAccountMac.setVisibility(View.GONE);
            mAccountMac.setText("");
        }
    }

    /**
     * Reads versionName from the package manager and falls back to "--" when the lookup fails or
     * the name is blank.
     */
    private void updateCurrentVersionText() {
        if (mVersionCurrent == null) return;
        String versionName = "--";
        try {
            android.content.pm.PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = String.valueOf(pInfo.versionName);
        } catch (Exception ignored) {
        }

        if (versionName == null || versionName.trim().isEmpty()) {
            versionName = "--";
        }
        mVersionCurrent.setText("Versão atual: " + versionName);
    }

    /**
     * Redraws the update panel from the last panel reply, and does nothing unless all four views
     * exist in the layout.
     */
    private void updatePanelUpdateUi() {
        if (mUpdateStatus == null || mVersionAvailable == null || mDownloadUrl == null || mBtnOpenUpdateUrl == null) {
            return;
        }

        String availableVersion = panelVersionAvailable != null ? panelVersionAvailable.trim() : "";
        String apkUrl = panelApkUrl != null ? panelApkUrl.trim() : "";

        mVersionAvailable.setText("Versão disponível: " + (availableVersion.isEmpty() ? "--" : availableVersion));
        mDownloadUrl.setText("Link de download: " + (apkUrl.isEmpty() ? "--" : apkUrl));

        // Without a link the open button is disabled and dimmed to half opacity. openPanelApkUrl
        // repeats the check for clicks that arrive anyway.
        mBtnOpenUpdateUrl.setEnabled(!apkUrl.isEmpty());
        mBtnOpenUpdateUrl.setAlpha(apkUrl.isEmpty() ? 0.5f : 1f);

        String currentVersion = "";
        try {
            android.content.pm.PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = String.valueOf(pInfo.versionName);
        } catch (Exception ignored) {
        }

        // The comparison is plain text ignoring case, not numeric, so "1.2" and "1.2.0" count as
        // different and any differing value shows "Nova versão disponível". A reply without a
        // version keeps the "checking" text.
        if (availableVersion.isEmpty()) {
            mUpdateStatus.setText("Verificando atualização...");
        } else if (currentVersion != null && currentVersion.trim().equalsIgnoreCase(availableVersion)) {
            mUpdateStatus.setText("Aplicativo atualizado");
        } else {
            mUpdateStatus.setText("Nova versão disponível");
        }
    }

    /**
     * History is erased only when OK is pressed; cancel dismisses without changes. The player
     * instance is fetched before the dialog opens.
     */
    private void confirmClearWatchHistory() {
        PlayerIptv iptvInstance = ((App) getApplication()).getPlayerIptvInstance(this);

        new AlertDialog.Builder(this)
                .setTitle("Limpar histórico")
                .setMessage("Deseja apagar o histórico de assistidos e o continuar assistindo de filmes e séries?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    VodResumeHelper.clearAllVodSeriesHistory(this, iptvInstance);
                    Toast.makeText(this, "Histórico limpo com sucesso", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens the panel's APK link with ACTION_VIEW; when no app can handle it, the exception is
     * caught and a toast is shown instead.
     */
    private void openPanelApkUrl() {
        String apkUrl = panelApkUrl != null ? panelApkUrl.trim() : "";
        if (apkUrl.isEmpty()) {
            Toast.makeText(this, "Link de atualização indisponível no painel", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Não foi possível abrir o link de atualização", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click path matching the update item's focus handler: show the update panel, refresh both
     * version lines, and fetch when no update data has arrived.
     */
    private void openUpdateAppPanel() {
        mLayoutBlockAdult.setVisibility(View.GONE);
        mAccountInfoLayout.setVisibility(View.GONE);
        mLayoutResetPassword.setVisibility(View.GONE);
        if (mServersLayout != null) mServersLayout.setVisibility(View.GONE);
        if (mUpdateAppLayout != null) mUpdateAppLayout.setVisibility(View.VISIBLE);
        mTitle.setText("Update Aplicativo");
        updateCurrentVersionText();
        updatePanelUpdateUi();

        if ((panelVersionAvailable == null || panelVersionAvailable.trim().isEmpty())
                && (panelApkUrl == null || panelApkUrl.trim().isEmpty())) {
            loadAvailableServers();
        }
    }

    /**
     * Returns a trimmed string, or null for a missing key, a JSON null, a blank value, the literal
     * "null" or a value that cannot be read as a string.
     */
    private String getAsCleanString(JsonObject obj, String key) {
        try {
            if (obj == null || key == null || !obj.has(key) || obj.get(key).isJsonNull()) return null;
            String value = obj.get(key).getAsString();
            if (value == null) return null;
            value = value.replace("/", "/").trim();
            return value.isEmpty() || "null".equalsIgnoreCase(value) ? null : value;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A new Retrofit client is built for each request, with the panel base URL from PanelConfig;
     * replies come back as a raw body wrapped in an Rx type.
     */
    private ISevenApi createSevenApi() {
        return new Retrofit.Builder()
                .baseUrl(PanelConfig.getPanelBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ISevenApi.class);
    }

    /**
     * Without a device identifier no request is made and only the summary is redrawn from what is
     * already known.
     */
    private void loadAvailableServers() {
        String deviceId = null;
        try {
            deviceId = NetworkUtils.getPreferredIdentifierFormatted(this);
        } catch (Exception ignored) {
        }

        if (deviceId == null || deviceId.trim().isEmpty()) {
            updateServersSummary();
            return;
        }

        // The identifier is trimmed and upper-cased with Locale.ROOT before sending. The request
        // runs on the IO scheduler and its result is handled on the main thread, where views may
        // be touched.
        mDisposables.add(createSevenApi().getPlaylists(deviceId.trim().toUpperCase(Locale.ROOT), getPackageName(), PanelConfig.getAppKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::handlePlaylistsResponse,
                        throwable -> {
                            ensureCurrentServerPresent();
                            updatePanelUpdateUi();
                            updateServersSummary();
                        }
                ));
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }

    /**
     * Rebuilds availableServers from one panel reply. The list is cleared first, and every exit
     * path re-adds the stored current server when its credentials are complete.
     */
    private void handlePlaylistsResponse(ResponseBody body) {
        availableServers.clear();

        try {
            // string() reads the whole body at once on the main thread.
            String raw = body != null ? body.string() : null;
            raw = sanitizeJsonResponse(raw);

            // An empty reply keeps the update fields from the previous reply, since they are only
            // overwritten further down.
            if (raw == null || raw.trim().isEmpty()) {
                ensureCurrentServerPresent();
                updateServersSummary();
                return;
            }

            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
            // A refusal ("success" false) carries the panel's message, which the screen shows.
            panelRefusal = root.has("success") && !root.get("success").getAsBoolean() ? firstNonEmpty(getAsCleanString(root, "message"), "consulta recusada") : null;

            // Both update fields are overwritten on every parsed reply and become null when the
            // keys are missing.
            panelVersionAvailable = getAsCleanString(root, "android_version_code");
            panelApkUrl = getAsCleanString(root, "apk_url");
            updatePanelUpdateUi();

            // Entries that are not objects, or that lack a usable URL, user or password, are
            // skipped without stopping the loop.
            JsonArray urls = root.has("urls") && root.get("urls").isJsonArray()
                    ? root.getAsJsonArray("urls")
                    : null;

            if (urls != null) {
                for (JsonElement element : urls) {
                    if (!element.isJsonObject()) continue;
                    ServerOption option = parseServerOption(element.getAsJsonObject());
                    if (option != null && option.isValid()) {
                        availableServers.add(option);
                    }
                }
            }

            // The current server is merged in before saving, so the stored JSON also holds it with
            // its credentials.
            ensureCurrentServerPresent();
            PreferenceHelper.putString("multi_server_list_json", gson.toJson(availableServers));

        } catch (Exception ignored) {
            ensureCurrentServerPresent();
            updatePanelUpdateUi();
        }

        // Runs after success and failure alike so the count, current name, expiry and list always
        // match availableServers.
        updateServersSummary();
    }

    // Recorta o trecho entre o primeiro '{' e o último '}' da resposta.
    private String sanitizeJsonResponse(String raw) {
        if (raw == null) return null;
        try {
            String value = raw.trim();
            int first = value.indexOf('{');
            int last = value.lastIndexOf('}');
            if (first >= 0 && last > first) {
                value = value.substring(first, last + 1);
            }
            return value;
        } catch (Exception ignored) {
            return raw;
        }
    }

    /**
     * Adds the server from stored credentials unless the list already has it. A match is either
     * the same id or the same normalized URL with user and password equal ignoring case.
     */
    private void ensureCurrentServerPresent() {
        ServerOption current = buildCurrentServerOption();
        if (current == null || !current.isValid()) return;

        for (ServerOption option : availableServers) {
            if (option == null) continue;
            if (safeEquals(option.id, current.id)
                    || (normalizeUrl(option.baseUrl).equals(normalizeUrl(current.baseUrl))
                    && safeEquals(option.username, current.username)
                    && safeEquals(option.password, current.password))) {
                // A matching entry that lacks a name borrows the stored name, so the list and the
                // summary label the same server alike.
                if (option.name == null || option.name.trim().isEmpty()) {
                    option.name = current.name;
                }
                return;
            }
        }

        // Index 0 puts the connected server first, and updateServersSummary falls back to the
        // first entry's name.
        availableServers.add(0, current);
    }

    /**
     * Builds the connected server from the player's values, then the current, panel and selected
     * preference keys. Any of URL, user or password missing gives null.
     */
    private ServerOption buildCurrentServerOption() {
        try {
            String dns = firstNonEmpty(
                    PlayerIptv.getApiUrl(this),
                    PreferenceHelper.getString("current_server_dns", null),
                    PreferenceHelper.getString("panel_dns", null),
                    PreferenceHelper.getString("selected_server_dns", null)
            );
            String user = firstNonEmpty(
                    PlayerIptv.getUsername(this),
                    PreferenceHelper.getString("current_server_user", null),
                    PreferenceHelper.getSavedUser(),
                    PreferenceHelper.getString("selected_server_user", null)
            );
            String pass = firstNonEmpty(
                    PlayerIptv.getPassword(this),
                    PreferenceHelper.getString("current_server_pass", null),
                    PreferenceHelper.getSavedPass(),
                    PreferenceHelper.getString("selected_server_pass", null)
            );

            if (dns == null || user == null || pass == null) return null;

            ServerOption option = new ServerOption();
            option.baseUrl = normalizeUrl(dns);
            option.username = user;
            option.password = pass;
            // Without a stored id the id is the base URL joined to the user name with "|", the
            // same shape parseServerOption uses.
            option.id = firstNonEmpty(PreferenceHelper.getString("current_server_id", null), PreferenceHelper.getString("selected_server_id", null), option.baseUrl + "|" + option.username);
            option.name = firstNonEmpty(PreferenceHelper.getString("current_server_name", null), PreferenceHelper.getString("selected_server_name", null), "Servidor atual");
            return option.isValid() ? option : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Finds the list entry matching the selected server keys, with saved login credentials as
     * fallback. It gives up when both URL and user are absent.
     */
    private ServerOption findSelectedServerOption() {
        try {
            String selectedDns = normalizeUrl(PreferenceHelper.getString("selected_server_dns", null));
            String selectedUser = firstNonEmpty(PreferenceHelper.getString("selected_server_user", null), PreferenceHelper.getSavedUser());
            String selectedPass = firstNonEmpty(PreferenceHelper.getString("selected_server_pass", null), PreferenceHelper.getSavedPass());

            if ((selectedDns == null || selectedDns.isEmpty()) && (selectedUser == null || selectedUser.isEmpty())) {
                return null;
            }

            for (ServerOption option : availableServers) {
                if (option == null) continue;
                if (normalizeUrl(option.baseUrl).equals(selectedDns)
                        && safeEquals(option.username, selectedUser)
                        && safeEquals(option.password, selectedPass)) {
                    return option;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Turns one panel entry into a ServerOption. A get.php URL whose query holds username=a and
     * password=b yields the base URL up to the slash before get.php, user a and password b, unless
     * explicit fields override them.
     */
    private ServerOption parseServerOption(JsonObject item) {
        try {
            String url = getJsonString(item, "url");
            String username = firstNonEmpty(getJsonString(item, "username"), getQueryParam(url, "username"));
            String password = firstNonEmpty(getJsonString(item, "password"), getQueryParam(url, "password"));
            String baseUrl = extractBaseUrl(url);
            // The id and default name are computed before the null check. The fallback name counts
            // entries already added, so the third valid unnamed entry becomes "Servidor 3".
            String id = firstNonEmpty(getJsonString(item, "id"), baseUrl + "|" + username);
            String playlistName = firstNonEmpty(
                    getJsonString(item, "playlist_name"),
                    getJsonString(item, "title"),
                    "Servidor " + (availableServers.size() + 1)
            );

            if (baseUrl == null || username == null || password == null) return null;

            ServerOption option = new ServerOption();
            option.id = id;
            option.name = playlistName;
            option.baseUrl = baseUrl;
            option.username = username;
            option.password = password;
            // Status text is taken from "status_text", then "status", then "message", the first
            // non-empty one.
            option.statusText = firstNonEmpty(getJsonString(item, "status_text"), getJsonString(item, "status"), getJsonString(item, "message"));
            // These expiry keys are tried in the same order as in parseExpireFromJson, so the
            // stored text and the parsed time come from the same key.
            option.rawExpireDate = firstNonEmpty(
                    getJsonString(item, "expire_date"),
                    getJsonString(item, "expiration_date"),
                    getJsonString(item, "exp_date"),
                    getJsonString(item, "expires_at"),
                    getJsonString(item, "due_date")
            );
            option.expireAtMillis = parseExpireFromJson(item);
            option.explicitExpired = isExpiredFromJson(item, option.expireAtMillis);
            return option;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Builds the status line under each server name; null gives an unavailable line.
     */
    private String buildServerStatusText(ServerOption option, boolean isCurrent) {
        if (option == null) {
            return "Status: Indisponível";
        }
        String statusText = humanizeServerStatus(option.statusText, isCurrent, option.isExpired());
        return "Status: " + statusText;
    }

    /**
     * Precedence: the connected server always reads as connected, then expiry wins, then known
     * status words map to fixed labels. Blank status reads as available, and any other text is
     * shown as given.
     */
    private String humanizeServerStatus(String rawStatus, boolean isCurrent, boolean isExpired) {
        if (isCurrent) return "Conectado";
        if (isExpired) return "Vencido";

        String status = rawStatus == null ? "" : rawStatus.trim();
        // Upper-cases with the default locale before matching the fixed English words.
        String upper = status.toUpperCase();

        switch (upper) {
            case "ACTIVE":
            case "ENABLED":
            case "VALID":
            case "OK":
            case "ONLINE":
            case "AVAILABLE":
                return "Disponível para acesso";
            case "EXPIRED":
            case "INACTIVE":
            case "DISABLED":
            case "BLOCKED":
            case "OFFLINE":
                return "Vencido";
            default:
                return status.isEmpty() ? "Disponível para acesso" : status;
        }
    }

    /**
     * Resolves expiry from explicit date keys first, then from a count of days from now.
     */
    private Long parseExpireFromJson(JsonObject item) {
        String expRaw = firstNonEmpty(
                getJsonString(item, "expire_date"),
                getJsonString(item, "expiration_date"),
                getJsonString(item, "exp_date"),
                getJsonString(item, "expires_at"),
                getJsonString(item, "due_date")
        );

        Long parsed = parseExpirationToMillis(expRaw);
        if (parsed != null) return parsed;

        String daysRaw = firstNonEmpty(
                getJsonString(item, "validity_days"),
                getJsonString(item, "remaining_days"),
                getJsonString(item, "days"),
                getJsonString(item, "dias")
        );

        // A day count of 30 gives now plus 2592000000 ms. Zero or negative counts return the 0
        // marker, and non-numeric text returns null.
        if (daysRaw != null) {
            try {
                long days = Long.parseLong(daysRaw.trim());
                if (days <= 0) return 0L;
                return System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days);
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Decides expiry in order: status words, then active or enabled flags, then the expiry time.
     */
    private boolean isExpiredFromJson(JsonObject item, Long expireAtMillis) {
        String status = firstNonEmpty(getJsonString(item, "status"), getJsonString(item, "status_text"), getJsonString(item, "message"));
        if (status != null) {
            String normalized = status.trim().toLowerCase(Locale.ROOT);
            // Expired words are checked before active words, so "inactive" is caught here even
            // though it contains "active", and "inativo" likewise although it contains "ativo".
            if (normalized.contains("venc") || normalized.contains("expir") || normalized.contains("expired") || normalized.contains("inactive") || normalized.contains("inativo") || normalized.contains("blocked") || normalized.contains("bloque")) {
                return true;
            }
            if (normalized.contains("active") || normalized.contains("ativo") || normalized.contains("dispon")) {
                return false;
            }
        }

        String active = firstNonEmpty(getJsonString(item, "active"), getJsonString(item, "enabled"));
        if (active != null) {
            String value = active.trim().toLowerCase(Locale.ROOT);
            // Only "0", "false" or "no" mark expiry; any other value falls through to the time
            // check.
            if ("0".equals(value) || "false".equals(value) || "no".equals(value)) return true;
        }

        // Expired when the time is the 0 marker from a non-positive day count, or a positive time
        // already in the past.
        return expireAtMillis != null && expireAtMillis == 0L
                || (expireAtMillis != null && expireAtMillis > 0 && expireAtMillis < System.currentTimeMillis());
    }

    /**
     * Returns the value untrimmed; a missing key, a JSON null or a value that cannot be read as a
     * string gives null.
     */
    private String getJsonString(JsonObject obj, String key) {
        try {
            if (obj == null || !obj.has(key) || obj.get(key).isJsonNull()) return null;
            return obj.get(key).getAsString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns the first parameter whose name equals param ignoring case, with no URL decoding.
     * Without '?' the whole string is scanned as a query.
     */
    private String getQueryParam(String url, String param) {
        if (url == null) return null;
        try {
            String query = url;
            int idx = query.indexOf('?');
            if (idx >= 0) query = query.substring(idx + 1);
            String[] parts = query.split("&");
            for (String p : parts) {
                String[] kv = p.split("=", 2);
                if (kv.length == 2 && param.equalsIgnoreCase(kv[0])) {
                    return kv[1];
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private String extractBaseUrl(String url) {
        if (url == null) return null;
        try {
            String value = url.trim();
            if (value.isEmpty()) return null;
            if (!value.startsWith("http://") && !value.startsWith("https://")) {
                value = "http://" + value;
            }
            int index = value.indexOf("/get.php");
            if (index > 0) return value.substring(0, index + 1);
            index = value.indexOf("/player_api.php");
            if (index > 0) return value.substring(0, index + 1);
            int q = value.indexOf('?');
            if (q > 0) value = value.substring(0, q);
            return value.endsWith("/") ? value : value + "/";
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Refreshes the count, the current-server line, the expiry line and the list together. Nothing
     * happens unless both summary views exist.
     */
    private void updateServersSummary() {
        if (mServersCount == null || mServersCurrent == null) return;

        ServerOption connected = findConnectedServerOption();
        String currentName = connected != null ? connected.name : null;

        // Name fallback: the connected entry's name, then stored current or selected names, then
        // the first list entry.
        if (currentName == null || currentName.trim().isEmpty()) {
            currentName = firstNonEmpty(
                    PreferenceHelper.getString("current_server_name", null),
                    PreferenceHelper.getString("selected_server_name", null)
            );
        }

        if ((currentName == null || currentName.trim().isEmpty()) && !availableServers.isEmpty()) {
            currentName = availableServers.get(0).name;
        }

        int total = availableServers.size();
        // An empty list always shows the loading text, including after a failed request with no
        // stored server.
        if (total <= 0) {
            mServersCount.setText("Conexões disponíveis: carregando...");
            mServersCurrent.setText("Servidor atual: " + (currentName != null ? currentName : "Padrão do painel"));
            updateValidityText(connected != null ? connected : findSelectedServerOption());
            renderServersList();
            return;
        }

        // A refusal from the panel is appended on a second line under the count.
        mServersCount.setText("Conexões disponíveis: " + total + (panelRefusal != null ? "\nPainel: " + panelRefusal : ""));
        mServersCurrent.setText("Servidor atual: " + (currentName != null ? currentName : availableServers.get(0).name));
        updateValidityText(connected != null ? connected : findSelectedServerOption());
        renderServersList();
    }

    /**
     * Returns the first list entry matching the active credentials. The user and password fallback
     * here tries selected keys before saved login values.
     */
    private ServerOption findConnectedServerOption() {
        String activeDns = normalizeUrl(firstNonEmpty(
                PlayerIptv.getApiUrl(this),
                PreferenceHelper.getString("current_server_dns", null),
                PreferenceHelper.getString("panel_dns", null),
                PreferenceHelper.getString("selected_server_dns", null)
        ));
        String activeUser = firstNonEmpty(
                PlayerIptv.getUsername(this),
                PreferenceHelper.getString("current_server_user", null),
                PreferenceHelper.getString("selected_server_user", null),
                PreferenceHelper.getSavedUser()
        );
        String activePass = firstNonEmpty(
                PlayerIptv.getPassword(this),
                PreferenceHelper.getString("current_server_pass", null),
                PreferenceHelper.getString("selected_server_pass", null),
                PreferenceHelper.getSavedPass()
        );

        for (ServerOption option : availableServers) {
            if (option == null) continue;
            if (normalizeUrl(option.baseUrl).equals(activeDns)
                    && safeEquals(option.username, activeUser)
                    && safeEquals(option.password, activePass)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Click path matching the servers item's focus handler, fetching only while the list is empty.
     */
    private void openServersPanel() {
        mLayoutBlockAdult.setVisibility(View.GONE);
        mAccountInfoLayout.setVisibility(View.GONE);
        mLayoutResetPassword.setVisibility(View.GONE);
        if (mServersLayout != null) mServersLayout.setVisibility(View.VISIBLE);
        if (mUpdateAppLayout != null) mUpdateAppLayout.setVisibility(View.GONE);
        mTitle.setText("Servidores");
        updateServersSummary();
        if (availableServers.isEmpty()) {
            loadAvailableServers();
        }
    }

    /**
     * Opens the change-PIN panel from a click and moves focus to the first current-PIN field once
     * it can take focus.
     */
    private void openResetPasswordPanelAndFocus() {
        mLayoutBlockAdult.setVisibility(View.GONE);
        mAccountInfoLayout.setVisibility(View.GONE);
        if (mServersLayout != null) mServersLayout.setVisibility(View.GONE);
        if (mUpdateAppLayout != null) mUpdateAppLayout.setVisibility(View.GONE);
        mLayoutResetPassword.setVisibility(View.VISIBLE);
        mTitle.setText("Trocar senha");

        passChar1.post(new Runnable() {
            @Override
            public void run() {
                passChar1.requestFocus();
                passChar1.setSelection(passChar1.getText().length());
            }
        });
    }

    /**
     * Rebuilds every row from availableServers, so repeated calls never duplicate entries.
     */
    private void renderServersList() {
        if (mServersListContainer == null) return;

        mServersListContainer.removeAllViews();

        if (availableServers.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("Carregando servidores disponíveis...");
            empty.setTextColor(getResources().getColor(R.color.app_info_app_name));
            empty.setTextSize(15);
            mServersListContainer.addView(empty);
            return;
        }

        for (int i = 0; i < availableServers.size(); i++) {
            ServerOption option = availableServers.get(i);
            final ServerOption finalOption = option;
            boolean isCurrent = isCurrentServer(option);

            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            // Rows must be focusable to be reached with the D-pad; padding is in pixels and text
            // sizes are in scaled units.
            item.setFocusable(true);
            item.setClickable(true);
            item.setPadding(18, 18, 18, 18);
            item.setBackground(getResources().getDrawable(R.drawable.bg_menu_settings));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Only rows after the first get a top gap, so the list starts flush with its
            // container.
            if (i > 0) lp.topMargin = 18;
            item.setLayoutParams(lp);

            TextView name = new TextView(this);
            name.setText((option.name == null || option.name.trim().isEmpty()) ? ("Servidor " + (i + 1)) : option.name);
            name.setTextColor(getResources().getColor(R.color.app_info_app_name));
            name.setTextSize(18);
            name.setTypeface(name.getTypeface(), android.graphics.Typeface.BOLD);

            TextView status = new TextView(this);
            status.setText(buildServerStatusText(option, isCurrent));
            status.setTextColor(getResources().getColor(R.color.app_info_app_name));
            status.setTextSize(15);

            item.addView(name);
            item.addView(status);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current server is checked again at click time, since stored credentials
                    // may have changed since the list was drawn.
                    if (isCurrentServer(finalOption)) {
                        Toast.makeText(SettingsActivity.this, "Esse servidor já está conectado.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    switchToServer(finalOption);
                }
            });

            mServersListContainer.addView(item);
        }
    }

    /**
     * Uses the same fallback chain as findConnectedServerOption. With no active URL stored,
     * normalizeUrl gives "", which no valid entry matches, so nothing is marked current.
     */
    private boolean isCurrentServer(ServerOption option) {
        if (option == null) return false;

        String activeDns = normalizeUrl(firstNonEmpty(
                PlayerIptv.getApiUrl(this),
                PreferenceHelper.getString("current_server_dns", null),
                PreferenceHelper.getString("panel_dns", null),
                PreferenceHelper.getString("selected_server_dns", null)
        ));
        String activeUser = firstNonEmpty(
                PlayerIptv.getUsername(this),
                PreferenceHelper.getString("current_server_user", null),
                PreferenceHelper.getString("selected_server_user", null),
                PreferenceHelper.getSavedUser()
        );
        String activePass = firstNonEmpty(
                PlayerIptv.getPassword(this),
                PreferenceHelper.getString("current_server_pass", null),
                PreferenceHelper.getString("selected_server_pass", null),
                PreferenceHelper.getSavedPass()
        );

        return normalizeUrl(option.baseUrl).equals(activeDns)
                && safeEquals(option.username, activeUser)
                && safeEquals(option.password, activePass);
    }

    private String normalizeUrl(String value) {
        if (value == null) return "";
        value = value.trim();
        if (value.endsWith("/")) return value;
        return value + "/";
    }

    /**
     * Returns the first value that is non-blank and not the literal "null", trimmed. Called with
     * one argument it acts as trim-and-blank-to-null.
     */
    private String firstNonEmpty(String... values) {
        if (values == null) return null;
        for (String value : values) {
            if (value == null) continue;
            value = value.trim();
            if (!value.isEmpty() && !"null".equalsIgnoreCase(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Two nulls are equal. Comparison trims and ignores case, so credentials differing only by
     * case count as the same server.
     */
    private boolean safeEquals(String a, String b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        return a.trim().equalsIgnoreCase(b.trim());
    }

    /**
     * Clearing runs first because it wipes the current server keys and the selected expiry, which
     * are then rewritten for the new server.
     */
    private void switchToServer(ServerOption option) {
        if (option == null || !option.isValid()) return;

        clearOldSessionData();

        PreferenceHelper.putString("selected_server_id", option.id);
        PreferenceHelper.putString("selected_server_name", option.name);
        PreferenceHelper.putString("selected_server_dns", option.baseUrl);
        PreferenceHelper.putString("selected_server_user", option.username);
        PreferenceHelper.putString("selected_server_pass", option.password);

        PreferenceHelper.putString("panel_dns", option.baseUrl);
        PreferenceHelper.saveCredentials(option.username, option.password);
        PreferenceHelper.putString("selected_server_expire_raw", firstNonEmpty(option.rawExpireDate));
        // Marks that the next start should use the selected server.
        PreferenceHelper.putString("force_selected_server", "1");

        // Runs after the raw expiry was written above, and replaces it with a formatted date when
        // only millis are known.
        persistValidityForOption(option);
        updateValidityText(option);
        updateServersSummary();

        Intent intent = new Intent(SettingsActivity.this, SplashScreenActivity.class);
        // The flags clear the whole task, so this activity and everything under it are gone and
        // the app starts fresh from the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Writes expiry to both the default preferences and PreferenceHelper so updateValidityText
     * finds it under any of its keys. When none is known, all keys are cleared so an earlier
     * server's date cannot show.
     */
    private void persistValidityForOption(ServerOption option) {
        if (option == null) return;
        try {
            SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = def.edit();
            String rawExp = firstNonEmpty(option.rawExpireDate);

            // Millis without raw text are written as yyyy-MM-dd, which parseExpirationToMillis
            // reads back.
            if ((rawExp == null || rawExp.trim().isEmpty()) && option.expireAtMillis != null && option.expireAtMillis > 0) {
                rawExp = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(option.expireAtMillis));
            }

            if (rawExp != null && !rawExp.trim().isEmpty()) {
                ed.putString("panel_expire_date", rawExp);
                ed.putString("expire_date", rawExp);
                PreferenceHelper.putString("panel_expire_date", rawExp);
                PreferenceHelper.putString("expire_date", rawExp);
                PreferenceHelper.putString("selected_server_expire_raw", rawExp);
            } else {
                ed.remove("panel_expire_date");
                ed.remove("expire_date");
                PreferenceHelper.putString("panel_expire_date", null);
                PreferenceHelper.putString("expire_date", null);
                PreferenceHelper.putString("selected_server_expire_raw", null);
            }
            ed.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Each step has its own try, so one failing store does not stop the rest from being cleared.
     */
    private void clearOldSessionData() {
        try {
            AppCache.getInstance().clearAll();
        } catch (Exception ignored) {
        }

        try {
            br.com.fenvitia.jshtv.auth.App authApp = br.com.fenvitia.jshtv.auth.App.getInstance();
            if (authApp != null) {
                authApp.setLiveJson(null);
                authApp.setVodJson(null);
                authApp.setSeriesJson(null);
                authApp.setEpgJson(null);
                authApp.setCategoriasJson(null);
                authApp.setCatLiveJson(null);
                authApp.setCatVodJson(null);
                authApp.setCatSeriesJson(null);
                authApp.setLoginInfoJson(null);
                authApp.setVodInfoJson(null);
            }
        } catch (Exception ignored) {
        }

        PreferenceHelper.clearCurrentServer();
        PreferenceHelper.putString("selected_server_expire_raw", null);

        PreferenceHelper.putString("live_json", null);
        PreferenceHelper.putString("vod_json", null);
        PreferenceHelper.putString("series_json", null);
        PreferenceHelper.putString("epg_json", null);
        PreferenceHelper.putString("cat_live_json", null);
        PreferenceHelper.putString("cat_vod_json", null);
        PreferenceHelper.putString("cat_series_json", null);
        PreferenceHelper.putString("login_info_json", null);
        PreferenceHelper.putString("vod_info_json", null);
        PreferenceHelper.saveLiveCategoriesNames(new ArrayList<>());

        try {
            SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(this);
            def.edit()
                    .remove("expire_date")
                    .remove("panel_expire_date")
                    .apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Wires auto-advance for the eight change-PIN fields and the four dialog fields, plus both
     * buttons. Each watcher moves focus forward on a non-empty change and hides the last message;
     * deleting text does not move focus back.
     */
    private void configurarCamposSenha() {
        passChar1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0)
                    return;
                pass1 = s.toString();
                passChar2.requestFocus();
                mTextSuccess.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0)
                    return;
                pass2 = s.toString();
                passChar3.requestFocus();
                mTextSuccess.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0)
                    return;
                pass3 = s.toString();
                passChar4.requestFocus();
                mTextSuccess.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0)
                    return;
                pass4 = s.toString();
                passChar5.requestFocus();
                mTextSuccess.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0)
                    return;
                pass5 = s.toString();
                passChar6.requestFocus();
                mTextSuccess.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0)
                    return;
                pass6 = s.toString();
                passChar7.requestFocus();
                mTextSuccess.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar7.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0)
                    return;
                pass7 = s.toString();
                passChar8.requestFocus();
                mTextSuccess.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar8.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0)
                    return;
                pass8 = s.toString();

                // The last new-PIN digit moves focus to the change button instead of another
                // field.
                mButtonChangePassword.requestFocus();
                mTextSuccess.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar1Dialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The "*" check stops the watcher from handling its own masking change, which
                // would otherwise recurse.
                if (s.length() <= 0 || s.toString().equals("*"))
                    return;

                // The real digit is kept before the field is masked.
                pass1Dialog = s.toString();
                passChar1Dialog.setText("*");
                passChar2Dialog.requestFocus();
                mTextSuccessDialog.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar2Dialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0 || s.toString().equals("*"))
                    return;

                pass2Dialog = s.toString();
                passChar2Dialog.setText("*");
                passChar3Dialog.requestFocus();
                mTextSuccessDialog.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar3Dialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0 || s.toString().equals("*"))
                    return;

                pass3Dialog = s.toString();
                passChar3Dialog.setText("*");
                passChar4Dialog.requestFocus();
                mTextSuccessDialog.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passChar4Dialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0 || s.toString().equals("*"))
                    return;

                pass4Dialog = s.toString();
                passChar4Dialog.setText("*");
                btnUnlockContent.requestFocus();
                mTextSuccessDialog.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Compares the four entered digits with "parentalControlPassword" in default preferences,
        // "0000" when unset. A match unlocks and toggles; a mismatch wipes all four digits and
        // starts over.
        btnUnlockContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d1 = (pass1Dialog != null && !pass1Dialog.isEmpty()) ? pass1Dialog : "";
                String d2 = (pass2Dialog != null && !pass2Dialog.isEmpty()) ? pass2Dialog : "";
                String d3 = (pass3Dialog != null && !pass3Dialog.isEmpty()) ? pass3Dialog : "";
                String d4 = (pass4Dialog != null && !pass4Dialog.isEmpty()) ? pass4Dialog : "";

                // An emptied first field discards its stored digit, so reopening the dialog after
                // clearing cannot reuse it.
                if (passChar1Dialog.getText().length() == 0) d1 = "";

                String senhaDigitada = d1 + d2 + d3 + d4;

                // Fewer than four characters in total fails before the stored PIN is read.
                if (senhaDigitada.length() < 4) {
                    mTextSuccessDialog.setText(R.string.invalid_password);
                    mTextSuccessDialog.setVisibility(View.VISIBLE);
                    return;
                }

                String senhaSalva = mSharedPreferences.getString("parentalControlPassword", "0000");

                if (senhaDigitada.equals(senhaSalva)) {
                    senhaCorretaJaEntrada = true;

                    mTextSuccessDialog.setVisibility(View.GONE);
                    alternarBloquearAdultos();
                    if (mDialogUnlockContent != null) mDialogUnlockContent.dismiss();
                } else {
                    mTextSuccessDialog.setText(R.string.invalid_password);
                    mTextSuccessDialog.setVisibility(View.VISIBLE);

                    pass1Dialog = "";
                    pass2Dialog = "";
                    pass3Dialog = "";
                    pass4Dialog = "";

                    passChar1Dialog.setText("");
                    passChar2Dialog.setText("");
                    passChar3Dialog.setText("");
                    passChar4Dialog.setText("");

                    passChar1Dialog.requestFocus();
                }
            }
        });

        // Reads both PINs straight from the fields, trimmed and joined. Each must reach four
        // characters before the stored PIN is checked.
        mButtonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPassword = getPasswordFromFields(passChar1, passChar2, passChar3, passChar4);
                String newPassword = getPasswordFromFields(passChar5, passChar6, passChar7, passChar8);

                if (currentPassword.length() < 4 || newPassword.length() < 4) {
                    mTextSuccess.setText(R.string.invalid_password);
                    mTextSuccess.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    mTextSuccess.setVisibility(View.VISIBLE);
                    return;
                }

                String senhaAtual = mSharedPreferences.getString("parentalControlPassword", null);
                // A missing or blank stored PIN is seeded as "0000" and saved before comparing.
                if (senhaAtual == null || senhaAtual.trim().isEmpty()) {
                    senhaAtual = "0000";
                    mSharedPreferences.edit().putString("parentalControlPassword", senhaAtual).apply();
                }

                if (senhaAtual.equals(currentPassword)) {
                    mSharedPreferences.edit().putString("parentalControlPassword", newPassword).apply();
                    mTextSuccess.setText(R.string.change_parental_password_success);
                    mTextSuccess.setTextColor(getResources().getColor(R.color.greenButton));
                    mTextSuccess.setVisibility(View.VISIBLE);

                    // On success all eight fields and digits are cleared. On failure only the
                    // current-PIN row is cleared and the new PIN stays typed.
                    clearPasswordFields(passChar1, passChar2, passChar3, passChar4, passChar5, passChar6, passChar7, passChar8);
                    pass8 = pass7 = pass6 = pass5 = pass4 = pass3 = pass2 = pass1 = "";
                    passChar1.requestFocus();
                } else {
                    clearPasswordFields(passChar1, passChar2, passChar3, passChar4);
                    pass4 = pass3 = pass2 = pass1 = "";
                    passChar1.requestFocus();
                    mTextSuccess.setText(R.string.change_parental_password_fail);
                    mTextSuccess.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    mTextSuccess.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Joins the trimmed text of each non-null field; null fields are skipped, and no fields gives
     * "".
     */
    private String getPasswordFromFields(EditText... fields) {
        StringBuilder builder = new StringBuilder();
        if (fields == null) return "";
        for (EditText field : fields) {
            if (field != null && field.getText() != null) {
                builder.append(field.getText().toString().trim());
            }
        }
        return builder.toString();
    }

    /**
     * Clearing fires each field's watcher with empty text, which it ignores, so focus does not
     * jump.
     */
    private void clearPasswordFields(EditText... fields) {
        if (fields == null) return;
        for (EditText field : fields) {
            if (field != null) field.setText("");
        }
    }

    /**
     * Flips the stored "parental" flag using the same default true as onCreate, then redraws the
     * switch icon to match.
     */
    private void alternarBloquearAdultos() {
        boolean block = !mSharedPreferences.getBoolean("parental", true);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("parental", block);
        editor.apply();
        // PlayerIptv.isBlockedAdult reads its own "blockAdult" key, so the choice goes there too.
        PlayerIptv.setBlockAdult(this, block);
        mSwitchBlockAdult.setImageDrawable(getResources().getDrawable(block ? R.drawable.switch_on : R.drawable.switch_off));
    }
}
