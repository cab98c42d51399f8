/*
 * Edits one chime record in a form: it gets a ChimeData from built-in defaults, from the database
 * through ChimeLoadTask, or from saved instance state, and each field listener writes the user's
 * edit straight back into chimeData. refresh is the one path that pushes a ChimeData into the
 * views. It also rebuilds the per-mode caches modeData1 to modeData3 from the record's compact
 * strings. The repeat dialog is seeded from those caches, and its result is turned back into
 * strings (timeList, weekList, dateTimes, dateRepeats, cron). onCreateView must run first, because
 * refresh and every listener use the views it looks up; the OK menu item then inserts or updates
 * depending on adding.
 */
package com.lansaza.timekeeper.chime;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeDialogFragment;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.R;

import app.shared.core.data.ChimeAddTask;
import app.shared.core.data.ChimeUpdateTask;
import app.shared.core.dialog.RepeatDialog;
import app.shared.core.dialog.TextInputDialog;

import common.app.core.voice.VoiceItem;
import common.app.core.voice.VoiceManager;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Keep
public class ChimeEditFragment extends Fragment {

    private static final String TAG = "chimeFrag";

    /**
     * Limit used by getShorterText: any longer text is cut to its first 13 characters plus "...",
     * so the result is exactly 16 characters.
     */
    private static final int MAX_LENGTH = 16;

    /**
     * Fixed pattern and Locale.US, so the start and end times always show as ASCII digits such as
     * 2024-01-31 08:00:00 whatever the device locale.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * True when submit should run ChimeAddTask (a new record), false for ChimeUpdateTask; it comes
     * from the arguments in onResume or from saved state in onCreateView.
     */
    private boolean adding;
    /**
     * Set in onCreateView only when saved state was read without an exception; onResume then skips
     * defaults and loading and just refreshes the restored chimeData.
     */
    private boolean restoring = false;

    /**
     * Record id from the arguments or saved state; onResume loads it only when not adding and the
     * id is zero or more.
     */
    private int chimeId;

    /**
     * The record being edited; every listener writes into it, and refresh or
     * createDefaultChimeData replace it as a whole. It stays null until onResume or a restore sets
     * it, which is why most callbacks check it first.
     */
    public ChimeData chimeData;

    private View titleBar;
    private View notesBar;
    private View endTimeBar;
    private View startTimeBar;
    private View repeatBar;
    private View voiceBar;

    private TextView endTimeText;
    private TextView notesTextView;
    private TextView startTimeText;
    private TextView titleTextView;
    public TextView repeatTextView;

    private CheckBox checkBoxHoliday;
    private CheckBox checkBoxCustomday;
    private CheckBox checkBoxVolume;
    private ImageButton imageButtonPlay;
    private SeekBar seekBarVolume;

    /**
     * 暂存重复类型=1时的重复模式内容
     */
    public Map<String, Object> modeData1;

    /**
     * 暂存重复类型=2时的重复模式内容
     */
    public Map<String, Object> modeData2;
    /**
     * 暂存重复类型=3时的重复模式内容
     */
    public Map<String, Object> modeData3;

    /**
     * 0 - default;
     * 1 - startTimeListener;
     * 2 - endTimeListener;
     */
    private int showTime = 0;

    /**
     * Shows the chosen voice title; both onSelected and refresh write to it.
     */
    TextView voiceTextView;

    /**
     * 点击标题栏，编辑标题
     */
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a host activity there is no fragment manager to show the dialog from, and
            // before the record has loaded there is no title to edit, so the click is ignored.
            FragmentActivity activity = getActivity();
            if (activity == null || chimeData == null) {
                return;
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            String title = getString(R.string.chime_set_title);
            TextInputDialog dialog = new TextInputDialog();
            dialog.title = title;
            // The dialog opens with the current full title, not the shortened one on screen, and
            // reports the result to titleChangedListener.
            dialog.text = chimeData.title;
            dialog.listener = titleChangedListener;
            dialog.show(fragmentManager, "chimeEditTitle");
        }
    };
    /**
     * 标题编辑完成，回调
     */
    private final TextInputDialog.TextInputListener titleChangedListener = new TextInputDialog.TextInputListener() {
        @Override
        public void onTextChanged(String text) {
            if (chimeData == null) {
                return;
            }
            chimeData.title = text;
            // The full text is stored, but only a shortened copy is shown; for example "Morning
            // chimes for work" (23 characters) is displayed as "Morning chime...". refresh also
            // calls this method to paint the title.
            titleTextView.setText(getShorterText(text));
        }
    };

    /**
     * 点击备注栏，编辑备注
     */
    private final View.OnClickListener notesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity == null || chimeData == null) {
                return;
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            String title = getString(R.string.chime_set_notes);
            TextInputDialog dialog = new TextInputDialog();
            dialog.title = title;
            // Seeded with the current notes; notesChangedListener receives the edited text.
            dialog.text = chimeData.notes;
            dialog.listener = notesChangedListener;
            dialog.show(fragmentManager, "chimeEditNotes");
        }
    };
    /**
     * 备注编辑完成，回调
     */
    private final TextInputDialog.TextInputListener notesChangedListener = new TextInputDialog.TextInputListener() {
        @Override
        public void onTextChanged(String text) {
            if (chimeData == null) {
                return;
            }
            chimeData.notes = text;
            // Unlike the title, notes are shown at full length.
            notesTextView.setText(text);
        }
    };

    /**
     * 点击开始时间，弹出开始时间选择对话框
     */
    private final View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker is hosted by the child fragment manager and starts at the stored start
            // time in milliseconds, or at the current time when no record exists yet.
            FragmentManager fragmentManager = getChildFragmentManager();
            Date date;
            if (chimeData != null) {
                date = new Date(chimeData.startTime);
            } else {
                date = new Date();
            }
            new SlideDateTimePicker.Builder(fragmentManager)
                    .setListener(startTimeListener)
                    .setInitialDate(date)
                    .setIs24HourTime(true)
                    .build()
                    .show();
            // Remembers which picker is open, so that after recreation onCreateView can reattach
            // startTimeListener to the restored picker dialog; this value is saved under
            // chime_show_time.
            showTime = 1;
        }
    };
    /**
     * 开始时间选择完成，回调
     */
    private final SlideDateTimeListener startTimeListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            String msg;
            if (chimeData == null) {
                msg = "chimeData is null 2";
            } else {
                // The time is stored as epoch milliseconds; refresh calls this same method with
                // the stored value, which only repaints the text.
                chimeData.startTime = date.getTime();
                String dateInfo = dateFormat.format(date);
                startTimeText.setText(dateInfo);
                msg = "startTimeListener is done, dateInfo:" + dateInfo;
            }
            Log.d("chime-test", msg);
        }
    };

    /**
     * 点击结束时间，弹出结束时间选择对话框
     */
    private final View.OnClickListener endTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same setup as the start picker, but seeded with endTime.
            FragmentManager fragmentManager = getChildFragmentManager();
            Date date;
            if (chimeData != null) {
                date = new Date(chimeData.endTime);
            } else {
                date = new Date();
            }
            new SlideDateTimePicker.Builder(fragmentManager)
                    .setListener(endTimeListener)
                    .setInitialDate(date)
                    .setIs24HourTime(true)
                    .build()
                    .show();
            // Any value other than 1 makes onCreateView reattach endTimeListener on restore.
            showTime = 2;
        }
    };
    /**
     * 结束时间选择完成，回调
     */
    private final SlideDateTimeListener endTimeListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            String msg;
            if (chimeData == null) {
                msg = "chimeData is null";
            } else {
                // Stores the end time in epoch milliseconds and formats it with the shared
                // dateFormat for display.
                chimeData.endTime = date.getTime();
                String dateInfo = dateFormat.format(date);
                endTimeText.setText(dateInfo);
                msg = "endTimeListener is done, dateInfo:" + dateInfo;
            }
            Log.d("chime-test", msg);
        }
    };

    /**
     * 对节假日的选择状态回调
     */
    private final CompoundButton.OnCheckedChangeListener holidayCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (chimeData != null) {
                // The checkbox state is mirrored into the record as soon as it changes; refresh
                // sets the box from data.holiday, which writes the same value back.
                chimeData.holiday = isChecked;
            }
        }
    };
    /**
     * 对自定义日的选择状态回调
     */
    private final CompoundButton.OnCheckedChangeListener customdayCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (chimeData != null) {
                // Same pattern as holiday: the flag goes straight into the record.
                chimeData.customday = isChecked;
            }
        }
    };
    /**
     * 对音量拖动条状态的回调
     */
    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Slider value at the moment a drag begins, compared when the drag ends.
        public int startProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // nothing to do
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Captured so that a tap which leaves the value unchanged does not count as a volume
            // edit.
            startProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (chimeData == null || checkBoxVolume == null) {
                return;
            }
            int endProgress = seekBar.getProgress();
            // Only a drag that ends on a different value counts. It clears the default-volume box
            // and stores endProgress, assigned after setChecked so it replaces whatever the
            // checkbox listener wrote.
            if (endProgress != startProgress) {
                checkBoxVolume.setChecked(false);
                chimeData.volume = endProgress;
            }
        }
    };
    /**
     * 对音量复选框状态的回调
     */
    private final CompoundButton.OnCheckedChangeListener checkBoxVolumeChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (chimeData == null) {
                return;
            }
            if (isChecked) {
                // 音量=-1即为系统默认音量
                seekBarVolume.setEnabled(false);
                chimeData.volume = -1;
            } else {
                seekBarVolume.setEnabled(true);
                // Turning off the default always resets the slider to 80 and stores that as the
                // volume, so a custom volume starts at 80 rather than at the earlier level.
                seekBarVolume.setProgress(80);
                chimeData.volume = seekBarVolume.getProgress();
            }
        }
    };
    /**
     * 点击时声播放按钮
     */
    private final View.OnClickListener imageButtonPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if (context != null && chimeData != null) {
                // Plays at once, using the record's voiceId and volume; a volume of -1 is passed
                // on unchanged.
                ChimePlayService.requestPlay(context, System.currentTimeMillis(), chimeData.voiceId, chimeData.volume);
            }
        }
    };

    /**
     * 点击重复设置栏，弹出重复设置对话框
     */
    private final View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chimeData == null) {
                return;
            }
            // Picks the cached dialog state for the record's current repeat mode; the cache is
            // empty until refresh or an earlier dialog result fills it.
            Map modeData = null;
            //重复方式：1=按作息，2=按日期精确，3=按cron表达式
            switch (chimeData.repeatMode) {
                case 1:
                    modeData = modeData1;
                    break;
                case 2:
                    modeData = modeData2;
                    break;
                case 3:
                    modeData = modeData3;
                    break;
            }

            // Unlike the time pickers and the voice list, this dialog is shown through the parent
            // fragment manager.
            FragmentManager fragmentManager = getParentFragmentManager();
            int repeatMode = chimeData.repeatMode;
            RepeatDialog dialog = new RepeatDialog();
            dialog.repeatMode = repeatMode;
            switch (repeatMode) {
                case 1:
                    // The arrays are 12 slots per half-hour list (one per hour, see
                    // map2TimeListForMode1) and 7 weekday slots. Copying them means edits made in
                    // the dialog do not touch modeData1 until onRepeatChanged replaces the cache.
                    if (modeData != null) {
                        dialog.daytimeList1 = (boolean[]) modeData.get("daytimeList1");
                        dialog.daytimeList2 = (boolean[]) modeData.get("daytimeList2");
                        dialog.nighttimeList1 = (boolean[]) modeData.get("nighttimeList1");
                        dialog.nighttimeList2 = (boolean[]) modeData.get("nighttimeList2");
                        dialog.weektimeList = (boolean[]) modeData.get("weektimeList");
                        // 传给对话框的是副本，缺失时用全 false 的数组
                        if (dialog.daytimeList1 != null) {
                            dialog.daytimeList1 = Arrays.copyOf(dialog.daytimeList1, dialog.daytimeList1.length);
                        } else {
                            dialog.daytimeList1 = new boolean[12];
                            Arrays.fill(dialog.daytimeList1, false);
                        }
                        if (dialog.daytimeList2 != null) {
                            dialog.daytimeList2 = Arrays.copyOf(dialog.daytimeList2, dialog.daytimeList2.length);
                        } else {
                            dialog.daytimeList2 = new boolean[12];
                            Arrays.fill(dialog.daytimeList2, false);
                        }
                        if (dialog.nighttimeList1 != null) {
                            dialog.nighttimeList1 = Arrays.copyOf(dialog.nighttimeList1, dialog.nighttimeList1.length);
                        } else {
                            dialog.nighttimeList1 = new boolean[12];
                            Arrays.fill(dialog.nighttimeList1, false);
                        }
                        if (dialog.nighttimeList2 != null) {
                            dialog.nighttimeList2 = Arrays.copyOf(dialog.nighttimeList2, dialog.nighttimeList2.length);
                        } else {
                            dialog.nighttimeList2 = new boolean[12];
                            Arrays.fill(dialog.nighttimeList2, false);
                        }
                        if (dialog.weektimeList != null) {
                            dialog.weektimeList = Arrays.copyOf(dialog.weektimeList, dialog.weektimeList.length);
                        } else {
                            dialog.weektimeList = new boolean[7];
                            Arrays.fill(dialog.weektimeList, false);
                        }
                    }
                    break;
                case 2:
                    // The dialog always gets a non-null list of date times, empty when none are
                    // cached; the repeats list is only set when the cache has one, and both are
                    // copies.
                    dialog.dateTimesList = new ArrayList<>();
                    List<String> dateTimesList = (List<String>) modeData.get("dateTimesList");
                    List<String> dateRepeatsList = (List<String>) modeData.get("dateRepeatsList");
                    if (dateTimesList != null) {
                        dialog.dateTimesList = new ArrayList<>(dateTimesList);
                    }
                    if (dateRepeatsList != null) {
                        dialog.dateRepeatsList = new ArrayList<>(dateRepeatsList);
                    }
                    break;
                case 3:
                    // The dialog gets a fresh builder, filled with the cached cron text only when
                    // the isNotEmpty check on it passes.
                    dialog.cron = new StringBuilder();
                    String cron = (String) modeData.get("cron");
                    if (StringUtils.isNotEmpty(cron)) {
                        dialog.cron.append(cron);
                    }
                    break;
            }
            // The chosen mode and its data come back through repeatChangedListener.
            dialog.listener = repeatChangedListener;
            dialog.show(fragmentManager, "chimeEditRepeat");
        }
    };
    /**
     * 手动设置闹钟重复方式回调
     */
    private final RepeatDialog.RepeatListener repeatChangedListener = new RepeatDialog.RepeatListener() {
        @Override
        public void onRepeatChanged(int repeatMode, Map data) {
            // Each mode turns the dialog map into the record's compact strings, clears the fields
            // used by the other modes, and keeps the map as that mode's cache.
            switch (repeatMode) {
                case 1:
                    boolean[] weektimeList = (boolean[]) data.get("weektimeList");
                    // Weekday flags become index text: for example
                    // {true,false,true,false,false,false,true} collects indices [0,2,6] and passes
                    // them to join with a comma separator.
                    String weektimeListRepr = mapWeektimeListForMode1(weektimeList);
                    chimeData.weekList = weektimeListRepr;
                    boolean[] daytimeList1 = (boolean[]) data.get("daytimeList1");
                    boolean[] daytimeList2 = (boolean[]) data.get("daytimeList2");
                    boolean[] nighttimeList1 = (boolean[]) data.get("nighttimeList1");
                    boolean[] nighttimeList2 = (boolean[]) data.get("nighttimeList2");
                    // 先清空一遍
                    chimeData.timeList = "";
                    Map map = new HashMap();
                    map.put("daytimeList1", daytimeList1);
                    map.put("daytimeList2", daytimeList2);
                    map.put("nighttimeList1", nighttimeList1);
                    map.put("nighttimeList2", nighttimeList2);
                    // 对应的时间以逗号分隔
                    String timeListRepr = map2TimeListForMode1(map);
                    chimeData.timeList = timeListRepr;
                    chimeData.dateTimes = null;
                    chimeData.dateRepeats = null;
                    chimeData.cron = null;

                    // Caches the dialog's own map; refresh then parses timeList back into this
                    // same map, replacing its four time arrays with newly parsed ones.
                    modeData1 = data;
                    break;
                case 2:
                    List<String> dateTimesList = (List<String>) data.get("dateTimesList");
                    List<String> dateRepeatsList = (List<String>) data.get("dateRepeatsList");
                    // Both lists are passed to join with a comma separator and stored in the
                    // record.
                    chimeData.dateTimes = StringUtils.join(dateTimesList, ",");
                    chimeData.dateRepeats = StringUtils.join(dateRepeatsList, ",");
                    chimeData.timeList = null;
                    chimeData.weekList = null;
                    chimeData.cron = null;

                    modeData2 = data;
                    break;
                case 3:
                    String cron = (String) data.get("cron");
                    if (StringUtils.isNotEmpty(cron)) {
                        // When the check fails, the previous cron value stays in the record.
                        chimeData.cron = cron;
                    }
                    chimeData.timeList = null;
                    chimeData.weekList = null;
                    chimeData.dateTimes = null;
                    chimeData.dateRepeats = null;

                    modeData3 = data;
                    break;
            }
            // Set before refresh, because refresh chooses which cache to rebuild and which preview
            // to show from repeatMode.
            chimeData.repeatMode = repeatMode;
            refresh(chimeData);
        }
    };

    /**
     * 点击时声栏，弹出时声选择对话框
     */
    private final View.OnClickListener voiceBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getChildFragmentManager();
            ChimeVoicesFragment.VoiceSelectedListener listener = onVoiceSelectedListener;
            VoicePhantom voice = ChimeEditFragment.this.voice;

            String tag = "chimeVoices";
            ChimeVoicesFragment fragment = null;
            // Reuses a voices fragment already registered under the tag instead of creating a
            // second one; if it is still attached, it is removed first so that show adds it again.
            Fragment f = fragmentManager.findFragmentByTag(tag);
            if (f != null) {
                if (!f.isDetached()) {
                    fragmentManager.beginTransaction().remove(f).commit();
                }
            }

            if (f != null) {
                fragment = (ChimeVoicesFragment) f;
            } else {
                fragment = new ChimeVoicesFragment();
            }

            // Opens the list in selection mode with the current voice id marked, or -1 when no
            // voice is chosen; picks come back through onVoiceSelectedListener.
            fragment.selecting = true;
            fragment.listener = listener;
            int id = -1;
            if (voice != null) {
                id = voice.getId();
            } else {
                id = -1;
            }
            fragment.selectedId = id;
            fragment.show(fragmentManager, tag);
        }
    };
    /**
     * Volatile because ChimeLoadTask writes it on its background thread while refresh reads it on
     * the main thread; it is also saved and restored under chime_voice.
     */
    volatile VoicePhantom voice;

    public final ChimeVoicesFragment.VoiceSelectedListener onVoiceSelectedListener = new ChimeVoicesFragment.VoiceSelectedListener() {
        @Override
        public void onSelected(VoiceItem selectedVoice) {
            if (chimeData == null) {
                return;
            }
            // Keeps only the id and the title, with the title resolved through this fragment's
            // context, stores the id in the record, then updates the voice row right away.
            voice = new VoicePhantom(selectedVoice.getId(), selectedVoice.getTitle(getContext()));
            chimeData.voiceId = voice.getId();
            if (voice != null) {
                // refresh voiceBar here
                voiceTextView.setText(voice.getTitle(voiceTextView.getContext()));
            }

        }
    };

    /**
     * Without a context, or before the record has loaded, nothing is submitted. The task gets
     * chimeData and this fragment, and adding decides between inserting and updating.
     */
    private void submit() {
        final Context context = getContext();
        if (context == null || chimeData == null) {
            return;
        }
        if (adding) {
            new ChimeAddTask(chimeData, this).execute(context);
        } else {
            new ChimeUpdateTask(chimeData, this).execute(context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chime_edit, container, false);
        titleBar = view.findViewById(R.id.chimeEditLinearLayoutTitle);
        titleBar.setOnClickListener(titleClickListener);
        titleTextView = view.findViewById(R.id.chimeEditTextViewTitle);
        notesBar = view.findViewById(R.id.chimeEditLinearLayoutNotes);
        notesBar.setOnClickListener(notesClickListener);
        notesTextView = view.findViewById(R.id.chimeEditTextViewNotes);
        startTimeBar = view.findViewById(R.id.chimeEditLinearLayoutStartTime);
        startTimeBar.setOnClickListener(startTimeClickListener);
        startTimeText = view.findViewById(R.id.chimeEditTextViewStartTime);
        endTimeBar = view.findViewById(R.id.chimeEditLinearLayoutEndTime);
        endTimeBar.setOnClickListener(endTimeClickListener);
        endTimeText = view.findViewById(R.id.chimeEditTextViewEndTime);
        checkBoxHoliday = view.findViewById(R.id.chimeEditCheckBoxHoliday);
        checkBoxHoliday.setOnCheckedChangeListener(holidayCheckChangeListener);
        checkBoxCustomday = view.findViewById(R.id.chimeEditCheckBoxCustom);
        checkBoxCustomday.setOnCheckedChangeListener(customdayCheckChangeListener);
        seekBarVolume = view.findViewById(R.id.chimeEditSeekBarVolume);
        seekBarVolume.setOnSeekBarChangeListener(seekBarChangeListener);
        checkBoxVolume = view.findViewById(R.id.chimeEditCheckBoxVolume);
        checkBoxVolume.setOnCheckedChangeListener(checkBoxVolumeChangeListener);
        imageButtonPlay = view.findViewById(R.id.chimeEditImageButtonPlay);
        imageButtonPlay.setOnClickListener(imageButtonPlayListener);
        repeatBar = view.findViewById(R.id.chimeEditLinearLayoutRepeat);
        repeatBar.setOnClickListener(repeatClickListener);
        repeatTextView = view.findViewById(R.id.chimeEditTextViewRepeat);
        voiceBar = view.findViewById(R.id.chimeEditLinearLayoutVoice);
        voiceBar.setOnClickListener(voiceBarClickListener);
        voiceTextView = view.findViewById(R.id.chimeEditTextViewVoice);
        FragmentActivity activity = getActivity();
        if (activity instanceof ChimeEditActivity) {
            ((ChimeEditActivity) activity).editFragment = this;
        }

        // Restores the values written by onSaveInstanceState under the same keys. Any exception,
        // including a failed parse, leaves restoring false, so onResume rebuilds the record from
        // the arguments instead.
        if (savedInstanceState != null) {
            try {
                adding = savedInstanceState.getBoolean("chime_adding");
                chimeId = savedInstanceState.getInt("chime_id");
                String chimeDataJson = savedInstanceState.getString("chime_data");
                chimeData = JSON.parseObject(chimeDataJson, new TypeReference<ChimeData>() {
                });
                String voiceJson = savedInstanceState.getString("chime_voice");
                // A voice is only saved when one was chosen, so it is only restored when the
                // string is not empty.
                if (StringUtils.isNotEmpty(voiceJson)) {
                    voice = JSON.parseObject(voiceJson, new TypeReference<VoicePhantom>() {
                    });
                }
                FragmentManager fragmentManager = getChildFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("chimeVoices");
                // Points a voices fragment that survived recreation back at this instance's
                // listener, so a selection still reaches voiceTextView.
                if (fragment instanceof ChimeVoicesFragment) {
                    ((ChimeVoicesFragment) fragment).listener = onVoiceSelectedListener;
                }
                showTime = savedInstanceState.getInt("chime_show_time");
                Fragment showTimeFragment = fragmentManager.findFragmentByTag(
                        SlideDateTimeDialogFragment.TAG_SLIDE_DATE_TIME_DIALOG_FRAGMENT);
                // If a time picker dialog survived recreation, showTime decides which listener the
                // picker gets: 1 means startTimeListener, anything else means endTimeListener.
                if (showTimeFragment instanceof SlideDateTimeDialogFragment) {
                    SlideDateTimeListener listener = endTimeListener;
                    if (showTime == 1) {
                        listener = startTimeListener;
                    }
                    SlideDateTimeDialogFragment.mListener = listener;
                }

                // Tells onResume to show the restored record instead of loading or creating one.
                restoring = true;
            } catch (Exception e) {
                restoring = false;
                Log.w(TAG, "failed to restore previous state:", e);
            }
        } else {
            restoring = false;
        }

        return view;
    }

    /**
     * Gives a new record repeat mode 1 with every hour from 08:00 to 22:00 (15 times) on all seven
     * weekdays. Parsed by timeList2MapForMode1, that sets daytimeList1 slots 1 to 11 (08 to 18)
     * and nighttimeList1 slots 0 to 3 (19 to 22). The title is only set when a context is
     * available.
     */
    private void createDefaultChimeData(Context context) {
        ChimeData chimeData = new ChimeData();
        if (context != null) {
            chimeData.title = context.getString(R.string.chime_data_default_title);
        }

        chimeData.repeatMode = 1;
        chimeData.timeList = "08:00,09:00,10:00,11:00,12:00,13:00,14:00,15:00,16:00,17:00," +
                "18:00,19:00,20:00,21:00,22:00";
        chimeData.weekList = "0,1,2,3,4,5,6";
        this.chimeData = chimeData;
    }

    /**
     * Null and short text are returned unchanged; a 20-character text becomes its first 13
     * characters plus "...".
     */
    private static String getShorterText(String text) {
        if (text != null && text.length() > MAX_LENGTH) {
            return text.substring(0, MAX_LENGTH - 3) + "...";
        }
        return text;
    }

    /**
     * Turns the slot arrays into "HH:mm" strings. Day slot i is hour 7+i (07 to 18); night slots 0
     * to 4 are hours 19 to 23 and slots 5 to 11 are hours 0 to 6. The first list of each pair
     * gives :00 times and the second gives :30 times. Output runs from 07:00 round to 06:30. A
     * null array adds nothing, but a non-null one needs 12 entries.
     */
    public static String map2TimeListForMode1(Map<String, Object> data) {
        boolean[] daytimeList1 = (boolean[]) data.get("daytimeList1");
        boolean[] daytimeList2 = (boolean[]) data.get("daytimeList2");
        boolean[] nighttimeList1 = (boolean[]) data.get("nighttimeList1");
        boolean[] nighttimeList2 = (boolean[]) data.get("nighttimeList2");
        List<String> timeList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            int hour = i + 7;
            if (daytimeList1 != null && daytimeList1[i]) {
                timeList.add(String.format(Locale.US, "%02d:00", hour));
            }
            if (daytimeList2 != null && daytimeList2[i]) {
                timeList.add(String.format(Locale.US, "%02d:30", hour));
            }
        }
        // Night slots 0 to 4: for example nighttimeList1[4] gives 23:00.
        for (int i = 0; i < 5; i++) {
            int hour = (i + 19);
            if (nighttimeList1 != null && nighttimeList1[i]) {
                timeList.add(String.format(Locale.US, "%02d:00", hour));
            }
            if (nighttimeList2 != null && nighttimeList2[i]) {
                timeList.add(String.format(Locale.US, "%02d:30", hour));
            }
        }
        // Night slots 5 to 11 wrap past midnight: for example nighttimeList2[6] gives hour 6-5=1,
        // so "01:30".
        for (int i = 5; i < 12; i++) {
            int hour = i - 5;
            if (nighttimeList1 != null && nighttimeList1[i]) {
                timeList.add(String.format(Locale.US, "%02d:00", hour));
            }
            if (nighttimeList2 != null && nighttimeList2[i]) {
                timeList.add(String.format(Locale.US, "%02d:30", hour));
            }
        }
        return StringUtils.join(timeList, ",");
    }

    /**
     * Weekday index 0 is Monday through 6 for Sunday, as updatePreviewForMode1 shows. A null array
     * yields an empty index list; a non-null one needs at least 7 entries.
     */
    public static String mapWeektimeListForMode1(boolean[] weektimeList) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (weektimeList != null && weektimeList[i]) {
                result.add(i);
            }
        }
        return StringUtils.join(result, ",");
    }

    private void refresh(ChimeData data) {
        // Needs the views from onCreateView and a non-null record. The field listeners are called
        // directly to paint the title, notes and times, which also writes the same values back
        // into data.
        this.chimeData = data;
        titleChangedListener.onTextChanged(data.title);
        notesChangedListener.onTextChanged(data.notes);
        startTimeListener.onDateTimeSet(new Date(data.startTime));
        endTimeListener.onDateTimeSet(new Date(data.endTime));
        checkBoxHoliday.setChecked(data.holiday);
        checkBoxCustomday.setChecked(data.customday);
        // Only a positive volume counts as a custom level; zero or -1 checks the default box and
        // disables the slider.
        if (data.volume > 0) {
            // Unchecking the box makes its listener write 80 into data, so the volume is kept aside.
            int volume = data.volume;
            checkBoxVolume.setChecked(false);
            seekBarVolume.setEnabled(true);
            seekBarVolume.setProgress(volume);
            data.volume = volume;
        } else {
            checkBoxVolume.setChecked(true);
            seekBarVolume.setEnabled(false);
        }
        //重复方式：1=按作息，2=按日期精确，3=按cron表达式
        switch (data.repeatMode) {
            case 1:
                if (this.modeData1 == null) {
                    this.modeData1 = new HashMap<>();
                }
                // Parses timeList back into the slot arrays; for example "08:00,09:30" sets
                // daytimeList1[1] and daytimeList2[2].
                if (StringUtils.isNotEmpty(data.timeList)) {
                    timeList2MapForMode1(data.timeList, this.modeData1);
                }
                if (StringUtils.isNotEmpty(data.weekList)) {
                    boolean[] boolArray = weektimeList2MapForMode1(data.weekList);
                    this.modeData1.put("weektimeList", boolArray);
                    //更新文字预览
                    updatePreviewForMode1(boolArray);
                }
                break;
            case 2:
                if (this.modeData2 == null) {
                    this.modeData2 = new HashMap<>();
                }
                if (StringUtils.isNotEmpty(data.dateTimes)) {
                    String[] datetime = data.dateTimes.split(",");
                    // Arrays.asList gives a fixed-size list backed by the split array; the repeat
                    // dialog gets its own ArrayList copy anyway.
                    List<String> dateTimesList = Arrays.asList(datetime);
                    this.modeData2.put("dateTimesList", dateTimesList);
                }
                if (StringUtils.isNotEmpty(data.dateRepeats)) {
                    String[] dayvalue = data.dateRepeats.split(",");
                    List<String> dateRepeatsList = Arrays.asList(dayvalue);
                    this.modeData2.put("dateRepeatsList", dateRepeatsList);
                }
                repeatTextView.setText(R.string.repeat_mode2_display);
                break;
            case 3:
                if (this.modeData3 == null) {
                    this.modeData3 = new HashMap<>();
                }
                // The cron value is cached even when it is null.
                this.modeData3.put("cron", data.cron);
                repeatTextView.setText(R.string.repeat_mode3_display);
                break;
        }
        if (voice != null) {
            // Repaints the voice title, for example once ChimeLoadTask has set voice in the
            // background.
            voiceTextView.setText(voice.getTitle(voiceTextView.getContext()));
        }
    }

    /**
     * tool method for parsing timeList
     *
     * @param timeList one day schedule
     * @param data     an object for saving parsing result
     */
    private static void timeList2MapForMode1(String timeList, Map<String, Object> data) {
        // Both arguments are required. Fresh arrays are built on every call, so flags from an
        // earlier parse never survive.
        if (data == null || timeList == null) {
            throw new IllegalArgumentException("wrong usage");
        }
        String[] dateTime = timeList.split(",");
        boolean[] daytimeList1 = new boolean[12];
        boolean[] daytimeList2 = new boolean[12];
        boolean[] nighttimeList1 = new boolean[12];
        boolean[] nighttimeList2 = new boolean[12];
        // The format is local, so this static method needs no shared, mutable instance.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        for (String str : dateTime) {
            // Blank entries are skipped before parsing.
            if (StringUtils.isBlank(str)) {
                continue;
            }
            try {
                Date date = dateFormat.parse(str);
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int minute = calendar.get(Calendar.MINUTE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Any minute other than zero counts as a half-hour: "09:15" marks
                    // daytimeList2[2], just as "09:30" does.
                    if (minute == 0) {
                        if (7 <= hour && hour <= 18) {
                            daytimeList1[hour - 7] = true;
                        }
                        if (19 <= hour && hour <= 23) {
                            // Evening hours 19 to 23 go to night slots 0 to 4, so "23:00" sets
                            // nighttimeList1[4].
                            nighttimeList1[hour - 19] = true;
                        }
                        if (0 <= hour && hour <= 6) {
                            // Early hours 0 to 6 go to night slots 5 to 11, so "02:00" sets
                            // nighttimeList1[7].
                            nighttimeList1[hour + 5] = true;
                        }
                    } else {
                        if (7 <= hour && hour <= 18) {
                            daytimeList2[hour - 7] = true;
                        }
                        if (19 <= hour && hour <= 23) {
                            nighttimeList2[hour - 19] = true;
                        }
                        if (0 <= hour && hour <= 6) {
                            nighttimeList2[hour + 5] = true;
                        }
                    }
                }
            } catch (ParseException e) {
                // An entry that cannot be parsed is logged and dropped; the other entries are
                // still used.
                Log.e("error", "format error");
            }

        }
        data.put("daytimeList1", daytimeList1);
        data.put("daytimeList2", daytimeList2);
        data.put("nighttimeList1", nighttimeList1);
        data.put("nighttimeList2", nighttimeList2);
    }

    /**
     * update preview text of repeatBar for repeatMode=1
     *
     * @param weektimeList status of weeks
     */
    public final void updatePreviewForMode1(boolean[] weektimeList) {
        final String kMode1 = getString(R.string.repeat_mode1_display);
        // getWeekdays is indexed by Calendar constants (1 is Sunday, 2 is Monday through 7 for
        // Saturday) and uses the default locale.
        final String[] kWeekdayNames = DateFormatSymbols.getInstance().getWeekdays();
        String week_repr = null;
        if (weektimeList != null) {
            // Moves the Monday-first flags (0 is Monday) into Calendar order: Sunday (index 6)
            // goes to slot 1 and Monday to Saturday go to slots 2 to 7. The input must have at
            // least 7 entries.
            boolean[] weektimes = new boolean[8];
            weektimes[1] = weektimeList[6];
            for (int i = 0; i < 6; i++) {
                weektimes[i + 2] = weektimeList[i];
            }
            // The branches are tried in order: all seven days, then exactly Saturday and Sunday,
            // then exactly Monday to Friday, then Monday to Friday plus one weekend day, then both
            // weekend days plus some weekdays, and otherwise the checked day names are listed.
            if (weektimes[2] && weektimes[3] && weektimes[4] && weektimes[5] && weektimes[6]
                    && weektimes[7] && weektimes[1]) {
                week_repr = getString(R.string.everyday);
            } else if (!weektimes[2] && !weektimes[3] && !weektimes[4] && !weektimes[5]
                    && !weektimes[6] && weektimes[7] && weektimes[1]) {
                week_repr = getString(R.string.weekend);
            } else if (weektimes[2] && weektimes[3] && weektimes[4] && weektimes[5]
                    && weektimes[6] && !weektimes[7] && !weektimes[1]) {
                week_repr = getString(R.string.workday);
            } else if (weektimes[2] && weektimes[3] && weektimes[4] && weektimes[5]
                    && weektimes[6]) {
                String weekday = getString(R.string.workday);
                if (weektimes[7]) {
                    // For example Monday to Friday plus Saturday gives the workday text followed
                    // by ",Saturday".
                    weekday += "," + kWeekdayNames[7];
                }
                if (weektimes[1]) {
                    weekday += "," + kWeekdayNames[1];
                }
                week_repr = weekday;
            } else if (weektimes[7] && weektimes[1]) {
                List<String> workday = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    // Only weekday flags 0 to 4 are listed here; the weekend is added as the
                    // single weekend text.
                    if (weektimeList[i]) {
                        workday.add(kWeekdayNames[i + 2]);
                    }
                }
                week_repr = StringUtils.join(workday, ",");
                week_repr += "," + getString(R.string.weekend);
            } else {
                List<String> weekday = new ArrayList<>();
                for (int i = 0; i < weektimeList.length; i++) {
                    if (weektimeList[i]) {
                        // For example flags 0, 2 and 6 give Monday, Wednesday, Sunday (names in
                        // the default locale), joined with commas.
                        weekday.add(i < 6 ? kWeekdayNames[i + 2] : kWeekdayNames[1]);
                    }
                }
                week_repr = StringUtils.join(weekday, ",");
            }
        }
        String text = kMode1;
        if (StringUtils.isNotEmpty(week_repr)) {
            text += ": " + week_repr;
        }
        // The whole preview, prefix included, is cut to 16 characters, so a long day list is shown
        // shortened with "...".
        text = getShorterText(text);

        repeatTextView.setText(text);
    }

    private static boolean[] weektimeList2MapForMode1(String weeklist) {
        // Parses index text such as "0,2,6" into flags 0, 2 and 6. Values outside 0 to 6 are
        // ignored, but a non-numeric entry or one with spaces makes Integer.parseInt throw
        // NumberFormatException.
        boolean[] weektimes = new boolean[7];
        if (StringUtils.isNotEmpty(weeklist)) {
            String[] weekArr = weeklist.split(",");
            for (String weekValue : weekArr) {
                int week = Integer.parseInt(weekValue);
                if (0 <= week && week < 7) {
                    weektimes[week] = true;
                }
            }
        }
        return weektimes;
    }

    /**
     * Closes the host activity when the fragment is still attached; does nothing otherwise.
     */
    public void notifyFinish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Activity activity = getActivity();
        // The menu is only inflated while attached to an activity.
        if (activity != null) {
            inflater.inflate(R.menu.chime_edit_optionsmenu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The OK item submits the record and consumes the event; any other item goes to the
        // default handling.
        if (id == R.id.chimeEditMenuOk) {
            submit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a successful restore, the record comes from the arguments once: with no arguments
        // it is a new default record. When isAdding is false and the id is zero or more, the record
        // is loaded; a missing chimeId reads as 0 from the Bundle. A later resume keeps the edits.
        if (!restoring && chimeData == null) {
            Bundle args = getArguments();
            Context context = getContext();
            if (args == null) {
                adding = true;
                createDefaultChimeData(context);
            } else {
                adding = args.getBoolean("isAdding");
                chimeId = args.getInt("chimeId");
                if (!adding && chimeId >= 0) {
                    new ChimeLoadTask(chimeId, this).execute(getContext());
                    // Returns early because the load is asynchronous; ChimeLoadTask calls refresh
                    // in onPostExecute once the record arrives.
                    return; // load 后自动 refresh
                } else {
                    createDefaultChimeData(context);
                }
            }
        }
        // Reached with default data, with data restored in onCreateView or with the record edited
        // before this resume.
        refresh(chimeData);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones read in onCreateView; the record and voice are stored as strings
        // produced by JSON.toJSONString.
        outState.putBoolean("chime_adding", adding);
        outState.putInt("chime_id", chimeId);
        outState.putString("chime_data", JSON.toJSONString(chimeData));
        // Only written when a voice was chosen, which is why the restore checks for it.
        if (voice != null) {
            outState.putString("chime_voice", JSON.toJSONString(voice));
        }
        // Saved so a time picker that survives recreation is reattached to the right listener.
        outState.putInt("chime_show_time", showTime);
    }

    /**
     * Loads one record off the main thread. doInBackground reads it and its voice, and
     * onPostExecute hands the record to the fragment's refresh on the main thread; a record that
     * is not there closes the editor.
     */
    public static class ChimeLoadTask extends AsyncTask<Context, Void, ChimeData> {
        public final int chimeId;
        public final ChimeEditFragment fragment;

        public ChimeLoadTask(int chimeId, ChimeEditFragment fragment) {
            this.chimeId = chimeId;
            this.fragment = fragment;
        }

        @Override
        public ChimeData doInBackground(Context... contexts) {
            Context context = contexts[0];
            AppDatabase db = AppDatabase.getInstance(context);
            // Looks up the record by the id given to the constructor; a missing record returns
            // null and no voice is looked up.
            ChimeData chime = db.chimeDao().findById(chimeId);
            if (chime != null) {
                // load voice
                VoiceManager vm = VoiceManager.getInstance();
                VoiceItem voice = vm.getVoice(context, chime.voiceId);
                // Written from the worker thread, which is why the fragment's voice field is
                // volatile; refresh later shows its title.
                if (voice != null) {
                    fragment.voice = new VoicePhantom(voice.getId(), voice.getTitle(context));
                }
            }
            return chime;
        }

        @Override
        public void onPostExecute(ChimeData chimeData) {
            // Runs on the main thread, so refresh can safely update the views and the voice title
            // set during doInBackground.
            if (chimeData == null) {
                fragment.notifyFinish();
                return;
            }
            fragment.refresh(chimeData);
        }
    }
}
