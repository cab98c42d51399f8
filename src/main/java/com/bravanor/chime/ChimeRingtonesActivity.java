/*
 * Lets the user pick the chime voice from a fixed list of eight ringtones, some of which must
 * first be downloaded to external storage. The choice is stored as the ringtone's position in the
 * list, under the key "index" of the "chime_ringtones" preferences. The order of the adds in
 * onCreate therefore defines what a saved value means. A click on a ringtone view goes through
 * findRingtoneById, then either selects the ringtone or, for a missing download, asks for
 * confirmation. refreshRingtones syncs the download buttons and the selection mark with what is on
 * storage.
 */
package com.bravanor.chime;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravanor.util.DownloadConfirmDialog;
import com.lansaza.timekeeper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;

public class ChimeRingtonesActivity extends Activity implements View.OnClickListener {
  /**
   * Populated once in onCreate; every lookup, index and refresh on this screen walks this list.
   */
  List<ChimeRingtone> ringtones = new ArrayList<ChimeRingtone>();
  /**
   * List position of the downloadable ringtone whose confirm dialog was last opened.
   */
  int pendingIndex = 0;
  View.OnClickListener downloadClickListener = new DownloadClickListener(
      this);

  /**
   * Linear scan by the clicked view id; yields null when no ringtone's id matches.
   */
  private ChimeRingtone findRingtoneById(int resourceId) {
    Iterator iterator = ringtones.iterator();
    ChimeRingtone chimeRingtone;
    do {
      if (!iterator.hasNext()) {
        chimeRingtone = null;
        break;
      }
      chimeRingtone = (ChimeRingtone) iterator.next();
    } while (chimeRingtone.getId() != resourceId);

    return chimeRingtone;
  }

  /**
   * Initialises the ad SDK with the key and password from resources, then adds a 320x50 banner to
   * the ad container in the layout.
   */
  final void initAds() {
    Resources res = getResources();
    AdManager.getInstance(this)
        .init(res.getString(R.string.app_youmi_key),
            res.getString(R.string.app_youmi_pass), false);
    AdView adView = new AdView(this, AdSize.SIZE_320x50);
    LinearLayout adLayout = findViewById(R.id.chime_ringtones_layout_youmi);
    adLayout.addView(adView);
  }

  // entry points for the listener classes of this screen
  static void applyRingtone(ChimeRingtonesActivity activity,
      ChimeRingtone chimeRingtone) {
    activity.selectRingtone(chimeRingtone);
  }

  static void downloadRingtone(ChimeRingtonesActivity activity,
      DownloadableChime downloadableChime) {
    activity.startDownload(downloadableChime);
  }

  /**
   * Marks the image first, then persists the list position, so the saved value is the index in
   * ringtones rather than a resource id.
   */
  private void selectRingtone(ChimeRingtone chimeRingtone) {
    showSelectedRingtone(chimeRingtone);
    SharedPreferences.Editor editor = getSharedPreferences("chime_ringtones",
        Context.MODE_PRIVATE).edit();
    editor.putInt("index", indexOfRingtone(chimeRingtone));
    editor.commit();
  }

  /**
   * Downloads only when external storage is mounted. A plain file named timekeeper is deleted so
   * that a directory of that name can be created in its place.
   */
  private void startDownload(DownloadableChime downloadableChime) {
    String url = downloadableChime.getUrl();
    File externalStorageDirectory = Environment.getExternalStorageDirectory();
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File file = new File(externalStorageDirectory, "timekeeper");
      if (!file.isDirectory()) {
        file.delete();
        file.mkdirs();
      }
      RingtoneDownloadTask downloadTask = new RingtoneDownloadTask(
          this);
      downloadTask.setOutputPath(buildDownloadPath(downloadableChime));
      downloadTask.setProgressDialog(createDownloadDialog());
      downloadTask.execute(url);
    } else {
      Toast.makeText(this, "Error: USB storage device is not availability",
          Toast.LENGTH_SHORT).show();
    }
  }

  private ProgressDialog createDownloadDialog() {
    ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getResources().getString(
        R.string.ringtone_schema_downloading));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    return progressDialog;
  }

  private String buildDownloadPath(DownloadableChime downloadableChime) {
    return getStorageDirPath() + downloadableChime.getFileName();
  }

  /**
   * Clears every mark before setting one, so at most one ringtone shows the selected drawable.
   */
  private void showSelectedRingtone(ChimeRingtone selectedRingtone) {
    clearSelection();
    getRingtoneImage(selectedRingtone).setImageResource(
        R.drawable.strike_selected);
  }

  /**
   * Hides the download button of each downloadable ringtone whose file is present, and shows it
   * otherwise. If the saved index points at an unavailable ringtone, for example index 4 with its
   * file deleted, the first ringtone is selected and 0 is saved instead. The saved index must lie
   * within the list size.
   */
  final void refreshRingtones() {
    int selectedIndex = getSharedPreferences("chime_ringtones",
        Context.MODE_PRIVATE).getInt("index", 0);
    Iterator iterator = ringtones.iterator();

    ChimeRingtone chimeRingtone;
    while (iterator.hasNext()) {
      chimeRingtone = (ChimeRingtone) iterator.next();
      if (chimeRingtone instanceof DownloadableChime) {
        View downloadButton = findViewById(((DownloadableChime) chimeRingtone)
            .getButtonId());

        if (isRingtoneAvailable(chimeRingtone)) {
          downloadButton.setVisibility(View.GONE);
        } else {
          downloadButton.setVisibility(View.VISIBLE);
        }
      }
    }

    if (!isRingtoneAvailable(ringtones
        .get(selectedIndex))) {
      selectRingtone(ringtones.get(0));
      selectedIndex = 0;
    }
    showSelectedRingtone(ringtones.get(selectedIndex));
  }

  /**
   * Entries that are not DownloadableChime are always available. A downloadable one needs mounted
   * storage and a file named by its title in the timekeeper directory.
   */
  private boolean isRingtoneAvailable(ChimeRingtone chimeRingtone) {
    boolean available = true;

    if (chimeRingtone instanceof DownloadableChime) {
      DownloadableChime downloadableChime = (DownloadableChime) chimeRingtone;
      if (Environment.getExternalStorageState().equals(
          Environment.MEDIA_MOUNTED)) {
        String dirPath = getStorageDirPath();
        File dirFile = new File(dirPath, downloadableChime.getTitle());
        if (dirFile == null || !dirFile.exists()) {
          available = false;
        }
      } else {
        available = false;
      }
    }

    return available;
  }

  private ImageView getRingtoneImage(ChimeRingtone chimeRingtone) {
    return findViewById(chimeRingtone.getViewId());
  }

  final String getStorageDirPath() {
    String sdcardlocation = Environment.getExternalStorageDirectory()
        .getAbsolutePath();
    sdcardlocation += "/timekeeper/";
    return sdcardlocation;
  }

  /**
   * Uses List.indexOf, so it returns -1 for a ringtone not in the list.
   */
  private int indexOfRingtone(ChimeRingtone selectedAlarmTone) {
    return ringtones.indexOf(selectedAlarmTone);
  }

  private void clearSelection() {
    Iterator ringtonesIter = ringtones.iterator();
    do {
      if (!ringtonesIter.hasNext())
        break;
      ChimeRingtone ringtone = (ChimeRingtone) ringtonesIter.next();
      ((ImageView) findViewById(ringtone.getViewId()))
          .setImageDrawable(null);
    } while (true);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    ChimeRingtone chimeRingtone = findRingtoneById(id);
    if (chimeRingtone instanceof DownloadableChime) {
      if (isRingtoneAvailable(chimeRingtone)) {
        selectRingtone(chimeRingtone);
      } else {
        DownloadableChime downloadableChime = (DownloadableChime) chimeRingtone;
        String confirmMessage = getResources().getString(
            R.string.ringtone_schema_confirm_download,
            ((DownloadableChime) chimeRingtone).getSizeLabel());
        (new DownloadConfirmDialog(this, confirmMessage,
            new ApplyDialogListener(this, downloadableChime)))
            .show();
        pendingIndex = indexOfRingtone(chimeRingtone);
      }
    } else {
      selectRingtone(chimeRingtone);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chime_ringtones);
    // The factory arguments fix the list order, and with it the meaning of the saved index.
    ChimeItemFactory factory = new ChimeItemFactory(this);
    ringtones.add(factory.createItem(1));
    ringtones.add(factory.createItem(3));
    ringtones.add(factory.createItem(2));
    ringtones.add(factory.createItem(7));
    ringtones.add(factory.createItem(6));
    ringtones.add(factory.createItem(8));
    ringtones.add(factory.createItem(9));
    ringtones.add(factory.createItem(10));

    // Each ringtone's view gets this activity as its click listener, and each download button gets
    // the shared downloadClickListener.
    Iterator alarmTones = ringtones.iterator();
    do {
      if (!alarmTones.hasNext()) {
        break;
      }
      ChimeRingtone ringtone = (ChimeRingtone) alarmTones.next();
      View ringtoneView = findViewById(ringtone.getId());
      ringtoneView.setOnClickListener(this);
      if (ringtone instanceof DownloadableChime) {
        View downloadButton = findViewById(((DownloadableChime) ringtone)
            .getButtonId());
        downloadButton.setOnClickListener(downloadClickListener);
      }
    } while (true);
    // return button finish the activity
    findViewById(R.id.chimeringtones_btn_return).setOnClickListener(
        new FinishClickListener(this));
    findViewById(R.id.chimeringtones_btn_import).setOnClickListener(
        new ComingSoonClickListener(this));
    // refresh & show selected item
    new Handler().postDelayed(new RefreshRunnable(
        this), 1500);
  }

  @Override
  public void onResume() {
    // Refreshes on every return to the screen, so a file downloaded or removed in the meantime
    // updates the buttons and the selection. onCreate also posts a second refresh 1.5 seconds
    // after creation.
    super.onResume();
    refreshRingtones();
  }
}
