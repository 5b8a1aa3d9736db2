/*
 * Drives the Feedwater, Boiler and Softener Charge screens through their widgets, then checks what
 * their preference classes stored and which screen each one starts next. It also checks
 * TimeComparator and the report strings. The static helpers at the end are the only way the tests
 * touch widgets, and WorkersTest reuses some of them. Robolectric gives each test a fresh
 * application, so every test starts with empty preferences unless it seeds them itself.
 */
package com.ixdevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.ixdevik.preferences.BoilerPreferences;
import com.ixdevik.preferences.BoilerPreferences.BoilerKey;
import com.ixdevik.preferences.FeedwaterPreferences;
import com.ixdevik.preferences.FeedwaterPreferences.FeedwaterKey;
import com.ixdevik.preferences.SoftenerChargePreferences;
import com.ixdevik.preferences.SoftenerChargePreferences.SoftenerChargeKey;
import com.ixdevik.preferences.TimeComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {
    /**
     * The test application, which every preference class here reads from and writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void feedwaterNextStoresTypedValuesAndOpensBoiler() {
        final Activity screen = Robolectric.setupActivity(FeedwaterActivity.class);
        type(screen, R.id.hardness_value, "5");
        // An emptied field is expected to be stored as 0.
        type(screen, R.id.temperature_value, "");
        type(screen, R.id.tds_value, "250");
        // Spinner position 16 is expected to store pH 8.5.
        pick(screen, R.id.ph_value, 16);
        final ArrayList<View> next = new ArrayList<>();
        // The Next button is found by its label: the first view whose text contains "Next".
        screen.getWindow().getDecorView().findViewsWithText(next, "Next", View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();

        final FeedwaterPreferences stored = new FeedwaterPreferences(app);
        assertEquals(5, stored.getHardness());
        assertEquals(8.5, stored.getPh().doubleValue(), 0);
        assertEquals(0, stored.getTemperature());
        assertEquals(250, stored.getTds());
        // getNextStartedActivity returns the intent the screen tried to start without launching
        // it.
        assertEquals(BoilerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boilerShowsStoredValuesAndSaveStoresEveryField() {
        // The three times go in as an unordered HashSet, so any order on screen comes from the
        // activity.
        new BoilerPreferences(app).preferences.edit()
                .putInt(BoilerKey.BLOWDOWN_COUNT.toString(), 3)
                .putStringSet(BoilerKey.BLOWDOWN_TIME_VALUE.toString(),
                        new HashSet<>(Arrays.asList("14:30", "10:0", "9:5")))
                .putInt(BoilerKey.GLASS_MOVERY_DOWN_COUNT.toString(), 2)
                .putInt(BoilerKey.CHEMICAL.toString(), 4)
                .putString(BoilerKey.NOTES.toString(), "leak")
                .commit();
        final Activity screen = Robolectric.setupActivity(BoilerActivity.class);
        assertEquals("3", selected(screen, R.id.blowdown_count));
        // The blowdown rows follow the stored count: with 3, rows 1 to 3 show and row 4 is hidden.
        assertShown(screen, true, R.id.blowdown_value_1, R.id.blowdown_row_2, R.id.blowdown_row_3);
        assertShown(screen, false, R.id.blowdown_row_4);
        // The times show in numeric order, 9:5, 10:0, 14:30, which plain string order would not
        // give ("10:0" sorts before "9:5"). Hour and minute are shown without zero padding.
        assertEquals("9:5 10:0 14:30", time(screen, R.id.blowdown_value_1) + " "
                + time(screen, R.id.blowdown_value_2) + " " + time(screen, R.id.blowdown_value_3));
        // The glass rows are numbered from 0, so a count of 2 shows rows 0 and 1.
        assertShown(screen, true, R.id.glass_movery_down_value_row_0, R.id.glass_movery_down_value_row_1);
        assertShown(screen, false, R.id.glass_movery_down_value_row_2);
        // pH was not seeded, so the spinner falls back to "7.0".
        assertEquals("7.0", selected(screen, R.id.ph_value));
        assertEquals("4", text(screen, R.id.chemical_value));
        assertEquals("leak", text(screen, R.id.notes_text));

        // Position 1 is expected to mean a count of 2 here (stored at 159), so this spinner starts
        // at 1. The glass spinner at position 3 stores 3, so it starts at 0.
        pick(screen, R.id.blowdown_count, 1);
        assertShown(screen, false, R.id.blowdown_row_3);
        pick(screen, R.id.glass_movery_down_count, 3);
        assertShown(screen, true, R.id.glass_movery_down_value_row_2);
        // Position 14 is expected to store pH 7.5.
        pick(screen, R.id.ph_value, 14);
        type(screen, R.id.tds_value, "120");
        type(screen, R.id.min_temperature_value, "60");
        type(screen, R.id.max_temperature_value, "90");
        // Save writes every field but stays on the screen, as the null next intent at 166
        // confirms.
        navigate(screen, R.id.boiler_navigation, R.id.navigation_save);

        final BoilerPreferences stored = new BoilerPreferences(app);
        assertEquals(2, stored.getBlowdownCount());
        // With the count cut to 2, only the first two times in sorted order are kept, so 14:30 is
        // dropped.
        assertEquals(new HashSet<>(Arrays.asList("9:5", "10:0")), stored.getBlowdownTimes());
        assertEquals(3, stored.getGlassMoveryDownCount());
        assertEquals(7.5, stored.getPh().doubleValue(), 0);
        assertEquals(120, stored.getTds());
        assertEquals(60, stored.getMinTemperature());
        assertEquals(90, stored.getMaxTemperature());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Back finishes the screen.
        navigate(screen, R.id.boiler_navigation, R.id.navigation_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void boilerRefusesMaxBelowMinAndNextOpensSoftenerChargeOnceSaved() {
        final Activity screen = Robolectric.setupActivity(BoilerActivity.class);
        // Min 90 with max 60 must be refused.
        type(screen, R.id.min_temperature_value, "90");
        type(screen, R.id.max_temperature_value, "60");
        navigate(screen, R.id.boiler_navigation, R.id.navigation_next);
        assertEquals("Max temperature should be more than Min temperature", ShadowToast.getTextOfLatestToast());
        // The refusal writes nothing at all to the Boiler store.
        assertTrue(new BoilerPreferences(app).preferences.getAll().isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Max 90 equal to min 90 is accepted, so only max below min is refused.
        type(screen, R.id.max_temperature_value, "90");
        navigate(screen, R.id.boiler_navigation, R.id.navigation_next);
        // Next saves the fields before it opens the next screen.
        assertEquals(90, new BoilerPreferences(app).getMaxTemperature());
        assertEquals(SoftenerChargeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void softenerChargeStoresChoiceTimesAndReadingsThenNextOpensWorkers() {
        final SoftenerChargePreferences stored = new SoftenerChargePreferences(app);
        // Writes are batched between beginEdit and applyEdits; saveHardnessValues only takes
        // effect after applyEdits.
        stored.beginEdit();
        stored.saveHardnessValues(new int[]{3, 4, 5});
        stored.applyEdits();
        final Activity screen = Robolectric.setupActivity(SoftenerChargeActivity.class);
        // Until "yes" is chosen, the time rows and hardness fields stay hidden.
        assertShown(screen, false, R.id.charge_start_time, R.id.hardness_value_1);

        screen.findViewById(R.id.yesRadioButton).performClick();
        // Clicking "yes" stores the choice at once, before any save or next.
        assertTrue(stored.isChargingDone());
        assertShown(screen, true, R.id.charge_start_time, R.id.charge_end_time);
        // Position 2 gives a count of 2 (stored at 212), which shows fields 1 and 2 and hides
        // field 3.
        pick(screen, R.id.hardness_count, 2);
        assertShown(screen, true, R.id.hardness_value_1, R.id.hardness_value_2);
        assertShown(screen, false, R.id.hardness_value_3);
        // Field 2 is prefilled with the second stored value, 4 from {3, 4, 5}.
        assertEquals("4", text(screen, R.id.hardness_value_2));
        type(screen, R.id.hardness_value_1, "7");
        // Times are written as hour:minute without padding, so 8 and 5 become "8:5".
        setTime(screen, R.id.charge_start_time_value, 8, 5);
        setTime(screen, R.id.charge_end_time_value, 9, 30);
        navigate(screen, R.id.softener_charge_navigation, R.id.navigation_next);

        assertEquals("8:5", stored.getStartTime());
        assertEquals("9:30", stored.getEndTime());
        assertEquals(2, stored.getHardnessCount());
        // The array has seven slots. The typed 7 replaces 3, and the stored 5 in slot three is
        // kept even though the count is 2.
        assertEquals("[7, 4, 5, 0, 0, 0, 0]", Arrays.toString(stored.getHardnessValues()));
        assertEquals(AddEmployeeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Clicking "no" stores false at once and hides the time rows again.
        screen.findViewById(R.id.noRadioButton).performClick();
        assertFalse(stored.isChargingDone());
        assertShown(screen, false, R.id.charge_start_time, R.id.charge_end_time);
        navigate(screen, R.id.softener_charge_navigation, R.id.navigation_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void softenerChargeRefusesStartAfterEnd() {
        final Activity screen = Robolectric.setupActivity(SoftenerChargeActivity.class);
        screen.findViewById(R.id.yesRadioButton).performClick();
        // A start of 10:00 with an end of 9:59 is one minute backwards, so it must be refused.
        setTime(screen, R.id.charge_start_time_value, 10, 0);
        setTime(screen, R.id.charge_end_time_value, 9, 59);
        navigate(screen, R.id.softener_charge_navigation, R.id.navigation_save);
        assertEquals("Start Time should be before End Time", ShadowToast.getTextOfLatestToast());
        // The softener keys are read from this preference file by name to check them without going
        // through the class.
        final SharedPreferences stored = app.getSharedPreferences("com.ixdevik.controller.feedwater", 0);
        assertFalse(stored.contains(SoftenerChargeKey.START_TIME.toString()));
        // Neither the times nor the hardness count are written, so the whole save is refused and
        // not just the times.
        assertFalse(stored.contains(SoftenerChargeKey.HARDNESS_COUNT.toString()));
    }

    @Test
    public void timeComparatorOrdersByNumbers() {
        final TimeComparator comparator = new TimeComparator();
        // Times compare by number, hour first and then minute. "10:10" beats "10:9" because minute
        // 10 > 9, though as strings "10:1" sorts before "10:9".
        assertTrue(comparator.compare("9:5", "10:0") < 0);
        assertTrue(comparator.compare("10:10", "10:9") > 0);
        assertEquals(0, comparator.compare("7:3", "7:3"));
    }

    @Test
    public void reportsPrintTheirFormats() {
        // Each report line ends with the system line separator.
        final String n = System.lineSeparator();
        new FeedwaterPreferences(app).preferences.edit()
                .putInt(FeedwaterKey.HARDNESS.toString(), 2).putFloat(FeedwaterKey.PH.toString(), 7.5f).commit();
        // A float pH prints as "7.5", and unseeded TDS and temperature print as 0.
        assertEquals("Feedwater [" + n + "Hardness=2" + n + "pH=7.5" + n + "TDS=0" + n + "Temp=0]" + n,
                new FeedwaterPreferences(app).toString());
        new BoilerPreferences(app).preferences.edit()
                .putStringSet(BoilerKey.BLOWDOWN_TIME_VALUE.toString(), new HashSet<>(Arrays.asList("9:5")))
                .putInt(BoilerKey.MIN_TEMPERATURE.toString(), 60).putInt(BoilerKey.MAX_TEMPERATURE.toString(), 90)
                .putString(BoilerKey.NOTES.toString(), "ok").commit();
        // An unseeded Boiler pH prints as "7", not the "7.0" the spinner shows. The min/max pair
        // prints as {60 - 90}, and no glass values print as [].
        assertEquals("Boiler [" + n + "Blowdown=[9:5]" + n + "Chemical=0" + n + "Glass Movery Down=[]" + n
                        + "pH=7" + n + "TDS=0" + n + "Temp={60 - 90}" + n + "Notes=ok" + n + "]" + n,
                new BoilerPreferences(app).toString());
        final SoftenerChargePreferences softener = new SoftenerChargePreferences(app);
        // A fresh store prints "Not done" with no time line, and the hardness as a one-slot [0].
        assertEquals("Softener Charge [" + n + "Not done" + n + "Hardness= [0]" + n + "]" + n, softener.toString());
        softener.beginEdit();
        // The editor field is written directly while the batch begun above is open.
        softener.editor.putBoolean(SoftenerChargeKey.CHARGING_DONE.toString(), true)
                .putString(SoftenerChargeKey.START_TIME.toString(), "8:0")
                .putInt(SoftenerChargeKey.HARDNESS_COUNT.toString(), 1);
        softener.saveHardnessValues(new int[]{6});
        softener.applyEdits();
        // The full seven-slot array prints whatever the count is. The unset end time prints as
        // 0:0.
        assertEquals("Softener Charge [" + n + "Time {8:0 - 0:0}" + n + "Hardness= [6, 0, 0, 0, 0, 0, 0]" + n
                + "]" + n, softener.toString());
    }

    static String text(final Activity screen, final int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the whole text, so an empty string clears the field.
     */
    static void type(final Activity screen, final int id, final String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Object selected(final Activity screen, final int id) {
        return ((Spinner) screen.findViewById(id)).getSelectedItem();
    }

    private static void pick(final Activity screen, final int id, final int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper, so it is idled to let the
        // screen's listener run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String time(final Activity screen, final int id) {
        final TimePicker picker = screen.findViewById(id);
        // Joins hour and minute without padding, the same form the stores use.
        return picker.getHour() + ":" + picker.getMinute();
    }

    private static void setTime(final Activity screen, final int id, final int hour, final int minute) {
        final TimePicker picker = screen.findViewById(id);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /**
     * Selecting an item id fires the navigation listener as a tap would.
     */
    static void navigate(final Activity screen, final int navigationId, final int itemId) {
        ((BottomNavigationView) screen.findViewById(navigationId)).setSelectedItemId(itemId);
    }

    /**
     * A view counts as shown only when VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private static void assertShown(final Activity screen, final boolean shown, final int... ids) {
        for (final int id : ids) {
            assertEquals(shown, screen.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}
