/*
 * Holds one player-menu entry (an icon pair, a name, and focus, selection, name-display and
 * category flags) as an observable. Every setter goes through notifyAllChanged, so any single
 * change refreshes every bound property of the item. A click reaches the listener given at
 * construction as menuClicked with the item's name. A null listener makes the click do nothing.
 */
package br.com.fenvitia.jshtv.models.adapters;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import br.com.fenvitia.jshtv.interfaces.LiveFullscreenListener;

public class ItemMenuPlayerModel extends BaseObservable {

    /**
     * Both are int values, and the name-only constructor leaves them at 0.
     */
    private int icon, iconFocused;
    private String name;
    private boolean showName;
    private boolean isCategoryChannel;
    private boolean focused;
    private boolean selected;
    private transient LiveFullscreenListener mListener;

    @Bindable
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
        notifyAllChanged();
    }

    @Bindable
    public int getIconFocused() {
        return iconFocused;
    }

    public void setIconFocused(int iconFocused) {
        this.iconFocused = iconFocused;
        notifyAllChanged();
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyAllChanged();
    }

    @Bindable
    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
        notifyAllChanged();
    }

    @Bindable
    public boolean isCategoryChannel() {
        return isCategoryChannel;
    }

    public void setCategoryChannel(boolean categoryChannel) {
        isCategoryChannel = categoryChannel;
        notifyAllChanged();
    }

    @Bindable
    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        notifyAllChanged();
    }

    @Bindable
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyAllChanged();
    }

    /**
     * notifyChange invalidates all properties at once, so no per-property ids are needed here.
     */
    private void notifyAllChanged() {
        // Notifica a atualização de todos os campos do BR
        notifyChange();
    }

    /**
     * Name-only constructor: icon and iconFocused stay 0, and showName and selected start false.
     */
    public ItemMenuPlayerModel(LiveFullscreenListener liveFullscreenListener, String name, boolean isCategoryChannel, boolean isFocused) {
        this.name = name;
        this.showName = false;
        this.isCategoryChannel = isCategoryChannel;
        this.focused = isFocused;
        this.mListener = liveFullscreenListener;
        this.selected = false;
    }

    /**
     * showName and selected start false whichever constructor is used. No observers are notified
     * during construction.
     */
    public ItemMenuPlayerModel(LiveFullscreenListener liveFullscreenListener, int icon, int iconFocused, String name, boolean isCategoryChannel, boolean isFocused) {
        this.icon = icon;
        this.iconFocused = iconFocused;
        this.name = name;
        this.showName = false;
        this.isCategoryChannel = isCategoryChannel;
        this.focused = isFocused;
        this.mListener = liveFullscreenListener;
        this.selected = false;
    }

    /**
     * Passes the name, not this model, so the listener cannot tell apart two items that share a
     * name.
     */
    public void menuClick() {
        if(mListener != null) {
            mListener.menuClicked(name);
        }
    }
}
