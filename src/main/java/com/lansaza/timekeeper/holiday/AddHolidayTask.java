package com.lansaza.timekeeper.holiday;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.common.CustomHolidayData;

/**
 * Stores a new custom holiday; the view model's list follows the table.
 */
public class AddHolidayTask implements Runnable {
    public final HolidayViewModel viewModel;
    public final CustomHolidayData holiday;

    public AddHolidayTask(HolidayViewModel viewModel, CustomHolidayData holiday) {
        this.viewModel = viewModel;
        this.holiday = holiday;
    }

    @Override
    public void run() {
        AppDatabase.getInstance(viewModel.getApplication()).holidayDao().insert(holiday);
    }
}
