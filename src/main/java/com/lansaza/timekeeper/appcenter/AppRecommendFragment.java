/*
 * Shows the recommended apps given to the fragment through appList: onCreateView binds a ListView
 * with an empty view to RecommendAdapter, which fills each row's image, title and description from
 * a RecommendItem.
 */
package com.lansaza.timekeeper.appcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lansaza.timekeeper.R;

import common.app.base.util.RecommendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 9 of SingleFragmentActivity: the recommended apps handed over in appList, each with its
 * image, title and description.
 */
public class AppRecommendFragment extends Fragment {
    /** Set by the host before the view is made; null shows an empty list. */
    public List<RecommendItem> appList;

    public static class RecommendAdapter extends ArrayAdapter<RecommendItem> {
        public RecommendAdapter(Context context, List<RecommendItem> items) {
            super(context, R.layout.listitem_app_recommend, items);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled: a view is inflated only when the list has none to reuse, and
            // every field is set again each time so no old item shows through.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_app_recommend, parent, false);
            }
            RecommendItem item = getItem(position);
            ImageView image = convertView.findViewById(R.id.appRecommendImageLeft);
            // Glide loads the image for the lifetime of the row view and shows the default icon
            // until it arrives.
            Glide.with(convertView).load(item.getImageLeft()).placeholder(R.drawable.ic_app_recommend_def).into(image);
            ((TextView) convertView.findViewById(R.id.appRecommendTitle)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.appRecommendDesc)).setText(item.getDescription());
            return convertView;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_recommend, container, false);
        ListView listView = view.findViewById(R.id.appRecommendList);
        // ListView shows this view whenever the adapter has no items.
        listView.setEmptyView(view.findViewById(R.id.appRecommendEmpty));
        // A null appList becomes an empty list, so the adapter always gets a list and the empty
        // view shows.
        listView.setAdapter(new RecommendAdapter(inflater.getContext(),
                appList == null ? new ArrayList<>() : appList));
        return view;
    }
}
