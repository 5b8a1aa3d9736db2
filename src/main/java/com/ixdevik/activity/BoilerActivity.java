/*
 * Loads the saved boiler readings into the form in onStart and writes them back in saveSettings
 * when the user saves or moves on to the softener screen. Two spinners set how many blowdown times
 * and glass movery down times apply. Their selection listeners show that many picker rows, and
 * saveSettings reads the same number of pickers. Times are stored as sets of hour:minute strings
 * and are sorted with TimeComparator before they fill the pickers in order. The preferences field
 * is created in onStart, and saveSettings needs it set before it runs.
 */
package com.ixdevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixdevik.constants.InputParser;
import com.ixdevik.preferences.BoilerPreferences;
import com.ixdevik.preferences.BoilerPreferences.BoilerKey;
import com.ixdevik.preferences.TimeComparator;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

public class BoilerActivity extends Activity {
    private BoilerPreferences preferences;
    /**
     * Next saves and opens the softener screen only when the save succeeds; a failed save breaks
     * out to return false, so the item is not selected and the screen stays.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_next:
                    if(saveSettings(BoilerActivity.this)) {
                        Intent intent = new Intent(BoilerActivity.this, SoftenerChargeActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    break;
                case R.id.navigation_save: return saveSettings(BoilerActivity.this);
                case R.id.navigation_back:
                    BoilerActivity.super.onBackPressed();
                    return true;
            }
            return false;
        }
    };

    /**
     * Rows for the second to fourth blowdown times. The first row is not in this array, so the
     * listener never hides it.
     */
    private final TableRow [] blowdownRows = new TableRow[3];
    private final TimePicker [] blowdownPickers = new TimePicker[4];

    /**
     * Rows and pickers for up to seven glass movery down times, indexed 0 to 6 in step with the
     * layout ids ending _0 to _6.
     */
    private final TableRow [] glassDownRows = new TableRow[7];
    private final TimePicker [] glassDownPickers = new TimePicker[7];

    /**
     * Returns false, and writes nothing, when the max temperature is below the min. Otherwise it
     * puts every field into a new editor, applies it and returns true. It relies on preferences
     * having been set by onStart.
     */
    static boolean saveSettings(BoilerActivity boilerActivity) {
        // A fresh editor is taken on each call, so values left in the editor by an earlier save
        // that returned false are dropped with it.
        boilerActivity.preferences.editor = boilerActivity.preferences.preferences.edit();
        // The count comes from the spinner item's text, so every item must parse as an integer.
        int blowdownCount = Integer.valueOf(((Spinner) boilerActivity.findViewById(R.id.blowdown_count)).getSelectedItem().toString());
        boilerActivity.preferences.editor.putInt(BoilerKey.BLOWDOWN_COUNT.toString(),blowdownCount);
        TimePicker timePicker;
        Set<String> selectedBlowDownValues = new HashSet<>();
        // The cases fall through, so a count of 3 reads pickers 3, 2 and 1. Times are kept as
        // hour:minute with no zero padding, so 9:05 is stored as 9:5. Because this is a set, two
        // pickers on the same time leave one entry.
        switch (blowdownCount) {
            case 4: timePicker = boilerActivity.findViewById(R.id.blowdown_value_4); selectedBlowDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 3: timePicker = boilerActivity.findViewById(R.id.blowdown_value_3); selectedBlowDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 2: timePicker = boilerActivity.findViewById(R.id.blowdown_value_2); selectedBlowDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 1: timePicker = boilerActivity.findViewById(R.id.blowdown_value_1); selectedBlowDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
        }
        boilerActivity.preferences.editor.putStringSet(BoilerKey.BLOWDOWN_TIME_VALUE.toString(), selectedBlowDownValues);

        EditText chemicalValue = boilerActivity.findViewById(R.id.chemical_value);
        boilerActivity.preferences.editor.putInt(BoilerKey.CHEMICAL.toString(),
                InputParser.parseIntOrZero(chemicalValue.getText().toString())
        );

        int glassMoveryDownCount = Integer.valueOf(((Spinner) boilerActivity.findViewById(R.id.glass_movery_down_count)).getSelectedItem().toString());
        boilerActivity.preferences.editor.putInt(BoilerKey.GLASS_MOVERY_DOWN_COUNT.toString(),glassMoveryDownCount);

        Set<String> selectedGlassMoveryDownValues = new HashSet<>();
        // Falls through the same way, from index count−1 down to 0: a count of 3 reads pickers _2,
        // _1 and _0. A count of 0 matches no case and stores an empty set.
        switch (glassMoveryDownCount) {
            case 7: timePicker = boilerActivity.findViewById(R.id.glass_movery_down_value_6); selectedGlassMoveryDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 6: timePicker = boilerActivity.findViewById(R.id.glass_movery_down_value_5); selectedGlassMoveryDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 5: timePicker = boilerActivity.findViewById(R.id.glass_movery_down_value_4); selectedGlassMoveryDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 4: timePicker = boilerActivity.findViewById(R.id.glass_movery_down_value_3); selectedGlassMoveryDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 3: timePicker = boilerActivity.findViewById(R.id.glass_movery_down_value_2); selectedGlassMoveryDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 2: timePicker = boilerActivity.findViewById(R.id.glass_movery_down_value_1); selectedGlassMoveryDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
            case 1: timePicker = boilerActivity.findViewById(R.id.glass_movery_down_value_0); selectedGlassMoveryDownValues.add(
                    timePicker.getHour()+":"+timePicker.getMinute());
        }
        boilerActivity.preferences.editor.putStringSet(BoilerKey.GLASS_MOVERY_DOWN_TIME_VALUE.toString(), selectedGlassMoveryDownValues);

        Spinner phValue = boilerActivity.findViewById(R.id.ph_value);
        // The pH is taken from the selected spinner item's text, parsed as a float.
        boilerActivity.preferences.editor.putFloat(BoilerKey.PH.toString(),
                Float.valueOf(phValue.getSelectedItem().toString())
        );

        EditText tdsValue = boilerActivity.findViewById(R.id.tds_value);
        boilerActivity.preferences.editor.putInt(BoilerKey.TDS.toString(),
                InputParser.parseIntOrZero(tdsValue.getText().toString())
        );

        EditText maxTemperatureValue = boilerActivity.findViewById(R.id.max_temperature_value);
        EditText minTemperatureValue = boilerActivity.findViewById(R.id.min_temperature_value);
        int maxTemperature = InputParser.parseIntOrZero(maxTemperatureValue.getText().toString());
        int minTemperature = InputParser.parseIntOrZero(minTemperatureValue.getText().toString());

        // Equal values pass. On failure no apply() runs, so none of the values put above reach
        // storage.
        if(maxTemperature < minTemperature) {
            Toast toast = Toast.makeText(boilerActivity,"Max temperature should be more than Min temperature", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        boilerActivity.preferences.editor.putInt(BoilerKey.MAX_TEMPERATURE.toString(),
                maxTemperature
        );
        boilerActivity.preferences.editor.putInt(BoilerKey.MIN_TEMPERATURE.toString(),
                minTemperature
        );

        EditText notesText = boilerActivity.findViewById(R.id.notes_text);
        boilerActivity.preferences.editor.putString(BoilerKey.NOTES.toString(),
                notesText.getText().toString()
        );
        // apply hands the edits off to be written without waiting; the log line then prints the
        // preference summary.
        boilerActivity.preferences.editor.apply();
        Logger.getGlobal().info(boilerActivity.preferences.toString());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boiler);
        BottomNavigationView boilerNavigation = findViewById(R.id.boiler_navigation);
        boilerNavigation.setOnNavigationItemSelectedListener(navigationListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloaded on every start, so the form shows the latest stored values.
        preferences = new BoilerPreferences(BoilerActivity.this);

        Spinner blowdownCount = findViewById(R.id.blowdown_count);
        // The blowdown spinner's position is the count minus one: a stored count of 2 selects
        // position 1.
        blowdownCount.setSelection(preferences.getBlowdownCount() - 1);

        blowdownPickers[0] = findViewById(R.id.blowdown_value_1);
        blowdownPickers[1] = findViewById(R.id.blowdown_value_2);
        blowdownPickers[2] = findViewById(R.id.blowdown_value_3);
        blowdownPickers[3] = findViewById(R.id.blowdown_value_4);
        blowdownRows[0] = findViewById(R.id.blowdown_row_2);
        blowdownRows[1] = findViewById(R.id.blowdown_row_3);
        blowdownRows[2] = findViewById(R.id.blowdown_row_4);

        BlowdownSelectionListener blowdownSelectionListener = new BlowdownSelectionListener();
        blowdownCount.setOnItemSelectedListener(blowdownSelectionListener);
        // Called directly with the same position, so the rows match the stored count straight away
        // rather than waiting for the spinner's own callback.
        blowdownSelectionListener.onItemSelected(null, null, preferences.getBlowdownCount() - 1, 0);
        int count = 0;
        // Sorted with TimeComparator, the stored times fill the pickers from the first one in
        // order, so the set must hold no more times than the four pickers.
        TreeSet<String> blowdownTimes = new TreeSet<>(new TimeComparator());
        blowdownTimes.addAll(preferences.getBlowdownTimes());
        for(String time : blowdownTimes){
            // Each entry splits at the colon into hour and minute, the form saveSettings writes.
            String [] values = time.split(":");
            blowdownPickers[count].setHour(Integer.valueOf(values[0]));
            blowdownPickers[count].setMinute(Integer.valueOf(values[1]));
            count++;
        }


        EditText chemicalValue = findViewById(R.id.chemical_value);
        // The stored number is shown through the blank string resource, used as a format.
        chemicalValue.setText(getString(R.string.blank, preferences.getChemical()));

        Spinner glassMoveryDownCount = findViewById(R.id.glass_movery_down_count);
        // Here the spinner position equals the count itself, with no minus one, so position 0
        // means no times.
        glassMoveryDownCount.setSelection(preferences.getGlassMoveryDownCount());

        glassDownPickers[0] = findViewById(R.id.glass_movery_down_value_0);
        glassDownPickers[1] = findViewById(R.id.glass_movery_down_value_1);
        glassDownPickers[2] = findViewById(R.id.glass_movery_down_value_2);
        glassDownPickers[3] = findViewById(R.id.glass_movery_down_value_3);
        glassDownPickers[4] = findViewById(R.id.glass_movery_down_value_4);
        glassDownPickers[5] = findViewById(R.id.glass_movery_down_value_5);
        glassDownPickers[6] = findViewById(R.id.glass_movery_down_value_6);
        glassDownRows[0] = findViewById(R.id.glass_movery_down_value_row_0);
        glassDownRows[1] = findViewById(R.id.glass_movery_down_value_row_1);
        glassDownRows[2] = findViewById(R.id.glass_movery_down_value_row_2);
        glassDownRows[3] = findViewById(R.id.glass_movery_down_value_row_3);
        glassDownRows[4] = findViewById(R.id.glass_movery_down_value_row_4);
        glassDownRows[5] = findViewById(R.id.glass_movery_down_value_row_5);
        glassDownRows[6] = findViewById(R.id.glass_movery_down_value_row_6);

        GlassDownSelectionListener glassDownSelectionListener = new GlassDownSelectionListener();
        glassMoveryDownCount.setOnItemSelectedListener(glassDownSelectionListener);
        // Called directly, as with blowdown, so the visible rows match the stored count at once.
        glassDownSelectionListener.onItemSelected(null, null, preferences.getGlassMoveryDownCount(), 0);
        count = 0;
        TreeSet<String> glassMoveryDownTimes = new TreeSet<>(new TimeComparator());
        glassMoveryDownTimes.addAll(preferences.getGlassMoveryDownTimes());
        for(String time : glassMoveryDownTimes){
            String [] values = time.split(":");
            glassDownPickers[count].setHour(Integer.valueOf(values[0]));
            glassDownPickers[count].setMinute(Integer.valueOf(values[1]));
            count++;
        }

        /*init ph spinner for autoselection*/
        final Spinner phSpinner = findViewById(R.id.ph_value);
        // Maps pH to a spinner position in half steps: 7.0 gives 7.0 × 2 − 1 = 13 and 0.5 gives 0.
        // intValue drops any fraction, so 7.2 gives 14 − 1 = 13 as well.
        final int phIndex = (preferences.getPh().multiply(new BigDecimal(2)).intValue() - 1);
        // The selection is queued on the spinner's message queue and made after onStart returns,
        // not at once.
        phSpinner.post(new Runnable() {
            @Override
            public void run() {
                phSpinner.setSelection(phIndex);
            }
        });

        EditText tdsValue = findViewById(R.id.tds_value);
        tdsValue.setText(getString(R.string.blank, preferences.getTds()));

        EditText maxTemperatureValue = findViewById(R.id.max_temperature_value);
        maxTemperatureValue.setText(getString(R.string.blank, preferences.getMaxTemperature()));

        EditText minTemperatureValue = findViewById(R.id.min_temperature_value);
        minTemperatureValue.setText(getString(R.string.blank, preferences.getMinTemperature()));

        EditText notesText = findViewById(R.id.notes_text);
        notesText.setText(preferences.getNotes());
    }

    final class GlassDownSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Hides all seven rows first; the fall-through below then shows rows from index
            // position−1 down to 0, so position 3 shows rows 0, 1 and 2. Position 0, or any
            // position above 7, leaves them all hidden.
            for(TableRow row : glassDownRows) {
                row.setVisibility(View.GONE);
            }
            switch(position) {
                case 7: glassDownRows[6].setVisibility(View.VISIBLE);
                case 6: glassDownRows[5].setVisibility(View.VISIBLE);
                case 5: glassDownRows[4].setVisibility(View.VISIBLE);
                case 4: glassDownRows[3].setVisibility(View.VISIBLE);
                case 3: glassDownRows[2].setVisibility(View.VISIBLE);
                case 2: glassDownRows[1].setVisibility(View.VISIBLE);
                case 1: glassDownRows[0].setVisibility(View.VISIBLE);
                default: break;
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {

        }
    }

    final class BlowdownSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Hides rows two to four, then shows rows up to the chosen count: position 2, a count
            // of 3, shows rows two and three beside the first row, which stays visible. Position 0
            // leaves only the first row.
            for(TableRow row : blowdownRows) {
                row.setVisibility(View.GONE);
            }
            switch(position) {
                case 3: blowdownRows[2].setVisibility(View.VISIBLE);
                case 2: blowdownRows[1].setVisibility(View.VISIBLE);
                case 1: blowdownRows[0].setVisibility(View.VISIBLE);
                default: break;
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
