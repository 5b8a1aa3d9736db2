/*
 * Orders "hour:minute" strings by number, comparing the hours first and looking at the minutes
 * only when the hours are equal.
 */
package com.ixdevik.preferences;

import java.util.Comparator;

/**
 * Time comparator for times in "hour:minute" form
 */
public final class TimeComparator implements Comparator<String> {
	
	static final class TimeField {
		public static final int hour = 1;
		public static final int minute = 2;
		
		private static final int[] FIELDS = new int[]{hour,minute};
		
		protected TimeField() {}
	}
	
	@Override
	public final int compare(String firstTime, String secondTime) {
		String[] time1 = firstTime.split(":");
		String[] time2 = secondTime.split(":");
		// TimeField positions start at one, so subtracting one gives the index into the split
		// array; comparing numbers puts "9:5" before "10:0", unlike plain string order.
		int hourSig = Integer.compare(Integer.valueOf(time1[TimeField.hour - 1]), Integer.valueOf(time2[TimeField.hour - 1]));
		if(hourSig == 0) {
			return Integer.compare(Integer.valueOf(time1[TimeField.minute - 1]), Integer.valueOf(time2[TimeField.minute - 1]));
		}
		return hourSig;
	}
}
