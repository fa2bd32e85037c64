/*
 * Runs the home screen. It binds activity_main to a MainActivityModel, swaps the fragment in
 * main_fragment when menuChanged is called, and moves focus back to the menu tile that matches the
 * model's current fragment. The activity is passed to the model and to each fragment, and it
 * implements both listener interfaces, through which menuChanged and focusBackToMenu are called.
 * Each key goes through dispatchKeyEvent: MENU is handled first, then the current fragment may
 * consume the key, and anything left gets the default handling.
 */
package br.com.fenvitia.jshtv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import br.com.fenvitia.jshtv.App;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.databinding.ActivityMainBinding;
import br.com.fenvitia.jshtv.fragments.KidsFragment;
import br.com.fenvitia.jshtv.fragments.LiveFragment;
import br.com.fenvitia.jshtv.fragments.SeriesFragment;
import br.com.fenvitia.jshtv.fragments.SoapFragment;
import br.com.fenvitia.jshtv.fragments.VodFragment;
import br.com.fenvitia.jshtv.interfaces.KeyPressedListener;
import br.com.fenvitia.jshtv.interfaces.MainActivityListener;
import br.com.fenvitia.jshtv.interfaces.MainActivityModelListener;
import br.com.fenvitia.jshtv.models.activities.MainActivityModel;

import p001a.p002b.iptvplayerbase.PlayerIptv;

/**
 * The home: the top menu (live TV, movies, series, kids, novelas, search, favourites, history,
 * settings) over the fragment of the focused menu tile. Key events go to that fragment first;
 * MENU opens the clock menu. Opened with "channelUrl" (a live favourite), it plays that channel
 * in the fullscreen player.
 */
public class MainActivity extends BaseActivity implements MainActivityModelListener, MainActivityListener {

    private ActivityMainBinding mBinding;
    private MainActivityModel mModel;
    private PlayerIptv mPlayerIptv;
    /**
     * The fragment last placed in main_fragment, to which dispatchKeyEvent offers keys. It is null
     * until the first menuChanged call in onCreate.
     */
    private Fragment mActualFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        mModel = new MainActivityModel(this, this);
        mBinding.setModel(mModel);
        mModel.setBinding(mBinding);
        // One PlayerIptv is shared across the app, and the live fragment built in menuChanged
        // receives it.
        mPlayerIptv = ((App) getApplication()).getPlayerIptvInstance(this);

        // This must run after mModel and mPlayerIptv exist, because the default branch passes
        // mPlayerIptv to the live fragment. It shows the fragment the model starts on, then
        // focuses the menu view whose id the model gives.
        menuChanged(mModel.getActualFragment());
        findViewById(mModel.getMenuFocus()).requestFocus();

        // With a channelUrl extra, the menu and fragment are still built first, and then the
        // fullscreen live player opens on top with the URL as url_preview and from_preview set to
        // true.
        String channelUrl = getIntent().getStringExtra("channelUrl");
        if (channelUrl != null) {
            Intent intent = new Intent(this, LiveFullscreenActivity.class);
            intent.putExtra("from_preview", true);
            intent.putExtra("url_preview", channelUrl);
            startActivity(intent);
        }
    }

    @Override
    public void menuChanged(int actualFragment) {
        Fragment fragment;
        switch (actualFragment) {
            case MainActivityModel.FRAGMENT_VOD:
                fragment = VodFragment.getInstance(this, this);
                break;
            case MainActivityModel.FRAGMENT_SERIES:
                fragment = SeriesFragment.getInstance(this, this);
                break;
            case MainActivityModel.FRAGMENT_KIDS:
                fragment = KidsFragment.getInstance(this, this);
                break;
            case MainActivityModel.FRAGMENT_EXPLORE:
                fragment = SoapFragment.getInstance(this, this);
                break;
            default:
                fragment = LiveFragment.newInstance(mPlayerIptv, this);
                break;
        }
        mActualFragment = fragment;
        // commitNowAllowingStateLoss replaces the fragment synchronously, so it is already
        // attached when this returns. It does not throw if the activity state has already been
        // saved, but such a change can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commitNowAllowingStateLoss();
    }

    @Override
    public void focusBackToMenu() {
        int box;
        // Uses the same mapping as menuChanged but reads the model's value, not mActualFragment.
        // Any unlisted value, live included, focuses the TV tile. A new menu entry needs a case in
        // both switches.
        switch (mModel.getActualFragment()) {
            case MainActivityModel.FRAGMENT_VOD:
                box = R.id.menu_movies_box;
                break;
            case MainActivityModel.FRAGMENT_SERIES:
                box = R.id.menu_series_box;
                break;
            case MainActivityModel.FRAGMENT_KIDS:
                box = R.id.menu_kids_box;
                break;
            case MainActivityModel.FRAGMENT_EXPLORE:
                box = R.id.menu_soap_box;
                break;
            default:
                box = R.id.menu_tv_box;
                break;
        }
        findViewById(box).requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // MENU is consumed on both down and up, so the fragment never sees it. Only the down event
        // opens ClockMenuActivity, so one press opens it once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                startActivity(new Intent(this, ClockMenuActivity.class));
            }
            return true;
        }
        // A fragment that implements KeyPressedListener and returns true consumes the key.
        // Otherwise the default dispatch handles it, including focus movement between views.
        if (mActualFragment instanceof KeyPressedListener && ((KeyPressedListener) mActualFragment).keyPressed(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
