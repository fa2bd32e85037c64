package p001a.p002b.iptvplayerbase.Interfaces;

/**
 * The player screen handed to AplicativosExternos when a stream opens in an external player. It
 * has no callbacks, since none are made through it.
 */
public interface IPlayerListener {
}
