/*
 * Builds, once for each view model, a LiveData of event rows paged from the database's pageAll
 * source, 20 rows per page. Observers such as HistoryListObserver get each new PagedList as the
 * stored events change.
 */
package shared.app.core.history;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.incoming.EventItem;

/**
 * The event history, newest first, loaded page by page.
 */
public class EventHistoryViewModel extends AndroidViewModel {
    public final LiveData<PagedList<EventItem>> historyList;

    public EventHistoryViewModel(@NonNull Application application) {
        super(application);
        historyList = new LivePagedListBuilder<>(AppDatabase.getInstance(application).eventDao().pageAll(), 20).build();
    }
}
