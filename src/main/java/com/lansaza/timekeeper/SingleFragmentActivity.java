/*
 * Shows one fragment screen, chosen by an integer intent extra. start and startWithExtras build
 * the launching intent. onCreate maps ids 1 to 9 to fragment classes and adds the chosen one
 * unless the fragment manager already restored one. For id 9 it also parses a JSON list extra into
 * the fragment's appList. The action bar's home button closes the activity.
 */
package com.lansaza.timekeeper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lansaza.timekeeper.alarm.AlarmFragment;
import com.lansaza.timekeeper.app.AppRecommend;
import com.lansaza.timekeeper.app.ChimeVoiceDownloadListFragment;
import com.lansaza.timekeeper.app.CustomHolidayFragment;
import com.lansaza.timekeeper.app.DiagnoseMiscFragment;
import com.lansaza.timekeeper.app.DiagnoseWakeupFragment;
import com.lansaza.timekeeper.appcenter.AppRecommendFragment;
import com.lansaza.timekeeper.chime.ChimeVoicesFragment;
import com.lansaza.timekeeper.chime.GlobalSettingFragment;
import com.lansaza.timekeeper.incoming.EventHistoryFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SingleFragmentActivity extends AppCompatActivity {
    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Turn on compat vector drawables from resources below API 21
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // A missing extra yields 0, which skips the whole fragment block and leaves the container
        // empty.
        int fragmentId = this.getIntent().getIntExtra("com.lansaza.timekeeper.singleFragmentId", 0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (1 <= fragmentId) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The page restored into the container after recreation; null leads to a new fragment,
            // a detached one is re-attached.
            Fragment fragment = fragmentManager.findFragmentById(R.id.singleFragmentLinearLayout);
            if (fragment == null) {
                // Mapping: 1 voices, 2 alarm, 3 wakeup diagnosis, 4 misc diagnosis, 5 custom
                // holiday, 6 event history, 7 voice downloads, 8 global settings, 9 app
                // recommendations.
                switch (fragmentId) {
                    case 1:
                        fragment = new ChimeVoicesFragment();
                        break;
                    case 2:
                        fragment = new AlarmFragment();
                        break;
                    case 3:
                        fragment = new DiagnoseWakeupFragment();
                        break;
                    case 4:
                        fragment = new DiagnoseMiscFragment();
                        break;
                    case 5:
                        fragment = new CustomHolidayFragment();
                        break;
                    case 6:
                        fragment = new EventHistoryFragment();
                        break;
                    case 7:
                        fragment = new ChimeVoiceDownloadListFragment();
                        break;
                    case 8:
                        fragment = new GlobalSettingFragment();
                        break;
                    case 9:
                        fragment = new AppRecommendFragment();
                }

                transaction.add(R.id.singleFragmentLinearLayout, fragment);
            } else if (fragment.isDetached()) {
                transaction.attach(fragment);
            }

            // Only id 1 and id 9 get extra handling; every other id just commits the transaction.
            if (fragmentId != 1) {
                if (fragmentId == 9) {
                    // The list extra is parsed into a List of AppRecommend; a null or empty
                    // string, or a parse failure (which is logged), leaves the list null.
                    String listJson = this.getIntent().getStringExtra("list");
                    List list = null;

                    try {
                        if (StringUtils.isNotEmpty(listJson)) {
                            list = JSON.parseObject(listJson, new TypeReference<List<AppRecommend>>() {
                            });
                        }
                    } catch (Exception e) {
                        Log.e("single", "failed to parse app list:", e);
                    }

                    ((AppRecommendFragment) fragment).appList = list;
                }
            } else {
                // Logs the chimeVoiceId extra, or -1 when it is absent.
                Log.i("single", "chimeVoiceId:" + this.getIntent().getIntExtra("chimeVoiceId", -1));
            }

            transaction.commit();
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Puts the screen id under the key that onCreate reads; ids 1 to 9 select a fragment.
     */
    public static void start(Context context, int singleFragmentId) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("com.lansaza.timekeeper.singleFragmentId", singleFragmentId);
        context.startActivity(intent);
    }

    /**
     * Each value is stored by its runtime type: Integer, Long, String and Boolean keep their type,
     * and anything else, null included, is stored as String.valueOf(value). For example, a Double
     * 1.5 arrives as the string "1.5" and a null value as "null", so the receiver must read those
     * with getStringExtra.
     */
    public static void startWithExtras(Context context, int singleFragmentId, Map<String, Object> extras) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("com.lansaza.timekeeper.singleFragmentId", singleFragmentId);
        Iterator keys = extras.keySet().iterator();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }

        context.startActivity(intent);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow, shown because setDisplayHomeAsUpEnabled(true) is called in onCreate,
        // simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
