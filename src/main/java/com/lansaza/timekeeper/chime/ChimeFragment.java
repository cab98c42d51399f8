/*
 * Lists all stored chimes, kept current by observing the chime table's LiveData for the view's
 * lifetime; each change clears and refills the adapter. A row's switch writes the chime's new
 * state and reschedules the next chime in a background task. A row tap opens ChimeEditActivity for
 * that id, and the options menu starts adding a chime, the global settings or the voice list.
 */
package com.lansaza.timekeeper.chime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.task.TaskExecutor;

import java.util.ArrayList;

/**
 * The chime tab of the main screen: the stored chimes with title, times and an on/off switch. A
 * tap edits a chime; the menu (handed over by MainActivity) adds one, opens the global settings
 * and the voices.
 */
public class ChimeFragment extends Fragment implements AdapterView.OnItemClickListener {

    public ListView listView;
    public ChimeListAdapter adapter;

    public static class ChimeListAdapter extends ArrayAdapter<ChimeData> {
        public ChimeListAdapter(Context context) {
            super(context, R.layout.listitem_chime, new ArrayList<>());
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_chime, parent, false);
            }
            final ChimeData chime = getItem(position);
            ((TextView) convertView.findViewById(R.id.chimeListItemTitle)).setText(chime.title);
            // Mode 2 lists exact date-times, mode 3 shows the raw cron text, and any other mode
            // shows the daily times; commas get a space, so "07:00,12:30" reads "07:00, 12:30",
            // and a null list shows nothing.
            String times = chime.repeatMode == 2 ? chime.dateTimes : chime.timeList;
            ((TextView) convertView.findViewById(R.id.chimeListItemTimes)).setText(chime.repeatMode == 3
                    ? chime.cron : times != null ? times.replace(",", ", ") : "");
            CompoundButton toggle = convertView.findViewById(R.id.chimeListItemSwitch);
            // A recycled row keeps the previous chime's listener; clearing it first stops
            // setChecked from writing that old chime with this row's state.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(chime.enable);
            // The application context outlives the screen, so the background write does not hold
            // on to the activity.
            final Context context = getContext().getApplicationContext();
            toggle.setOnCheckedChangeListener((button, checked) -> {
                // The item changes in memory at once; in the background the database update runs
                // before the next chime is rescheduled.
                chime.enable = checked;
                TaskExecutor.execute(() -> {
                    AppDatabase.getChimeDao(context).update(chime);
                    WakeupReceiver.scheduleNextChime(context);
                });
            });
            return convertView;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chime_list, container, false);
        listView = view.findViewById(R.id.chimeListView);
        listView.setEmptyView(view.findViewById(R.id.chimeListEmpty));
        adapter = new ChimeListAdapter(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and
        // start again with a new view.
        AppDatabase.getChimeDao(inflater.getContext()).observeAll().observe(getViewLifecycleOwner(), chimes -> {
            adapter.clear();
            adapter.addAll(chimes);
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), ChimeEditActivity.class);
        // isAdding false plus chimeId opens the editor on an existing chime; the add menu entry
        // sends isAdding true and no id.
        intent.putExtra("isAdding", false);
        intent.putExtra("chimeId", adapter.getItem(position).id);
        startActivity(intent);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The menu is inflated from this fragment each time the host prepares its options menu.
        requireActivity().getMenuInflater().inflate(R.menu.chime_tab_optionsmenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.chimeMenuAdd) {
            startActivity(new Intent(getContext(), ChimeEditActivity.class).putExtra("isAdding", true));
        } else if (id == R.id.chimeMenuSettings) {
            new GlobalSettingFragment().show(getChildFragmentManager(), "chimeGlobalSettings");
        } else if (id == R.id.chimeMenuVoices) {
            startActivity(new Intent(getContext(), ChimeVoicesActivity.class));
        } else {
            // Items this fragment does not own fall through to the default handling; the ones it
            // handles return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
