/*
 * Collects a new entry's name, address, phone, coordinates and locality from the shared add_entry
 * layout and hands them to the application's data helper buffer. onCreate inflates the layout,
 * wires the title, help and map links, and prefills the locality text from the launching intent's
 * extras. The map link opens the locator screen for a result, and onActivityResult copies the
 * picked coordinates and address back into the form. Saving needs a name of at least three
 * characters, and the screen closes only when the buffer call reports success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class AddEntryActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
		
	/**
	 * Request code passed through setGmapLink so that the locator screen's reply comes back to
	 * onActivityResult.
	 */
	private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;
	
	private static final String TAG = "AddEntryActivity";
	public static Boolean DEBUG = false;
	
	EditText entryName, entryAddress, entryPhone, entryLat, entryLong,localities;
	Spinner categories;
	
	String categoryId, localityId, address, categoryName, localityName;

	static final String[] FROM_LOCALITIES = { "l_name" };
	static final int[] TO_LOCALITIES = { android.R.id.text1 };
	private String REFERER = "AddEntry";
	 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before any findViewById below, and setHelpClickButton looks up the help view in
        // this layout.
        setContentView(R.layout.add_entry);
        setHelpClickButton();
        TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
        pageTitle.setText(R.string.add_entry_title);
        TextView appTitle = (TextView) findViewById(R.id.titleText);
        appTitle.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
        Spinner localitiesSpinner = (Spinner) findViewById(R.id.localitiesSpinner);
        localities = (EditText) findViewById(R.id.localitiesEdit);
        // Adding uses free-text locality entry, so the spinner shared with the edit screen is
        // hidden and the text box stays visible.
        localitiesSpinner.setVisibility(View.GONE);
        
        
        entryName = (EditText) findViewById(R.id.entryName);
        entryAddress = (EditText) findViewById(R.id.entryAddress);
        entryPhone = (EditText) findViewById(R.id.entryPhone);
        entryLat = (EditText) findViewById(R.id.entryLat);
        entryLong = (EditText) findViewById(R.id.entryLong);
        
        
        
        Button addEntryButton = (Button) findViewById(R.id.addEntryButton);
        Button backButton = (Button) findViewById(R.id.backButton);
        
        entryName.addTextChangedListener(this);
        /* Changing color of text box hint */
        entryName.setHintTextColor(getResources().getColor(R.color.searchHintColor));
        
        
        
        // Registers the map link with zero coordinates and no title, address or phone, so the
        // locator opens without a preset position; the values are captured now, not read at click
        // time.
        setGmapLink(0, null, null, null, 0.000000, 0.000000,SECONDARY_ACTIVITY_REQUEST_CODE,REFERER);
        
        
        //Get details from previous activity
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
            localityId = extras.getString("localityId");
            categoryId = extras.getString("categoryId");
            localityName = extras.getString("localityName");
            categoryName = extras.getString("categoryName");
            
            // Prefills the locality box with the name sent by the launching screen; getString
            // gives null for a missing key.
            localities.setText(localityName);
            
            if (DEBUG) Log.d(TAG, "localityName: " + localityName + ": categoryName: " + categoryName);
            
        }
        
       
        
        addEntryButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {    				
				// A name must have more than two characters: "Ab" (2) is rejected with error 2,
				// and "Abc" (3) goes on to the buffer.
				if(entryName.getText().length()>2)
				{
					// Passes the raw text of every field; the locality is sent as its typed name,
					// not as an id.
					if(mogooApp.getDataHelper().addEntryToBuffer(entryName.getText().toString(), entryAddress.getText().toString(), entryPhone.getText().toString(), entryLat.getText().toString(), entryLong.getText().toString(), localities.getText().toString(), "2"))
		        	{
		        		Toast.makeText(getBaseContext(), R.string.frm_msg_entry_add_succes, Toast.LENGTH_LONG).show();
		        		// Closes only after a successful buffer write; on failure the form stays
		        		// filled so the save can be retried.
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
		// Guards against a null intent, which arrives when the locator finishes without setting a
		// result.
		Bundle extras = intent != null ? intent.getExtras() : null;
        // Request and result codes are not checked, so any reply carrying extras overwrites
        // latitude, longitude and address; a missing coordinate key reads as 0.0 and a missing
        // address as null.
        if (extras != null) {
        	double latCoord = extras.getDouble("latCoord");
        	double longCoord = extras.getDouble("longCoord");
        	String address = extras.getString("address");
        	
        	entryLat.setText(Double.toString(latCoord));
            entryLong.setText(Double.toString(longCoord));
            entryAddress.setText(address);
            
            if (DEBUG) Log.d(TAG, "lat:"+Double.toString(latCoord)+" long:"+Double.toString(longCoord)+" address: "+address);
    		
    		
        }		
	} 
	
	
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
