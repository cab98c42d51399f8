package com.lansaza.timekeeper.holiday;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.common.CustomHolidayData;

import java.util.List;

/**
 * The custom holidays for the custom-holiday screen, in date order; updated on every change of the
 * table.
 */
public class HolidayViewModel extends AndroidViewModel {
    public final LiveData<List<CustomHolidayData>> holidays;

    public HolidayViewModel(@NonNull Application application) {
        super(application);
        holidays = AppDatabase.getInstance(application).holidayDao().observeAll();
    }
}
