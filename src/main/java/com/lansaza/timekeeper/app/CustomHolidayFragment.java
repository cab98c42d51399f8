/*
 * Shows the stored custom holidays in a list and lets the user add one through an edit row placed
 * after the last holiday. The addingItem flag is shared by the fragment's add button and the
 * adapter, and decides whether the adapter reports that extra row. The view model's holidays data
 * is observed through a HolidayObserver built with this fragment. The Work and Rest buttons build
 * an entry from the edit row's date picker, run an AddHolidayTask on TaskExecutor, close the edit
 * row and send a "customHoliday" broadcast. Each normal row's delete button runs a
 * DeleteHolidayTask for that row's entry.
 */
package com.lansaza.timekeeper.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravanor.core.util.DateUtils;
import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.BroadcastHelper;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.common.CustomHolidayData;
import com.lansaza.timekeeper.holiday.AddHolidayTask;
import com.lansaza.timekeeper.holiday.DeleteHolidayTask;
import com.lansaza.timekeeper.holiday.HolidayObserver;
import com.lansaza.timekeeper.holiday.HolidayViewModel;
import com.lansaza.timekeeper.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomHolidayFragment extends Fragment {
    public RecyclerView recyclerView;
    public HolidayAdapter adapter;
    public HolidayViewModel viewModel;

    /**
     * While true, the adapter counts one extra row at index items.size() and gives it the edit
     * layout.
     */
    public boolean addingItem = false;

    public View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag must be set before the notify call, because RecyclerView then asks
            // getItemCount and getItemViewType and must already see the extra row.
            addingItem = true;
            // The index comes from the view model's current value, not from the adapter's list.
            // When that value is null the flag is still set but no insert is notified.
            List<CustomHolidayData> items = viewModel.holidays.getValue();
            if (items != null) {
                // The edit row's index: with 3 holidays the edit row is at 3.
                adapter.notifyItemInserted(items.size());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_custom_holiday, container, false);

        Button add = root.findViewById(R.id.customButtonAdd);
        add.setOnClickListener(addClickListener);

        //Setup recyclerview and adapter
        recyclerView = root.findViewById(R.id.customRecyclerView);
        // The adapter starts with an empty list, so rows appear only once the observed data is
        // delivered.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HolidayAdapter(new ArrayList<CustomHolidayData>());
        recyclerView.setAdapter(adapter);

        //Populate data of RecyclerView
        viewModel = new ViewModelProvider(this).get(HolidayViewModel.class);
        // Bound to the view lifecycle, so observation stops when this fragment's view is
        // destroyed.
        viewModel.holidays.observe(getViewLifecycleOwner(), new HolidayObserver(this));

        return root;
    }

    /**
     * One holder class serves both layouts. Only the fields of the layout it was created for are
     * filled, and the others stay null.
     */
    public static class HolidayViewHolder extends RecyclerView.ViewHolder {
        //Common
        public TextView tagText;
        //Edit view
        public DatePicker datePicker;
        public Button restButton;
        public Button workButton;
        public Button cancelButton;
        //Normal view
        public TextView dateText;
        public TextView notesText;
        public ImageButton deleteButton;

        public HolidayViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class HolidayAdapter extends RecyclerView.Adapter {
        /**
         * May be null. Every count in the adapter treats null as zero items.
         */
        public List<CustomHolidayData> items;

        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        public int typeNormal = 1;
        public int typeEdit = 2;

        public HolidayAdapter(List<CustomHolidayData> items) {
            this.items = items;
        }

        @Override
        public HolidayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view;
            if (viewType == typeNormal) {
                view = inflater.inflate(R.layout.listitem_custom_holiday_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.listitem_custom_holiday_edit, parent, false);
            }
            HolidayViewHolder holder = new HolidayViewHolder(view);
            // The same type test as for inflation. Binding relies on it, since a normal holder has
            // no date picker and an edit holder has no text views.
            if (viewType == typeNormal) {
                holder.tagText = view.findViewById(R.id.customTextViewTag);
                holder.dateText = view.findViewById(R.id.customTextViewDate);
                holder.notesText = view.findViewById(R.id.customTextViewNotes);
                holder.deleteButton = view.findViewById(R.id.imageButton);
            } else {
                holder.datePicker = view.findViewById(R.id.customDatePicker);
                holder.restButton = view.findViewById(R.id.customButtonRest);
                holder.workButton = view.findViewById(R.id.customButtonWork);
                holder.cancelButton = view.findViewById(R.id.customButtonCancel);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            // The cast holds because onCreateViewHolder only creates HolidayViewHolder instances.
            HolidayViewHolder holder = (HolidayViewHolder) h;
            int itemCount = items == null ? 0 : items.size();
            // This mirrors getItemViewType: a position is the edit row only while adding and when
            // it equals the item count. With 3 items and adding on, positions 0 to 2 take this
            // branch and position 3 takes the else branch.
            if (!addingItem || position != itemCount) {
                // A normal row at or beyond the list size is left unbound.
                if (itemCount > 0 && position < itemCount) {
                    CustomHolidayData item = items.get(position);
                    // Type 1 is tagged as overtime work and type 2 as an applied holiday. Any
                    // other value leaves the tag text as it was.
                    switch (item.type) {
                        case 1:
                            holder.tagText.setText(AppUtils.formatText(getString(R.string.work_overtime)));
                            break;
                        case 2:
                            holder.tagText.setText(AppUtils.formatText(getString(R.string.apply_holiday)));
                            break;
                        default:
                    }
                    // dateTime holds epoch milliseconds.
                    holder.dateText.setText(DateUtils.formatDate(new Date(item.dateTime)));
                    holder.notesText.setText(item.text);
                    // The listener captures this row's item, so a click deletes the entry the row
                    // showed when it was bound.
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TaskExecutor.execute(new DeleteHolidayTask(viewModel, item));
                        }
                    });
                }
            } else {
                holder.workButton.setOnClickListener(workClickListener);
                holder.restButton.setOnClickListener(restClickListener);
                holder.cancelButton.setOnClickListener(cancelClickListener);
                // Stored in the adapter so the Work and Rest listeners can read the chosen date.
                // It refers to the edit holder bound most recently.
                datePicker = holder.datePicker;
            }
        }

        @Override
        public int getItemViewType(int position) {
            int itemCount = items == null ? 0 : items.size();
            // Only the slot one past the last item can be the edit row.
            if (addingItem && position == itemCount) {
                return typeEdit;
            }
            return typeNormal;
        }

        @Override
        public int getItemCount() {
            int itemCount = items == null ? 0 : items.size();
            // With 3 items and adding on this gives 4, and with adding off it gives 3.
            return itemCount + (addingItem ? 1 : 0);
        }

        /**
         * Builds an entry of type 1 from the picker's year, month and day, as DatePicker reports
         * them. The add runs through TaskExecutor.
         */
        public View.OnClickListener workClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomHolidayData item = new CustomHolidayData();
                item.dateTime = AppUtils.toCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTimeInMillis();
                item.type = 1;
                item.text = "go to work";
                item.status = 1;
                TaskExecutor.execute(new AddHolidayTask(viewModel, item));
                // Cleared before the refresh so the redrawn list no longer contains the edit row.
                addingItem = false;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent("customHoliday");
                BroadcastHelper.send(view.getContext(), intent);
            }
        };
        /**
         * Same steps as the Work listener, but the entry has type 2, which the list tags as an
         * applied holiday.
         */
        public View.OnClickListener restClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomHolidayData item = new CustomHolidayData();
                item.dateTime = AppUtils.toCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTimeInMillis();
                item.type = 2;
                item.text = "have a break";
                item.status = 1;
                TaskExecutor.execute(new AddHolidayTask(viewModel, item));
                addingItem = false;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent("customHoliday");
                BroadcastHelper.send(view.getContext(), intent);
            }
        };
        /**
         * Removes the edit row at index item count. The flag is cleared first so getItemCount
         * already excludes the row; with 3 items, position 3 is removed.
         */
        public View.OnClickListener cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addingItem = false;
                int itemCount = items == null ? 0 : items.size();
                adapter.notifyItemRemoved(itemCount);
            }
        };

        /**
         * Null until an edit row is first bound. Read only by the Work and Rest listeners, which
         * exist only on a bound edit row.
         */
        public DatePicker datePicker;
    }
}
