/*
 * Lists every stored worker with a checkbox, deletes the checked ones from the Worker table when
 * onSubmit runs, and then returns to AddEmployeeActivity. onStart builds the rows and the
 * checkBoxes array that onSubmit walks. onCreate opens the database that both of them use, and
 * onDestroy closes it.
 */
package com.ixdevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixdevik.storage.Worker;
import com.ixdevik.storage.WorkerDatabase;

import java.util.List;

public class DeleteEmployeeActivity extends Activity {
    private WorkerDatabase database;
    private CheckBox [] checkBoxes;

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, AddEmployeeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_employee);
        database = new WorkerDatabase(this);
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TableLayout tableLayout = findViewById(R.id.delete_worker);
        // onStart runs again when the screen comes back: draw the rows anew.
        tableLayout.removeAllViews();
        List<Worker> workers = database.getWorkers();
        // Sized to the current worker count on each start, so onSubmit walks exactly the rows now
        // drawn.
        checkBoxes = new CheckBox[workers.size()];
        for (int count = 0; count < workers.size(); count++) {
            TableRow tableRow = new TableRow(this);
            TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tableRow.setLayoutParams(params);

            checkBoxes[count] = new CheckBox(this);
            Worker worker = workers.get(count);
            // The checkbox id is the raw worker uid, with no offset, and onSubmit uses it as the
            // UID key for the delete.
            checkBoxes[count].setId(worker.uid);
            tableRow.addView(checkBoxes[count], 0);

            TextView workerText = new TextView(this);
            workerText.setText(worker.name);
            workerText.setVisibility(View.VISIBLE);
            tableRow.addView(workerText, 1);

            tableLayout.addView(tableRow);
        }
    }

    /**
     * With nothing checked, no row is deleted; either way the screen leaves through onBackPressed.
     */
    public void onSubmit(View unused){
        for (CheckBox checkBox : checkBoxes){
            if(checkBox.isChecked()){
                int id = checkBox.getId();
                SQLiteDatabase dropRecord = database.getWritableDatabase();
                // Deletes the row whose UID matches, passing the id as a bound argument.
                dropRecord.delete("Worker", "UID=?", new String[]{Integer.toString(id)});
            }
        }
        onBackPressed();
    }
}
