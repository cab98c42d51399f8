package com.lansaza.timekeeper.countdown;

import android.os.Build;
import android.os.Bundle;

import com.lansaza.timekeeper.MainApplication;

import d.b.c.h_2;
import d.b.c.j_2;
import d.b.i.f1;
import d.d.c_2;

import shared.app.core.AppComponent;
import shared.app.core.countdown.CountDownComponent;
import shared.app.core.countdown.CountDownRepository;
import shared.app.core.util.Utils;

import java.lang.ref.WeakReference;

public class CountDownActivity extends h_2 {

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            c_2<WeakReference<j_2>> delegates = j_2.a_4;
            f1.b = true;
        }
    }

    public CountDownComponent countDownRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String[] values = Utils.VALUES;

        AppComponent appComponent = (AppComponent) ((MainApplication) getApplicationContext()).appComponent;
        // Each activity instance builds its own component from the application-wide AppComponent;
        // this cast assumes the application context is a MainApplication.
        AppComponent.CountDownComponentImpl component = appComponent.new CountDownComponentImpl(null);
        countDownRepository = component;
        CountDownRepository repository = component.repositoryProvider.get();

        // The component is created before super.onCreate, so it already exists when the base class
        // runs its create logic.
        super.onCreate(savedInstanceState);

    }
}
