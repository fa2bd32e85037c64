/*
 * Holds the on-screen display state of the fullscreen live player as data-binding properties:
 * channel bar, channel list, EPG panel and days, side menu, search bar, buffering, and the current
 * and next programme text. The key handlers osdOnEnterKey, osdOnBack and osdHorizontalControl move
 * between these states and tell the caller whether the key was consumed. Two main-looper handlers
 * run delayed work: one hides the channel bar after 4 seconds, and the other debounces EPG loading
 * 2 seconds after the highlighted channel changes. lastEpgId is shared by osdHorizontalControl and
 * setSelectedChannel so the same guide is not reloaded. Most setters call notifyChange, which
 * refreshes every bound property.
 */
package br.com.fenvitia.jshtv.models.activities;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.adapters.MenuPlayerAdapter;
import br.com.fenvitia.jshtv.databinding.ActivityLiveFullscreenBinding;
import br.com.fenvitia.jshtv.interfaces.LiveFullscreenListener;
import br.com.fenvitia.jshtv.models.adapters.ItemChannelListPlayerModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import p001a.p002b.iptvplayerbase.Utils.DateUtils;

public class LiveFullscreenModel extends BaseObservable {
    /* TIME OUTs */
    private final static int TIME_OUT_SEGUNDOS_AUTOHIDE_CHANNELBAR = 4;
    private Runnable changeEpgRunnable;
    private Context mContext;
    private MenuPlayerAdapter mMenuPlayerAdapter;
    private boolean isChannelBarVisible = false;
    private boolean isPlayerOsdVisible = false;
    private boolean isSideMenuExpanded = false;
    private String epgTitle;
    private boolean isChannelListVisible = false;
    private boolean isEpgDaysVisible = false;
    private boolean isEpgVisible = false;
    private boolean isSearchVisible = false;
    private boolean isBuffering = false;
    private String channelActualName;
    private String channelPosition;
    private String icon;
    private String actualEpg;
    private String nextEpg;
    private String date;
    private String listChannelTitle;
    private ActivityLiveFullscreenBinding mBinding;
    private LiveFullscreenListener mLiveFullscreenListener;
    private ItemChannelListPlayerModel mSelectedChannel;
    private TextWatcher searchTextWatcher;
    /**
     * -1 means no progress is known. restartChannelDataMiniPlayer and setActualEpg reset it to -1
     * before any new value is computed.
     */
    private int actualProgress = -1;
    /**
     * Buffer of typed channel digits, holding at most 4 characters before it restarts (see
     * setChannelSelector(int)).
     */
    private String channelSelector = "";
    private Date lastEnterPressedDate = null;
    /**
     * EPG id most recently sent to loadEpgPanel. The debounced load in setSelectedChannel compares
     * against it so the same guide is not requested twice.
     */
    private String lastEpgId = "";

    /**
     * Movement codes accepted by osdHorizontalControl. Any other code falls through and returns
     * false.
     */
    public static final int MOVIMENT_OSD_HORIZONTAL_LEFT = 564;
    public static final int MOVIMENT_OSD_HORIZONTAL_RIGHT = 566;
    private Handler changeEpgHandler = new Handler(Looper.getMainLooper());
    private Handler autoHideChannelBarHandler = new Handler(Looper.getMainLooper());
    /**
     * Hides the bar without re-arming the timer, because it passes false for activateAutoHide.
     */
    private Runnable autoHideChannelBarRunnable = new Runnable() {
        @Override
        public void run() {
            setChannelBarVisible(false, false);
        }
    };

    public LiveFullscreenModel(Context context, MenuPlayerAdapter menuPlayerAdapter, ActivityLiveFullscreenBinding binding, LiveFullscreenListener listener){
        this.mContext = context;
        this.mMenuPlayerAdapter = menuPlayerAdapter;
        this.mBinding = binding;
        this.mLiveFullscreenListener = listener;
    }

    /**
     * Only the right movement does anything. It acts when the channel list has focus, is visible,
     * the side menu is collapsed and the selected channel has an EPG id. It then loads that guide
     * at once, with no debounce, and returns true so the key is consumed. Every other case returns
     * false so the caller can handle the key.
     */
    public boolean osdHorizontalControl(int code){
        switch (code){
            case MOVIMENT_OSD_HORIZONTAL_RIGHT:
                if(mBinding.channelList.hasFocus() && isChannelListVisible() && !isSideMenuExpanded()){
                    if(mSelectedChannel != null && mSelectedChannel.getEpgId() != null){
                        lastEpgId = mSelectedChannel.getEpgId();
                        // Records the id first so that a later setSelectedChannel on the same
                        // channel skips its delayed reload.
                        mLiveFullscreenListener.loadEpgPanel(lastEpgId, false, true, mSelectedChannel.getDaysTimeshift());
                        setEpgTitle(mSelectedChannel.getTitle());
                        return true;
                    }
                }

                break;
            case MOVIMENT_OSD_HORIZONTAL_LEFT:
                //nothing at this moment
                break;
        }

        return false;
    }

    @Bindable
    public boolean isChannelListVisible() {
        return isChannelListVisible;
    }

    /**
     * notifyChange runs before focus is requested. The focus request is posted 500 ms later on the
     * main looper, and it is not cancelled if the list is hidden again before it fires.
     */
    public void setChannelListVisible(boolean channelListVisible) {
        this.isChannelListVisible = channelListVisible;
        notifyChange();
        if(channelListVisible){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mBinding != null && mBinding.channelList != null) {
                        mBinding.channelList.requestFocus();
                    }
                }
            }, 500);

        }
    }

    @Bindable
    public boolean isEpgDaysVisible() {
        return isEpgDaysVisible;
    }

    public void setEpgDaysVisible(boolean epgDaysVisible) {
        this.isEpgDaysVisible = epgDaysVisible;
        notifyChange();
    }

    /**
     * actualEpg and nextEpg are cleared directly, not through their setters. The final
     * notifyChange publishes them together with the reset progress. Passing true also clears the
     * channel name.
     */
    public void restartChannelDataMiniPlayer(boolean updateChannelName) {

        if(updateChannelName){
            setChannelActualName(null);
        }

        actualEpg = null;
        nextEpg = null;
        setActualProgress(-1);
        notifyChange();
    }

    /**
     * Search visibility and the player OSD flag are left as they are.
     */
    public void hideAllOsd() {
        setChannelBarVisible(false, false);
        setChannelListVisible(false);
        setEpgDaysVisible(false);
        setEpgVisible(false);
        setSideMenuExpanded(false);
    }

    /**
     * Enter works as a small state machine. With nothing shown, it shows the channel bar with
     * auto-hide. With the bar shown, it swaps the bar for the channel list. With the list shown
     * and no bar, it returns false so the caller handles Enter, for example inside the list.
     */
    public boolean osdOnEnterKey() {
        if(!isChannelListVisible() && !isChannelBarVisible()){
            lastEnterPressedDate = new Date();
            setChannelBarVisible(true, true);
            return true;
        }else {
            if(isChannelBarVisible()){
                //lauch tv channel list
                setChannelListVisible(true);
                setChannelBarVisible(false, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Back closes one layer at a time. A visible channel bar is hidden first. A visible list
     * closes the whole channel OSD. Otherwise false lets the caller handle Back.
     */
    public boolean osdOnBack(){
        if(isChannelBarVisible()){
            setChannelBarVisible(false, false);
            return true;
        }else if(isChannelListVisible()){
            setChannelBarVisible(false, false);
            setChannelListVisible(false);
            setEpgDaysVisible(false);
            setEpgVisible(false);
            setSideMenuExpanded(false);
            return true;
        }

        return false;
    }

    /**
     * The highlighted channel, which is the playing one until the list moves off it.
     */
    public ItemChannelListPlayerModel getSelectedChannel() {
        return mSelectedChannel;
    }

    /**
     * Every call cancels any pending EPG load, so a new load is scheduled only for the last
     * channel highlighted while the EPG panel is visible. For example, moving A to B to C within 2
     * seconds loads only C, 2 seconds after C. The runnable reads mSelectedChannel when it fires,
     * but takes daysTimeshift from the channel captured here.
     */
    public void setSelectedChannel(final ItemChannelListPlayerModel selectedChannel) {
        this.mSelectedChannel = selectedChannel;
        //Load EPG with a delay
        //restart old runnable task if new click in channel is done
        if(changeEpgRunnable != null) changeEpgHandler.removeCallbacks(changeEpgRunnable);
        if(isEpgVisible && selectedChannel.getEpgId() != null) {
            // Returning here after the cancel above means nothing stays pending when the
            // highlighted channel already has the guide on screen.
            if(mSelectedChannel.getEpgId().equals(lastEpgId)) return;
            changeEpgRunnable = new Runnable() {
                @Override
                public void run() {
                    lastEpgId = mSelectedChannel.getEpgId();
                    mLiveFullscreenListener.loadEpgPanel(lastEpgId, false, false, selectedChannel.getDaysTimeshift());
                    setEpgTitle(mSelectedChannel.getTitle());
                }
            };
            changeEpgHandler.postDelayed(changeEpgRunnable, 2000);
        }
    }

    /**
     * Removing the runnable before posting restarts the countdown. Each call gives a full 4
     * seconds from the latest call rather than from the first.
     */
    private void activateAutoHideChannelBar() {
        autoHideChannelBarHandler.removeCallbacks(autoHideChannelBarRunnable);
        autoHideChannelBarHandler.postDelayed(autoHideChannelBarRunnable, 1000 * TIME_OUT_SEGUNDOS_AUTOHIDE_CHANNELBAR);
    }

    /**
     * True only when all six panel flags are false. The search bar and the buffering flag are not
     * considered.
     */
    public boolean isOSDTottalyHidden() {
        return !isChannelBarVisible()
                && !isPlayerOsdVisible()
                && !isSideMenuExpanded()
                && !isEpgVisible()
                && !isChannelListVisible()
                && !isEpgDaysVisible();
    }

    @Bindable
    public boolean isChannelBarVisible() {
        return isChannelBarVisible;
    }

    /**
     * Hiding the bar does not cancel a pending auto-hide run; when that run fires it just sets the
     * bar hidden again. Showing with activateAutoHide false starts no new timer.
     */
    public void setChannelBarVisible(boolean channelBarVisible, boolean activateAutoHide) {
        this.isChannelBarVisible = channelBarVisible;
        notifyChange();
        //TimeOut to autoHide;
        if(channelBarVisible && activateAutoHide){
            activateAutoHideChannelBar();
        }
    }

    @Bindable
    public boolean isPlayerOsdVisible() {
        return isPlayerOsdVisible;
    }

    public void setPlayerOsdVisible(boolean playerOsdVisible) {
        this.isPlayerOsdVisible = playerOsdVisible;
        notifyChange();
    }

    @Bindable
    public boolean isSideMenuExpanded() {
        return isSideMenuExpanded;
    }

    /**
     * The adapter is updated before the listener resets the side-menu position on collapse, and
     * the binding is notified last.
     */
    public void setSideMenuExpanded(boolean sideMenuExpanded) {
        this.isSideMenuExpanded = sideMenuExpanded;
        mMenuPlayerAdapter.setExpanded(sideMenuExpanded);
        if(!sideMenuExpanded){
            mLiveFullscreenListener.restartSideMenuPosition();
        }
        notifyChange();
    }

    @Bindable
    public boolean isEpgVisible() {
        return isEpgVisible;
    }


    /**
     * Hiding the EPG drops a pending debounced load. lastEpgId is kept, so re-showing the panel on
     * the same channel does not trigger a delayed reload.
     */
    public void setEpgVisible(boolean showEpg) {
        this.isEpgVisible = showEpg;
        if(!showEpg && changeEpgRunnable != null) changeEpgHandler.removeCallbacks(changeEpgRunnable);
        notifyChange();
    }

    @Bindable
    public String getChannelActualName() {
        return channelActualName;
    }

    public void setChannelActualName(String channelActualName) {
        this.channelActualName = channelActualName;
        notifyChange();
    }

    @Bindable
    public String getChannelPosition() {
        return channelPosition;
    }

    /**
     * Stored as text for binding, for example 7 becomes "7".
     */
    public void setChannelPosition(int channelPosition) {
        this.channelPosition = String.valueOf(channelPosition);
        notifyChange();
    }

    @Bindable
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
        notifyChange();
    }

    @Bindable
    public String getActualEpg() {
        return actualEpg;
    }

    /**
     * The text and progress are reset first. If any argument is null, a fixed no-guide message is
     * shown and progress stays -1. Otherwise, for example, "News" from 20:00 to 21:00 becomes
     * "Atual: News (20:00-21:00)" in the default locale, with progress computed by
     * DateUtils.obterPorcentagemEntreDatas from the two dates.
     */
    public void setActualEpg(String epgTitle, Date epgStart, Date epgFinish) {
        actualEpg = null;
        setActualProgress(-1);
        if(epgTitle == null || epgStart == null || epgFinish == null){
            actualEpg = "Sem guia de programação";
        }else{
            SimpleDateFormat simpleHour = new SimpleDateFormat("HH:mm", Locale.getDefault());
            actualEpg = String.format(Locale.getDefault(), "Atual: %s (%s-%s)", epgTitle, simpleHour.format(epgStart), simpleHour.format(epgFinish));
            setActualProgress(DateUtils.obterPorcentagemEntreDatas(epgStart, epgFinish));
        }

        notifyChange();
    }

    @Bindable
    public String getNextEpg() {
        return nextEpg;
    }

    /**
     * Unlike setActualEpg, missing data leaves nextEpg null instead of setting a fallback message.
     * The format is the same "title (HH:mm-HH:mm)" form.
     */
    public void setNextEpg(String epgTitle, Date epgStart, Date epgFinish) {
        nextEpg = null;
        if(epgTitle != null && epgStart != null && epgFinish != null){
            SimpleDateFormat simpleHour = new SimpleDateFormat("HH:mm", Locale.getDefault());
            nextEpg = String.format(Locale.getDefault(), "próximo: %s (%s-%s)", epgTitle, simpleHour.format(epgStart), simpleHour.format(epgFinish));
        }

        notifyChange();
    }

    @Bindable
    public String getDate() {
        // Until setDate is called, each read formats the current day as yyyy-MM-dd, so the value
        // changes if the day rolls over.
        return date == null ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) : date;
    }

    public void setDate(Date date) {
        this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        notifyChange();
    }

    @Bindable
    public int getActualProgress() {
        return actualProgress;
    }

    public void setActualProgress(int actualProgress) {
        this.actualProgress = actualProgress;
        notifyChange();
    }

    @Bindable
    public String getListChannelTitle() {
        // Loaded lazily from resources on the first read. Setting null makes the next read load
        // the resource string again.
        if(listChannelTitle == null){
            listChannelTitle = mContext.getResources().getString(R.string.list_of_channels);
        }
        return listChannelTitle;
    }

    public void setListChannelTitle(String listChannelTitle) {
        this.listChannelTitle = listChannelTitle;
        notifyChange();
    }

    @Bindable
    public String getEpgTitle() {
        return epgTitle;
    }

    public void setEpgTitle(String epgTitle) {
        this.epgTitle = epgTitle;
        notifyChange();
    }

    @Bindable
    public boolean isSearchVisible() {
        return isSearchVisible;
    }

    /**
     * When the bar is shown, the previous watcher is removed before a new one is added, so only
     * one watcher forwards text. Each change sends the full current text to streamSearch. Hiding
     * the bar leaves the watcher attached.
     */
    public void setSearchVisible(boolean searchVisible) {
        this.isSearchVisible = searchVisible;
        notifyChange();
        if(searchVisible){
            mBinding.searchBar.requestFocus();
            mBinding.searchBar.removeTextChangedListener(searchTextWatcher);
            searchTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mLiveFullscreenListener.streamSearch(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            mBinding.searchBar.addTextChangedListener(searchTextWatcher);
        }
    }

    @Bindable
    public boolean isBuffering() {
        return isBuffering;
    }

    public void setBuffering(boolean buffering) {
        this.isBuffering = buffering;
        notifyChange();
    }

    @Bindable
    public String getChannelSelector() {
        return channelSelector;
    }

    /**
     * Appends the number's digits to the buffer, first clearing it once it already holds 4
     * characters. For example, "12" plus 3 gives "123", and "1234" plus 5 gives "5". The listener
     * receives the buffer after every digit.
     */
    public void setChannelSelector(int channelNumber) {
        if(channelSelector.length() == 4) channelSelector = "";
        channelSelector = channelSelector + String.valueOf(channelNumber);
        this.mLiveFullscreenListener.channelEntered(this.channelSelector);
        notifyChange();
    }

    /**
     * Replaces the buffer outright, for example with "" to reset it, without calling
     * channelEntered.
     */
    public void setChannelSelector(String channelSelector) {
        this.channelSelector = channelSelector;
        notifyChange();
    }

    /**
     * Casts the view's drawable to AnimationDrawable. Any other drawable type throws
     * ClassCastException. Passing true starts the animation and false stops it.
     */
    public static void animateDrawable(ImageView iv, boolean valor){
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) iv.getDrawable();
        if(valor){
            mAnimationDrawable.start();
        }else{
            mAnimationDrawable.stop();
        }
    }
}
