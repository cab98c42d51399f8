/*
 * Shows the app's version name, read from the package manager, in a formatted string, and adds an
 * up arrow to the action bar that closes the screen.
 */
package com.lansaza.timekeeper;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The "About" screen of the legacy menus: the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version still fills the format argument, so the text is shown without a
            // number instead of the screen failing.
            version = "";
        }
        TextView versionView = findViewById(R.id.about_version);
        versionView.setText(getString(R.string.about_version, version));
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar returns null here, so the up arrow is set only when a bar
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
