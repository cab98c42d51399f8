/*
 * Edits a chime's repeat rule from the public fields that the caller sets before showing the
 * dialog. onCreateDialog fills in missing flag arrays, builds one checkbox per slot bound to its
 * array entry, writes the date lines and cron text into their fields, and wires the mode buttons
 * to the three panels. Only when OK is pressed does collect read the panel of the current mode and
 * pass the result to listener.
 */
package app.shared.core.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lansaza.timekeeper.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chooses how a chime repeats. Mode 1: times of day and weekdays; day slot i is hour 7+i, night
 * slots 0-4 are hours 19-23 and 5-11 hours 0-6, the lists ending in 1 hold :00 and those ending in
 * 2 hold :30; weekday 0 is Monday. Mode 2: exact date-times "yyyy-MM-dd HH:mm", each with its
 * repeat (none, daily, weekly, monthly or yearly), typed one per line as "2024-05-01 08:00 yearly".
 * Mode 3: a cron expression. OK hands the mode and its data, under the field names, to listener.
 */
public class RepeatDialog extends DialogFragment {

    /**
     * data holds only the current mode's keys, as collect fills them.
     */
    public interface RepeatListener {
        void onRepeatChanged(int repeatMode, Map data);
    }

    /**
     * Group 1 is the date-time and group 2 the optional repeat word. Since matches() must fit the
     * whole trimmed line, "2024-05-01 08:00" alone gives a null group 2, and a line with trailing
     * text is dropped.
     */
    private static final Pattern DATE_LINE =
            Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2})(?:\\s+(none|daily|weekly|monthly|yearly))?");

    public int repeatMode = 1;
    public boolean[] daytimeList1;
    public boolean[] daytimeList2;
    public boolean[] nighttimeList1;
    public boolean[] nighttimeList2;
    public boolean[] weektimeList;
    public List<String> dateTimesList;
    public List<String> dateRepeatsList;
    public StringBuilder cron;
    public RepeatListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller's arrays are kept when set; otherwise all-false ones are made. Their sizes
        // must match the loops below, 7 and 12, or addSlot indexes out of range.
        weektimeList = orNew(weektimeList, 7);
        daytimeList1 = orNew(daytimeList1, 12);
        daytimeList2 = orNew(daytimeList2, 12);
        nighttimeList1 = orNew(nighttimeList1, 12);
        nighttimeList2 = orNew(nighttimeList2, 12);
        final View view = View.inflate(requireContext(), R.layout.dialog_repeat, null);

        GridLayout weekdays = view.findViewById(R.id.repeatDialogWeekdays);
        // getShortWeekdays is indexed by Calendar's day numbers, Sunday 1 to Saturday 7, so i + 2
        // maps i = 0 to Monday and i = 5 to Saturday, and i = 6 wraps to index 1, Sunday.
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            addSlot(weekdays, names[i < 6 ? i + 2 : 1], weektimeList, i);
        }
        GridLayout daytimes = view.findViewById(R.id.repeatDialogDaytimes);
        GridLayout nighttimes = view.findViewById(R.id.repeatDialogNighttimes);
        for (int i = 0; i < 12; i++) {
            addSlot(daytimes, time(7 + i, 0), daytimeList1, i);
            addSlot(daytimes, time(7 + i, 30), daytimeList2, i);
            // For i = 4 this gives 19 + 4 = 23, for i = 5 it gives 0, and for i = 11 it gives 6,
            // so the night boxes run from 19:00 to 06:30 in order.
            int hour = i < 5 ? 19 + i : i - 5;
            addSlot(nighttimes, time(hour, 0), nighttimeList1, i);
            addSlot(nighttimes, time(hour, 30), nighttimeList2, i);
        }

        StringBuilder lines = new StringBuilder();
        // Both lists may be null. A time with no repeat entry is written without a word, which
        // collect later reads as none, and trim removes the last newline.
        for (int i = 0; dateTimesList != null && i < dateTimesList.size(); i++) {
            lines.append(dateTimesList.get(i));
            if (dateRepeatsList != null && i < dateRepeatsList.size()) {
                lines.append(' ').append(dateRepeatsList.get(i));
            }
            lines.append('\n');
        }
        final EditText dateTimes = view.findViewById(R.id.repeatDialogDateTimes);
        dateTimes.setText(lines.toString().trim());
        final EditText cronText = view.findViewById(R.id.repeatDialogCron);
        cronText.setText(cron);

        RadioGroup modes = view.findViewById(R.id.repeatDialogModes);
        // Set before the check below so that the first check already shows the matching panel; any
        // checked id other than the mode 2 and 3 buttons counts as mode 1.
        modes.setOnCheckedChangeListener((group, checkedId) -> {
            repeatMode = checkedId == R.id.repeatDialogMode3 ? 3 : checkedId == R.id.repeatDialogMode2 ? 2 : 1;
            view.findViewById(R.id.repeatDialogPanel1).setVisibility(repeatMode == 1 ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.repeatDialogPanel2).setVisibility(repeatMode == 2 ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.repeatDialogPanel3).setVisibility(repeatMode == 3 ? View.VISIBLE : View.GONE);
        });
        modes.check(repeatMode == 3 ? R.id.repeatDialogMode3 : repeatMode == 2 ? R.id.repeatDialogMode2 : R.id.repeatDialogMode1);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.repeat_dialog_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Both texts are read at click time; with no listener, OK only closes the
                    // dialog.
                    if (listener != null) {
                        listener.onRepeatChanged(repeatMode, collect(dateTimes.getText().toString(),
                                cronText.getText().toString()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Builds only the current mode's entries. Mode 1 puts the flag arrays themselves; mode 2 keeps
     * the lines that match DATE_LINE, so times and repeats stay the same length and pair by index;
     * mode 3 keeps the cron text trimmed but unchecked.
     */
    private Map<String, Object> collect(String dateLines, String cronLine) {
        Map<String, Object> data = new HashMap<>();
        if (repeatMode == 1) {
            data.put("weektimeList", weektimeList);
            data.put("daytimeList1", daytimeList1);
            data.put("daytimeList2", daytimeList2);
            data.put("nighttimeList1", nighttimeList1);
            data.put("nighttimeList2", nighttimeList2);
        } else if (repeatMode == 2) {
            List<String> times = new ArrayList<>();
            List<String> repeats = new ArrayList<>();
            for (String line : dateLines.split("\n")) {
                // Trimming each line also drops a trailing carriage return. An empty field yields
                // one empty line, no match and two empty lists.
                Matcher matcher = DATE_LINE.matcher(line.trim());
                if (matcher.matches()) {
                    times.add(matcher.group(1));
                    repeats.add(matcher.group(2) != null ? matcher.group(2) : "none");
                }
            }
            data.put("dateTimesList", times);
            data.put("dateRepeatsList", repeats);
        } else {
            data.put("cron", cronLine.trim());
        }
        return data;
    }

    private void addSlot(GridLayout grid, String label, final boolean[] flags, final int index) {
        CheckBox box = new CheckBox(grid.getContext());
        box.setText(label);
        box.setChecked(flags[index]);
        // The listener writes into the array passed in, the same object the caller set, as soon as
        // the box is toggled.
        box.setOnCheckedChangeListener((button, checked) -> flags[index] = checked);
        grid.addView(box);
    }

    private static String time(int hour, int minute) {
        // Locale.US keeps the digits ASCII whatever the device locale, so time(7, 30) gives 07:30.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    private static boolean[] orNew(boolean[] flags, int size) {
        return flags != null ? flags : new boolean[size];
    }
}
