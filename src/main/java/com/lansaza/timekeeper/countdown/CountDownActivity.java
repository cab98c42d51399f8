/*
 * Builds a count-down dependency component from the application's shared AppComponent when the
 * activity is created. It keeps the component in a public field and gets a repository from it
 * before the normal AppCompat setup runs.
 */
package com.lansaza.timekeeper.countdown;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lansaza.timekeeper.AppComponent;
import com.lansaza.timekeeper.MainApplication;

import shared.app.core.countdown.CountDownComponent;
import shared.app.core.countdown.CountDownRepository;
import shared.app.core.util.Utils;

public class CountDownActivity extends AppCompatActivity {

    static {
        // Below Lollipop, vector drawables referenced from resources need this compat switch. A
        // static block sets it when the class loads, before any of its views are inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    public CountDownComponent countDownComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String[] values = Utils.VALUES;

        AppComponent appComponent = (AppComponent) ((MainApplication) getApplicationContext()).component;
        AppComponent.CountDownComponentImpl component = appComponent.new CountDownComponentImpl(null);
        countDownComponent = component;
        CountDownRepository repository = component.repositoryProvider.get();

        super.onCreate(savedInstanceState);

    }
}
