/*
 * Shows the feedwater form, filling its hardness, pH, temperature and TDS inputs from the stored
 * feedwater preferences each time the screen starts. On Next it writes the entered values back,
 * logs them and opens the boiler screen. The preferences object is built in onStart and reused by
 * onNext, so onNext relies on onStart having run first.
 */
package com.ixdevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixdevik.constants.InputParser;
import com.ixdevik.preferences.FeedwaterPreferences;

import java.math.BigDecimal;
import java.util.logging.Logger;

public class FeedwaterActivity extends Activity {
    /**
     * Rebuilt in every onStart so the form shows the latest saved values; it stays null until
     * then.
     */
    private FeedwaterPreferences preferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedwater);
    }

    public void onNext(final View v) {
        // Opens a new editor for this save, and all four puts below are batched on it until apply.
        preferences.editor = preferences.preferences.edit();

        final int hardness;
        {
            final EditText hardnessField = findViewById(R.id.hardness_value);
            // An empty field stores 0, and any other non-numeric text makes Integer.valueOf throw.
            hardness = InputParser.parseIntOrZero(hardnessField.getText().toString());
            preferences.editor.putInt(FeedwaterPreferences.FeedwaterKey.HARDNESS.toString(), hardness);
        }
        final float pH;
        {
            final Spinner pHSpinner = findViewById(R.id.ph_value);
            final String pHString = pHSpinner.getSelectedItem().toString();
            // The spinner's displayed label is parsed and stored as the pH number.
            pH = Float.valueOf(pHString);
            preferences.editor.putFloat(FeedwaterPreferences.FeedwaterKey.PH.toString(), pH);
        }
        final int temperature;
        {
            final EditText temperatureField = findViewById(R.id.temperature_value);
            temperature = InputParser.parseIntOrZero(temperatureField.getText().toString());
            preferences.editor.putInt(FeedwaterPreferences.FeedwaterKey.TEMPERATURE.toString(), temperature);
        }
        final int tds;
        {
            final EditText tdsField = findViewById(R.id.tds_value);
            tds = InputParser.parseIntOrZero(tdsField.getText().toString());
            preferences.editor.putInt(FeedwaterPreferences.FeedwaterKey.TDS.toString(), tds);
        }

        preferences.editor.apply();

        Logger.getGlobal().info(preferences.toString());

        final Intent intent = new Intent(FeedwaterActivity.this, BoilerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        preferences = new FeedwaterPreferences(FeedwaterActivity.this);

        final EditText hardnessView = findViewById(R.id.hardness_value);
        hardnessView.setText(getString(R.string.blank, preferences.getHardness()));

        final Spinner pHView = findViewById(R.id.ph_value);
        // Maps the stored pH to a spinner position by doubling it, truncating and subtracting one,
        // so 7.0 gives 13 and 7.5 gives 14.
        final int phIndex = preferences.getPh().multiply(new BigDecimal(2)).intValue() - 1;
        // The selection is queued on the spinner's message queue instead of being set directly, so
        // it runs after onStart returns.
        pHView.post(new Runnable() {
            public void run() {
                pHView.setSelection(phIndex);
            }
        });

        final EditText tdsView = findViewById(R.id.tds_value);
        tdsView.setText(getString(R.string.blank, preferences.getTds()));

        final EditText temperatureView = findViewById(R.id.temperature_value);
        temperatureView.setText(getString(R.string.blank, preferences.getTemperature()));
    }
}
