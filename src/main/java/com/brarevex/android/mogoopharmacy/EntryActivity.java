/*
 * Shows one entry's details, lets this device rate it, and opens dial, map and edit screens from
 * it. onCreate reads entryId, counts a view and wires the title and edit links. onResume re-reads
 * the row each time the activity becomes visible, so changes saved on the edit screen appear when
 * it returns. crtRating, crtVotes and crtViews are loaded in onResume and read by onRatingChanged
 * to show a new average and store the vote. The rating bar is disabled once isVoted reports a vote
 * for this device's unique id.
 */
package com.brarevex.android.mogoopharmacy;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.StringTokenizer;

public class EntryActivity extends BaseActivity implements  RatingBar.OnRatingBarChangeListener {

	private static final String TAG = "EntryActivity";
	public static Boolean DEBUG = false;	
	/**
	 * Sent with the edit screen request and handed to setGmapLink.
	 */
	private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;
	String entryId;
	String crtRating;
	String crtVotes;
	/**
	 * Passed to setGmapLink with the map link details.
	 */
	private String REFERER = "Entry";
	/**
	 * Replaced by e_views when onResume loads the row.
	 */
	String crtViews = "0";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) ;
        
        setContentView(R.layout.entry);
        this.setHelpClickButton();
        TextView appTitle = (TextView) findViewById(R.id.titleText);
		appTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						// The title only finishes this activity, which returns to the list that
						// opened it.
						finish();
			}
		});

		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) { 
			// If no extras arrive, entryId stays null and no view is counted.
			entryId = extras.getString("entryId");
			/* Count a view of this entry */
			mogooApp.getDataHelper().addEntryView(entryId);
			if (DEBUG) Log.d(TAG, "entryId: " + entryId);
		}	 
		
		//when clicking the correct entry text
		TextView correctEntry = (TextView) findViewById(R.id.correctEntry);
		correctEntry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The edit screen gets only the entry id; onResume re-reads the row when this
				// activity is shown again.
				Intent editEntryIntent = new Intent(getApplicationContext(), EditEntryActivity.class); 
				editEntryIntent.putExtra("entryId", entryId);
				startActivityForResult(editEntryIntent,SECONDARY_ACTIVITY_REQUEST_CODE);		

			}
		});

    }

    public void onResume() {
        super.onResume();
        
        /**
         * Show the entry attributes
         */
        Cursor cursor = mogooApp.getDataHelper().getEntry(entryId);       
        TextView addressText = (TextView) findViewById(R.id.address);
        final Button phoneText1 = (Button) findViewById(R.id.phone1);
        final Button phoneText2 = (Button) findViewById(R.id.phone2);
        TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
        
        /* Rating Bar stuff*/
        votesText = (TextView) findViewById(R.id.votes);
        ratingBarText = (RatingBar) findViewById(R.id.rating);
        
        // When this device has already voted, the bar is disabled and no listener is attached, so
        // onRatingChanged never fires.
        if( mogooApp.getDataHelper().isVoted(mogooApp.getDeviceHelper().getUniqueId(), entryId)) {
        	ratingBarText.setClickable(false);
        	ratingBarText.setEnabled(false);
			if (DEBUG) Log.d(TAG, "voteddd");
        }
        else {	
        	ratingBarText.setClickable(true);
        	ratingBarText.setOnRatingBarChangeListener(this);
        }
  
        try
        {
        // Only the first row is read.
        if(cursor.moveToFirst()) { // move to the first record (we should have only one record here)
					crtRating = cursor.getString(cursor.getColumnIndex("e_rating"));
					crtVotes = cursor.getString(cursor.getColumnIndex("e_votes"));
					crtViews = cursor.getString(cursor.getColumnIndex("e_views"));
					// Setting the rating also notifies the listener attached above, not from a
					// touch, so onRatingChanged records no vote. The votes text below overwrites
					// the text it writes.
					ratingBarText.setRating(Float.parseFloat(crtRating));    
					
					/**
					 *  Split the phone field into up to 2 phones
					 */
					if (
						(cursor.getString(cursor.getColumnIndex("e_phone")) != null ) 
						&& ! (cursor.getString(cursor.getColumnIndex("e_phone")).equals("") )
						){
							String phoneField = cursor.getString(cursor.getColumnIndex("e_phone"));
							// Splits on spaces: "0211 0722" gives two buttons. With three numbers,
							// countTokens is 3, secondPhone stays "" and only the first number is
							// shown.
							StringTokenizer phoneFieldArray = new StringTokenizer(phoneField," ");
							int phonesCount = phoneFieldArray.countTokens();
							String firstPhone = phoneFieldArray.nextToken();
							String secondPhone = "";
							if ( phonesCount==2 ) {
								secondPhone = phoneFieldArray.nextToken();
							}
							
							// The count is taken after the nextToken calls, so it logs only the
							// tokens left over.
							if (DEBUG) Log.d(TAG, "phonesArr: "+ phoneFieldArray.countTokens());
							if (firstPhone != ""){
								phoneText1.setText(firstPhone);
								phoneText1.setClickable(true);
								phoneText1.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
										// ACTION_DIAL opens the dialer with the number filled in;
										// it does not place the call.
										Intent callIntent = new Intent(Intent.ACTION_DIAL);
									    callIntent.setData(Uri.parse("tel:"+phoneText1.getText().toString())); 
									    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									    startActivity(callIntent);
								}
								});
							}
							else {
								phoneText1.setVisibility(View.GONE);
								
							}
							
							if (secondPhone != ""){
								phoneText2.setText(secondPhone);
								phoneText2.setClickable(true);
								phoneText2.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
										Intent callIntent = new Intent(Intent.ACTION_DIAL);
									    callIntent.setData(Uri.parse("tel:"+phoneText2.getText().toString())); 
									    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									    startActivity(callIntent);
								}
								});
							}
							else {
								phoneText2.setVisibility(View.GONE);
								
							}
					}
					else {
						// INVISIBLE keeps the buttons' space in the layout, while GONE above
						// removes it.
						phoneText1.setVisibility(View.INVISIBLE);
						phoneText2.setVisibility(View.INVISIBLE);
					}
									
					// A non-empty address is shown as e_address and l_name joined by a comma and a
					// space.
					if ( cursor.getString(cursor.getColumnIndex("e_address")).equals("")) {
							addressText.setVisibility(View.GONE);
					}
					else {
						entryAddress = cursor.getString(cursor.getColumnIndex("e_address")) + ", " +cursor.getString(cursor.getColumnIndex("l_name"));
						addressText.setText(entryAddress);
					}

					pageTitle.setText(cursor.getString(cursor.getColumnIndex("e_name")));
		            
					/**
					 * display the map link using the entry's lat/long coordinates
					 */
					setGmapLink(cursor.getInt(cursor.getColumnIndex("el_id")), cursor.getString(cursor.getColumnIndex("e_name")), cursor.getString(cursor.getColumnIndex("e_address")), cursor.getString(cursor.getColumnIndex("e_phone")), Double.parseDouble(cursor.getString(cursor.getColumnIndex("e_lat"))), Double.parseDouble(cursor.getString(cursor.getColumnIndex("e_long"))), SECONDARY_ACTIVITY_REQUEST_CODE, REFERER);
					// Example: rating "4.5", votes "10" and views "3" give "4.5 (10 <votes label>)
					// / Vizualizari: 3".
					votesText.setText(crtRating+" ("+crtVotes+" "+getText(R.string.details_votes)+") / Vizualizari: "+crtViews);
					if (DEBUG) Log.d(TAG, "votes: "+crtVotes+": "+"rating: "+crtRating);
				}
            }
        finally
        { 
        	// Closes the cursor even if parsing a column throws.
        	cursor.close();
        }        
       
        if (DEBUG) Log.d(TAG, "ALActivity onResume");
    }

	
	/**
	 * votesText and ratingBarText are set in onResume and read by onRatingChanged.
	 */
	TextView votesText;
	RatingBar ratingBarText;
	String entryAddress;
	
		
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromTouch) {
		 // Example: crtRating "3.0", crtVotes "4" and a click of 5 give newVotes 5, divider 2 and
		 // newRating 4.0. With crtVotes "0", the divider is 1 and the click is added to crtRating.
		 // Only the text changes; the crt fields are not updated.
		 int numStars = ratingBarText.getNumStars();

		int newVotes = Integer.parseInt(crtVotes) + 1;
		float divider;
		if ( Integer.parseInt(crtVotes)==0 )
			divider = 1.0f;
		else 
			divider = 2.0f;
		Float newRating = ((Float.parseFloat(crtRating) + rating)/divider);
		votesText.setText(newRating+" ("+newVotes+" "+getText(R.string.details_votes)+") / Vizualizari: "+crtViews);
				
		 if (DEBUG) Log.d(TAG, "clicked: "+ Float.toString(rating) + " newRating: "+Float.toString(newRating) + " votes: "+Integer.toString(newVotes));
	
		 // A vote is stored only for a touch whose value differs from the current rating. This
		 // skips the programmatic setRating in onResume. The raw clicked value is what gets saved,
		 // not the displayed average.
		 if (fromTouch && Float.parseFloat(crtRating) != rating){
		 
			 // Disables the bar at once, so a second touch cannot store another vote while the
			 // screen is open.
			 ratingBarText.setClickable(false);
			 ratingBarText.setEnabled(false);
			 ratingBarText.setNumStars(numStars);
			 // Stores the clicked value as a string under this device's unique id and entryId.
			 mogooApp.getDataHelper().addVote(mogooApp.getDeviceHelper().getUniqueId(), entryId, Float.toString(rating));		
		 }
		
	}

	
}
