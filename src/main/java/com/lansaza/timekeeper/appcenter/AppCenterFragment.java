/*
 * Builds the app-center tab: onCreateView wires the pager, page indicator, empty view and
 * navigation clicks, then starts loadApps, which fetches and parses the recommendation JSON on a
 * worker and posts the merged list to showApps on the main thread. showApps swaps the shared apps
 * list and refreshes the pager, empty view and indicator together. IconPagerAdapter reads apps on
 * every call, so it follows the latest list. Navigation goes through SingleFragmentActivity, with
 * page numbers taken from view tags or the fixed 9.
 */
package com.lansaza.timekeeper.appcenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.SingleFragmentActivity;
import com.lansaza.timekeeper.app.AppRecommend;
import com.lansaza.timekeeper.app.AppRecommendResult;
import com.lansaza.timekeeper.app.floors.IconFloorIndicator;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.PreferenceUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The appcenter tab of the main screen: the recommended apps from the app's server as pages of
 * icons with a dot per page, "more" for the full list (page 9), and the tool pages 3 to 8.
 */
public class AppCenterFragment extends Fragment {
    /** Where the recommendations lie below the app's server address. */
    public static final String RECOMMEND_PATH = "apps/recommend.json";
    /**
     * Each page holds two rows of COLUMNS icons, so PAGE_SIZE is 8.
     */
    public static final int COLUMNS = 4;
    public static final int PAGE_SIZE = 2 * COLUMNS;

    public ViewPager pager;
    public IconFloorIndicator indicator;
    public View emptyView;
    /**
     * Starts empty and is replaced whole by showApps; the adapter and the "more" button read it at
     * the moment of use.
     */
    public List<AppRecommend> apps = new ArrayList<>();

    /** One page of icons per PAGE_SIZE apps, in rows of COLUMNS. */
    public class IconPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Ceiling division: 9 apps give (9 + 7) / 8 = 2 pages, 8 apps give 1, and none give 0.
            return (apps.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the page view itself, as returned from instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            LinearLayout page = new LinearLayout(container.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            LinearLayout row = null;
            // Walks only this page's slice; on page 1 with 9 apps that is index 8 alone.
            for (int i = position * PAGE_SIZE; i < Math.min(apps.size(), (position + 1) * PAGE_SIZE); i++) {
                // A page starts at a multiple of 8, and so of COLUMNS, so its first index opens a
                // row and row is set before any cell is added.
                if (i % COLUMNS == 0) {
                    row = new LinearLayout(container.getContext());
                    row.setWeightSum(COLUMNS);
                    page.addView(row);
                }
                // Inflated with the row as parent but not attached, so the layout params apply;
                // the cell is added below once it is filled.
                View cell = inflater.inflate(R.layout.listitem_appcenter_icon, row, false);
                ImageView icon = cell.findViewById(R.id.appcenterIconImage);
                // The default icon shows while the app's icon loads.
                Glide.with(container).load(apps.get(i).getIcon()).placeholder(R.drawable.ic_app_recommend_def).into(icon);
                ((TextView) cell.findViewById(R.id.appcenterIconName)).setText(apps.get(i).getAppName());
                row.addView(cell);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so a new
            // list leaves no stale icons.
            return POSITION_NONE;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appcenter, container, false);
        pager = view.findViewById(R.id.appcenterPager);
        indicator = view.findViewById(R.id.appcenterIndicator);
        emptyView = view.findViewById(R.id.appcenterEmpty);
        pager.setAdapter(new IconPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator is given 1-based page numbers.
                indicator.setCurrentPage(position + 1);
            }
        });
        // The list is serialized at click time, not when the listener is set, so it carries
        // whatever showApps set last.
        view.findViewById(R.id.appcenterMore).setOnClickListener(v -> SingleFragmentActivity.startWithExtras(
                v.getContext(), 9, Collections.singletonMap("list", JSON.toJSONString(apps))));
        ViewGroup pages = view.findViewById(R.id.appcenterPages);
        // Each child's tag must be a numeric string; it is the page number SingleFragmentActivity
        // opens.
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).setOnClickListener(v -> SingleFragmentActivity.start(
                    v.getContext(), Integer.parseInt((String) v.getTag())));
        }
        loadApps(inflater.getContext().getApplicationContext());
        return view;
    }

    /** Reads the recommendations off the main thread; without an answer the icon pages stay empty. */
    public void loadApps(Context context) {
        // Plain concatenation: the path has no leading slash, so the stored server address must
        // end with one.
        String url = PreferenceUtils.getServerUrl(context) + RECOMMEND_PATH;
        TaskExecutor.execute(() -> {
            List<AppRecommend> list = new ArrayList<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    AppRecommendResult result = new Gson().fromJson(reader, AppRecommendResult.class);
                    // Sections are merged in a fixed order, third-party apps first, and a missing
                    // section is skipped.
                    for (List<AppRecommend> part : new List[]{result.getThirdPartyApps(),
                            result.getAuthorRecApps(), result.getGuessLikeApps()}) {
                        if (part != null) {
                            list.addAll(part);
                        }
                    }
                } finally {
                    // The connection is released whether parsing succeeds or throws.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, including a null parse result, is logged and leaves the list empty;
                // the list is posted either way.
                Log.e("appcenter", "failed to load the recommended apps:", e);
            }
            TaskExecutor.mainHandler.post(() -> showApps(list));
        });
    }

    public void showApps(List<AppRecommend> list) {
        // The answer may arrive after the view is destroyed, and then the list is dropped.
        if (getView() == null) {
            return;
        }
        // apps must change before notifyDataSetChanged and getCount, since both read it.
        apps = list;
        pager.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
        indicator.setMaxPage(pager.getAdapter().getCount());
        // Resyncs the indicator to the pager's current page, again counted from 1.
        indicator.setCurrentPage(pager.getCurrentItem() + 1);
    }
}
