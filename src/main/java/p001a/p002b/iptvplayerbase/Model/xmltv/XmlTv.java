/*
 * Simple XML maps the root "tv" element onto this holder, and with strict off it skips unknown
 * elements and attributes instead of failing the parse.
 */
package p001a.p002b.iptvplayerbase.Model.xmltv;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * XMLTV guide (xmltv.php). Only the programme entries are read.
 */
@Root(name = "tv", strict = false)
public class XmlTv {

    /**
     * Inline means each programme element sits directly under tv with no wrapper. With required
     * false, a guide with no programmes still parses and leaves this null.
     */
    @ElementList(entry = "programme", inline = true, required = false)
    private List<Programme> programmes;

    public XmlTv() {
    }

    public List<Programme> getProgrammes() {
        return programmes;
    }

    public void setProgrammes(List<Programme> programmes) {
        this.programmes = programmes;
    }
}
