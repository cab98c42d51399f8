/*
 * Hosts the downloadable chime voice list and sets the toolbar as action bar with an up arrow. Its
 * menu has one item that opens ChimeVoicesActivity and one that refreshes the list. The refresh
 * item reaches the list fragment through a reference captured in onAttachFragment, which stays
 * null until that fragment attaches.
 */
package com.lansaza.timekeeper.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.chime.ChimeVoicesActivity;

public class ChimeVoiceDownloadListActivity extends AppCompatActivity {

    public ChimeVoiceDownloadListFragment listFragment;

    static {
        // Vector drawables from resources on pre-Lollipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * Called for each attached fragment; only a ChimeVoiceDownloadListFragment is kept, and a
     * later one replaces the earlier reference.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof ChimeVoiceDownloadListFragment) {
            listFragment = (ChimeVoiceDownloadListFragment) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chime_voice_download_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.app_chime_voices_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled first and consumes the event, so it never reaches the switch or
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_chimevoices_local: {
                Intent intent = new Intent(this, ChimeVoicesActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.action_chimevoices_refresh: {
                // If the fragment has not attached yet, the refresh item does nothing.
                if (listFragment != null) {
                    listFragment.swipeToRefresh();
                }

                break;
            }
            default:
                break;
        }
        // Both menu cases break rather than return, so the event is still passed to the superclass
        // after being acted on.
        return super.onOptionsItemSelected(item);
    }

}
