package com.bravanor.core.model;

import java.util.Date;

/**
 * A run of consecutive make-up workdays (weekend days worked for a holiday). It is skipped when
 * the holiday store holds no weekday for one of its days to stand in for.
 */
public class WorkdayRange {
    private final Date startDate;
    private final Date endDate;
    private final boolean skipped;

    public WorkdayRange(Date startDate, Date endDate, boolean skipped) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.skipped = skipped;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
