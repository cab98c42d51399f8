/*
 * Maps a pattern id to a timing array; every id returns the shared vibratePattern.
 */
package com.bravanor.alarm;

public abstract class VibrationPatterns {

	public static final long[] vibratePattern = new long[] {1000, 500};
	
	public static long[] getVibratePattern(int patternId){
		switch(patternId){
		default:
			return vibratePattern;
		}
	}
}
