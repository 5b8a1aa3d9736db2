package com.ixdevik.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdevik.constants.InputParser;

import java.math.BigDecimal;

/**
 * Feedwater preferences holding the stored feedwater values and retrieving them.
 */
public final class FeedwaterPreferences {
	public final SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	
	public FeedwaterPreferences(Context context) {
		// SoftenerChargePreferences opens this same file, so key names in both enums must stay
		// distinct.
		this.preferences = context.getSharedPreferences("com.ixdevik.controller.feedwater", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the hardness value from the preferences
	 * @return hardness 
	 */
	public final int getHardness() {
		return preferences.getInt(FeedwaterKey.HARDNESS.toString(), 0);
	}
	
	/**
	 * Returns the pH value from the preferences
	 * @return pH 
	 */
	public final BigDecimal getPh() {
		// The exact float value is kept, so 6.8f shows as 6.80000019073486328125. The default 7f
		// shows as 7.
		return new BigDecimal(preferences.getFloat(FeedwaterKey.PH.toString(), 7f));
	}
	
	/**
	 * Returns the TDS value from the preferences
	 * @return TDS 
	 */
	public final int getTds() {
		return preferences.getInt(FeedwaterKey.TDS.toString(), 0);
	}
	
	/**
	 * Returns the temperature value from the preferences
	 * @return temperature
	 */
	public final int getTemperature() {
		return preferences.getInt(FeedwaterKey.TEMPERATURE.toString(), 0);
	}
	
	@Override
	public final String toString() {
		/* expected format
		 * Feedwater [
		 * Hardness=...
		 * pH=...
		 * TDS=...
		 * Temp=...]
		 */
		StringBuilder sb = new StringBuilder("Feedwater [");
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("Hardness="+getHardness());
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("pH="+getPh());
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("TDS="+getTds());
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("Temp="+getTemperature());
		// The closing bracket stays on the Temp line, matching the format above.
		sb.append("]");
		sb.append(InputParser.LINE_SEPARATOR);
		return sb.toString();
	}
	
	/**
	 * Constant names are the stored keys.
	 */
	public enum FeedwaterKey {
		HARDNESS,
		PH,
		TDS,
		TEMPERATURE;
	}
}
