package br.com.fenvitia.jshtv.interfaces;

/** Notified when a tile of the stream browser's grid gains focus (1-based index, 0 if unknown). */
public interface ITileFocusedListener {
    void tileFocused(int position);
}
