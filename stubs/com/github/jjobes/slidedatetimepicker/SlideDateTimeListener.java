/*
 * Stand-in for com.github.jjobes:SlideDateTimePicker (not served by any Maven repository): only
 * the members the chime editor calls.
 */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/** Receives the date and time picked. */
public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);
}
