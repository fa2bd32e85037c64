/*
 * Holds the main screen's bindable state: the current menu section, the focused menu item, status
 * text, and the player-fullscreen and channel-bar flags. It also hosts static binding adapters
 * that wire views in the layout: network icon, menu focus colouring, menu margin, search field and
 * navigation clicks. The boolean resource show_live chooses whether the screen starts on live TV
 * or on VOD. Changing to a different section reports it to the listener. The setters notify with
 * fixed numeric property ids.
 */
package br.com.fenvitia.jshtv.models.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.activities.FavoritesActivity;
import br.com.fenvitia.jshtv.activities.HistoryActivity;
import br.com.fenvitia.jshtv.activities.SearchStreamActivity;
import br.com.fenvitia.jshtv.activities.SettingsActivity;
import br.com.fenvitia.jshtv.databinding.ActivityMainBinding;
import br.com.fenvitia.jshtv.interfaces.MainActivityModelListener;

public class MainActivityModel extends BaseObservable {
    /**
     * NAV_IDs FRAGMENTs
     **/
    public static final int FRAGMENT_LIVE                   = 512;
    public static final int FRAGMENT_VOD                    = 513;
    public static final int FRAGMENT_SERIES                 = 514;
    public static final int FRAGMENT_KIDS                   = 515;
    public static final int FRAGMENT_EXPLORE                = 516;

    private Context mContext;
    private int mActualFragment;
    private int menuFocus;
    private String status;
    private boolean isPlayerFullscreen = false;
    private ActivityMainBinding mBinding;
    private boolean isChannelBarVisible = true;
    private MainActivityModelListener mMainActivityModelListener;
    private boolean showLive;

    public MainActivityModel(Context context, MainActivityModelListener listener) {
        this.mContext = context;
        // Read once here. It sets the initial menu focus and section, and has no setter.
        showLive = mContext.getResources().getBoolean(R.bool.show_live);
        menuFocus = showLive ? R.id.menu_tv_box : R.id.menu_movies_box;
        mActualFragment = showLive ? FRAGMENT_LIVE : FRAGMENT_VOD;
        mMainActivityModelListener = listener;
    }

    /**
     * Returns the installed package's versionName. If the package lookup throws
     * NameNotFoundException, the fixed "v1.0.0" is returned instead.
     */
    public String appVersion(){
        String version = "v1.0.0";
        try {
            PackageInfo pInfo = null;
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    public String searchHintText(){
        // Reads the "randomStreamTitle" key from the default shared preferences, with a fixed
        // title as the fallback.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("randomStreamTitle", "A espera de um milagre");
    }

    @Bindable
    public int getActualFragment() {
        return mActualFragment;
    }

    /**
     * The listener is called only when the section differs, and before the field changes, so it
     * still sees the old section through getActualFragment. The field is stored and the
     * notification sent even when the value is unchanged.
     */
    public void setActualFragment(final int actualFragment) {
        if(actualFragment != mActualFragment){
            mMainActivityModelListener.menuChanged(actualFragment);

        }
        this.mActualFragment = actualFragment;
        // notifyPropertyChanged takes a binding-generated field id. The literals here and in the
        // other setters (40, 55, 6, 44, 11) must match those ids, or a different bound property is
        // refreshed.
        notifyPropertyChanged(2);
    }

    @Bindable
    public int getMenuFocus() {
        return menuFocus;
    }

    public void setMenuFocus(int menuFocus) {
        this.menuFocus = menuFocus;
        notifyPropertyChanged(40);
    }

    @Bindable
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        notifyPropertyChanged(55);
    }

    @Bindable
    public ActivityMainBinding getBinding() {
        return mBinding;
    }

    public void setBinding(ActivityMainBinding mBinding) {
        this.mBinding = mBinding;
        notifyPropertyChanged(6);
    }

    @Bindable
    public boolean isShowLive() {
        return showLive;
    }

    @Bindable
    public boolean isPlayerFullscreen() {
        return isPlayerFullscreen;
    }

    public void setPlayerFullscreen(boolean playerFullscreen) {
        isPlayerFullscreen = playerFullscreen;
        notifyPropertyChanged(44);
    }

    @Bindable
    public boolean isChannelBarVisible() {
        return isChannelBarVisible;
    }

    public void setChannelBarVisible(boolean channelBarVisible) {
        isChannelBarVisible = channelBarVisible;
        notifyPropertyChanged(11);
    }

    /**
     * The icon comes from the current network state, not from the bound boolean. Ethernet shows
     * the on icon, Wi-Fi shows a signal-level icon, no connection shows the off icon, and any
     * other connected type leaves the icon unchanged.
     */
    @BindingAdapter("connectivityIcon")
    public static void connectivityIcon(ImageView iconNet, boolean b){
        ConnectivityManager cm =  (ConnectivityManager)iconNet.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
            if(activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET){
                iconNet.setImageDrawable(iconNet.getContext().getDrawable(R.drawable.net_work_on));
            }else if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                WifiManager wifiManager = (WifiManager) iconNet.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int rssi = wifiManager.getConnectionInfo().getRssi();
                // With 5 levels, calculateSignalLevel returns 0 to 4, each mapped to its own icon.
                // The default branch uses the level 4 icon.
                int level = WifiManager.calculateSignalLevel(rssi, 5);
                int levelImg;
                switch (level){
                    case 0: levelImg = R.drawable.ic_wifi_level_0;
                        break;
                    case 1: levelImg = R.drawable.ic_wifi_level_1;
                        break;
                    case 2: levelImg = R.drawable.ic_wifi_level_2;
                        break;
                    case 3: levelImg = R.drawable.ic_wifi_level_3;
                        break;
                    case 4: levelImg = R.drawable.ic_wifi_level_4;
                        break;
                    default:
                        levelImg = R.drawable.ic_wifi_level_4;
                        break;
                }

                iconNet.setImageDrawable(iconNet.getContext().getResources().getDrawable(levelImg));
            }
        }else{
            iconNet.setImageDrawable(iconNet.getContext().getResources().getDrawable(R.drawable.net_work_off));
        }
    }

    /**
     * Gaining focus makes the item's section current. On every focus change of any menu item, all
     * five labels are recoloured. A label gets colour 4169E1 only when it belongs to this view's
     * section, this view has just lost focus, and that section is still current. For example,
     * leaving the movies item for the content area highlights the movies label and turns the other
     * four white.
     */
    @BindingAdapter({"menuFocus", "binding", "model", "fragmentId"})
    public static void menuFocus(final View view, final ActivityMainBinding binding, final MainActivityModel model, final int fragmentId){
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) model.setActualFragment(fragmentId);

                boolean isFragmentCurrent = model.getActualFragment() == fragmentId;
                binding.menuTvTxt.setTextColor(view.getContext().getResources().getColor((fragmentId == FRAGMENT_LIVE && !hasFocus && isFragmentCurrent) ? R.color.color_4169E1 : android.R.color.white));
                binding.menuMoviesTxt.setTextColor(view.getContext().getResources().getColor((fragmentId == FRAGMENT_VOD && !hasFocus && isFragmentCurrent) ? R.color.color_4169E1 : android.R.color.white));
                binding.menuSeriesTxt.setTextColor(view.getContext().getResources().getColor((fragmentId == FRAGMENT_SERIES && !hasFocus && isFragmentCurrent) ? R.color.color_4169E1 : android.R.color.white));
                binding.menuKidsTxt.setTextColor(view.getContext().getResources().getColor((fragmentId == FRAGMENT_KIDS && !hasFocus && isFragmentCurrent) ? R.color.color_4169E1 : android.R.color.white));
                binding.menuSoapTxt.setTextColor(view.getContext().getResources().getColor((fragmentId == FRAGMENT_EXPLORE && !hasFocus && isFragmentCurrent) ? R.color.color_4169E1 : android.R.color.white));

            }
        });

        // A click only requests focus, so clicks and focus moves follow the same path through the
        // focus listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
            }
        });
    }

    /**
     * Changes only the start margin, editing the view's existing MarginLayoutParams in place. True
     * selects margin_start_main_menu and false selects margin_start_fist_main_menu.
     */
    @BindingAdapter("marginMoviesBox")
    public static void marginMoviesBox(View view, boolean b){
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        float mParm = b ?
                view.getResources().getDimension(R.dimen.margin_start_main_menu)
                : view.getResources().getDimension(R.dimen.margin_start_fist_main_menu);

        marginLayoutParams.setMargins(
                (int) mParm,
                marginLayoutParams.topMargin,
                marginLayoutParams.rightMargin,
                marginLayoutParams.bottomMargin
        );
    }

    /**
     * The search activity opens from beforeTextChanged, so the first edit launches it before the
     * text is applied. Each time the adapter runs, another watcher is added to the field.
     */
    @BindingAdapter("searchBehaviour")
    public static void searchBehaviour(final View view, boolean b){
        EditText editText = (EditText)view;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                startSearchActivity(view.getContext());

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The search screen is always opened with the streamType extra set to "movie".
     */
    public static void startSearchActivity(Context context) {
        context.startActivity(new Intent(context, SearchStreamActivity.class).putExtra("streamType", "movie"));
    }

    /**
     * This adapter and the two after it ignore the boolean and only install a click listener that
     * starts the matching activity.
     */
    @BindingAdapter("goToSetting")
    public static void goToSetting(View view, boolean b){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), SettingsActivity.class));
            }
        });
    }

    @BindingAdapter("goToFavorite")
    public static void goToFavorite(View view, boolean b){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), FavoritesActivity.class));
            }
        });
    }

    @BindingAdapter("goToHistory")
    public static void goToHistory(View view, boolean b){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), HistoryActivity.class));
            }
        });
    }
}
