package com.zaltetec.feynf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the scan options as a list; every row opens scanerActivity, which is told which option was
 * picked only by its row position.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

/*
* Main activity calls only one other activity, scanerActivity for all of the options available at the first screen
* accessible to the user.
* */
    String[] listOptionItems = {"Scan Adult Files", "Scan Audio Files", "Scan Text Document Files",
                                    "Scan Image Files", "Scan Video Files", "Scan Compressed Files",
                                                                            "Scan Executable Files"};                       //Build a list to be used by a customTaskMenuAdapter();
    private boolean doubleBackToExitPressedOnce;
    private Handler mHandler;
    /**
     * Clears the exit flag once the delay below has passed, so a later back press starts a new
     * two-press cycle.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHandler = new Handler();
        ListView opList = (ListView) findViewById(R.id.opListIdMain);
        opList.setAdapter(new customTaskMenuAdapter());
        opList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View row, int rowId, long itemId)  {            //Used to differentiate between the a row in the list of options, and also passes the id of the selected option.

        Intent intent = new Intent(MainActivity.this, scanerActivity.class);
        // rowId is the list position, 0 to 6 in listOptionItems order, so reordering that array
        // changes which scan scanerActivity receives.
        intent.putExtra("opId", rowId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed(){
        // The press-twice-to-exit rule applies only when this activity is the task root; anywhere
        // else, back behaves normally.
        if (isTaskRoot()) {                                                                             //If you are at the root task then behave differently
            if (doubleBackToExitPressedOnce) {                                                          //If the back key is pressed again then exit
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                makeToast("press again to exit", Toast.LENGTH_SHORT);

                // The second press must come within 2000 ms. For example, presses 1.5 s apart
                // exit, but presses 3 s apart only show the toast again.
                mHandler.postDelayed(mRunnable, 2000);
            }
        } else {

            super.onBackPressed();                                                                      //Not the root task, so go back normally.
        }
    }

    private void makeToast(String msg, final int duration){                                             //method to make all the toasts used in this application
        // Any duration other than LENGTH_LONG, including invalid values, falls back to a short
        // toast.
        switch (duration){
            case Toast.LENGTH_LONG:
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops a pending flag reset so it does not run after the activity is destroyed.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private class customTaskMenuAdapter extends BaseAdapter{                                            //Custom adapter to generate a list within this activity, providing a simple UI for the user

        @Override
        public int getCount() {
            return listOptionItems.length;
        }

        @Override
        public Object getItem(int i) {
            return listOptionItems[i];
        }

        @Override
        public long getItemId(int i) {
            // The id equals the position, matching the rowId passed on in onItemClick.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = view;
            // Inflates only when there is no recycled row; a reused row just gets new text.
            if (row == null){
                row = getLayoutInflater().inflate(R.layout.task_menu_row, null);

            }
            TextView taskId = (TextView)row.findViewById(R.id.taskMenuTaskId);
            taskId.setText(listOptionItems[i]);
            return row;
        }
    }

}
