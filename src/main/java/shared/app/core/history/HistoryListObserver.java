/*
 * Passes each PagedList that the history LiveData emits to the fragment's adapter through
 * submitList, which diffs it against the previous list and loads pages as rows are bound.
 */
package shared.app.core.history;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import com.lansaza.timekeeper.incoming.EventHistoryFragment;
import com.lansaza.timekeeper.incoming.EventItem;

/**
 * Hands each new page list of the history to its adapter.
 */
public class HistoryListObserver implements Observer<PagedList<EventItem>> {
    public final EventHistoryFragment.HistoryAdapter adapter;

    public HistoryListObserver(EventHistoryFragment.HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged(PagedList<EventItem> list) {
        adapter.submitList(list);
    }
}
