/*
 * Hosts five tabs in a TabHost whose tab tags are the MainTab constant names. On each tab change,
 * tabChangeListener finds the fragment by that tag, or creates one through the enum, and swaps it
 * into the tab content area. It then records currentTabId, which the options-menu callbacks use to
 * hand work to that fragment. onCreate injects dependencies, requests permissions on API 23 and
 * up, starts services and the startup task, then builds the tabs; any exception there is logged
 * and shown as a toast. Later lifecycle steps show a free-version reminder, release the broadcast
 * receiver and the shared database, and end the process on stop if launch permission was never
 * confirmed.
 */
package com.lansaza.timekeeper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.RoomDatabase;

import com.lansaza.timekeeper.alarm.AlarmFragment;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment;
import com.lansaza.timekeeper.appcenter.AppCenterFragment;
import com.lansaza.timekeeper.appcenter.StateHolder;
import com.lansaza.timekeeper.chime.ChimeFragment;
import com.lansaza.timekeeper.incoming.EventHistoryFragment;
import com.lansaza.timekeeper.service.ServiceHelper;
import com.lansaza.timekeeper.startup.AppConfig;
import com.lansaza.timekeeper.startup.RemindClick;
import com.lansaza.timekeeper.startup.StartupTask;
import com.lansaza.timekeeper.task.LaunchState;
import com.lansaza.timekeeper.task.LaunchStateTask;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.AppChecks;
import com.lansaza.timekeeper.util.PreferenceUtils;
import com.lansaza.timekeeper.util.ServiceLauncher;

import com.common.android.utils.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate and recreated in onPostResume if null; the same instance is handed to
     * ServiceHelper and serviceLauncher.
     */
    public Handler handler;
    /**
     * These three fields are never assigned in this class; onCreate uses serviceLauncher and
     * startupTask right after the AppComponent inject call.
     */
    public ServiceLauncher serviceLauncher;
    public StartupTask startupTask;
    public AppConfig appConfig;

    /**
     * Tag of the shown tab, equal to a MainTab constant name; set by the listener and by
     * onRestoreInstanceState.
     */
    public String currentTabId;
    public TabHost tabHost;

    /**
     * Declaration order is tab order, because setupTabs walks values(); each name doubles as the
     * tab tag and fragment tag, so renaming a constant changes both.
     */
    public enum MainTab {
        incoming(R.string.activity_main_tab_incoming, R.drawable.activity_main_tab_incoming) {
            @Override
            public Fragment createFragment() {
                return new EventHistoryFragment();
            }
        }, chime(R.string.activity_main_tab_chime, R.drawable.activity_main_tab_chime) {
            @Override
            public Fragment createFragment() {
                return new ChimeFragment();
            }
        }, download(R.string.activity_main_tab_download, R.drawable.activity_main_tab_download) {
            @Override
            public Fragment createFragment() {
                return new ChimeVoiceDownloadListFragment();
            }
        }, alarm(R.string.activity_main_tab_alarm, R.drawable.activity_main_tab_alarm) {
            @Override
            public Fragment createFragment() {
                return new AlarmFragment();
            }
        }, appcenter(R.string.activity_main_tab_appcenter, R.drawable.activity_main_tab_appcenter) {
            @Override
            public Fragment createFragment() {
                return new AppCenterFragment();
            }
        };

        /**
         * Called only when the fragment manager holds no fragment with this constant's tag.
         */
        public abstract Fragment createFragment();

        public final int titleRes;
        public final int iconRes;

        MainTab(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    public final TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            FragmentManager fm = MainActivity.this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Tab switches stay off the back stack, so Back leaves the activity instead of
            // stepping through earlier tabs.
            ft.disallowAddToBackStack();
            // A fragment with this tag is reused if present, for example after recreation; replace
            // removes the previous tab's fragment, so switching back to it normally builds a new
            // one.
            Fragment fragment = fm.findFragmentByTag(tabId);
            if (fragment == null) {
                // Tags come from tab.toString() in setupTabs, which is the constant name, so
                // valueOf resolves them; any other tag would throw IllegalArgumentException.
                MainTab tab = MainTab.valueOf(tabId);
                fragment = tab.createFragment();
            }
            ft.replace(android.R.id.tabcontent, fragment, tabId);
            ft.commit();
            // Runs the replace at once so the fragment is attached before invalidateOptionsMenu
            // makes onPrepareOptionsMenu look it up by currentTabId.
            fm.executePendingTransactions();
            MainActivity.this.currentTabId = tabId;
            MainActivity.this.invalidateOptionsMenu();
        }
    };

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Turn on compat vector drawables from resources below API 21
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        this.handler = new Handler();
        try {
            String[] permission = AppChecks.REQUIRED_PERMISSIONS;
            ((AppComponent) ((MainApplication) getApplicationContext()).component).inject(this);

            // request permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 matches the only case handled in onRequestPermissionsResult.
                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }

            ServiceHelper.start(this, this.handler);
            this.startupTask.run(this);

            this.serviceLauncher.init(this, this.handler);
            this.serviceLauncher.launch();
            // Tabs are built last, so an exception in any earlier step leaves tabHost unset.
            this.setupTabs();
        } catch (Exception ex) {
            Log.e("chimeActivity", "failed to init main activity:", ex);
            AppUtils.showToast(this, "failed to init:" + ex);
        }

        // Broadcast registration and the launch task run even when the block above failed.
        Context context = getApplicationContext();
        if (context != null) {
            BroadcastHelper.register(context);
            TaskExecutor.execute(new LaunchTask(context));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.appConfig.getClass();
        Context context = this.getApplicationContext();
        // The flag is reset after unregistering so a second onDestroy does not unregister the same
        // receiver again.
        if (BroadcastHelper.registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(BroadcastHelper.receiver);
            BroadcastHelper.registered = false;
        }
        try {
            if (AppDatabase.instance != null) {
                RoomDatabase database = AppDatabase.instance;
                if (database != null) {
                    // The static reference is cleared before close, so it never points at a closed
                    // database.
                    AppDatabase.instance = null;
                    database.close();
                }
            }
        } catch (Exception e) {
            Log.e("AppDB", "failed to close database->", e);
        }
    }

    /**
     * The current tab's fragment gets the item and its result is returned as is; super runs only
     * when no such fragment exists.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(this.currentTabId);
        return fragment != null ? fragment.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (this.handler == null) {
            this.handler = new Handler();
        }

        ServiceHelper.start(this, this.handler);
        this.appConfig.getClass();
        // The reminder area and its click handler are set up only when the app has neither the
        // full version nor free access.
        if (!AppChecks.hasFullVersion() && !AppChecks.hasFreeAccess()) {
            View view = this.findViewById(R.id.mainFreeRemindArea);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view = this.findViewById(R.id.mainFreeRemindImage);
                view.setOnClickListener(RemindClick.listener);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first removes the previous tab's items; onCreateOptionsMenu adds none, so this
        // fragment is the only source of menu items.
        menu.clear();
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(this.currentTabId);
        if (fragment != null) {
            fragment.onPrepareOptionsMenu(menu);
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.attach(this);
        StateHolder state = LaunchState.holder;
        // A new LaunchStateTask is submitted on every onStart until LaunchState.done becomes true.
        if (!LaunchState.done) {
            TaskExecutor.execute(new LaunchStateTask(this));
        }
    }

    public void setupTabs() {
        this.tabHost = this.findViewById(android.R.id.tabhost);
        this.tabHost.setup();
        this.tabHost.setOnTabChangedListener(this.tabChangeListener);
        this.tabHost.getTabWidget().setStripEnabled(false);
        // Tab content comes from fragment transactions into the tabcontent container, so the
        // factory supplies only empty views.
        TabHost.TabContentFactory factory = new MainActivity.PlaceholderTabFactory(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (MainTab tab : MainTab.values()) {
            View indicator = inflater.inflate(R.layout.activity_main_tabwidget, this.tabHost.getTabWidget(), false);
            TextView titleView = indicator.findViewById(R.id.activity_main_tabwidget_title);
            titleView.setText(this.getResources().getText(tab.titleRes));
            ((ImageView) indicator.findViewById(R.id.activity_main_tabwidget_icon)).setImageResource(tab.iconRes);
            TabHost.TabSpec spec = this.tabHost.newTabSpec(tab.toString());
            spec.setIndicator(indicator);
            spec.setContent(factory);
            // Adding the first tab makes it current, which fires tabChangeListener (set above), so
            // the first fragment appears without an explicit selection.
            this.tabHost.addTab(spec);
        }
    }

    /**
     * Returning true without inflating lets onPrepareOptionsMenu fill the menu from the current
     * fragment.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // An empty result array, as on a cancelled request, does nothing; each denied
                // entry closes the activity and shows a toast again.
                int count = grantResults.length;

                for (int index = 0; index < count; ++index) {
                    int result = grantResults[index];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }

                        AppUtils.showToast(this, "权限不足，无法使用");
                    }
                }
            // Case 1 falls through into this empty default, which has no effect.
            default:
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has built tabHost; selecting the saved tag fires the listener, which
        // restores the matching fragment.
        this.currentTabId = savedInstanceState.getString("currentTabId");
        this.tabHost.setCurrentTabByTag(this.currentTabId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key read back in onRestoreInstanceState.
        outState.putString("currentTabId", this.tabHost.getCurrentTabTag());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the stored value "1" counts as confirmed; a missing key yields "" and takes the
        // exit path.
        String confirmed = PreferenceUtils.getString(this, "confirm_launch_permission", "");
        if (!StringUtils.equals(confirmed, "1")) {
            AppUtils.showToast(this, R.string.first_run_privacy_deny_msg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }

            // The process is killed right after the finish call, so nothing else runs after this.
            System.exit(0);
        }
    }

    /**
     * Returns a zero-size View for every tag, so the TabHost gets a content view while the
     * fragment supplies what is shown.
     */
    public static class PlaceholderTabFactory implements TabHost.TabContentFactory {
        public final Context context;

        public PlaceholderTabFactory(Context context) {
            this.context = context;
        }

        public View createTabContent(String tag) {
            View placeholder = new View(this.context);
            placeholder.setMinimumWidth(0);
            placeholder.setMinimumHeight(0);
            return placeholder;
        }
    }
}
