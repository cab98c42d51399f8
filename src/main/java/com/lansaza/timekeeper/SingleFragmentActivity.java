package com.lansaza.timekeeper;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.VectorEnabledTintResources;
import androidx.collection.ArraySet;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lansaza.timekeeper.alarm.AlarmPageFragment;
import com.lansaza.timekeeper.app.AppRecommend;
import com.lansaza.timekeeper.appcenter.AppRecommendFragment;
import com.lansaza.timekeeper.appcenter.PageEightFragment;
import com.lansaza.timekeeper.appcenter.PageFiveFragment;
import com.lansaza.timekeeper.appcenter.PageFourFragment;
import com.lansaza.timekeeper.appcenter.PageSevenFragment;
import com.lansaza.timekeeper.appcenter.PageSixFragment;
import com.lansaza.timekeeper.appcenter.PageThreeFragment;
import com.lansaza.timekeeper.chime.ChimeVoiceFragment;

import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hosts a single fragment picked by an integer id from the intent; see start and startWithExtras.
 */
public class SingleFragmentActivity extends AppCompatActivity {
    static {
        if (Build.VERSION.SDK_INT < 21) {
            // Turn on compat vector drawables from resources below API 21
            ArraySet<WeakReference<AppCompatDelegate>> delegates = AppCompatDelegate.a_4;
            VectorEnabledTintResources.b = true;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // A missing extra gives 0, which fails the check below, so no fragment is added.
        int fragmentId = this.getIntent().getIntExtra("com.lansaza.timekeeper.singleFragmentId", 0);
        FragmentManager fragmentManager = j();
        if (1 <= fragmentId) {
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            // A lookup by the page number as view id; null leads to a new fragment, a detached one
            // is re-attached with op 7.
            Fragment fragment = fragmentManager.findFragmentById(fragmentId);
            if (fragment == null) {
                // Ids above 9 match no case and leave fragment null.
                switch (fragmentId) {
                    case 1:
                        fragment = new ChimeVoiceFragment();
                        break;
                    case 2:
                        fragment = new AlarmPageFragment();
                        break;
                    case 3:
                        fragment = new PageThreeFragment();
                        break;
                    case 4:
                        fragment = new PageFourFragment();
                        break;
                    case 5:
                        fragment = new PageFiveFragment();
                        break;
                    case 6:
                        fragment = new PageSixFragment();
                        break;
                    case 7:
                        fragment = new PageSevenFragment();
                        break;
                    case 8:
                        fragment = new PageEightFragment();
                        break;
                    case 9:
                        fragment = new AppRecommendFragment();
                }

                transaction.doAddOp(R.id.singleFragmentLinearLayout, fragment, null, 1);
            } else if (fragment.isDetached()) {
                transaction.addOp(new FragmentTransaction.Op(7, fragment));
            }

            // Id 1 only logs the chime voice id, with -1 when absent; id 9 reads the app list
            // extra.
            if (fragmentId != 1) {
                if (fragmentId == 9) {
                    String listJson = this.getIntent().getStringExtra("list");
                    List list = null;

                    try {
                        // The list is parsed only when the extra passes the check; on a parse
                        // failure it stays null and null is still assigned to the fragment.
                        if (StringUtils.e(listJson)) {
                            list = JSON.parseObject(listJson, new TypeReference<List<AppRecommend>>() {
                            });
                        }
                    } catch (Exception e) {
                        Log.e("single", "failed to parse app list:", e);
                    }

                    ((AppRecommendFragment) fragment).appList = list;
                }
            } else {
                Log.i("single", "chimeVoiceId:" + this.getIntent().getIntExtra("chimeVoiceId", -1));
            }

            transaction.c();
        }

        // The up arrow here is handled in onOptionsItemSelected, which finishes the activity.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    public static void start(Context context, int singleFragmentId) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("com.lansaza.timekeeper.singleFragmentId", singleFragmentId);
        context.startActivity(intent);
    }

    /**
     * Integer, Long, String and Boolean values keep their type; anything else, null included, is
     * stored as String.valueOf, so null becomes "null".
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
        // Home closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
