package br.com.fenvitia.jshtv.interfaces;

/** Actions of the live TV home fragment, such as opening its preview in fullscreen. */
public interface LiveFragmentListener {
    void openFullscreenLivePlayer();
}
