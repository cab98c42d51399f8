/*
 * Hosts the chime edit screen. The ChimeEditFragment gets the intent's isAdding and chimeId extras
 * as its arguments. Menu creation and item clicks are forwarded to the fragment held in
 * editFragment. The Up button is handled here before the fragment can see it.
 */
package com.lansaza.timekeeper.chime;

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

public class ChimeEditActivity extends AppCompatActivity {

    static {
        // This runs once when the class loads, and only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * Stays null until it is assigned outside this class. While it is null, menu creation and item
     * clicks use only the superclass behaviour.
     */
    public ChimeEditFragment editFragment;

    /**
     * Sets arguments only on a ChimeEditFragment. With missing extras, isAdding defaults to true
     * and chimeId to -1.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        Intent intent = getIntent();
        boolean isAdding = intent.getBooleanExtra("isAdding", true);
        int chimeId = intent.getIntExtra("chimeId", -1);

        if (fragment instanceof ChimeEditFragment) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("isAdding", isAdding);
            arguments.putInt("chimeId", chimeId);
            fragment.setArguments(arguments);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar;
        setContentView(R.layout.activity_chime_edit);

        Toolbar toolbar = findViewById(R.id.chime_edit_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ChimeEditFragment fragment = editFragment;
        if (fragment != null) {
            MenuInflater inflater = getMenuInflater();
            fragment.onCreateOptionsMenu(menu, inflater);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is consumed here as a back press, so editFragment never receives it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        ChimeEditFragment fragment = editFragment;
        if (fragment != null && fragment.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
