/*
 * Simple XML maps one programme element, reading start, stop and channel as attributes and title
 * and desc as child elements, while strict = false lets unknown elements pass.
 * transformarEmEpgListing then turns the raw text into an EpgDb row with parsed dates, or null.
 */
package p001a.p002b.iptvplayerbase.Model.xmltv;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import p001a.p002b.iptvplayerbase.Model.EpgDb;

/**
 * One XMLTV programme. start and stop keep the raw XMLTV text, such as "20240101100000 +0000".
 */
@Root(name = "programme", strict = false)
public class Programme {

    /**
     * Pattern for the raw form: four-digit year through seconds, a space, then an RFC 822 offset
     * such as +0000 or -0300.
     */
    private static final String XMLTV_DATE_FORMAT = "yyyyMMddHHmmss Z";

    @Attribute(name = "start", required = false)
    private String start;

    @Attribute(name = "stop", required = false)
    private String stop;

    @Attribute(name = "channel", required = false)
    private String channel;

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "desc", required = false)
    private String desc;

    public Programme() {
    }

    /**
     * Returns null when start or stop is missing or not in the XMLTV date format. A missing title
     * or description becomes an empty string.
     */
    public EpgDb transformarEmEpgListing() {
        // Both times must parse; a programme with only one of them gives null rather than a row
        // with a missing bound.
        Date startDate = parseDate(start);
        Date stopDate = parseDate(stop);
        if (startDate == null || stopDate == null) {
            return null;
        }
        return new EpgDb(
                title != null ? title : "",
                startDate,
                stopDate,
                desc != null ? desc : "",
                channel);
    }

    private static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Builds a new SimpleDateFormat per call, since the class keeps parse state and can't
            // be shared across threads, and Locale.US keeps the parse independent of the device
            // locale. Surrounding spaces are trimmed, and parse(String) ignores any text after a
            // matched date.
            return new SimpleDateFormat(XMLTV_DATE_FORMAT, Locale.US).parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
