/*
 * Serializable holder for a stream's name, id, type, icon, category and added text, with an
 * integer view of the added text.
 */
package p001a.p002b.iptvplayerbase.Model.xtream;

import java.io.Serializable;

public class StreamLight implements Serializable {

    public String name;
    public Integer streamId;
    public String streamType;
    public String streamIcon;
    public String categoryId;
    public String added;

    public int getAddAsInt() {
        // A null value is checked before parsing, and non-numeric text also yields 0.
        if (added == null) {
            return 0;
        }

        try {
            return Integer.parseInt(added);
        } catch (NumberFormatException ne) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "StreamLight{id=" + streamId + ", name='" + name + "'}";
    }
}
