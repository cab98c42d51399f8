/*
 * Each time the observed list changes, it hands the new holiday list to the holiday fragment's
 * adapter and redraws every row.
 */
package com.lansaza.timekeeper.holiday;

import androidx.lifecycle.Observer;

import com.lansaza.timekeeper.app.CustomHolidayFragment;
import com.lansaza.timekeeper.common.CustomHolidayData;

import java.util.List;

/**
 * Puts the view model's custom holidays into the holiday list.
 */
public class HolidayObserver implements Observer<List<CustomHolidayData>> {
    public final CustomHolidayFragment fragment;

    public HolidayObserver(CustomHolidayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<CustomHolidayData> holidays) {
        // The adapter keeps this same list object, not a copy, and the next line redraws all rows
        // without comparing the old and new lists.
        fragment.adapter.items = holidays;
        fragment.adapter.notifyDataSetChanged();
    }
}
