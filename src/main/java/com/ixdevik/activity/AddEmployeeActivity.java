/*
 * Keeps a list of workers and lets the user mark each one as off, on day shift or on night shift
 * by tapping. It then sends that roster as a text message, together with the saved feedwater,
 * boiler and softener settings. onCreate opens the WorkerDatabase that the navigation handler and
 * onStart share, and onDestroy closes it. onStart draws one tile per stored worker. The send
 * handler reads those same tiles back by id and background color, so the tile ids and the three
 * colors must match in both places.
 */
package com.ixdevik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.design.widget.BottomNavigationView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdevik.constants.InputParser;
import com.ixdevik.preferences.BoilerPreferences;
import com.ixdevik.preferences.FeedwaterPreferences;
import com.ixdevik.preferences.SoftenerChargePreferences;
import com.ixdevik.reserved.Reserved;
import com.ixdevik.storage.SlotTable;
import com.ixdevik.storage.Worker;
import com.ixdevik.storage.WorkerDatabase;

import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

public class AddEmployeeActivity extends Activity {
    /**
     * Opened in onCreate and closed in onDestroy; every read and write of the worker table on this
     * screen goes through it.
     */
    WorkerDatabase database;
    /**
     * Handles the four bottom bar items: returning true marks the tapped item as handled, and any
     * other item id gets false.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.navigation_add_employee:
                    // Caps the list at ten workers: with ten or more stored, the add dialog is not
                    // shown and a toast is shown instead.
                    if(database.getWorkers().size() >= 10){
                        Toast.makeText(AddEmployeeActivity.this,getString(R.string.error_message_for_more_addition),Toast.LENGTH_LONG).show();
                    } else {
                        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(AddEmployeeActivity.this);
                        View dialogName = layoutInflaterAndroid.inflate(R.layout.add_worker_name_dialog, null);

                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(AddEmployeeActivity.this);
                        alertDialogBuilderUserInput.setMessage(getString(R.string.dialog_message_to_add_name));
                        alertDialogBuilderUserInput.setView(dialogName);

                        // Looked up before the dialog is built, so the confirm handler below can
                        // read the typed name through this final reference.
                        final EditText userInputDialogEditText = dialogName.findViewById(R.id.worker_name);
                        alertDialogBuilderUserInput
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogue, int id) {
                                        // The text goes into the Name column of the Worker table
                                        // as typed, with no trimming or length check.
                                        String name = userInputDialogEditText.getText().toString();
                                        SQLiteDatabase writableDatabase = database.getWritableDatabase();
                                        ContentValues addRecord = new ContentValues();
                                        addRecord.put("Name", name);
                                        // insert returns the new row id, or -1 when the row could
                                        // not be written; on -1 the dialog just closes and the
                                        // list stays as it was.
                                        long adding = writableDatabase.insert("Worker", null, addRecord);
                                        if(adding == -1){
                                            dialogue.cancel();
                                        } else{
                                            // Recreating the activity makes onStart run again, so
                                            // the new worker appears as a fresh red tile.
                                            recreate();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogue, int id) {
                                                dialogue.cancel();
                                            }
                                        });

                        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                        alertDialogAndroid.show();
                    }
                    return true;
                case R.id.navigation_delete_employee:
                    // The delete screen opens only when at least one worker exists; otherwise the
                    // tap does nothing but is still reported as handled.
                    if(database.getWorkers().size() > 0){
                        Intent intent = new Intent(AddEmployeeActivity.this, DeleteEmployeeActivity.class);
                        // NO_HISTORY keeps the delete screen off the back stack once it is left;
                        // its own back handling brings the user here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                    return true;
                case R.id.navigation_back:
                    // Reaches the activity's own back behaviour through the qualified super, since
                    // plain this here is the listener.
                    AddEmployeeActivity.super.onBackPressed();
                    return true;
                case R.id.navigation_send:
                    Context context = AddEmployeeActivity.this;
                    List<Worker> dayAndNightWorkers = database.getWorkers();
                    // Both sets order names with NameComparator, so they come out in
                    // case-insensitive order, and two workers whose names differ only in case
                    // count as one entry and appear once.
                    SortedSet<String> day = new TreeSet<>(new NameComparator());
                    SortedSet<String> night = new TreeSet<>(new NameComparator());
                    for(Worker worker : dayAndNightWorkers) {
                        // Must use the same id rule as onStart, worker uid plus the SlotTable slot
                        // count, to find the tile drawn for this worker.
                        TextView workerStatus = findViewById(worker.uid+ SlotTable.getSlots().length);
                        ColorDrawable shiftTile = (ColorDrawable) workerStatus.getBackground();
                        // The tile color decides the shift: red means off and is skipped, yellow
                        // goes to day and white goes to night. For example, Bob yellow, amy yellow
                        // and Carl white give day [amy, Bob] and night [Carl].
                        switch(shiftTile.getColor()){
                            case Color.RED: break;
                            case Color.YELLOW: day.add(worker.name); break;
                            case Color.WHITE: night.add(worker.name); break;
                        }
                    }
                    // A set prints in bracketed, comma-separated form, so the message is the day
                    // label, " : ", the bracketed day names, a line separator, and then the night
                    // line built the same way.
                    String message = getString(R.string.day_shift) + " : " + day + InputParser.LINE_SEPARATOR +
                            getString(R.string.night_shift) + " : " + night;
                    new Reserved();
                    // The three preference summaries come first, in the order feedwater, boiler,
                    // softener, and the shift lines come last.
                    final String shiftInformation = new FeedwaterPreferences(context).toString() +
                            new BoilerPreferences(context).toString() + new SoftenerChargePreferences(context).toString() +
                            message;
                    Logger.getGlobal().info(shiftInformation);

                    // SENDTO with a bare smsto: address opens a new text message with no
                    // recipient, prefilled through the sms_body extra.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.putExtra("sms_body", shiftInformation);
                    sendIntent.setData(Uri.parse("smsto:"));
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                    // When the device reports a default SMS app, the intent is pinned to it; on
                    // null, the system picks which app handles it.
                    if (defaultSmsPackageName != null)
                    {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    // If no app can take the intent, the exception is printed and the tap is still
                    // reported as handled.
                    try {
                        context.startActivity(sendIntent);
                    } catch (ActivityNotFoundException ignored) {
                        ignored.printStackTrace();
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee);
        BottomNavigationView addEmployeeNavigation = findViewById(R.id.add_employee_navigation);
        addEmployeeNavigation.setOnNavigationItemSelectedListener(navigationListener);

        database = new WorkerDatabase(this);
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        ScrollView workerList = findViewById(R.id.scroll_list_height);
        // The scroll area gets the full screen height less a fixed 250 pixels; on a screen 1920
        // pixels high it becomes 1670.
        workerList.getLayoutParams().height = metrics.heightPixels - 250;

        LinearLayout linearLayout = findViewById(R.id.worker_list);
        // onStart runs again when the screen comes back (from the messaging app, say): draw anew.
        linearLayout.removeAllViews();
        List<Worker> workers = database.getWorkers();
        // With no workers, a single placeholder row with id -1 holds the hint text.
        if (workers.isEmpty()) {
            TableRow first = new TableRow(this);
            first.setId(-1);
            TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
            first.setLayoutParams(params);
            TextView empty = new TextView(this);
            empty.setText("Add workers by pressing add button");
            first.addView(empty, 0);
            linearLayout.addView(first);
        } else {
            linearLayout.removeView(findViewById(-1));
        }
        for (final Worker worker : workers) {
            final TextView workerView = new TextView(this);
            // The uid is offset by the number of slots in SlotTable; the send handler finds each
            // tile by the same sum.
            workerView.setId(worker.uid + SlotTable.getSlots().length);
            TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
            workerView.setLayoutParams(params);
            workerView.setText(worker.name);
            workerView.setMaxLines(1);
            // Every tile starts red, the off state, each time onStart runs, so shift marks made
            // earlier are cleared when the screen comes back.
            workerView.setBackgroundColor(Color.RED);
            workerView.setTextSize(16.0F);
            workerView.setClickable(true);
            workerView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ColorDrawable shiftTile = (ColorDrawable) view.getBackground();
                    // Each tap moves the tile one step around red, yellow, white and back to red;
                    // any other color is treated like white and turns red.
                    switch(shiftTile.getColor()){
                        case Color.RED: workerView.setBackgroundColor(Color.YELLOW); break;
                        case Color.YELLOW: workerView.setBackgroundColor(Color.WHITE); break;
                        case Color.WHITE:
                        default: workerView.setBackgroundColor(Color.RED); break;
                    }
                }
            });
            linearLayout.addView(workerView);
        }
    }

    /**
     * Orders names ignoring case.
     */
    final class NameComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareToIgnoreCase(o2);
        }
    }
}
