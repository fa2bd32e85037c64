package p001a.p002b.iptvplayerbase.exoplayer.interfaces;

/**
 * Player state reported by PlayerIptvExoplayer.
 */
public interface IExoPlayerListener {

    /**
     * Called on every playback state change: true while buffering, false in any other state.
     */
    void setBuffering(boolean buffering);
}
