/*
 * Callback base whose three onStreamCarregado overloads all do nothing, so a subclass overrides
 * only the ones it needs.
 */
package p001a.p002b.iptvplayerbase.Interfaces;

import java.util.List;

import p001a.p002b.iptvplayerbase.Model.xtream.Stream;

public abstract class IStreamLoad {

    public void onStreamCarregado(Stream stream){

    };

    public void onStreamCarregado(List<Stream> streamList){

    }

    public void onStreamCarregado(int id){

    }
}
