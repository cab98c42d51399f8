/*
 * Shows the downloadable chime voices held in the view model's downloadables LiveData and keeps
 * that list fresh. A load starts in onStart, from the swipe gesture or from swipeToRefresh, and
 * each load reports to onCompleteListener. On success the list goes to UpdateLocalDataTask on a
 * background thread; on failure a toast is shown and JSON cached in preferences is loaded instead.
 * Each value the LiveData delivers reaches onListChanged, which redraws the adapter, and the
 * adapter reads the list straight from the LiveData. Background work changes rows only through the
 * display methods and ProgressListener, which post their view updates to the main handler.
 */
package com.lansaza.timekeeper.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

import common.app.base.chime.BindDownloadableTask;
import common.app.base.chime.ChimeVoiceViewModel;
import common.app.base.chime.DisplayDoneTask;
import common.app.base.chime.DisplayDownloadableTask;
import common.app.base.chime.DisplayInProgressTask;
import common.app.base.chime.UpdateLocalDataTask;
import common.app.base.download.ProgressCallback;

import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class ChimeVoiceDownloadListFragment extends Fragment {

    /**
     * Created in onCreateView; until then the adapter reports no items and skips binding.
     */
    private ChimeVoiceViewModel viewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    public DownloadAdapter chimeVoiceDownloadAdapter;
    public static final int initialState = 0x00;
    /**
     * Weak references to progress callbacks keyed by integer; while any entry is present the swipe
     * gesture refuses to reload. ConcurrentHashMap lets it be read and changed from different
     * threads without outside locking.
     */
    public Map<Integer, WeakReference<ProgressCallback>> progressMap = new ConcurrentHashMap<>();
    /**
     * Set when a load starts from onStart or the swipe gesture and cleared when onCompleteListener
     * runs; the swipe gesture will not start a second load meanwhile.
     */
    private boolean loadingList = false;

    /**
     * Receives download progress for one row, possibly off the main thread, and keeps the last
     * percent in progress.
     */
    public class ProgressListener implements ProgressCallback {
        public int progress;
        public DownloadableViewHolder holder;

        public ProgressListener(DownloadableViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onProgress(int percent) {
            progress = percent;
            // The progress bar is changed through the main handler because Android views may only
            // be touched on the main thread.
            TaskExecutor.mainHandler.post(() -> holder.progressBar.setProgress(percent));
        }
    }

    public class DownloadAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.listitem_chime_voice_downloadable, parent, false);
            DownloadableViewHolder holder = new DownloadableViewHolder(view);
            holder.iconView = view.findViewById(R.id.appChimeVoiceImageView);
            holder.titleView = view.findViewById(R.id.appChimeVoiceTextViewTitle);
            holder.descriptionView = view.findViewById(R.id.appChimeVoiceTextViewDesc);
            holder.actionButton = view.findViewById(R.id.appChimeVoiceImageButton);
            holder.doneView = view.findViewById(R.id.appChimeVoiceImageViewDone);
            holder.progressBar = view.findViewById(R.id.appChimeProgressBar);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DownloadableViewHolder madeHolder = (DownloadableViewHolder) holder;
            String errorMessage = "viewModel is null";
            if (viewModel == null) {
                Log.e("voiceDown", errorMessage);
                return;
            }
            List<VoiceDownloadable> list = viewModel.downloadables.getValue();
            // A missing list, or a position past its end such as position 3 of a 3-item list, is
            // logged and the row keeps whatever it showed before.
            if (list == null || position >= list.size()) {
                errorMessage = "list not match position: " + position + " list:" + list;
                Log.e("voiceDown", errorMessage);
                return;
            }
            VoiceDownloadable download = list.get(position);
            // Glide shows the default voice icon while the item's icon is loading.
            Glide.with(madeHolder.itemView)
                    .load(download.getIcon())
                    .placeholder(R.drawable.ic_chime_voice_def)
                    .into(madeHolder.iconView);
            madeHolder.titleView.setText(download.getTitle());
            madeHolder.descriptionView.setText(download.getDescription());
            // All three state views start hidden, since a recycled holder may still show a
            // previous item's state. BindDownloadableTask then runs on the executor with this row.
            madeHolder.actionButton.setVisibility(View.INVISIBLE);
            madeHolder.doneView.setVisibility(View.INVISIBLE);
            madeHolder.progressBar.setVisibility(View.INVISIBLE);
            TaskExecutor.execute(new BindDownloadableTask(ChimeVoiceDownloadListFragment.this, download, madeHolder));
        }

        @Override
        public int getItemCount() {
            // Zero items before onCreateView has set the view model, or while the LiveData holds
            // no list.
            if (viewModel == null) {
                return 0;
            }
            List<VoiceDownloadable> list = viewModel.downloadables.getValue();
            return list != null ? list.size() : 0;
        }
    }

    public static class DownloadableViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides RecyclerView.ViewHolder's own itemView field with the same view, set in the
         * constructor.
         */
        public View itemView;
        public ImageView iconView;
        public TextView titleView;
        public TextView descriptionView;
        public ImageButton actionButton;
        public ImageView doneView;
        public ProgressBar progressBar;

        public DownloadableViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onSwipeListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A non-empty progressMap, or a load already running, cancels the gesture: the spinner
            // is stopped and nothing is requested.
            if (progressMap != null && progressMap.size() > 0) {
                if( swipeRefreshLayout != null ) {
                    swipeRefreshLayout.setRefreshing( false );
                }
                return;
            }
            if (loadingList) {
                if( swipeRefreshLayout != null ) {
                    swipeRefreshLayout.setRefreshing( false );
                }
                return;
            }
            loadingList = true;
            // The flag is set before the request so a second swipe during this load is refused.
            viewModel.loadDownloadables(onCompleteListener);
            // Loading still starts when AppUtils reports the app disabled; the notice toast is
            // posted to the main handler alongside it.
            if (AppUtils.isDisabled()) {
                final Context context = getContext();
                if (context != null) {
                    TaskExecutor.mainHandler.post(() -> AppUtils.showToast(context, R.string.app_version_close_info));
                }
            }
        }
    };

    private ChimeVoiceViewModel.OnCompleteListener onCompleteListener = new ChimeVoiceViewModel.OnCompleteListener() {
        @Override
        public void onComplete(int code, List<VoiceDownloadable> list) {
            // The spinner is stopped first, for success and failure alike.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Only code 1 counts as success; any other code is treated as a network failure.
            if (code == 1) {
                updateLocalData(list);
            } else {
                final Context context = getContext();
                if (context != null) {
                    TaskExecutor.mainHandler.post(() -> AppUtils.showToast(context, R.string.toast_network_exception));
                }
                // Failure falls back to the cached list, which is read on a background thread.
                loadLocalData();
            }
            // Cleared after either branch has queued its work, so the next swipe may load again.
            loadingList = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chime_voice_download_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.appChimeVoiceRecyclerView);
        // Item changes don't alter the RecyclerView's own size, which lets it skip a full relayout
        // of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        chimeVoiceDownloadAdapter = new DownloadAdapter();
        recyclerView.setAdapter(chimeVoiceDownloadAdapter);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(onSwipeListener);

        // Scoped to this fragment, so the view model and its list outlive the view and survive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(ChimeVoiceViewModel.class);

        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so a recreated view does not gain a duplicate.
        viewModel.downloadables.observe(getViewLifecycleOwner(), this::onListChanged);

        return view;
    }

    /**
     * The argument is unused because the adapter rereads the LiveData on every count and bind.
     */
    public void onListChanged(List<VoiceDownloadable> list) {
        chimeVoiceDownloadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load runs on every start, including a return to this fragment, and the swipe gesture
        // won't overlap it.
        loadingList = true;
        viewModel.loadDownloadables(onCompleteListener);
    }

    public void swipeToRefresh() {
        // Shows the spinner and loads directly, without the progressMap and loadingList checks
        // made by the swipe gesture; onCompleteListener stops the spinner.
        swipeRefreshLayout.setRefreshing(true);
        viewModel.loadDownloadables(onCompleteListener);
    }

    private void loadLocalData() {
        // Runs loadChimeVoices on the executor, off the calling thread.
        TaskExecutor.execute(this::loadChimeVoices);
    }

    /**
     * 加载本地配置的声音包
     */
    public void loadChimeVoices() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // The cached list is stored as JSON under this preference key; an absent or empty value
        // leaves the current list as it is.
        String listJson = PreferenceUtils.getString(context, "chimeVoicesDownloadable");
        if (StringUtils.isNotEmpty(listJson)) {
            // The TypeReference keeps the element type, so fastjson builds VoiceDownloadable
            // objects rather than generic maps.
            List<VoiceDownloadable> list = JSON.parseObject(listJson, new TypeReference<List<VoiceDownloadable>>() {});
            if (list != null) {
                // postValue is used because this runs on an executor thread; the observer then
                // refreshes the adapter on the main thread.
                viewModel.downloadables.postValue(list);
            }
        }
    }

    private void updateLocalData(List<VoiceDownloadable> list) {
        // Hands the freshly loaded list to UpdateLocalDataTask on the executor.
        TaskExecutor.execute(new UpdateLocalDataTask(this, list));
    }

    /**
     * These three display methods can be called from any thread, since each posts its holder
     * update to the main handler.
     */
    public final void displayInProgress(DownloadableViewHolder holder) {
        DisplayInProgressTask inProgressTask = new DisplayInProgressTask(holder);
        TaskExecutor.mainHandler.post(inProgressTask);
    }

    public final void displayDone(DownloadableViewHolder holder) {
        DisplayDoneTask doneTask = new DisplayDoneTask(holder);
        TaskExecutor.mainHandler.post(doneTask);
    }


    public final void displayDownloadable(DownloadableViewHolder holder) {
        DisplayDownloadableTask downloadableTask = new DisplayDownloadableTask(holder);
        TaskExecutor.mainHandler.post(downloadableTask);
    }
}
