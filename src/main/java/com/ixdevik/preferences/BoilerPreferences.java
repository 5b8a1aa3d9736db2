package com.ixdevik.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdevik.constants.InputParser;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Boiler preferences holding the stored boiler values and retrieving them.
 */
public final class BoilerPreferences {
	public final SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	
	public BoilerPreferences(Context context) {
		// The file name is the storage identity; renaming it leaves earlier saved values unread.
		this.preferences = context.getSharedPreferences("com.ixdevik.controller.boiler", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the blowdown count from the boiler preferences
	 * @return blowdown count
	 */
	public final int getBlowdownCount() {
		// Keys are the enum constant names, so renaming a BoilerKey constant orphans its stored
		// value.
		return preferences.getInt(BoilerKey.BLOWDOWN_COUNT.toString(), 0);
	}

	/**
	 * Returns all the string-based blowdown times from the boiler preferences
	 * @return set of blowdown times
	 */
	public final Set<String> getBlowdownTimes() {
		// An unset key yields an empty set, never null. A stored set may be the shared instance,
		// so copy it before changing it.
		return preferences.getStringSet(BoilerKey.BLOWDOWN_TIME_VALUE.toString(), new TreeSet<String>());
	}
	
	/**
	 * Returns the chemical value
	 * @return chemical added
	 */
	public final int getChemical() {
		return preferences.getInt(BoilerKey.CHEMICAL.toString(), 0);
	}
	
	/**
	 * Returns the total count of glass movery down
	 * @return count
	 */
	public final int getGlassMoveryDownCount() {
		return preferences.getInt(BoilerKey.GLASS_MOVERY_DOWN_COUNT.toString(), 0);
	}
	
	/**
	 * Returns all the string-based glass movery down times from the boiler preferences
	 * @return glass movery down times
	 */
	public final Set<String> getGlassMoveryDownTimes() {
		return preferences.getStringSet(BoilerKey.GLASS_MOVERY_DOWN_TIME_VALUE.toString(), new TreeSet<String>());
	}
	
	/**
	 * Returns the pH value
	 * @return pH
	 */
	public final BigDecimal getPh() {
		// Widening the float keeps its exact binary value: a stored 7.2f prints as
		// 7.19999980926513671875, while the default 7 prints as 7.
		return new BigDecimal(preferences.getFloat(BoilerKey.PH.toString(), 7));
	}
	
	/**
	 * Returns the TDS value
	 * @return TDS
	 */
	public final int getTds() {
		return preferences.getInt(BoilerKey.TDS.toString(), 0);
	}
	
	/**
	 * Returns the minimum temperature reading from the boiler
	 * @return minimum reading
	 */
	public final int getMinTemperature() {
		return preferences.getInt(BoilerKey.MIN_TEMPERATURE.toString(), 0);
	}
	
	/**
	 * Returns the maximum temperature reading from the boiler
	 * @return maximum reading
	 */
	public final int getMaxTemperature() {
		return preferences.getInt(BoilerKey.MAX_TEMPERATURE.toString(), 0);
	}
	
	/**
	 * Returns the note about the boiler
	 * @return note
	 */
	public final String getNotes() {
		return preferences.getString(BoilerKey.NOTES.toString(), "");
	}
	
	@Override
	public final String toString() {
		/* expected format
		 * Boiler [
		 * Blowdown=... (list of times)
		 * Chemical=...
		 * Glass Movery Down=... (list of times)
		 * pH=...
		 * TDS=...
		 * Temp={... - ...}
		 * Notes=...
		 * ]
		 */
		StringBuilder sb = new StringBuilder("Boiler [");
		sb.append(InputParser.LINE_SEPARATOR);
		// Arrays.toString gives "[a, b]" and "[]" for an empty set. Entries follow the returned
		// set's order.
		sb.append("Blowdown="+ Arrays.toString(getBlowdownTimes().toArray()));
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("Chemical="+getChemical());
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("Glass Movery Down="+Arrays.toString(getGlassMoveryDownTimes().toArray()));
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("pH="+getPh());
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("TDS="+getTds());
		sb.append(InputParser.LINE_SEPARATOR);
		// Min and max are printed as stored. Nothing checks that min does not exceed max.
		sb.append("Temp={"+getMinTemperature()+" - "+getMaxTemperature()+"}");
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("Notes="+	getNotes());
		sb.append(InputParser.LINE_SEPARATOR);
		sb.append("]");		
		sb.append(InputParser.LINE_SEPARATOR);
		return sb.toString();
	}
	
	/**
	 * The names double as preference keys. Rename or reorder only with a migration of saved data.
	 */
	public enum BoilerKey {
		BLOWDOWN_COUNT,
		BLOWDOWN_TIME_VALUE,
		CHEMICAL,
		GLASS_MOVERY_DOWN_COUNT,
		GLASS_MOVERY_DOWN_TIME_VALUE,
		PH,
		TDS,
		MIN_TEMPERATURE,
		MAX_TEMPERATURE,
		NOTES;
	}
}
