/*
 * Edits an existing entry, picked by the entryId in the launching intent, using the same add_entry
 * layout as the add screen. onCreate loads that row from the entries table into the form and the
 * map link. It then fills a locality spinner from the localities table and selects the entry's
 * locality by matching _id. The spinner listener keeps localityId in step with the choice, and a
 * locator reply may replace the coordinates. Saving sends entryId, the edited fields and the
 * locality id to the data helper's update buffer and closes on success.
 */
package com.brarevex.android.mogoopharmacy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class EditEntryActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
		
	private static final String TAG = "EditEntryActivity";
	public static Boolean DEBUG = false;
	
	EditText entryName, entryAddress, entryPhone, entryLat, entryLong;
	Spinner categories;
	
	String localityId, entryId;
	
    Spinner localities;
	static final String[] FROM_LOCALITIES = { "l_name" };
	static final int[] TO_LOCALITIES = { android.R.id.text1 };
	/**
	 * Passed through setGmapLink so the locator's reply comes back to onActivityResult here.
	 */
	private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;
	private String REFERER = "EditEntry";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.add_entry);
        setHelpClickButton();
        TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
        pageTitle.setText(R.string.edit_entry_title);
        TextView appTitle = (TextView) findViewById(R.id.titleText);
        appTitle.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
        
        
        localities = (Spinner) findViewById(R.id.localitiesSpinner);
        EditText localitiesEdit = (EditText) findViewById(R.id.localitiesEdit);
        // Editing picks the locality from a list of ids, so the free-text locality box used when
        // adding is hidden.
        localitiesEdit.setVisibility(View.GONE);
        
        entryName = (EditText) findViewById(R.id.entryName);
        entryAddress = (EditText) findViewById(R.id.entryAddress);
        entryPhone = (EditText) findViewById(R.id.entryPhone);
        entryLat = (EditText) findViewById(R.id.entryLat);
        entryLong = (EditText) findViewById(R.id.entryLong);
        
        
        Button addEntryButton = (Button) findViewById(R.id.addEntryButton);
        Button backButton = (Button) findViewById(R.id.backButton);
        // This is the gmapLink view that BaseActivity wires; here it is only relabelled, and
        // setGmapLink below attaches its click listener.
        Button gMapButton = (Button) findViewById(R.id.gmapLink);
        
        /*Change text for edit function*/
        addEntryButton.setText(getText(R.string.save_buttontext));
        gMapButton.setText(getText(R.string.edit_locator_buttontext));
        
        entryName.addTextChangedListener(this);
        
        /* Changing color of text box hint */
        entryName.setHintTextColor(getResources().getColor(R.color.searchHintColor));
        
        
        
        
        
        
        //Get details from previous activity
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
            // Only the id is read from the extras; the rest of the form is filled from the
            // database below.
            entryId = extras.getString("entryId");
            
        }
        
        
       
      //Populate fields from db
        String whereEntry = "_id = ?";
        // The order argument also carries "LIMIT 1", so at most one row comes back for the id.
        Cursor cursor = mogooApp.getDataHelper().getData("entries", null, whereEntry, new String[] { entryId }, null, null, "_id ASC LIMIT 1");
        // The finally block closes the cursor even if reading a column or parsing a coordinate
        // throws.
        try {
			if (cursor.moveToFirst()) {
			    	// Kept as a string so it can be compared with the localities' _id text and
			    	// later replaced by the spinner choice.
			    	localityId = cursor.getString(cursor.getColumnIndex("el_id"));
			    	entryName.setText(cursor.getString(cursor.getColumnIndex("e_name")));
			    	entryAddress.setText(cursor.getString(cursor.getColumnIndex("e_address")));
			    	entryPhone.setText(cursor.getString(cursor.getColumnIndex("e_phone")));
			    	entryLat.setText(cursor.getString(cursor.getColumnIndex("e_lat")));
			    	entryLong.setText(cursor.getString(cursor.getColumnIndex("e_long")));
			    	
			    	// The link gets the stored values, not the form text, so edits typed into the
			    	// form are not sent to the locator; coordinates are parsed from their stored
			    	// strings.
			    	setGmapLink(cursor.getInt(cursor.getColumnIndex("el_id")), 
			    				cursor.getString(cursor.getColumnIndex("e_name")),
			    				cursor.getString(cursor.getColumnIndex("e_address")), 
			    				cursor.getString(cursor.getColumnIndex("e_phone")), 
			    				Double.parseDouble(cursor.getString(cursor.getColumnIndex("e_lat"))),
			    				Double.parseDouble(cursor.getString(cursor.getColumnIndex("e_long"))),
			    				SECONDARY_ACTIVITY_REQUEST_CODE,
			    				REFERER);
			} 
        } finally {
        	cursor.close();
        }
        //Get localities from db
        Cursor cursorLocalities = mogooApp.getDataHelper().getData("localities", null, null, null, null, null, "l_name ASC");
		
        //Set proper locality location
        int localitiesPos = returnCursorPosByCol(cursorLocalities,"_id",localityId);
        
		// Hands the cursor's lifecycle to the activity, since the adapter keeps reading it after
		// onCreate; unlike the entry cursor, it is not closed here.
		startManagingCursor(cursorLocalities);
		// Maps each row's l_name to the spinner text; the adapter needs an _id column, which the
		// full-column query includes.
		SimpleCursorAdapter adapterLocalities = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cursorLocalities, FROM_LOCALITIES,
				TO_LOCALITIES);
		adapterLocalities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		localities.setAdapter(adapterLocalities);
		localities.setSelection(localitiesPos);
		localities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// The id given here is the row's _id, so localityId holds the chosen locality's id
				// as text, e.g. "3".
				localityId = Long.toString(id);
				if(DEBUG) Log.d(TAG, "newLocalityId: "+Long.toString(id)+"newPosition: " + Integer.toString(position));
			}

			public void onNothingSelected(AdapterView<?> parentView) {}
			
			
		});
        
       
        
        addEntryButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(entryName.getText().length()>2)
				{
		        	// Unlike adding, the locality is sent as an id; the name must again have more
		        	// than two characters.
		        	if(mogooApp.getDataHelper().updateEntryToBuffer(entryId, entryName.getText().toString(), entryAddress.getText().toString(), entryPhone.getText().toString(), entryLat.getText().toString(), entryLong.getText().toString(), localityId, "2"))
		        	{
		        		Toast.makeText(getBaseContext(), R.string.frm_msg_entry_add_succes, Toast.LENGTH_LONG).show();
		        		finish();
		        	}
		        	else
		        	{
		        		Toast.makeText(getBaseContext(), R.string.frm_msg_entry_add_error_1, Toast.LENGTH_LONG).show();
		        	}
				}
				else
				{
					Toast.makeText(getBaseContext(), R.string.frm_msg_entry_add_error_2, Toast.LENGTH_LONG).show();
				}
	    	}
		});
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
	    	}
		});
        
       
    }
	
	@Override
    public void onResume() {
		super.onResume();

		if(DEBUG) Log.d(TAG, "AEActivity onResume" );
    }

	public void afterTextChanged(Editable statusText) {
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	
	public void onClick(View v) {
		
	}
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ){
		super.onActivityResult( requestCode, resultCode, intent );
		Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
        	double latCoord = extras.getDouble("latCoord");
        	double longCoord = extras.getDouble("longCoord");
        	String address = extras.getString("address");
        	
        	// Coordinates are applied only when both are non-zero, so a reply without coordinates
        	// or with 0.0 keeps the loaded values; the returned address is only logged, never
        	// written to the form.
        	if(latCoord != 0.000000 && longCoord != 0.000000)
        	{
		    	entryLat.setText(Double.toString(latCoord));
		        entryLong.setText(Double.toString(longCoord));
        	}
            
            if (DEBUG) Log.d(TAG, "lat:"+Double.toString(latCoord)+" long:"+Double.toString(longCoord)+" address: "+address);
    		
    		
        }		
	} 
	
	
	/**
	 * Returns the position of the last row whose colName text equals uniqueWhereId, or 0 when none
	 * matches or the cursor is empty. Example: rows ordered by l_name with _id 7, 3, 5 and
	 * localityId "3" give position 1. Any exception, such as a null cell, ends the scan and
	 * returns what was found so far.
	 */
	private int returnCursorPosByCol(Cursor cursor, String colName, String uniqueWhereId )
    {
        int returnVal = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex(colName)).equals(uniqueWhereId))
                    {
                    	returnVal = cursor.getPosition() ;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        }
        return returnVal;
    }

	
}
