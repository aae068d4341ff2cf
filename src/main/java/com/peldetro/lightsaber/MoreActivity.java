/*
 * All the work runs in onCreate, which never sets a layout: it hands a VIEW intent for a fixed web
 * address to the system and then finishes.
 */
package com.peldetro.lightsaber;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opens the maker's page of other apps in the browser and closes, so back returns to the saber.
 */
public class MoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = "https://more-apps.example";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        // Because finish is called inside onCreate, onDestroy follows without onStart or onResume.
        finish();
    }
}
