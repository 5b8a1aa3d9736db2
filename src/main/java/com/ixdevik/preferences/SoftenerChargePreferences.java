package com.ixdevik.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdevik.constants.InputParser;

import java.util.Arrays;

/**
 * Preference for softener charge holding the charging time and the hardness values
 */
public final class SoftenerChargePreferences {
	private final SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	
	public SoftenerChargePreferences(Context context) {
		// This shares the feedwater file; none of these key names may match a FeedwaterKey name.
		this.preferences = context.getSharedPreferences("com.ixdevik.controller.feedwater", Context.MODE_PRIVATE);
	}
	
	/**
	 * Save the given array of hardness values into the preference
	 * 
	 * @param hardness hardness values to save
	 */
	public final void saveHardnessValues(final int[] hardness) {
		// Writes keys HARDNESS_VALUE_0, HARDNESS_VALUE_1 and so on. Call beginEdit first and
		// applyEdits after. HARDNESS_COUNT is not updated here. Slots beyond the array keep their
		// old values.
		for(int i=0;i<hardness.length;i++) {
			editor.putInt(SoftenerChargeKey.HARDNESS_VALUE.toString()+"_"+i, hardness[i]);
		}
	}
	
	public final boolean isChargingDone() {
		return preferences.getBoolean(SoftenerChargeKey.CHARGING_DONE.toString(), false);
	}
	
	public final String getStartTime() {
		// The default "0:0" parses with TimeComparator.
		return preferences.getString(SoftenerChargeKey.START_TIME.toString(), "0:0");
	}
	
	public final String getEndTime() {
		return preferences.getString(SoftenerChargeKey.END_TIME.toString(), "0:0");
	}
	
	public final int getHardnessCount() {
		return preferences.getInt(SoftenerChargeKey.HARDNESS_COUNT.toString(), 0);
	}
	
	public final int[] getHardnessValues() {
		// Always reads exactly seven slots, whatever HARDNESS_COUNT says. Missing slots read as 0,
		// and slots from index 7 up are ignored.
		int[] hardness = new int[7];
		for(int i=0;i<7;i++) {
			hardness[i] = preferences.getInt(SoftenerChargeKey.HARDNESS_VALUE.toString()+"_"+i, 0);
		}
		return hardness;
	}
	
	@Override
	public final String toString() {
		/* expected format
		 * Softener Charge [
		 * Time {... - ...} (or "Not done" when charging is not done)
		 * Hardness= [.., .., ..] ([0] when there is no hardness count)
		 * ]
		 */
		StringBuilder sb = new StringBuilder("Softener Charge [");
		sb.append(InputParser.LINE_SEPARATOR);
		if(isChargingDone()) {
			sb.append("Time {");
			sb.append(getStartTime());
			sb.append(" - ");
			sb.append(getEndTime());
			sb.append("}");
		}
		else {
			sb.append("Not done");
		}
		sb.append(InputParser.LINE_SEPARATOR);
		// A count of zero or less prints "[0]" even if values are stored.
		sb.append("Hardness= "+((getHardnessCount() > 0) ? Arrays.toString(getHardnessValues()) : "[0]"));
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("]");
		sb.append(InputParser.LINE_SEPARATOR);
		return sb.toString();
	}
	
	public enum SoftenerChargeKey {
		CHARGING_DONE,
		END_TIME,
		HARDNESS_COUNT,
		HARDNESS_VALUE,
		START_TIME;
	}

	// intialize the editor before save
	public final void beginEdit() {
		// Each call replaces the editor; edits made on the previous one and not applied are
		// dropped.
		editor = preferences.edit();		
	}

	// Call apply after all edits are done
	public final void applyEdits() {
		// Memory is updated at once, while the disk write happens in the background.
		editor.apply();
	}
	
}
