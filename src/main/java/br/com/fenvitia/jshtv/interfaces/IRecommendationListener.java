package br.com.fenvitia.jshtv.interfaces;

/** Notified when a recommended stream is clicked. */
public interface IRecommendationListener {
    void recommendationClicked(int streamId);
}
