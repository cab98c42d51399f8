/*
 * Lists the stored alarms in a RecyclerView fed by the DAO's observable query, showing an empty
 * view when there are none. The menu's add item opens the editor with request code 1. A tapped row
 * opens it with request code 2, an edit flag and the alarm's id.
 */
package com.lansaza.timekeeper.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm tab of the main screen: the stored alarms with their time, repeat days and on/off
 * state; the menu adds one, a tap edits one (AlarmEditActivity). The list follows the table, so
 * it shows each save.
 */
public class AlarmFragment extends Fragment {
    /**
     * The adapter is created with the fragment and outlives its views; each query result replaces
     * its whole item list.
     */
    public final AlarmAdapter adapter = new AlarmAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.alarmList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        View empty = view.findViewById(R.id.alarmListEmpty);
        // Observing with the view lifecycle owner ends updates when the view is destroyed, so a
        // recreated view does not add a second observer beside the old one.
        AppDatabase.getInstance(requireContext()).alarmDao().observeAll().observe(getViewLifecycleOwner(), alarms -> {
            adapter.items = alarms;
            // The whole list is rebound because each result is a fresh list with no diff computed.
            adapter.notifyDataSetChanged();
            empty.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /** The main screen hands its menu to the current tab. */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        requireActivity().getMenuInflater().inflate(R.menu.alarm_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.alarm_action_add) {
            startActivityForResult(new Intent(getContext(), AlarmEditActivity.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void edit(AlarmConfig alarm) {
        Intent intent = new Intent(getContext(), AlarmEditActivity.class);
        intent.putExtra("alarm.edit", true);
        // Rows read from the table carry their generated key, so unboxing the Integer id does not
        // meet null here.
        intent.putExtra("alarm.id", (int) alarm.id);
        startActivityForResult(intent, 2);
    }

    public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<AlarmConfig> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_alarm, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AlarmConfig alarm = items.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.alarmItemTime)).setText(DateFormat.format("HH:mm", alarm.triggerTime));
            ((TextView) view.findViewById(R.id.alarmItemTitle)).setText(alarm.title);
            ((TextView) view.findViewById(R.id.alarmItemRepeat)).setText(new RepeatRule(alarm.repeat).describe(view.getContext()));
            ((CheckBox) view.findViewById(R.id.alarmItemEnabled)).setChecked(alarm.enabled);
            // The listener captures this row's alarm, and rebinding a recycled view replaces it,
            // so a tap always edits the alarm now shown.
            view.setOnClickListener(v -> edit(alarm));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
