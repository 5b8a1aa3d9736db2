/*
 * Runs the softener charge form: whether charging was done, its start and end times, and up to
 * seven hardness readings, all restored from the softener charge preferences in onStart. The Save
 * and Next items on the bottom navigation read the form and reject a start time later than the end
 * time. They then write the times, the chosen hardness count and that many readings through one
 * edit batch; Next also opens the add-employee screen, and Back acts like the back button. The Yes
 * and No radio choices save the charging flag at once and toggle the time rows. The hardness count
 * spinner decides which of the seven reading fields are visible.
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
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixdevik.constants.InputParser;
import com.ixdevik.preferences.SoftenerChargePreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.logging.Logger;

public class SoftenerChargeActivity extends Activity {
    /**
     * Recreated in each onStart; the navigation listener, the radio handlers and the count
     * listener all read it, so they rely on onStart having run.
     */
    private SoftenerChargePreferences chargeSettings;

    /**
     * Has seven fixed slots that onStart fills; the count spinner shows only the first N of them,
     * but the save code always reads all seven.
     */
    private final EditText[] hardnessFields = new EditText[7];

    /**
     * Handles the three navigation items; returning false leaves the tapped item unselected.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(final MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_save: {
                    // Starts the edit batch that every put below goes into, closed by applyEdits.
                    chargeSettings.beginEdit();

                    // Times are checked and stored only when charging is marked done; otherwise
                    // the times already stored stay as they are.
                    if (chargeSettings.isChargingDone()) {
                        final TimePicker chargeStartTime =
                                findViewById(R.id.charge_start_time_value);
                        final TimePicker chargeEndTime = findViewById(R.id.charge_end_time_value);
                        // Equal start and end times pass, because the check is strictly after.
                        if (isStartAfterEnd(chargeStartTime, chargeEndTime)) {
                            Toast.makeText(SoftenerChargeActivity.this,
                                    "Start Time should be before End Time",
                                    Toast.LENGTH_LONG).show();
                            // Returns before any put and before applyEdits, so nothing from this
                            // tap is written.
                            return false;
                        }

                        // Stored without zero padding, so 9:05 becomes "9:5"; setTimePicker reads
                        // it back as hour 9, minute 5.
                        final String chargeStartTimeText = chargeStartTime.getHour() + ":"
                                + chargeStartTime.getMinute();
                        chargeSettings.editor.putString(
                                SoftenerChargePreferences.SoftenerChargeKey.START_TIME.toString(),
                                chargeStartTimeText);
                        final String chargeEndTimeText = chargeEndTime.getHour() + ":"
                                + chargeEndTime.getMinute();
                        chargeSettings.editor.putString(
                                SoftenerChargePreferences.SoftenerChargeKey.END_TIME.toString(),
                                chargeEndTimeText);
                    }
                    final Spinner hardnessCountSelector = findViewById(R.id.hardness_count);
                    // The count is taken from the spinner's label text, not from its position.
                    final int hardnessCount = Integer.valueOf(hardnessCountSelector.getSelectedItem()
                            .toString());
                    chargeSettings.editor.putInt(
                            SoftenerChargePreferences.SoftenerChargeKey.HARDNESS_COUNT.toString(),
                            hardnessCount);
                    // All seven fields are parsed, hidden ones included, before the array is cut
                    // down to the chosen count.
                    final int hardnessValues[] = new int[] {
                            InputParser.parseIntOrZero(hardnessFields[0].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[1].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[2].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[3].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[4].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[5].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[6].getText().toString()),
                    };
                    // Keeps only the first hardnessCount readings, so a count of 3 saves fields
                    // one to three and drops the rest; Arrays.copyOf would pad with zeros for a
                    // count above seven.
                    chargeSettings.saveHardnessValues(
                            Arrays.copyOf(hardnessValues, hardnessCount));

                    chargeSettings.applyEdits();

                    Logger.getGlobal().info(chargeSettings.toString());

                    return true;
                }
                // Repeats the Save steps exactly and then moves on to the add-employee screen, so
                // a change to one case should be mirrored in the other.
                case R.id.navigation_next: {
                    chargeSettings.beginEdit();

                    if (chargeSettings.isChargingDone()) {
                        final TimePicker chargeStartTime =
                                findViewById(R.id.charge_start_time_value);
                        final TimePicker chargeEndTime = findViewById(R.id.charge_end_time_value);
                        if (isStartAfterEnd(chargeStartTime, chargeEndTime)) {
                            Toast.makeText(SoftenerChargeActivity.this,
                                    "Start Time should be before End Time",
                                    Toast.LENGTH_LONG).show();
                            return false;
                        }

                        final String chargeStartTimeText = chargeStartTime.getHour() + ":"
                                + chargeStartTime.getMinute();
                        chargeSettings.editor.putString(
                                SoftenerChargePreferences.SoftenerChargeKey.START_TIME.toString(),
                                chargeStartTimeText);
                        final String chargeEndTimeText = chargeEndTime.getHour() + ":"
                                + chargeEndTime.getMinute();
                        chargeSettings.editor.putString(
                                SoftenerChargePreferences.SoftenerChargeKey.END_TIME.toString(),
                                chargeEndTimeText);
                    }
                    final Spinner hardnessCountSelector = findViewById(R.id.hardness_count);
                    final int hardnessCount = Integer.valueOf(hardnessCountSelector.getSelectedItem()
                            .toString());
                    chargeSettings.editor.putInt(
                            SoftenerChargePreferences.SoftenerChargeKey.HARDNESS_COUNT.toString(),
                            hardnessCount);
                    final int hardnessValues[] = new int[] {
                            InputParser.parseIntOrZero(hardnessFields[0].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[1].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[2].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[3].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[4].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[5].getText().toString()),
                            InputParser.parseIntOrZero(hardnessFields[6].getText().toString()),
                    };
                    chargeSettings.saveHardnessValues(
                            Arrays.copyOf(hardnessValues, hardnessCount));

                    chargeSettings.applyEdits();

                    Logger.getGlobal().info(chargeSettings.toString());

                    final Intent intent = new Intent(SoftenerChargeActivity.this,
                            AddEmployeeActivity.class);
                    startActivity(intent);

                    return true;
                }
                case R.id.navigation_back:
                    // Calls the activity's own back handling directly, which closes the screen as
                    // the default back behaviour does.
                    SoftenerChargeActivity.super.onBackPressed();
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_softener_charge);
        final BottomNavigationView navigation = findViewById(R.id.softener_charge_navigation);
        // The listener is attached once here, while the preferences it uses are set later, in
        // onStart.
        navigation.setOnNavigationItemSelectedListener(navigationListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloaded on every start so the form always shows the last saved values.
        chargeSettings = new SoftenerChargePreferences(this);

        final boolean isChargingDone = chargeSettings.isChargingDone();
        // Sets the radios and shows or hides the time rows to match the stored choice.
        setChargeChoice(isChargingDone);

        final TimePicker chargeStartTime = findViewById(R.id.charge_start_time_value);
        setTimePicker(chargeSettings.getStartTime(), chargeStartTime);

        final TimePicker chargeEndTime = findViewById(R.id.charge_end_time_value);
        setTimePicker(chargeSettings.getEndTime(), chargeEndTime);

        final Spinner hardnessCountSelector = findViewById(R.id.hardness_count);
        // The stored count is used directly as the spinner position, which matches the listener:
        // it treats position p as showing the first p fields.
        hardnessCountSelector.setSelection(chargeSettings.getHardnessCount());

        // The fields must be looked up before the listener is called below, because it
        // dereferences every slot.
        hardnessFields[0] = findViewById(R.id.hardness_value_1);
        hardnessFields[1] = findViewById(R.id.hardness_value_2);
        hardnessFields[2] = findViewById(R.id.hardness_value_3);
        hardnessFields[3] = findViewById(R.id.hardness_value_4);
        hardnessFields[4] = findViewById(R.id.hardness_value_5);
        hardnessFields[5] = findViewById(R.id.hardness_value_6);
        hardnessFields[6] = findViewById(R.id.hardness_value_7);
        final HardnessCountListener hardnessCountListener = new HardnessCountListener();
        hardnessCountSelector.setOnItemSelectedListener(hardnessCountListener);
        // Called by hand with the stored count so the visible fields are filled right away,
        // without waiting for the spinner to report its selection; the listener does not use the
        // null view arguments.
        hardnessCountListener.onItemSelected(null, null,
                chargeSettings.getHardnessCount(), 0);
    }

    /**
     * Parse a {@code time} in the format hr:min and set it to a {@code TimePicker}.
     */
    private static void setTimePicker(final String time, final TimePicker picker) {
        // Expects "hour:minute", so "14:30" sets 14 and 30; text without a colon throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        final String[] hourMinute = time.split(":");
        picker.setHour(Integer.valueOf(hourMinute[0]));
        picker.setMinute(Integer.valueOf(hourMinute[1]));
    }
    /**
     * Only updates the screen: it keeps the two radios opposite, shows both time rows when
     * charging is done and hides them otherwise. Nothing is saved here.
     */
    private void setChargeChoice(final boolean isChargingDone) {
        final RadioButton yesChoice = findViewById(R.id.yesRadioButton);
        yesChoice.setChecked(isChargingDone);
        final RadioButton noChoice = findViewById(R.id.noRadioButton);
        noChoice.setChecked(!isChargingDone);
        final TableRow chargeStartTime = findViewById(R.id.charge_start_time);
        chargeStartTime.setVisibility(isChargingDone
                ? View.VISIBLE : View.GONE);
        final TableRow chargeEndTime = findViewById(R.id.charge_end_time);
        chargeEndTime.setVisibility(isChargingDone
                ? View.VISIBLE : View.GONE);
    }
    /**
     * Checks if the start time is after end time. Uses 24 hour clock.
     */
    private static boolean isStartAfterEnd(final TimePicker startTimePicker,
                                           final TimePicker endTimePicker) {
        // Both times are parsed onto the same day, so comparing the Dates compares clock times:
        // 9:30 against 8:45 gives true, and 8:45 against 9:30 gives false.
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            return format.parse(startTimePicker.getHour() + ":" + startTimePicker.getMinute())
                    .after(format.parse(endTimePicker.getHour() + ":" + endTimePicker.getMinute()));
        } catch (ParseException ex) {
            // A parse failure counts as not after, so the save goes ahead.
            return false;
        }
    }

    /**
     * Applies the Yes choice to the screen and saves the flag at once, outside the Save batch, so
     * later Save or Next taps see charging as done.
     */
    public void yesSelected(final View view) {
        setChargeChoice(true);

        chargeSettings.beginEdit();
        chargeSettings.editor.putBoolean(
                SoftenerChargePreferences.SoftenerChargeKey.CHARGING_DONE.toString(),
                true);
        chargeSettings.applyEdits();
    }

    /**
     * Mirrors yesSelected with the flag cleared; the stored times stay in place, but Save no
     * longer writes them.
     */
    public void noSelected(final View view) {
        setChargeChoice(false);

        chargeSettings.beginEdit();
        chargeSettings.editor.putBoolean(
                SoftenerChargePreferences.SoftenerChargeKey.CHARGING_DONE.toString(),
                false);
        chargeSettings.applyEdits();
    }

    /**
     * Reacts to the hardness count spinner by showing only the first position fields and filling
     * them from the saved readings.
     */
    final class HardnessCountListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Hides all seven first, so lowering the count hides the fields past the new count.
            for (final EditText field : hardnessFields) {
                field.setVisibility(View.GONE);
            }
            // Values come from storage, not from the fields, so changing the count replaces any
            // unsaved typing in the visible fields; each index below position must exist in the
            // stored array.
            final int hardnessValues[] = chargeSettings.getHardnessValues();
            // Counts down from position - 1 to 0, so position 0 leaves every field hidden.
            for (int i = position - 1; i >= 0; --i) {
                hardnessFields[i].setVisibility(View.VISIBLE);
                hardnessFields[i].setText(getString(R.string.blank, hardnessValues[i]));
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // noop.
        }
    }
}
