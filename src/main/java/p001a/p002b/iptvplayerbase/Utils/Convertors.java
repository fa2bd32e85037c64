/*
 * Converts EPG entries from the xtream and xmltv models into EpgDb records.
 */
package p001a.p002b.iptvplayerbase.Utils;

import java.util.ArrayList;
import java.util.List;

import p001a.p002b.iptvplayerbase.Model.EpgDb;
import p001a.p002b.iptvplayerbase.Model.xmltv.Programme;
import p001a.p002b.iptvplayerbase.Model.xtream.EpgListing;

public class Convertors {

    /**
     * Skips null listings and any listing missing its title, start, end or description; the
     * channel id may be null. A null input list gives an empty list, never null.
     */
    public static ArrayList<EpgDb> epgListingToEpgDb(List<EpgListing> epgListings){
        ArrayList<EpgDb> epgDbArrayList = new ArrayList<>();

        if (epgListings != null) {
            for (EpgListing epgListing : epgListings) {
                if (epgListing != null && epgListing.getStart() != null &&
                        epgListing.getEnd() != null &&
                        epgListing.getDescription() != null &&
                        epgListing.getTitle() != null) {

                    epgDbArrayList.add(new EpgDb(
                            epgListing.getTitle(),
                            epgListing.getStart(),
                            epgListing.getEnd(),
                            epgListing.getDescription(),
                            epgListing.getChannelId()));

                }
            }
        }

        return epgDbArrayList;
    }

    /**
     * Returns null for null input. Otherwise the conversion is delegated to
     * Programme.transformarEmEpgListing, whose result is already an EpgDb.
     */
    public static EpgDb programmeToEpgDb(Programme programme){
        if (programme == null){
            return null;
        }
        return programme.transformarEmEpgListing();
    }
}
