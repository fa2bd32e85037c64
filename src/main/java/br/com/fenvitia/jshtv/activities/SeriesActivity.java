/*
 * Opens the shared stream browser in series mode, either through open, which fills every extra, or
 * through an intent missing "streamType", which onCreate fills with "series".
 */
package br.com.fenvitia.jshtv.activities;

import android.content.Intent;
import android.os.Bundle;

public class SeriesActivity extends StreamBrowserActivity {

    /**
     * Passes the kids flag under the key "isKid" and the soap flag under "isSoap", together with
     * the category and order values given.
     */
    public static void open(BaseActivity from, String categorySelected, boolean isKids, boolean isSoap, int order) {
        Intent intent = new Intent(from, SeriesActivity.class);
        intent.putExtra("streamType", "series");
        intent.putExtra("categorySelected", categorySelected);
        intent.putExtra("isKid", isKids);
        intent.putExtra("isSoap", isSoap);
        intent.putExtra("order", order);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Garante o tipo "series" quando a intent não o informa
        Intent i = getIntent();
        // An existing "streamType" is kept; it is added only before super.onCreate so the extra is
        // already present when the superclass's onCreate runs.
        if (i != null && (i.getExtras() == null || !i.hasExtra("streamType"))) {
            i.putExtra("streamType", "series");
        }

        super.onCreate(savedInstanceState);
    }
}
