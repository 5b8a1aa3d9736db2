/*
 * Runs the app's start path under Robolectric. Values are committed to the Feedwater store first.
 * The launcher intent is then turned into an activity class by name and built with setup(), so the
 * screen reads the store while it is created.
 */
package com.ixdevik.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixdevik.preferences.FeedwaterPreferences;
import com.ixdevik.preferences.FeedwaterPreferences.FeedwaterKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher's intent, found through the package manager, opens the Feedwater
 * screen with its fields filled from storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherOpensFeedwaterFilledFromStorage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are on disk before the activity is built
        // and reads them.
        new FeedwaterPreferences(app).preferences.edit()
                .putInt(FeedwaterKey.HARDNESS.toString(), 12)
                .putFloat(FeedwaterKey.PH.toString(), 8.5f)
                .putInt(FeedwaterKey.TDS.toString(), 300)
                .putInt(FeedwaterKey.TEMPERATURE.toString(), 90)
                .commit();

        // The intent comes from the launcher filter of the installed package; if none resolves,
        // getComponent below fails on null.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start and resume, which is where the fields are filled.
        final Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        assertEquals(FeedwaterActivity.class, screen.getClass());
        assertEquals("12", ((EditText) screen.findViewById(R.id.hardness_value)).getText().toString());
        // pH is a spinner, so the stored float 8.5 must match the text "8.5" of one of its
        // entries.
        assertEquals("8.5", ((Spinner) screen.findViewById(R.id.ph_value)).getSelectedItem());
        assertEquals("300", ((EditText) screen.findViewById(R.id.tds_value)).getText().toString());
        assertEquals("90", ((EditText) screen.findViewById(R.id.temperature_value)).getText().toString());
    }
}
