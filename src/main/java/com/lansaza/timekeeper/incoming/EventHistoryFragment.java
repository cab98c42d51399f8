/*
 * Shows a paged, scrolling history of events. onCreateView gets an EventHistoryViewModel, inflates
 * the layout and connects the view model's paged history list to a HistoryAdapter through the
 * adapter's own observer, tied to the view's lifecycle. The adapter uses DIFF_CALLBACK to find
 * which rows changed between lists. It binds each item's type to an icon and label and its time to
 * a formatted string. Null items from paging are shown as blank rows.
 */
package com.lansaza.timekeeper.incoming;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaza.timekeeper.R;

import java.util.Objects;

import shared.app.core.history.EventHistoryViewModel;
import shared.app.core.history.HistoryListObserver;

/**
 * 历史记录列表
 */
public class EventHistoryFragment extends Fragment {
    /**
     * Two items count as the same row when their ids match; Objects.equals also treats two null
     * ids as a match. Their content is unchanged only when type, title and time all match, so a
     * change in any of these rebinds the row instead of just moving it.
     */
    public static DiffUtil.ItemCallback<EventItem> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<EventItem>() {
                @Override
                public boolean areItemsTheSame(@NonNull EventItem oldItem, @NonNull EventItem newItem) {
                    return Objects.equals(oldItem.id, newItem.id);
                }

                @Override
                public boolean areContentsTheSame(@NonNull EventItem oldItem, @NonNull EventItem newItem) {
                    return Objects.equals(oldItem.type, newItem.type) && Objects.equals(oldItem.title, newItem.title)
                            && oldItem.time == newItem.time;
                }
            };

    /**
     * Holds the views looked up once in onCreateViewHolder, so binding does not search the row
     * again. The fields are null until they are assigned after construction.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView timeView;
        public TextView typeView;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * This is an inner class so it can call the fragment's getContext and getString. getString
     * needs the fragment to be attached to a context.
     */
    public class HistoryAdapter extends PagedListAdapter<EventItem, RecyclerView.ViewHolder> {

        public HistoryAdapter() {
            super(DIFF_CALLBACK);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
            // parameters, while the RecyclerView adds the view itself.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_incoming_history, viewGroup, false);
            HistoryViewHolder ret = new HistoryViewHolder(itemView);
            ret.iconView = itemView.findViewById(R.id.incomingHistoryTypeIcon);
            ret.timeView = itemView.findViewById(R.id.incomingHistoryTime);
            ret.typeView = itemView.findViewById(R.id.incomingHistoryType);
            TextView textView = itemView.findViewById(R.id.incomingHistoryTitle);
            return ret;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            // getItem also tells the paged list which position was read, so paging loads nearby
            // items. A null item is a placeholder for a page not yet loaded; the row is cleared.
            EventItem history = getItem(position);
            if (history != null) {
                // Type 2 and type 1 each pick an icon and a format string that embeds the title.
                // Any other type gets the placeholder image and an empty label.
                if (history.type == 2) {
                    historyHolder.iconView.setImageResource(R.drawable.ic_history_chime);
                    historyHolder.typeView.setText(getString(R.string.incoming_type_chime_format, history.title));
                } else if (history.type == 1) {
                    historyHolder.iconView.setImageResource(R.drawable.ic_history_snooze);
                    historyHolder.typeView.setText(getString(R.string.incoming_type_alarm_format, history.title));
                } else {
                    historyHolder.iconView.setImageResource(R.drawable.img_placeholder);
                    historyHolder.typeView.setText("");
                }
                // 时间
                historyHolder.timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", history.time));
            } else {
                // All three views are reset because holders are reused. Without this, a
                // placeholder row would keep the icon and text of the item bound to it before.
                Log.i("debug", "clear holder for place holder item");
                historyHolder.iconView.setImageDrawable(null);
                historyHolder.typeView.setText("");
                historyHolder.timeView.setText("");
            }
        }

        /**
         * Created once per adapter with the adapter passed in, so each adapter built in
         * onCreateView has its own observer.
         */
        public final Observer<PagedList<EventItem>>
                pagedListObserver = new HistoryListObserver(this);


    }

    public EventHistoryViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to this fragment, so the same instance and its list outlive
        // view recreation for as long as the fragment lives.
        viewModel = new ViewModelProvider(this).get(EventHistoryViewModel.class);

        View view = inflater.inflate(R.layout.fragment_incoming_history, container, false);
        RecyclerView list = view.findViewById(R.id.incomingHistoryList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        HistoryAdapter adapter = new HistoryAdapter();
        // Observing with the view lifecycle owner stops delivery when the view is destroyed. This
        // way the adapter from an earlier onCreateView does not stay registered next to the new
        // one.
        viewModel.historyList.observe(getViewLifecycleOwner(), adapter.pagedListObserver);
        list.setAdapter(adapter);

        return view;
    }
}
