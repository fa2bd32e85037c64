package p001a.p002b.iptvplayerbase.Model.mitv;

import java.io.Serializable;

/**
 * A programme's image set. No field of it is read yet, so none is mapped.
 */
public class Images implements Serializable {

    private final static long serialVersionUID = 1L;

    public Images() {
    }

}
