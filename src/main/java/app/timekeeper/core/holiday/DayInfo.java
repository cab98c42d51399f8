package app.timekeeper.core.holiday;

import java.util.ArrayList;
import java.util.List;

/**
 * One holiday of the calendar with its events: its rest days and its make-up workdays.
 */
public class DayInfo {
    public final List<HolidayEvent> events = new ArrayList<>();
}
