/*
 * Main chime settings screen: every checkbox and the volume seek bar write through to one
 * ChimeSettings instance and save at once. Changes that alter when the next chime falls reschedule
 * it through WakeupReceiver.scheduleAlarm. The hour grid and the volume controls live in two popup
 * windows built in onCreate. bindListeners, loadHourChecks and loadVolumeViews read those popups,
 * so createTimePopup and createVolumePopup must run first.
 */
package com.bravanor.chime;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.bravanor.alarm.RepeatDaysDialog;
import com.bravanor.alarm.RepeatDaysListener;

import com.lansaza.timekeeper.AboutActivity;
import com.lansaza.timekeeper.OverviewActivity;
import com.lansaza.timekeeper.R;

import net.youmi.android.AdManager;
import net.youmi.android.diy.DiyManager;

public class ChimeSettingsActivity extends FragmentActivity
    implements
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener,
    RepeatDaysListener {

  /**
   * Position in this array is the hour of day, so t07 maps to hour 7 and to the preference key "7"
   * in ChimeSettings.
   */
  private int[] hourCheckIds = new int[] { R.id.t00, R.id.t01, R.id.t02,
      R.id.t03, R.id.t04, R.id.t05, R.id.t06, R.id.t07, R.id.t08,
      R.id.t09, R.id.t10,
      R.id.t11, R.id.t12, R.id.t13, R.id.t14, R.id.t15, R.id.t16,
      R.id.t17, R.id.t18,
      R.id.t19, R.id.t20, R.id.t21, R.id.t22, R.id.t23 };

  /**
   * Single settings object that every handler on this screen reads and updates.
   */
  ChimeSettings settings = new ChimeSettings();
  PopupWindow volumePopup;

  private PopupWindow timePopup;
  private View volumeView;

  private SeekBar.OnSeekBarChangeListener volumeSeekListener = new VolumeSeekListener(
      this);

  /**
   * Reloads the controls from settings before each show, so the popup reflects the saved values. A
   * press while it is showing closes it.
   */
  private void toggleVolumePopup(View view) {
    if (volumePopup != null) {
      if (!volumePopup.isShowing()) {
        loadVolumeViews();
        volumePopup.showAsDropDown(view);
      } else {
        volumePopup.dismiss();
      }
    }
  }

  final void refreshCheckBoxes() {

    ((CheckBox) findViewById(R.id.checkServiceEnable)).setChecked(settings
        .isEnabled());
    ((CheckBox) findViewById(R.id.checkAutoStart)).setChecked(settings
        .isAutoStart());
    ((CheckBox) findViewById(R.id.chime_settings_halfhour))
        .setChecked(settings.isHalfHour());
  }

  /**
   * If listeners are bound, a setChecked that changes a box fires onCheckedChanged, which stores
   * the same value again.
   */
  private void loadVolumeViews() {
    ((SeekBar) volumeView.findViewById(R.id.seekVolume))
        .setProgress(settings.getVolume());
    ((CheckBox) volumeView.findViewById(R.id.checkStopWhenCalling))
        .setChecked(settings.isStopWhenCalling());
    ((CheckBox) volumeView.findViewById(R.id.checkVibrate))
        .setChecked(settings.isVibrate());
  }

  /**
   * Syncs the 24 hour boxes with settings. When listeners are bound, a box that changes also goes
   * through the save and reschedule path in onCheckedChanged.
   */
  private void loadHourChecks() {
    for (int index = 0; index < 24; ++index) {
      CheckBox checkBox = timePopup.getContentView()
          .findViewById(hourCheckIds[index]);
      checkBox.setChecked(settings.isHourEnabled(index));
    }
  }

  /**
   * Reports whether anything was closed, so onBackPressed consumes the key only when a popup was
   * open.
   */
  private boolean dismissPopups() {
    boolean popupDismissed = false;
    if (volumePopup != null && volumePopup.isShowing()) {
      volumePopup.dismiss();
      popupDismissed = true;
    }
    if (timePopup != null && timePopup.isShowing()) {
      timePopup.dismiss();
      popupDismissed = true;
    }
    return popupDismissed;
  }

  private void createTimePopup() {
    View timePopupView = getLayoutInflater().inflate(
        R.layout.settings_timeselect, null);
    timePopup = new PopupWindow(this);
    timePopup.setContentView(timePopupView);
    timePopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * The content view gets DismissDialogTouchListener for touches on the popup.
   */
  private void createVolumePopup() {
    LayoutInflater inflater = getLayoutInflater();
    volumePopup = new PopupWindow(this);
    volumeView = inflater.inflate(R.layout.settings_volume, null);
    volumePopup.setContentView(volumeView);
    volumePopup.setBackgroundDrawable(null);
    volumePopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    volumePopup.setOutsideTouchable(true);
    volumeView.setOnTouchListener(new DismissDialogTouchListener(this));
  }

  /**
   * The activity itself handles both checkbox changes and clicks; only the seek bar has its own
   * listener. Call this after both popups exist, since the hour boxes and volume controls are
   * looked up in their views.
   */
  final void bindListeners() {
    ((CheckBox) findViewById(R.id.checkServiceEnable))
        .setOnCheckedChangeListener(this);
    ((CheckBox) findViewById(R.id.checkAutoStart))
        .setOnCheckedChangeListener(this);
    ((CheckBox) findViewById(R.id.chime_settings_halfhour))
        .setOnCheckedChangeListener(this);
    findViewById(R.id.tVoiceSchema).setOnClickListener(this);
    findViewById(R.id.tTimeSchema).setOnClickListener(this);
    findViewById(R.id.settings_textview_dayofweek)
        .setOnClickListener(this);
    findViewById(R.id.tAbout).setOnClickListener(this);
    findViewById(R.id.settings_textview_overview)
        .setOnClickListener(this);
    findViewById(R.id.settings_textview_apps).setOnClickListener(this);
    findViewById(R.id.settings_btn_back).setOnClickListener(this);
    findViewById(R.id.btnVolumeSetting).setOnClickListener(this);

    for (int index = 0; index < 24; ++index) {
      CheckBox checkBox = timePopup.getContentView()
          .findViewById(hourCheckIds[index]);
      checkBox.setOnCheckedChangeListener(this);
    }

    ((SeekBar) volumeView.findViewById(R.id.seekVolume))
        .setOnSeekBarChangeListener(volumeSeekListener);
    ((CheckBox) volumeView.findViewById(R.id.checkStopWhenCalling))
        .setOnCheckedChangeListener(this);
    ((CheckBox) volumeView.findViewById(R.id.checkVibrate))
        .setOnCheckedChangeListener(this);
  }

  /**
   * Does nothing if the grid is already showing. Otherwise it loads the hour states and centres
   * the popup over settingRoot.
   */
  private void showTimePopup() {
    if (!timePopup.isShowing()) {
      loadHourChecks();
      timePopup.showAtLocation((View) findViewById(R.id.settingRoot),
          Gravity.CENTER, 0, 0);
    }
  }

  /**
   * Initialises the ad SDK with keys from resources and sets up the objects used by the
   * recommendation wall opened from settings_textview_apps.
   */
  final void initAds() {
    Resources res = getResources();
    AdManager.getInstance(this)
        .init(res.getString(R.string.app_youmi_key),
            res.getString(R.string.app_youmi_pass), false);
    DiyManager.initAdObjects(this);
  }

  @Override
  public void onDaysSelected(boolean newDaySettings[]) {
    settings.getRepeat().setDays(newDaySettings);
    settings.saveRepeat(this);
    if (settings.isEnabled()) {
      WakeupReceiver.scheduleAlarm(this, settings);
    }
  }

  @Override
  public void onBackPressed() {
    if (!dismissPopups()) {
      super.onBackPressed();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton check, boolean isChecked) {
    int checkId = check.getId();
    switch (checkId) {
      case R.id.checkServiceEnable:
        if (isChecked) {
          WakeupReceiver.scheduleAlarm(this, settings);
        }
        settings.setEnabled(isChecked);
        settings.saveEnabled(this);
        break;
      case R.id.checkAutoStart:
        settings.setAutoStart(isChecked);
        settings.saveAutoStart(this);
        break;
      case R.id.chime_settings_halfhour:
        settings.setHalfHour(isChecked);
        settings.saveHalfHour(this);
        if (settings.isEnabled()) {
          WakeupReceiver.scheduleAlarm(this, settings);
        }
        break;
      case R.id.checkStopWhenCalling:
        settings.setStopWhenCalling(isChecked);
        settings.saveStopWhenCalling(this);
        break;
      case R.id.checkVibrate:
        settings.setVibrate(isChecked);
        settings.saveVibrate(this);
        break;
      default:
        // 0 - 24 hours' time check
        for (int index = 0; index < 24; ++index) {
          // Example: unchecking t07 matches index 7, clears hour 7 and commits key "7". An id not
          // in the array changes nothing, but still reschedules below.
          if (check.getId() == hourCheckIds[index]) {
            settings.setHourEnabled(index, isChecked);
            settings.saveHourEnabled(ChimeSettingsActivity.this,
                index);
            break;
          }
        }
        if (settings.isEnabled()) {
          WakeupReceiver.scheduleAlarm(this, settings);
        }
    }
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    switch (viewId) {
      case R.id.settings_btn_back:
        finish();
        break;
      case R.id.btnVolumeSetting: {
        toggleVolumePopup(view);
        break;
      }
      case R.id.tVoiceSchema:
        startActivity(new Intent(this.getApplicationContext(),
            ChimeRingtonesActivity.class));
        break;
      case R.id.tTimeSchema:
        showTimePopup();
        break;
      case R.id.settings_textview_dayofweek: {
        RepeatDaysDialog repeatDialog = new RepeatDaysDialog();
        repeatDialog.loadFromAlarm(this.settings.getRepeat());
        repeatDialog.setListener(this);
        repeatDialog.show(getSupportFragmentManager(), "chime_repeat");
      }
        break;
      case R.id.tAbout:
        startActivity(new Intent(this.getApplicationContext(),
            AboutActivity.class));
        break;
      case R.id.settings_textview_overview:
        startActivity(new Intent(this.getApplicationContext(),
            OverviewActivity.class));
        break;
      case R.id.settings_textview_apps:
        DiyManager.showRecommendWall(this);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The popups are built before anything else, so later binding and loading can find their
    // views. SaveSettingsTask and the delayed ShowDialogRunnable each receive this activity.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chime_settings);

    createTimePopup();
    createVolumePopup();

    new SaveSettingsTask(
        this)
        .execute();
    new Handler().postDelayed(new ShowDialogRunnable(this),
        1000);
  }

}
