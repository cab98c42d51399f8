/*
 * Exposes the app-wide component that MainActivity casts to AppComponent to inject itself.
 */
package com.lansaza.timekeeper;

import android.app.Application;

public class MainApplication extends Application {
    public final ComponentProvider component = new AppComponent(null);
}
