package com.bravanor.core.model;

import java.util.Date;
import java.util.List;

/**
 * One statutory holiday: its name, its run of rest days (startDate..endDate, both included, at
 * 00:00 local time) and the make-up workdays that belong to it.
 */
public class HolidayInfo {
    public String name;
    public Date startDate;
    public Date endDate;
    public List<WorkdayRange> weekendWorkDays;
}
