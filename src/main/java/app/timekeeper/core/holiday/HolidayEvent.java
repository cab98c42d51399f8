package app.timekeeper.core.holiday;

import java.util.Date;

/**
 * One entry of the holiday calendar, start and end days both included (00:00 local time). The
 * scheduler takes kinds 1 and 4 as work days and kinds 2 and 3 as runs of rest days; the holiday
 * store gives WORKDAY (a make-up workday, one event per day) and HOLIDAY (a holiday's rest days).
 */
public class HolidayEvent {
    public static final int WORKDAY = 1;
    public static final int HOLIDAY = 2;

    public final int kind;
    private final Date start;
    private final Date end;

    public HolidayEvent(int kind, Date start, Date end) {
        this.kind = kind;
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
