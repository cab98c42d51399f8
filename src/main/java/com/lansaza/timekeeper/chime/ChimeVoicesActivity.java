/*
 * Shows the chime voice list with a toolbar and closes on the Up button by calling finish. The
 * edit screen, by contrast, routes Up through onBackPressed.
 */
package com.lansaza.timekeeper.chime;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.lansaza.timekeeper.R;

import d.b.c.h_2;
import d.b.c.j_2;
import d.b.i.f1;
import d.d.c_2;

import java.lang.ref.WeakReference;

public class ChimeVoicesActivity extends h_2 {

    static {
        // This runs once when the class loads, and only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            c_2<WeakReference<j_2>> delegates = j_2.a_4;
            f1.b = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chime_voices_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        s(toolbar);
        d.b.c.a actionBar = o();
        if (actionBar != null) {
            actionBar.m(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity directly, and every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
