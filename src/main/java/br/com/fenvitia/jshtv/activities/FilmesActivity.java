/*
 * Opens the shared stream browser with the stream type set to movie, either through open, which
 * fills every extra, or by adding the type itself when the launching intent has none.
 */
package br.com.fenvitia.jshtv.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity responsável por listar os filmes
 */
public class FilmesActivity extends StreamBrowserActivity {

    public static void open(BaseActivity from,String categorySelected, boolean isKids,boolean isSoap, int order){
        Intent i = new Intent(from,FilmesActivity.class);
        i.putExtra("streamType","movie");
        i.putExtra("categorySelected",categorySelected);
        i.putExtra("isKid",isKids);
        i.putExtra("isSoap",isSoap);
        i.putExtra("order",order);
        from.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        // Only a missing streamType is added, and it is added before super.onCreate runs so it is
        // already in the intent then.
        if (i != null && ( i.getExtras() == null || !i.hasExtra("streamType") ) )
            i.putExtra("streamType","movie");
        super.onCreate(savedInstanceState);
    }

}
