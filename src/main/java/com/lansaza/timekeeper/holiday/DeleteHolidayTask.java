package com.lansaza.timekeeper.holiday;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.common.CustomHolidayData;

/**
 * Deletes a custom holiday; the view model's list follows the table.
 */
public class DeleteHolidayTask implements Runnable {
    public final HolidayViewModel viewModel;
    public final CustomHolidayData holiday;

    public DeleteHolidayTask(HolidayViewModel viewModel, CustomHolidayData holiday) {
        this.viewModel = viewModel;
        this.holiday = holiday;
    }

    @Override
    public void run() {
        AppDatabase.getInstance(viewModel.getApplication()).holidayDao().delete(holiday);
    }
}
