package com.bravanor.alarm;

import android.content.Context;
import android.database.Cursor;

import com.lansaza.timekeeper.R;

import java.util.Calendar;

/**
 * Contains logic for managing repeating alarms - specifically, for deciding when
 * to fire an alarm next. Alarms can be set to repeat on certain days of the
 * week, or be one-time only.
 */
public class RepeatSettings {

	public boolean sunday;
	public boolean monday;
	public boolean tuesday;
	public boolean wednesday;
	public boolean thursday;
	public boolean friday;
	public boolean saturday;
	public boolean holiday;

	/**
	 * Starts with no days selected, so the alarm is one-time until days are set.
	 */
	public RepeatSettings() {
		init();
	}

	/**
	 * Computes the time that this alarm should be triggered
	 * 
	 * @param context
	 * @param origTime
	 *            base alarm time
	 * @param currentTime
	 *            current time
	 * @return computed trigger time, or -1 if the alarm should not ring on
	 *         the day of currentTime
	 */
	public long computeTriggerTime(Context context, long origTime,
			long currentTime) {

		// default trigger time
		long triggerTime = -1;

		// Only the date of currentTime is used from it; hour and minute come from origTime, so the
		// result can be earlier than currentTime.
		if (shouldRingOn(context, currentTime)) {

			// get trigger time for today

			// extract hour+minute from original alarm setting
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(origTime);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// apply hour+minute to current time
			c = Calendar.getInstance();
			c.setTimeInMillis(currentTime);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0); // set to zero seconds

			triggerTime = c.getTimeInMillis();
		}

		return triggerTime;

	}

	/**
	 * The three named groups are checked before the per-day list, so Monday to Friday reads as
	 * workdays rather than a list. The holiday flag never appears in the text.
	 */
	public String getRepeatDescription(Context context) {
		if (monday && tuesday && wednesday && thursday && friday && !saturday
				&& !sunday) {
			// Weekdays
			return context.getResources().getString(R.string.alarm_workday);
		} else if (monday && tuesday && wednesday && thursday && friday
				&& saturday && sunday) {
			// Everyday
			return context.getResources().getString(R.string.alarm_everyday);
		} else if ((!monday && !tuesday && !wednesday && !thursday && !friday)
				&& saturday && sunday) {
			// Weekend
			return context.getResources().getString(R.string.alarm_weekend);
		} else {

			// Check the individual days and build the description
			StringBuilder builder = new StringBuilder();
			boolean hasPrev = false;
			if (monday) {
				builder.append(context.getResources().getString(
						R.string.alarm_monday));
				hasPrev = true;
			}
			if (tuesday) {
				String tue = context.getResources().getString(
						R.string.alarm_tuesday);
				if (hasPrev) {
					// Days are joined with a bare comma, in Monday-to-Sunday order.
					builder.append(",");
				}
				builder.append(tue);
				hasPrev = true;
			}
			if (wednesday) {
				String wed = context.getResources().getString(
						R.string.alarm_wednesday);
				if (hasPrev) {
					builder.append(",");
				}
				builder.append(wed);
				hasPrev = true;
			}
			if (thursday) {
				String thu = context.getResources().getString(
						R.string.alarm_thursday);
				if (hasPrev) {
					builder.append(",");
				}
				builder.append(thu);
				hasPrev = true;
			}
			if (friday) {
				String fri = context.getResources().getString(
						R.string.alarm_friday);
				if (hasPrev) {
					builder.append(",");
				}
				builder.append(fri);
				hasPrev = true;
			}
			if (saturday) {
				String sat = context.getResources().getString(
						R.string.alarm_saturday);
				if (hasPrev) {
					builder.append(",");
				}
				builder.append(sat);
				hasPrev = true;
			}
			if (sunday) {
				String sun = context.getResources().getString(
						R.string.alarm_sunday);
				if (hasPrev) {
					builder.append(",");
				}
				builder.append(sun);
				hasPrev = true;
			}

			String descr = builder.toString();
			// An empty builder means no day flag is set.
			if (descr.length() > 0) {
				return descr;
			} else {
				// Nothing was found
				return context.getResources().getString(
						R.string.alarm_neverrepeat);
			}

		}
	}

	public void init() {
		clearDays();
	}

	/**
	 * Loads from the cursor. This cursor must be managed by the caller.
	 */
	public void loadFromCursor(Cursor c) {

		// load repeating days
		if (c.getInt(c.getColumnIndex("monday")) != 0) {
			monday = true;
		} else {
			monday = false;
		}

		if (c.getInt(c.getColumnIndex("tuesday")) != 0) {
			tuesday = true;
		} else {
			tuesday = false;
		}

		if (c.getInt(c.getColumnIndex("wednesday")) != 0) {
			wednesday = true;
		} else {
			wednesday = false;
		}

		if (c.getInt(c.getColumnIndex("thursday")) != 0) {
			thursday = true;
		} else {
			thursday = false;
		}

		if (c.getInt(c.getColumnIndex("friday")) != 0) {
			friday = true;
		} else {
			friday = false;
		}

		if (c.getInt(c.getColumnIndex("saturday")) != 0) {
			saturday = true;
		} else {
			saturday = false;
		}

		if (c.getInt(c.getColumnIndex("sunday")) != 0) {
			sunday = true;
		} else {
			sunday = false;
		}

		// The holiday flag is left as it was when the cursor has no holiday column, as with the
		// AlarmQueryTask projection. The seven day columns must be present.
		int holidayColumn = c.getColumnIndex("holiday");

		// the holiday column is optional
		if (holidayColumn != -1) {
			if (c.getInt(holidayColumn) != 0) {
				holiday = true;
			} else {
				holiday = false;
			}
		}
	}

	/**
	 * Sets the days that this repeating alarm is set to trigger. The array must
	 * hold at least 8 entries in this order:<br>
	 * 0 = Monday<br>
	 * 1 = Tuesday<br>
	 * 2 = Wednesday<br>
	 * 3 = Thursday<br>
	 * 4 = Friday<br>
	 * 5 = Saturday<br>
	 * 6 = Sunday<br>
	 * 7 = Holiday handling<br>
	 * 
	 * @param days
	 *            array describing which days to set repeating
	 */
	public void setDays(boolean[] days) {
		// Index 0 is Monday, unlike Calendar.DAY_OF_WEEK, which starts at Sunday. An array shorter
		// than 8 throws ArrayIndexOutOfBoundsException.
		monday = days[0];
		tuesday = days[1];
		wednesday = days[2];
		thursday = days[3];
		friday = days[4];
		saturday = days[5];
		sunday = days[6];
		holiday = days[7];
	}

	/**
	 * Order matters: a listed holiday or rest day blocks the alarm before any weekday flag is
	 * looked at. Without the holiday flag only the seven day flags decide.
	 */
	public boolean shouldRingOn(Context context, long currentTime) {
		boolean rc = true;

		// use the actual trigger time
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(currentTime);
		int currentDay = currentCalendar.get(Calendar.DAY_OF_WEEK);

		HolidayChecker checker = new HolidayChecker(context);

		if (holiday && checker.isHoliday(currentCalendar)) {
			rc = false;
		} else if (holiday && isExtraRest(context, currentCalendar)) {
			rc = false;
		} else {
			// an extra workday is compared with the weekday it stands in for
			if (holiday && isExtraWorkday(context, currentCalendar)) {
				currentDay = getEffectiveWeekday(context, currentCalendar);
			}
			// Every DAY_OF_WEEK value has a case, so the initial true is never returned from here.
			switch (currentDay) {
			case Calendar.SUNDAY:
				rc = sunday;
				break;
			case Calendar.MONDAY:
				rc = monday;
				break;
			case Calendar.TUESDAY:
				rc = tuesday;
				break;
			case Calendar.WEDNESDAY:
				rc = wednesday;
				break;
			case Calendar.THURSDAY:
				rc = thursday;
				break;
			case Calendar.FRIDAY:
				rc = friday;
				break;
			case Calendar.SATURDAY:
				rc = saturday;
				break;
			}
		}
		return rc;
	}

	public long getNextTrigger(Context context, long triggerTime) {
		// Uses the wall clock as the reference time.
		return findNextTrigger(context, triggerTime, System.currentTimeMillis());
	}

	public boolean isExtraWorkday(Context context, Calendar calendar) {
		HolidayChecker checker = new HolidayChecker(context);
		return checker.isWeekendWorkday(calendar);
	}

	public long findNextTrigger(Context context, long origTime,
			long currentTime) {

		// first, check to see if the trigger time is AFTER the current time. If
		// it isn't,
		// compute the next trigger time based on the current time
		long triggerTime = computeTriggerTime(context, origTime, currentTime);
		// The > 0 test rejects the -1 "not today" result. The comparison is strict, so a trigger
		// equal to now moves on to a later day.
		if (triggerTime > 0 && currentTime < triggerTime) {
			// trigger time is AFTER current time, ergo it MUST be in the future
			return triggerTime;
		}

		// if execution reaches here, then our trigger time is still in the
		// past.
		// we will need to keep moving forward, one day at a time, until we are
		// in the future.

		Calendar baseTargetTimeCal = Calendar.getInstance();
		baseTargetTimeCal.setTimeInMillis(origTime);

		// create hour+minute from original alarm setting
		Calendar calNextFireDate = Calendar.getInstance();
		calNextFireDate.setTimeInMillis(currentTime);
		calNextFireDate.set(Calendar.HOUR_OF_DAY,
				baseTargetTimeCal.get(Calendar.HOUR_OF_DAY));
		calNextFireDate.set(Calendar.MINUTE,
				baseTargetTimeCal.get(Calendar.MINUTE));
		calNextFireDate.set(Calendar.SECOND, 0); // set to zero seconds

		// Starts at tomorrow. Example: a Monday-only alarm at 07:30 checked on Monday at 08:00
		// matches at i = 7. Adding DAY_OF_MONTH keeps the hour and minute across daylight-saving
		// changes.
		for (int i = 1; i <= 30; i++) {

			// add a day
			calNextFireDate.add(Calendar.DAY_OF_MONTH, 1);
			triggerTime = calNextFireDate.getTimeInMillis();

			if (shouldRingOn(context, triggerTime)) {
				// found another trigger time!
				return triggerTime;
			}

		}

		// no trigger day within the next 30 days
		return -1;
	}

	/**
	 * Clears all repeating days
	 */
	public void clearDays() {
		monday = false;
		tuesday = false;
		wednesday = false;
		thursday = false;
		friday = false;
		saturday = false;
		sunday = false;
		holiday = false;
	}

	public void getDays(boolean[] days) {
		// All 8 entries are reset first, so days needs at least 8 slots and any earlier content is
		// overwritten.
		for (int i = 0; i < 8; ++i) {
			days[i] = false;
		}

		if (monday) {
			days[0] = true;
		}
		if (tuesday) {
			days[1] = true;
		}
		if (wednesday) {
			days[2] = true;
		}
		if (thursday) {
			days[3] = true;
		}
		if (friday) {
			days[4] = true;
		}
		if (saturday) {
			days[5] = true;
		}
		if (sunday) {
			days[6] = true;
		}
		if (holiday) {
			days[7] = true;
		}
	}

	public boolean isExtraRest(Context context, Calendar calendar) {
		HolidayChecker checker = new HolidayChecker(context);
		return checker.isWorkdayOverride(calendar);
	}

	public int getEffectiveWeekday(Context context, Calendar calendar) {
		HolidayChecker checker = new HolidayChecker(context);
		Calendar compareDay = checker.getEffectiveDate(calendar);
		return compareDay.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * The holiday flag alone does not make an alarm repeating.
	 */
	public boolean isRepeating() {
		return (sunday || monday || tuesday || wednesday || thursday || friday || saturday);
	}

}
