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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaza.timekeeper.R;

import d.l.b0;
import d.l.s;
import d.p.a;
import d.p.h_2;
import d.p.i_2;
import d.q.b.o;

import shared.app.core.history.EventHistory;
import shared.app.core.history.EventHistoryViewModel;
import shared.app.core.history.HistoryListObserver;

/**
 * 历史记录列表
 */
public class EventHistoryFragment extends Fragment {
    /**
     * Shared diff callback that the paged adapter uses to compare EventHistory items between list
     * versions.
     */
    public static o.d_2<EventHistory> DIFF_CALLBACK =
            new o.d_2<EventHistory>() {};

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView timeView;
        public TextView typeView;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Paged adapter for history rows; placeholder items arrive as null and must be handled when
     * binding.
     */
    public class HistoryAdapter extends i_2 {

        public HistoryAdapter() {
            super(DIFF_CALLBACK);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder d(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_incoming_history, viewGroup, false);
            HistoryViewHolder ret = new HistoryViewHolder(itemView);
            ret.iconView = itemView.findViewById(R.id.incomingHistoryTypeIcon);
            ret.timeView = itemView.findViewById(R.id.incomingHistoryTime);
            ret.typeView = itemView.findViewById(R.id.incomingHistoryType);
            TextView textView = itemView.findViewById(R.id.incomingHistoryTitle);
            return ret;
        }

        @Override
        public void c(@NonNull RecyclerView.ViewHolder holder, int position) {
            HistoryViewHolder holder_ = (HistoryViewHolder) holder;
            // look up the item at this position from the differ's current list or snapshot
            a differ = b;
            h_2 current = differ.e;
            h_2 list;
            Object item;
            if (current == null) {
                list = differ.f;
                if (list == null) {
                    throw new IndexOutOfBoundsException("Item count is zero, getItem() call is invalid");
                }
                // With no current list, the item comes from the snapshot list; an empty differ
                // throws instead of returning null.
                item = list.e_3.get(position);
                if (item != null) {
                    list.g = item;
                }
            } else {
                // Telling the current list which position was accessed comes before the read, so
                // paging can load nearby items first.
                current.k(position);
                list = differ.e;
                item = list.e_3.get(position);
                if (item != null) {
                    list.g = item;
                }
            }
            // A null item is a placeholder for a page not yet loaded; the row keeps its previous
            // contents.
            EventHistory history = (EventHistory) item;
            if (history != null) {
                // Type 2 is shown as a chime, type 1 as an alarm; any other type gets the
                // placeholder icon and empty text.
                if (history.type == 2) {
                    holder_.iconView.setImageResource(R.drawable.ic_history_chime);
                    holder_.typeView.setText(getString(R.string.incoming_type_chime_format, history.title));
                } else if (history.type == 1) {
                    holder_.iconView.setImageResource(R.drawable.ic_history_snooze);
                    holder_.typeView.setText(getString(R.string.incoming_type_alarm_format, history.title));
                } else {
                    holder_.iconView.setImageResource(R.drawable.img_placeholder);
                    holder_.typeView.setText("");
                }
                // 时间
                holder_.timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", history.date));
            } else {
                Log.i("debug", "clear holder for place holder item");
            }
        }

        /**
         * Observer that hands each new paged list to this adapter.
         */
        public final s<h_2<EventHistory>>
                pagedListObserver = new HistoryListObserver(this);


    }

    public EventHistoryViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewModel = new b0(this).a(EventHistoryViewModel.class);

        View view = inflater.inflate(R.layout.fragment_incoming_history, container, false);
        RecyclerView list = view.findViewById(R.id.incomingHistoryList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        HistoryAdapter adapter = new HistoryAdapter();
        // Observing with the view lifecycle owner stops updates when the view is destroyed, even
        // if the fragment lives on.
        viewModel.historyList.f(getViewLifecycleOwner(), adapter.pagedListObserver);
        list.setAdapter(adapter);

        return view;
    }
}
