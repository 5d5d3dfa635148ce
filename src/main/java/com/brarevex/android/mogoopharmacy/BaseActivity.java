/*
 * Shared base for the app's screens. onCreate binds the application object, loads a font and
 * removes the title bar, and the class also supplies the options menu, the title-bar help and add
 * buttons, and the map link that opens the locator screen. Subclasses must call super.onCreate
 * before setContentView and then call the helper setters, because those look up views in the
 * subclass layout. The preloader animates a spinner image. A background thread then asks a
 * main-thread handler to cycle through four status messages until the list runs out or writing is
 * switched off.
 */
package com.brarevex.android.mogoopharmacy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BaseActivity extends Activity
{

	/**
	 * Application instance cast in onCreate; subclasses reach the data helper through it.
	 */
	MogooServApp mogooApp;
	private static final String TAG = "MogooBaseActivity";
	public static Boolean DEBUG = false;
	
	//Preloader
	ProgressBar myProgressBar;
	/**
	 * Index of the next preloader message; the handler reads and advances it, and the worker loop
	 * checks it against the four entries of mess.
	 */
	int thCounter = 0;
	/**
	 * Time the last message was shown; it starts at construction, so the first message appears
	 * only once more than offsetDateMillis has passed since the activity was created.
	 */
	long   iniTimeMillis = System.currentTimeMillis();
	/**
	 * Minimum gap in milliseconds between two message changes.
	 */
	long	offsetDateMillis = 3000;
	boolean writePreloaderMessages = true;
	String[] mess = {"Se sincronizeaza baza de date"    , 
	        		 "Aici vei gasi tot ce ai nevoie!"     ,
	        		 "In cateva momente vei fi redirectionat",
	        		 "Putina rabdare..."};
	
	
	Typeface pacifico;

	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mogooApp = (MogooServApp)getApplication();
		
		pacifico = Typeface.createFromAsset(getAssets(), "fonts/Pacifico/Pacifico.ttf");
		// Must come before setContentView, which subclasses call after super.onCreate returns; a
		// feature request after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		if (DEBUG)
		{
			Log.d(TAG, "BaseActivity onCreate");
		}
	}
	
	/**
	 * Menu implementation
	 * */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Only draw menu once the database has a version above 0
		if (Integer.parseInt(mogooApp.getDataHelper().getCurrentDbVersion()) > 0 )
		{
	    	MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu, menu);
		}
        
        // The menu is inflated only when the stored database version parses above 0, and true is
        // returned either way.
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
        case R.id.itemAddEntry:
        	startActivity(new Intent(getApplicationContext(), AddEntryActivity.class));           
            break;
        case R.id.itemAroundMe:
        	goToMyCurrentLocation(); 
            break;
        case R.id.itemLocalities:
        	startActivity(new Intent(getApplicationContext(), LocalitiesActivity.class));
        	break;
        case R.id.itemHelp:
        	showHelpScreen();
            break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }
	
	
	public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
	}
	

	public void setHelpClickButton()
	{
	    TextView titleQ = (TextView) findViewById(R.id.titleQ);
	    titleQ.setVisibility(View.VISIBLE);
	    // The help view is made visible and wired only on screens that call this after
	    // setContentView.
	    titleQ.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showHelpScreen();
			}
	    });
	}
	
	public void setAddClickButton()
	{
		TextView titleAdd = (TextView) findViewById(R.id.titleAdd);
		titleAdd.setVisibility(View.VISIBLE);
		titleAdd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				startActivity(new Intent(getApplicationContext(), AddEntryActivity.class));
			}
	    });
	}

	public void goToMyCurrentLocation()
	{
		Intent  gpsIntent = new Intent(getApplicationContext(), GPSLocatorActivity.class);
        gpsIntent.putExtra("latCoord",0.0);
        gpsIntent.putExtra("longCoord",0.0);
        gpsIntent.putExtra("address","");
        gpsIntent.putExtra("phone","");
        gpsIntent.putExtra("categoryId",0);
        gpsIntent.putExtra("localityId",0);
        gpsIntent.putExtra("locationTitle","Eu");
        gpsIntent.putExtra("intentReferer","AroundMe");
		// The reply goes to the calling subclass's onActivityResult; the entry screens do not
		// check the request code, so it is treated like a map-link reply.
		startActivityForResult(gpsIntent, 0);
	}
	
	public void showHelpScreen()
    {
    	Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
		startActivity(helpIntent);
    }
	
	   public void setGmapLink( final int localityId,
			   					final String locationTitle,
	                            final String address, 
	                            final String phone, 
	                            final double latCoord, 
	                            final double longCoord,
	                            final int SECONDARY_ACTIVITY_REQUEST_CODE,
	                            final String REFERER )
	   {
		   // The layout must contain a gmapLink view; the cast is to TextView, so a Button with
		   // that id also fits.
		   TextView gmapLink  =  (TextView) findViewById(R.id.gmapLink);
		   
		   // All arguments are final and captured by the listener, so the intent carries the
		   // values given at registration even if the form changes later; a later call replaces
		   // the listener.
		   gmapLink.setOnClickListener(new View.OnClickListener() {
			   
				public void onClick(View v) {
					Intent  gpsIntent = new Intent(getApplicationContext(), GPSLocatorActivity.class);
					gpsIntent.putExtra("latCoord",latCoord);
					gpsIntent.putExtra("longCoord",longCoord);
					gpsIntent.putExtra("locationTitle",locationTitle);
					gpsIntent.putExtra("localityId",localityId);
					gpsIntent.putExtra("address",address);
					gpsIntent.putExtra("phone",phone);
					gpsIntent.putExtra("intentReferer",REFERER);
			                
							
					startActivityForResult(gpsIntent, SECONDARY_ACTIVITY_REQUEST_CODE);
			    }
			});
	    }
	   
	   
	   
	 
	   
	 
    public void setWritePreloaderMessages(final Boolean write )
	{		
		writePreloaderMessages = write;
	}
		 
	public boolean getWritePreloaderMessages()
	{		
		return writePreloaderMessages;
	}
    
    
    /**
     * Starts the spinner rotation, shows the welcome text, then starts the worker thread; the
     * layout must hold progressbar_default and messageText.
     */
    public void setPreloaderScreen(){
		
		//Add rotation animation
		RotateAnimation anim = new RotateAnimation(0.0f, 350.0f, 30f, 30f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(800);
         
        // Start animating the image
        final ImageView splash = (ImageView) findViewById(R.id.progressbar_default);
        splash.startAnimation(anim);
		
		//show loading message
		setPreloaderTextMessage(getText(R.string.welcome).toString());
		
		//run dynamic messages
		new Thread(myThread).start();
		
	}
	
		 
	//set Message
	public void setPreloaderTextMessage (final String mess)
	{
		
		TextView messageUpdate = (TextView)findViewById(R.id.messageText);
		messageUpdate.setText(mess);
	} 
	 
	private Runnable myThread = new Runnable() {
         
    	// Created during the activity's field initialisation, so it binds to the looper of the
    	// thread that constructs the activity, and handleMessage updates the TextView there rather
    	// than on the worker thread.
    	Handler myHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                     
            		final long currentTimeMillis = System.currentTimeMillis();
            		// Example: ticks come every 10000 ms. If the first tick arrives 1000 ms after
            		// construction, 1000 is not over 3000, so nothing changes. The next tick, at
            		// about 11000 ms, shows mess[0], sets thCounter to 1 and resets the clock, and
            		// each later tick shows the next message.
            		if(currentTimeMillis > (iniTimeMillis+offsetDateMillis))
            		 {
            			 setPreloaderTextMessage(mess[thCounter]);
            			 thCounter++;
        				 iniTimeMillis = currentTimeMillis;
            		 }
            		
            		Log.d(TAG,  Long.toString(currentTimeMillis)+"::"+Long.toString(iniTimeMillis)+"::"+Integer.toString(thCounter));
                    super.handleMessage(msg);
            }
     };
      
        	public void run() {
        		
        		// Stops after four messages or once setWritePreloaderMessages(false) is called;
        		// each pass posts one tick and sleeps 10 s, and an interrupted sleep is swallowed
        		// so the loop carries on.
        		while(thCounter<4 && getWritePreloaderMessages())
        		{
        			try {
	                    myHandle.sendEmptyMessage(0);
	                    Thread.sleep(10000);
        			} catch (Throwable t) {
        			 
        			}
        		}
        	}
        };
	
}
