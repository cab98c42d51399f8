package app.timekeeper.core;

import android.content.Context;

import com.bravanor.core.HolidayManager;
import com.bravanor.core.model.HolidayInfo;
import com.bravanor.core.model.WorkdayRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.timekeeper.core.holiday.DayInfo;
import app.timekeeper.core.holiday.HolidayEvent;

/**
 * The holiday calendar the chimes follow, read from the holiday store (HolidayManager).
 */
public class ChimeRepository {
    private static final ChimeRepository instance = new ChimeRepository();

    public static ChimeRepository getInstance() {
        return instance;
    }

    /**
     * The holidays of the day's year, each with its run of rest days and, one event a day, its
     * make-up workdays (those the store skips are left out); empty without data of that year.
     */
    public ArrayList<DayInfo> getDayInfos(Context context, Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        ArrayList<DayInfo> result = new ArrayList<>();
        for (HolidayInfo holiday : HolidayManager.getInstance().getHolidays(context, calendar.get(Calendar.YEAR))) {
            DayInfo info = new DayInfo();
            info.events.add(new HolidayEvent(HolidayEvent.HOLIDAY, holiday.startDate, holiday.endDate));
            for (WorkdayRange range : holiday.weekendWorkDays) {
                if (range.isSkipped()) {
                    continue;
                }
                for (calendar.setTime(range.getStartDate()); !calendar.getTime().after(range.getEndDate());
                     calendar.add(Calendar.DAY_OF_MONTH, 1)) {
                    info.events.add(new HolidayEvent(HolidayEvent.WORKDAY, calendar.getTime(), calendar.getTime()));
                }
            }
            result.add(info);
        }
        return result;
    }
}
