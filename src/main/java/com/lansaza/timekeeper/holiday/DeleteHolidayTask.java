package com.lansaza.timekeeper.holiday;

import android.content.Intent;

import com.lansaza.timekeeper.AppDatabase;
import com.lansaza.timekeeper.BroadcastHelper;
import com.lansaza.timekeeper.common.CustomHolidayData;

/**
 * Deletes a custom holiday; the view model's list follows the table, and a "customHoliday"
 * broadcast sets the next chime again, as after an add.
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
        BroadcastHelper.send(viewModel.getApplication(), new Intent("customHoliday"));
    }
}
