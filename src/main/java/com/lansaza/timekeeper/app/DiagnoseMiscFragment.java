/*
 * Diagnostic screen that checks three things on each resume: whether notifications can show, how
 * the system limits the app in the background, and whether a battery saver is on. Each check
 * updates views found in onCreateView. Its helpers, standbyStatistics and batterySaverCompat, are
 * injected in onAttach, which runs before any resume. One click handler dispatches by view id to
 * the notification settings, the battery optimization exemption request or the battery saver
 * settings. The standby check tries several sources in turn, stopping at the first that yields a
 * known bucket.
 */
package com.lansaza.timekeeper.app;

import android.annotation.SuppressLint;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bravanor.core.util.DateUtils;
import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.AppComponent;
import com.lansaza.timekeeper.MainApplication;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.power.BatterySaverCompat;
import com.lansaza.timekeeper.util.PreferenceUtils;

import org.apache.commons.lang3.StringUtils;

import app.timekeeper.core.stats.StandbyStatistics;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Both fields injected in onAttach must stay public for the injector to set them.
 */
@Keep
public class DiagnoseMiscFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "diagnoseMisc";

    /**
     * notificationDone is shown when notifications work; otherwise the settings button is shown
     * instead.
     */
    private View notificationDone, notificationSettingBtn;
    private View appstandby, diagnoseAppstandbyBtn;
    private TextView diagnoseAppstandbyStats;
    private TextView batterySaverDesc;
    private Button batterySaverBtn;

    /**
     * Injected; used when reading recorded daily standby data.
     */
    public StandbyStatistics standbyStatistics;
    /**
     * Injected; supplies per-manufacturer saver setting keys and the value meaning "on".
     */
    public BatterySaverCompat batterySaverCompat;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fills standbyStatistics and batterySaverCompat. Both must be set before onResume,
        // which uses them.
        AppComponent appComponent = (AppComponent) ((MainApplication) context.getApplicationContext()).component;
        appComponent.inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_diagnose_misc, container, false);

        // The same view gets the click listener and is stored as notificationSettingBtn.
        root.findViewById(R.id.button).setOnClickListener(this);
        this.notificationDone = root.findViewById(R.id.diagnoseNotificationDone);
        this.notificationSettingBtn = root.findViewById(R.id.button);

        this.appstandby = root.findViewById(R.id.diagnoseAppstandby);
        this.diagnoseAppstandbyStats = root.findViewById(R.id.diagnoseAppstandbyStats);
        this.diagnoseAppstandbyBtn = root.findViewById(R.id.diagnoseAppstandbyBtn);
        this.diagnoseAppstandbyBtn.setOnClickListener(this);

        this.batterySaverDesc = root.findViewById(R.id.diagnoseBatterySaverDesc);
        this.batterySaverBtn = root.findViewById(R.id.diagnoseBatterySaverBtn);
        this.batterySaverBtn.setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        // The checks run on every resume, so returning from a settings screen shows the new state.
        super.onResume();
        setupNotificationSettings();
        setupAppstandbySetting();
        setupBatterySaver();
    }

    /**
     * 判断是否打开了通知
     * 补充：8.0可以查看各个通知渠道是否关闭，如果关闭则通知不显示
     */
    private void setupNotificationSettings() {
        final Context context = getContext();
        if (isNotificationEnabled(context)) {
            notificationDone.setVisibility(View.VISIBLE);
            notificationSettingBtn.setVisibility(View.GONE);
        } else {
            notificationDone.setVisibility(View.GONE);
            notificationSettingBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compared against standby bucket values in fillBucketState alongside the public
     * UsageStatsManager constants.
     */
    private static final int STANDBY_BUCKET_RESTRICTED = 45;
    // from hidden field
    private static final int STANDBY_BUCKET_NEVER = 50;
    private static final int STANDBY_BUCKET_EXEMPTED = 5;

    /**
     * Checks saver sources in order, each only while no earlier source reported "on". The first
     * source that reports "on" sets the description and shows the button; if none does, the plain
     * text is shown and the button hidden.
     */
    private void setupBatterySaver() {
        final Context context = getContext();
        if (null == context) return;
        boolean batterySaverOpenFlag = false;

        // 厂商自定义的省电模式设置项
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.getDefault());
        if (batterySaverCompat.saverModeValues.containsKey(manufacturer)) {
            // The first key whose System setting exists, meaning it is not -1, decides the result.
            // The flag is true only if that value equals the manufacturer's "on" value, for
            // example 1 read against 1. If no key exists the flag stays false.
            for (String key : batterySaverCompat.saverModeKeys) {
                int value = Settings.System.getInt(context.getContentResolver(), key, -1);
                if (value != -1) {
                    batterySaverOpenFlag = batterySaverCompat.saverModeValues.get(manufacturer).intValue() == value;
                    break;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reached only for manufacturers without an entry, because of the else-if.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (null != pm) {
                batterySaverOpenFlag = pm.isPowerSaveMode();
            }
        }

        if (batterySaverOpenFlag) {
            batterySaverDesc.setText(R.string.diagnose_misc_batterysaver_turnoff);
            batterySaverBtn.setVisibility(View.VISIBLE);
        }
        // The PowerManager check runs again here, so manufacturers whose keys reported "off" still
        // get it.
        if (!batterySaverOpenFlag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (null != powerManager) {
                    if (powerManager.isPowerSaveMode()) {
                        batterySaverOpenFlag = true;
                        batterySaverDesc.setText(R.string.diagnose_misc_batterysaver_turnoff);
                        batterySaverBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (!batterySaverOpenFlag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // registerReceiver with a null receiver returns the last sticky battery broadcast
                // without registering anything.
                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = context.registerReceiver(null, iFilter);
                if (null != batteryStatus) {
                    Boolean isLowPower = batteryStatus.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
                    if (isLowPower) {
                        batterySaverOpenFlag = true;
                        batterySaverDesc.setText(R.string.diagnose_misc_batterysaver_batterylow);
                        batterySaverBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (!batterySaverOpenFlag) {
            // Each vendor setting equal to "1" turns the flag on. All three are checked, so when
            // several match, the last match sets the description. StringUtils.equals treats a
            // missing (null) setting as not equal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentResolver contentResolver = context.getContentResolver();
                String setting = Settings.Global.getString(contentResolver, "low_power");
                if (StringUtils.equals(setting, "1")) {
                    batterySaverOpenFlag = true;
                    batterySaverDesc.setText(R.string.diagnose_misc_batterysaver_batterylow);
                    batterySaverBtn.setVisibility(View.VISIBLE);
                }

                setting = Settings.System.getString(contentResolver, "user_powersaver_enable");
                if (StringUtils.equals(setting, "1")) {
                    batterySaverOpenFlag = true;
                    batterySaverDesc.setText(R.string.diagnose_misc_batterysaver_turnoff);
                    batterySaverBtn.setVisibility(View.VISIBLE);
                }

                setting = Settings.System.getString(contentResolver, "psm_switch");
                if (StringUtils.equals(setting, "1")) {
                    batterySaverOpenFlag = true;
                    batterySaverDesc.setText(R.string.diagnose_misc_batterysaver_turnoff);
                    batterySaverBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        //将低电量模式默认状态默认处理
        if (!batterySaverOpenFlag) {
            batterySaverDesc.setText(R.string.diagnose_misc_batterysaver_simple);
            batterySaverBtn.setVisibility(View.GONE);
        }
    }

    @SuppressLint("BatteryLife")
    private void startBatteryIgnore(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M && pm != null) {
            boolean ignored = pm.isIgnoringBatteryOptimizations("com.lansaza.timekeeper");
            if (!ignored) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:com.lansaza.timekeeper"));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Maps a standby bucket to a description: exempted is excellent, active is good, working set
     * is mildly limited, frequent is limited, and rare, restricted and never are strongly limited.
     * Any other value, such as -1 or 0, returns false and leaves the text unchanged, so the caller
     * tries its next source.
     */
    private boolean fillBucketState(int standbyBucket) {
        int descRes;
        switch (standbyBucket) {
            case STANDBY_BUCKET_EXEMPTED:
                descRes = R.string.diagnose_misc_appstandby_status_excellent;
            break;
            case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                descRes = R.string.diagnose_misc_appstandby_status_good;
            break;
            case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                descRes = R.string.diagnose_misc_appstandby_status_mildlimit;
            break;
            case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                descRes = R.string.diagnose_misc_appstandby_status_limited;
            break;
            case UsageStatsManager.STANDBY_BUCKET_RARE:
            case STANDBY_BUCKET_RESTRICTED:
            case STANDBY_BUCKET_NEVER:
                descRes = R.string.diagnose_misc_appstandby_status_strong_limited;
            break;
            default:
                return false;
        }
        diagnoseAppstandbyStats.setText(descRes);
        return true;
    }

    private void setupAppstandbySetting() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Standby buckets exist only from Android P, so older systems show the "unaffected"
        // description and the stats text is left as it is.
        if (sdkInt < Build.VERSION_CODES.P) {
            // too low os version
            TextView diagnoseAppstandbyDesc = appstandby.findViewById(R.id.diagnoseAppStandbyDesc);
            if (diagnoseAppstandbyDesc == null) return;
            diagnoseAppstandbyDesc.setText(R.string.diagnose_misc_appstandby_unaffected);
        } else {
            Context context = getContext();
            if (context == null) return;
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // An app exempt from battery optimizations is reported as excellent, the button is
            // hidden and all bucket lookups are skipped.
            boolean ignored = powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            boolean fillStatsWithBucket = false;
            if (ignored) {
                diagnoseAppstandbyStats.setText(R.string.diagnose_misc_appstandby_status_excellent);
                diagnoseAppstandbyBtn.setVisibility(View.GONE);
                fillStatsWithBucket = true;
            } else {
                diagnoseAppstandbyBtn.setVisibility(View.VISIBLE);
            }

            if (!fillStatsWithBucket) {
                // bucket the app stayed in longest during the last three days
                int eventBucket = -1;
                if (sdkInt >= Build.VERSION_CODES.P) {
                    // Reads this app's own usage events over the last three days.
                    UsageEvents events = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                            .queryEventsForSelf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3L),
                                    System.currentTimeMillis());
                    if (events != null) {
                        Map<Integer, Long> bucketDurations = new HashMap<>();
                        UsageEvents.Event event = new UsageEvents.Event();
                        long lastTimestamp = -1L;
                        int lastBucket = -1;
                        // Only bucket change events count. Each one closes the interval of the
                        // previous bucket. If bucket A starts at time 1000 and bucket B at 4000, A
                        // gets 3000 ms.
                        while (events.getNextEvent(event)) {
                            if (event.getEventType() != UsageEvents.Event.STANDBY_BUCKET_CHANGED) {
                                continue;
                            }
                            if (lastBucket != -1 && lastTimestamp != -1L) {
                                long duration = event.getTimeStamp() - lastTimestamp;
                                if (bucketDurations.get(lastBucket) == null) {
                                    bucketDurations.put(lastBucket, duration);
                                } else {
                                    bucketDurations.put(lastBucket, bucketDurations.get(lastBucket) + duration);
                                }
                            }
                            lastTimestamp = event.getTimeStamp();
                            lastBucket = event.getAppStandbyBucket();
                        }
                        // The bucket of the last change has held up to now.
                        if (lastBucket != -1 && lastTimestamp != -1L) {
                            // For example, a last change at 4000 with the current time 9000 adds
                            // 5000 ms to that bucket.
                            long duration = System.currentTimeMillis() - lastTimestamp;
                            bucketDurations.put(lastBucket, bucketDurations.getOrDefault(lastBucket, 0L) + duration);
                        }
                        // The longest total wins. Because the test is >=, a tie goes to whichever
                        // entry the HashMap yields later. With no change events the map is empty
                        // and eventBucket stays -1, which fillBucketState rejects.
                        long longestDuration = 0L;
                        for (Map.Entry<Integer, Long> entry : bucketDurations.entrySet()) {
                            Long duration = entry.getValue();
                            if (duration >= longestDuration) {
                                eventBucket = entry.getKey();
                                longestDuration = duration;
                            }
                        }
                    }
                }
                fillStatsWithBucket = fillBucketState(eventBucket);
            }
            if (!fillStatsWithBucket) {
                // recorded statistics of today, else of the nearest recorded day
                int recordedBucket = 0;
                // Stored JSON maps a day string in yyyy-MM-dd form to a map of string keys to
                // integers, which is handed to standbyStatistics.dominantBucket.
                String json = PreferenceUtils.getString(context, "appstandby_statics");
                // A missing or empty value becomes "{}", which parses to an empty map and leaves
                // recordedBucket at 0.
                if (StringUtils.isEmpty(json)) {
                    json = "{}";
                }
                if (!StringUtils.isBlank(json)) {
                    Map records = JSON.parseObject(json, new TypeReference<Map<String, Map<String, Integer>>>() {});
                    if (records != null && !records.isEmpty()) {
                        String today = DateFormat.format("yyyy-MM-dd", new Date()).toString();
                        Map todayRecord = (Map) records.get(today);
                        if (todayRecord != null && !todayRecord.isEmpty()) {
                            recordedBucket = standbyStatistics.dominantBucket(todayRecord);
                        } else {
                            // Only days whose daysBetween(today, day) is positive are considered,
                            // and the smallest wins. Diffs of 3 and 1 pick the day at 1; days with
                            // a diff of 0 or less are skipped.
                            long minDiff = Long.MAX_VALUE;
                            String nearestDay = null;
                            for (String day : (Set<String>) records.keySet()) {
                                long diff = DateUtils.daysBetween(today, day);
                                if (diff > 0L && diff < minDiff) {
                                    nearestDay = day;
                                    minDiff = diff;
                                }
                            }
                            if (nearestDay != null) {
                                recordedBucket = standbyStatistics.dominantBucket((Map) records.get(nearestDay));
                            }
                        }
                    }
                }
                fillStatsWithBucket = fillBucketState(recordedBucket);
            }
            if (!fillStatsWithBucket) {
                // Last source: the bucket the system reports now, or -1 when the service is
                // unavailable.
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                int standbyBucket = usageStatsManager != null ? usageStatsManager.getAppStandbyBucket() : -1;
                fillStatsWithBucket = fillBucketState(standbyBucket);
            }
            // Reached when no source gave a bucket that fillBucketState accepts.
            if (!fillStatsWithBucket) {
                diagnoseAppstandbyStats.setText(R.string.diagnose_misc_appstandby_status_unknown);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // The ids are tested independently, and each matches only its own view.
        if (v.getId() == R.id.button) {
            startNotificationSetting(context);
        }
        if (v.getId() == R.id.diagnoseAppstandbyBtn) {
            startBatteryIgnore(context);
        }
        if (v.getId() == R.id.diagnoseBatterySaverBtn) {
            boolean successFlag = false;
            // On this manufacturer an explicit battery usage settings component is tried first. If
            // that fails, or on any other manufacturer, the generic battery saver settings are
            // opened on Lollipop MR1 and later; when that cannot be started, or on older systems,
            // a toast asks the user to change it manually.
            if (Build.MANUFACTURER.toUpperCase(Locale.getDefault()).equalsIgnoreCase("XIAOMI")) {
                //小米
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName componentName = ComponentName.unflattenFromString("com.android.settings/.Settings$PowerUsageSummaryActivity");
                intent.setComponent(componentName);
                if (AppUtils.startActivitySafely(context, intent)) {
                    successFlag = true;
                }
            }

            if (!successFlag) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (!AppUtils.startActivitySafely(context, new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))) {
                        AppUtils.showToast(context, R.string.diagnose_misc_batterysaver_manual);
                    }
                } else {
                    AppUtils.showToast(context, R.string.diagnose_misc_batterysaver_manual);
                }
            }
        }
    }

    private void startNotificationSetting(Context context) {
        // On Android O and later it opens the settings of the first missing channel, or the app's
        // notification page when no channel is missing or notifications are off. Older systems get
        // the legacy "app_package" and "app_uid" extras as well. Any exception, for example when
        // no activity handles the intent, is logged and shown as a toast.
        Intent intent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = getChannelIdToEnable(context);
                if (StringUtils.isNotEmpty(channelId)) {
                    //创建携带包名和渠道id的Intent
                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                } else {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                }
            } else {
                intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                // for lower versions
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
            startActivity(intent);
        } catch (Exception exception) {
            Log.e(TAG, "failed to open notification setting:", exception);
            AppUtils.showToastText(context, "failed to open notification setting:" + exception);
        }
    }

    /**
     * Returns the first missing channel, checking alarming before chime. When notifications are off it
     * returns the same value as when no channel is missing.
     */
    private String getChannelIdToEnable(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return "";
        }
        if (AppUtils.getNotificationChannel(context, "alarming") == null) {
            return "alarming";
        }
        if (AppUtils.getNotificationChannel(context, "chime") == null) {
            return "chime";
        }
        return "";
    }

    /**
     * 判断通知是否开启：总开关，8.0 及以上还检查 alarming 和 chime 渠道
     *
     * @param context App上下文
     */
    private boolean isNotificationEnabled(Context context) {
        //只有开启 notification 才能弹提示
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // Channels exist only from Android O. A channel lookup returning null counts as that
        // channel being unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //检查渠道
            if (AppUtils.getNotificationChannel(context, "alarming") == null) {
                return false;
            }
            if (AppUtils.getNotificationChannel(context, "chime") == null) {
                return false;
            }
        }
        return true;
    }
}
