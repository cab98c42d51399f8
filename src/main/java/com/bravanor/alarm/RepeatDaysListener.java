/*
 * Receives the eight-entry day array when the repeat dialog's OK is pressed.
 */
package com.bravanor.alarm;

public interface RepeatDaysListener {
	
	public void onDaysSelected(boolean[] days);

}
