/*
 * Lists entries from all localities, sorted by distance from the coordinates the application
 * object already holds, with the same type-to-filter search as the locality list. onCreate builds
 * the page at once and asks for no location. setupList starts from the always-true clause 1=1 so
 * the optional name filter can be joined with AND. A row tap opens the entry screen with only its
 * id, and the add button opens the add screen with empty locality extras.
 */
package com.brarevex.android.mogoopharmacy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class EntriesAroundMeActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdListener {

	private static final String TAG = "MogooEntriesAroundMeActivity";
	public static Boolean DEBUG = false;	
	/**
	 * Pairs each cursor column with a row view id by position, so both arrays must match in length
	 * and order.
	 */
	static final String[] FROM = { "e_name" , "e_distance" };
	static final int[] TO = { R.id.e_name, R.id.e_distance };
	SimpleCursorAdapter adapter;
	ListView listEntries;
	EditText editText;
	TextView textCount;
	Button updateButton;
	/**
	 * The adapter's current cursor; setupList closes it before each new query.
	 */
	Cursor cursor;
	double latCoord = 0.0;
	double longCoord= 0.0;
	String address="";
	String phone="";
	Handler handler;
	private InterstitialAd  interstitial;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the soft keyboard closed when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) ;
		    
		// Builds the list straight away, since there is no location step here.
		this.showEntriesPage();
		if (DEBUG) Log.d(TAG, "EActivity onCreate");
    }


	public void onResume() {
        super.onResume();
        
        if (DEBUG) Log.d(TAG, "EActivity onResume"); 
	}

    public void onPause() {
        super.onPause();
        if (DEBUG) Log.d(TAG, "EActivity onPause");
      }
    
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.d(TAG, "EActivity onDestroy"); 
    }

	@Override
	public void afterTextChanged(Editable statusText) {
		// Every edit re-queries with the full text; an empty field passes "" and not null, so no
		// footer is added.
		this.setupList(statusText.toString());
		   	
	    	// Restores the hint color when the field has been cleared.
	    	if (statusText.toString().length() <= 0){
	    		editText.setHintTextColor(getResources().getColor(R.color.searchHintColor));	    	
	    	}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/** 
	 * Show the entries page
	 */
    private void showEntriesPage() {
	   	// The lookups below need this layout to be in place first.
	   	setContentView(R.layout.entries_list);
	   	if (DEBUG) Log.d(TAG, "EActivity showMainPage");
        /* Setup Buttons */
        setAddClickButton();
		TextView appTitle = (TextView) findViewById(R.id.titleText);
		appTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						Intent goToIntent = new Intent(
								getBaseContext(),
								LocalitiesActivity.class);
						startActivity(goToIntent);
						finish();
			}
		});

		editText = (EditText) findViewById(R.id.editText);
		textCount  = (TextView) findViewById(R.id.textCount);
		// An initial whole-table count, replaced by the filtered count when setupList(null) runs
		// below.
		textCount.setText(mogooApp.getDataHelper().getCountDb("entries",null));
	    editText.addTextChangedListener(this);
	    editText.setHintTextColor(getResources().getColor(R.color.searchHintColor));   

        listEntries = (ListView)findViewById(R.id.listEntries);
        listEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {		
        			// Only the entry id is passed; unlike the locality list, no locality extras
        			// are sent.
        			String entryId = Long.toString(id);
            		Intent entryIntent = new Intent(getApplicationContext(), EntryActivity.class);  
            		entryIntent.putExtra("entryId", entryId);
            		startActivity(entryIntent);
        		}
        	});
        // The null search adds the footer and fills the unfiltered list.
        this.setupList(null);
	}
	
    
    /**
     * Add all the entries to the list 
     * @param searchText
     */
    private void setupList(String searchText) {
    	// Example: search "ab" gives 1=1 AND e_name LIKE '%ab%'; with no search the clause matches
    	// every row.
    	String setupListQuery = "1=1";
		if ( searchText!=null ) setupListQuery = setupListQuery+" AND e_name LIKE '%"+searchText.replace("'", "''")+"%'";
		if (DEBUG) Log.d(TAG, "setupListQuery: "+setupListQuery);
		// The previous search's cursor is let go before the new one replaces it.
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		// Distances are measured from the coordinates the application object already holds,
		// because this activity does no lookup of its own.
		cursor = mogooApp.getDataHelper().getEntriesByDistance(setupListQuery, mogooApp.getLatCoord(), mogooApp.getLongCoord());
		//Find out how many rows you have in cursor
		int rowsCount = cursor.getCount();
				
		// Allow activity to manage cursor lifecycle for us
        startManagingCursor(cursor);
				
		// Example: 5 rows show "5 rezultate", 1 row shows "Un rezultat", and none shows the
		// not-found text.
		if (rowsCount >1){
			textCount.setText(Integer.toString(rowsCount)+" rezultate");
		}
		else if (rowsCount==1 ){
			textCount.setText("Un rezultat");
		}
		else if (rowsCount < 1 ){
			textCount.setText("Ooops...nu am gasit nimic");
		}
	       
       adapter = new SimpleCursorAdapter(this, R.layout.entries_list_row , cursor, FROM, TO);	       
	       
       // Reached only by the first build, since typed searches never pass null.
       if (searchText==null){
    	   
    	   LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	   View footerView =  inflater.inflate(R.layout.entries_list_footer, null, false);
    	   listEntries.addFooterView(footerView, null, false);
    	   
       }
       
       listEntries.setSelection(0);        
       listEntries.setAdapter(adapter);
       Button addEntryButton = (Button) findViewById(R.id.addEntryButton);
	   addEntryButton.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent addEntryIntent = new Intent(getApplicationContext(), AddEntryActivity.class); 
			// Empty strings stand in for the locality because this list spans all of them.
			addEntryIntent.putExtra("localityId", "");
			addEntryIntent.putExtra("localityName", "");
			startActivity(addEntryIntent);
		}
    		 
    	 });
       
       if (DEBUG) Log.d(TAG, "EActivity setupList");  
    }
    
    
	/**
	 * Shows the ad only when the loaded ad is the same object as this activity's interstitial
	 * field.
	 */
	public void onReceiveAd(Ad ad) {
        if (ad == interstitial) {
            // Show the ad.
            interstitial.show();
        }
    }

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        // Intentionally blank.
    }

    public void onPresentScreen(Ad ad) {
        // Intentionally blank.
    }

    public void onDismissScreen(Ad ad) {
        // We've finished showing the interstitial ad. 
    }


    public void onLeaveApplication(Ad arg0) {
    	
    }
	
}
