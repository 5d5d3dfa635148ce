/*
 * Shows the entries of one locality, sorted by distance from the device, once a location lookup
 * has finished. onCreate shows a progress screen, asks LocationHelper for the current location and
 * reads localityId and localityName from the intent extras. The reply reaches handlerGPS, which
 * stores the coordinates in the application object when the message reports a fix and then builds
 * the list page in either case. setupList filters rows by the locality and, while the user types,
 * by an e_name substring; it swaps cursors and rewrites the result count. Taps on a row, the title
 * or the add button open the entry, locality or add screen.
 */
package com.brarevex.android.mogoopharmacy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brarevex.android.mogoopharmacy.location.LocationHelper;

public class EntriesActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdListener {

	private static final String TAG = "EntriesActivity"; 
	/**
	 * Public and static, so one flag gates the Log.d calls of every instance.
	 */
	public static Boolean DEBUG = false;
	/**
	 * Column names pair with the view ids in TO by position: e_name fills R.id.e_name and
	 * e_distance fills R.id.e_distance, so both arrays must keep the same length and order.
	 */
	static final String[] FROM = { "e_name" , "e_distance" };
	static final int[] TO = { R.id.e_name, R.id.e_distance };
	SimpleCursorAdapter adapter;
	ListView listEntries;
	EditText editText;
	TextView textCount;
	Button updateButton;
	/**
	 * The cursor backing the current adapter; setupList closes it before querying a new one.
	 */
	Cursor cursor;
	double latCoord = 0.0;
	double longCoord= 0.0;
	String address="";
	String phone="";
	/**
	 * Filled from the intent extras and left null when there are none; setupList builds its query
	 * from it, and the row and add handlers pass it on.
	 */
	String localityId;
	String localityName;
	Handler handler;
	Location lastLocation;
	LocationProvider provider;
	private LocationManager locationMgr;
	/**
	 * Receives the location result and decides when the list page replaces the progress screen.
	 */
	private Handler handlerGPS;
	private InterstitialAd  interstitial;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        	               	 
        // The progress layout holds the screen while the location is pending; showEntriesPage
        // later swaps in the list layout.
        setContentView(R.layout.appinit_progressbar);
        setPreloaderScreen();
	    setAddClickButton();	        
	    
	    TextView messageUpdate = (TextView) findViewById(R.id.progressBarText);
    	messageUpdate.setText(getText(R.string.get_location_update).toString());
    	TextView messageText = (TextView) findViewById(R.id.messageText);
    	messageText.setVisibility(View.INVISIBLE);
    	this.setWritePreloaderMessages(false);
    	            	
    	getMyLocation();
    	
        // Keeps the soft keyboard closed when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) ;
        
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) { 
			localityId = extras.getString("localityId");
			localityName = extras.getString("localityName");
			if (DEBUG) Log.d(TAG, "localityId: " + localityId);
			if (DEBUG) Log.d(TAG, "localityName: " + localityName);
		}
				        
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
		// Runs after every edit with the whole field text, so each keystroke re-queries. Emptying
		// the field passes "" rather than null, which still adds the LIKE '%%' clause and adds no
		// footer.
		setupList(statusText.toString());
		   	
	    	// Reapplies the hint color once the field is empty and the hint shows again.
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
	   	// The views looked up below exist only in entries_list, so this layout must be set before
	   	// them.
	   	setContentView(R.layout.entries_list);
	   	if (DEBUG) Log.d(TAG, "EActivity showMainPage");
        /* Setup Buttons */
        setAddClickButton();
		TextView appTitle = (TextView) findViewById(R.id.titleText);
		appTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						// The title leads back to the locality list and finishes this activity, so
						// Back does not return here.
						Intent goToIntent = new Intent(
								getBaseContext(),
								LocalitiesActivity.class);
						startActivity(goToIntent);
						finish();
			}
		});

		editText = (EditText) findViewById(R.id.editText);
		textCount  = (TextView) findViewById(R.id.textCount);
		// A first count over the whole entries table; setupList(null) at the end overwrites it
		// with the filtered count.
		textCount.setText(mogooApp.getDataHelper().getCountDb("entries",null));
	    editText.addTextChangedListener(this);
	    editText.setHintTextColor(getResources().getColor(R.color.searchHintColor));

        listEntries = (ListView)findViewById(R.id.listEntries);
        listEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {		
        			// The id is the row's _id column, which SimpleCursorAdapter requires; it
        			// travels as a string extra along with the locality.
        			String entryId = Long.toString(id);
            		Intent entryIntent = new Intent(getApplicationContext(), EntryActivity.class);
            		entryIntent.putExtra("entryId", entryId); 
            		entryIntent.putExtra("localityId", localityId);
            		entryIntent.putExtra("localityName", localityName);
            		startActivity(entryIntent);
        		}
        	});
        // A null search builds the unfiltered locality list and is the one case that adds the
        // footer.
        this.setupList(null);
	}
	
    
    /**
     * Add all the entries to the list 
     * @param searchText
     */
    private void setupList(String searchText) {
    	// Example: localityId "7" with search "Dr's" gives el_id ='7' AND e_name LIKE '%Dr''s%'.
    	String setupListQuery = "el_id ='"+this.localityId+"'";
		// Doubling single quotes keeps the typed text inside the SQL string literal.
		if ( searchText!=null ) setupListQuery = setupListQuery+" AND e_name LIKE '%"+searchText.replace("'", "''")+"%'";
		if (DEBUG) Log.d(TAG, "setupListQuery: "+setupListQuery);	
		// The previous search's cursor is let go before the new one replaces it.
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		// Uses the coordinates held by the application object, which handlerGPS updates only when
		// a fix arrives.
		cursor = mogooApp.getDataHelper().getEntriesByDistance(setupListQuery, mogooApp.getLatCoord(), mogooApp.getLongCoord());
		//Find out how many rows you have in cursor
		int rowsCount = cursor.getCount();
				
        // Each call opens a new cursor and hands it to the activity to manage.
        startManagingCursor(cursor);
				
		// Example: 12 rows show "12 rezultate", 1 row shows "Un rezultat", 0 rows show the
		// not-found text.
		if (rowsCount >1){
			textCount.setText(Integer.toString(rowsCount)+" rezultate");
		}
		else if (rowsCount==1 ){
			textCount.setText("Un rezultat");
		}
		else if (rowsCount < 1 ){
			textCount.setText("Ooops...nu am gasit nimic.");
		}
	       
       // A new adapter is built for every query and bound to the new cursor.
       adapter = new SimpleCursorAdapter(this, R.layout.entries_list_row , cursor, FROM, TO);	       
	       
       // Only the null search from showEntriesPage reaches this; typed searches always pass a
       // string.
       if (searchText==null){
    	   
    	   LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	   View footerView =  inflater.inflate(R.layout.entries_list_footer, null, false);
    	   listEntries.addFooterView(footerView, null, false);
    	   
       }
       
       listEntries.setSelection(0);        
       listEntries.setAdapter(adapter);
       
	   // The listener is set again on every call and passes the current locality to the add
	   // screen.
	   Button addEntryButton = (Button) findViewById(R.id.addEntryButton);
	   addEntryButton.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent addEntryIntent = new Intent(getApplicationContext(), AddEntryActivity.class); 
			addEntryIntent.putExtra("localityId", localityId);
			addEntryIntent.putExtra("localityName", localityName);
			startActivity(addEntryIntent);
		}
    		 
    	 });

       if (DEBUG) Log.d(TAG, "EActivity setupList");  
    }
    
	/**
	 * Gets the current location, stores it in the app and then shows the entries page
	 */
    public void getMyLocation() {
    	locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 

    	handlerGPS = new Handler() { 
    			public void handleMessage(Message m) { 
    			if (DEBUG) Log.d(TAG,"Handler returned with message: " + m.toString());
    			if (m.what == 1) {
    				// arg1 and arg2 are integers in millionths of a degree; for example, 44432250
    				// becomes 44.43225.
    				double latAttr = m.arg1/1000000.0;
    				double longAttr = m.arg2/1000000.0;
    				mogooApp.setLatLongCoord(latAttr, longAttr, null, null);

    				}
    			// Runs whether or not a fix came back, so the list still appears, using the
    			// coordinates the application object already holds.
    			showEntriesPage();
    		}
    		}; //end of "handlerGPS"
    		LocationHelper lh = new LocationHelper(locationMgr, handlerGPS, TAG, false);
    		lh.getCurrentLocation(10);
    	}

    	/**
    	 * Compares by reference, so only the interstitial held in this activity's field is shown.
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
