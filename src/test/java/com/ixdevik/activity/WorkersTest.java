/*
 * Tests the worker list screen, the delete screen, WorkerDatabase and InputParser. store() inserts
 * rows straight into the "Worker" table, bypassing the UI. tiles(), tile() and colour() read the
 * list back from worker_list. Tapping a tile steps its colour through SlotTable's three slots, and
 * send gathers the three reports and the day and night names into a text message. Navigation
 * reuses ReadingsTest.navigate.
 */
package com.ixdevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixdevik.constants.InputParser;
import com.ixdevik.preferences.BoilerPreferences;
import com.ixdevik.preferences.FeedwaterPreferences;
import com.ixdevik.preferences.SoftenerChargePreferences;
import com.ixdevik.storage.Worker;
import com.ixdevik.storage.WorkerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the test application, so each test starts with an empty table.
     */
    private final WorkerDatabase database = new WorkerDatabase(app);

    @Test
    public void addStoresANewNameAsARedTileAndRefusesAStoredOne() {
        final ActivityController<AddEmployeeActivity> controller = Robolectric.buildActivity(AddEmployeeActivity.class).setup();
        Activity screen = controller.get();
        // An empty list shows one hint text in place of tiles.
        assertEquals("[Add workers by pressing add button]", tiles(screen).toString());

        addByDialog(screen, "Ann");
        screen = controller.get();
        assertEquals("[Ann]", tiles(screen).toString());
        // A new worker starts on the first slot, red, which means no shift.
        assertEquals(Color.RED, colour(screen, "Ann"));

        addByDialog(screen, "Ann");
        // A second "Ann" closes the dialog without adding a row.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, database.getWorkers().size());
    }

    @Test
    public void addIsRefusedAtTenWorkers() {
        for (int i = 0; i < 10; i++) {
            // Ten stored workers reach the limit, so the next add is refused.
            store("Worker " + i);
        }
        final Activity screen = Robolectric.setupActivity(AddEmployeeActivity.class);
        ReadingsTest.navigate(screen, R.id.add_employee_navigation, R.id.navigation_add_employee);
        assertEquals(screen.getString(R.string.error_message_for_more_addition), ShadowToast.getTextOfLatestToast());
        // The refusal shows only a toast and never opens the add dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sendPutsTheReportsAndShiftsIntoATextMessage() {
        for (final String name : new String[]{"bob", "Ann", "Carl", "Dan", "Eve"}) {
            store(name);
        }
        // Sets a default messaging app so the send intent is addressed to that package, checked at
        // 404.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        final ActivityController<AddEmployeeActivity> controller = Robolectric.buildActivity(AddEmployeeActivity.class).setup();
        final Activity screen = controller.get();
        tap(screen, "bob", 1);
        tap(screen, "Ann", 1);
        tap(screen, "Carl", 2);
        tap(screen, "Eve", 3);
        // Three taps go red, yellow, white and wrap back to red, so Eve lands on no shift, as Dan
        // does untouched.
        assertEquals(Color.RED, colour(screen, "Eve"));
        ReadingsTest.navigate(screen, R.id.add_employee_navigation, R.id.navigation_send);

        final Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:", sent.getDataString());
        assertEquals("com.example.sms", sent.getPackage());
        // The body is the three reports in a row, then the day line, a separator and the night
        // line, with nothing after it. Day lists Ann before bob, neither in tap order nor in
        // storage order.
        assertEquals(new FeedwaterPreferences(app).toString() + new BoilerPreferences(app)
                        + new SoftenerChargePreferences(app) + "Day shift : [Ann, bob]" + InputParser.LINE_SEPARATOR
                        + "Night shift : [Carl]",
                sent.getStringExtra("sms_body"));

        // After a restart the tiles reload in storage order and bob is red again, so shift picks
        // are not kept.
        controller.pause().stop().restart().resume();
        assertEquals("[bob, Ann, Carl, Dan, Eve]", tiles(screen).toString());
        assertEquals(Color.RED, colour(screen, "bob"));
    }

    @Test
    public void sendWithNoMessagingAppStaysOnTheScreen() {
        // With activity checking on, starting an intent that no activity handles throws, and the
        // screen must absorb that.
        shadowOf(app).checkActivities(true);
        final Activity screen = Robolectric.setupActivity(AddEmployeeActivity.class);
        ReadingsTest.navigate(screen, R.id.add_employee_navigation, R.id.navigation_send);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deleteRemovesTheCheckedWorkersAndReturnsToTheList() {
        Activity workers = Robolectric.setupActivity(AddEmployeeActivity.class);
        ReadingsTest.navigate(workers, R.id.add_employee_navigation, R.id.navigation_delete_employee);
        // With no workers stored, delete starts nothing.
        assertNull(shadowOf(workers).getNextStartedActivity());

        store("Ann");
        store("Bob");
        ReadingsTest.navigate(workers, R.id.add_employee_navigation, R.id.navigation_delete_employee);
        final Intent open = shadowOf(workers).getNextStartedActivity();
        // The delete screen is opened with only the no-history flag.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, open.getFlags());
        final ActivityController<DeleteEmployeeActivity> controller = Robolectric.buildActivity(DeleteEmployeeActivity.class, open).setup();
        final Activity delete = controller.get();
        final TableLayout rows = delete.findViewById(R.id.delete_worker);
        // A lifecycle cycle must not add rows twice; there are still exactly 2.
        controller.pause().stop().restart().resume();
        assertEquals(2, rows.getChildCount());

        // Submitting with nothing checked deletes nothing.
        submit(delete);
        assertEquals(2, database.getWorkers().size());
        ((CheckBox) ((TableRow) rows.getChildAt(0)).getChildAt(0)).setChecked(true);
        submit(delete);
        final Intent back = shadowOf(delete).getNextStartedActivity();
        assertEquals(AddEmployeeActivity.class.getName(), back.getComponent().getClassName());
        // Returning to the list uses clear-top only.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        workers = Robolectric.buildActivity(AddEmployeeActivity.class, back).setup().get();
        assertEquals("[Bob]", tiles(workers).toString());

        // Back on the delete screen also starts the list screen, rather than only finishing.
        delete.onBackPressed();
        assertEquals(AddEmployeeActivity.class.getName(),
                shadowOf(delete).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheWorkerList() {
        final Activity screen = Robolectric.setupActivity(AddEmployeeActivity.class);
        ReadingsTest.navigate(screen, R.id.add_employee_navigation, R.id.navigation_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void databaseKeepsNamesUniqueAndReturnsItsRows() {
        assertTrue(store("Ann") > 0);
        // The duplicate insert returns -1, so names are unique in the table.
        assertEquals(-1, store("Ann"));
        final long bob = store("Bob");
        final List<Worker> rows = database.getWorkers();
        assertEquals(2, rows.size());
        // Rows come back in insertion order, and uid matches the row id returned by insert.
        assertEquals("Bob", rows.get(1).name);
        assertEquals(bob, rows.get(1).uid);
    }

    @Test
    public void parseIntOrZeroTakesEmptyAsZeroAndRejectsOtherText() {
        assertEquals(0, InputParser.parseIntOrZero(""));
        assertEquals(42, InputParser.parseIntOrZero("42"));
        try {
            // A blank is not trimmed to empty, so only "" maps to 0.
            InputParser.parseIntOrZero(" ");
            throw new AssertionError("a blank is not a number");
        } catch (NumberFormatException expected) {
        }
    }

    private long store(final String name) {
        final ContentValues row = new ContentValues();
        row.put("Name", name);
        // Returns the new row id, or -1 when the insert fails.
        return database.getWritableDatabase().insert("Worker", null, row);
    }

    private static void addByDialog(final Activity screen, final String name) {
        ReadingsTest.navigate(screen, R.id.add_employee_navigation, R.id.navigation_add_employee);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.worker_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the dialog button runs before the test reads the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> tiles(final Activity screen) {
        final List<String> texts = new ArrayList<>();
        final ViewGroup list = screen.findViewById(R.id.worker_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            // A worker tile sits inside a TableRow, but the hint is a bare TextView, so both forms
            // are read.
            if (tile instanceof TableRow) {
                tile = ((TableRow) tile).getChildAt(0);
            }
            texts.add(((TextView) tile).getText().toString());
        }
        return texts;
    }

    private static TextView tile(final Activity screen, final String name) {
        final ArrayList<View> found = new ArrayList<>();
        // Takes the first view in the list whose text contains the name.
        screen.findViewById(R.id.worker_list).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    private static int colour(final Activity screen, final String name) {
        // The background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) tile(screen, name).getBackground()).getColor();
    }

    private static void tap(final Activity screen, final String name, final int times) {
        for (int i = 0; i < times; i++) {
            // Each click moves the tile one slot forward.
            tile(screen, name).performClick();
        }
    }

    private static void submit(final Activity screen) {
        final ArrayList<View> found = new ArrayList<>();
        // The Submit button is found by its label, not an id.
        screen.getWindow().getDecorView().findViewsWithText(found, "Submit", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
