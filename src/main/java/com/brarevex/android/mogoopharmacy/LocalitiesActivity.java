/*
 * Shows the localities from the local database as a list that can be searched. Each edit in the
 * search box rebuilds the list with a LIKE filter on l_name. Tapping a row opens EntriesActivity
 * with that locality's id and name. Only rows with l_show equal to 1 are listed, and the result
 * count is shown above the list.
 */
package com.brarevex.android.mogoopharmacy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class LocalitiesActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = "MogooLocalitiesActivity";
    public static Boolean DEBUG = true;
    SimpleCursorAdapter adapter;
    EditText editText;
    Button updateButton;
    TextView textCount;
    Cursor cursor;
    ListView listTimeline;
    Handler handler;

    /**
     * Maps the l_name column of each cursor row onto the l_name view in every list row.
     */
    static final String[] FROM = {"l_name"};
    static final int[] TO = {R.id.l_name};

    private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;
    private String REFERER = "Localities";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        showMainPage();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (DEBUG) Log.d(TAG, "MSActivity onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (DEBUG) Log.d(TAG, "MSActivity onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit with the whole current text. Clearing the box yields LIKE '%%',
        // which matches every shown locality again.
        setupList(s.toString());

        if (s.toString().length() <= 0) {
            editText.setHintTextColor(getResources().getColor(R.color.searchHintColor));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View view) {
    }

    private void showMainPage() {
        setContentView(R.layout.localities_list);

        if (DEBUG) Log.d(TAG, "MSActivity showMainPage");
        setHelpClickButton();

        editText = (EditText) findViewById(R.id.editText);
        textCount = (TextView) findViewById(R.id.textCount);
        // Shows the total count at once; setupList below overwrites it with its own wording.
        textCount.setText(mogooApp.getDataHelper().getCountDb("localities", "l_show=1"));

        editText.addTextChangedListener(this);
        editText.setHintTextColor(getResources().getColor(R.color.searchHintColor));

        listTimeline = (ListView) findViewById(R.id.listLocalities);
        listTimeline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                TextView localityNameText = (TextView) v.findViewById(R.id.l_name);
                // The id passed in here is the row's _id, since SimpleCursorAdapter takes item ids
                // from that column.
                String localityId = Long.toString(id);
                String localityName = localityNameText.getText().toString();

                Intent entriesIntent = new Intent(getApplicationContext(), EntriesActivity.class);
                entriesIntent.putExtra("localityId", localityId);
                entriesIntent.putExtra("localityName", localityName);
                startActivity(entriesIntent);

                Log.d(TAG, "Locality: " + localityId);
            }
        });

        // A null filter lists every shown locality with no name condition.
        setupList(null);
    }

    private void setupList(String filter) {
        String where = "l_show='1' ";
        if (filter != null) {
            // Escape single quotes so the search text stays inside the SQL literal
            where += "AND l_name LIKE '%" + filter.replace("'", "''") + "%'";
        }

        // The previous search's cursor is let go before the new one replaces it.
        if (cursor != null) {
            stopManagingCursor(cursor);
            cursor.close();
        }
        // Rows come back in _id order, at most 3800 of them starting from the first.
        cursor = mogooApp.getDataHelper().getData("localities", null, where, null, null, null, "_id ASC LIMIT 0,3800");

        // The count decides which label is shown: 5 rows shows "5 rezultate", 1 row uses the
        // singular text, and 0 rows shows the not-found message.
        int rowsCount = cursor.getCount();
        startManagingCursor(cursor);

        if (rowsCount > 1) {
            textCount.setText(Integer.toString(rowsCount) + " rezultate");
        } else if (rowsCount == 1) {
            textCount.setText("Un rezultat");
        } else if (rowsCount < 1) {
            textCount.setText("Ooops...nu am gasit nimic.");
        }

        adapter = new SimpleCursorAdapter(this, R.layout.localities_list_row, cursor, FROM, TO);
        // Scrolls back to the top so that a new search does not keep the previous scroll position.
        listTimeline.setSelection(0);
        listTimeline.setAdapter(adapter);

        if (DEBUG) Log.d(TAG, "MSActivity setupList");
    }

}
