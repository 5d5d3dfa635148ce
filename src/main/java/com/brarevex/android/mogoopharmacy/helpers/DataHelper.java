/*
 * Keeps the pharmacy app's local SQLite data: a key/value settings table, two text flags, the
 * entries and localities, a buffer of pending changes and a log of votes. On first open, only the
 * settings and flag tables are built. `createDataBase` then downloads the full database file from
 * the address stored in settings and writes it over the local file. Later server replies carry
 * batches of SQL text, which `updateDb` runs before it stores the new version keys. Local votes,
 * views and entry edits are queued as buffer rows: `getBuffer` turns the ten lowest ids into JSON,
 * and `flushBufferDb` deletes the ids the server sends back. Steps report back through JSON
 * strings with error, warning and notice keys, and callers also read the `showProgressBar` and
 * `queryMessage` fields.
 */
package com.brarevex.android.mogoopharmacy.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one `DbHelper`, and every query opens its database through it. A `Cursor`
 * that a method returns belongs to the caller, who must close it.
 */
public class DataHelper {
	
	private static final String TAG = "MogooDataHelper";
	/**
	 * A static switch shared by all instances that only gates the `Log.i` calls. The debug log in
	 * `setReturnMessage` and the error log in `writedb` are written whatever its value.
	 */
	public static Boolean DEBUG = false;

	SQLiteDatabase db;
	public final DbHelper dbHelper;

	private static final String DATABASE = "brarevex_pharmacy.db";
	/**
	 * Raising this makes `SQLiteOpenHelper` run `onUpgrade` the next time it opens a file created
	 * at a lower version.
	 */
	static final int VERSION = 2;
	
	/**
	 * Static and overwritten by each constructor, so `checkDataBase` and `copyDataBase` point at
	 * the same file that `DbHelper` opens.
	 */
	private static String DB_PATH = "/data/data/com.brarevex.android.mogoopharmacy/databases/";
	public static final String DIR_PATH = "/brarevex/brarevex_pharmacy/";
	/**
	 * Composed once, when the class loads, from the external storage directory and `DIR_PATH`.
	 */
	public static final String FULL_PATH = Environment.getExternalStorageDirectory()+DIR_PATH;
	/**
	 * Sits between the stored `currentUrl` and the database file name in the download address that
	 * `copyDataBase` builds.
	 */
	private static String URL_SERVER_DB = "_db/";
	/**
	 * Written as the first `currentUrl` setting by `createReadOnlyTable`; `updateDb` can replace
	 * the stored value later.
	 */
	private static String URL_SERVER = "http://pharmacy-api.example/apipharmacy/api/";	
	
	//settings
	public static final String TABLE_SETTINGS = "app_settings";
	/**
	 * Key/value rows that `createReadOnlyTable` inserts with text values, read by key in
	 * `getCurrentSettings` and changed by key in `setCurrentSettings`.
	 */
	public static final String S_ID="_id";
	public static final String S_KEY="s_key";
	public static final String S_VALUE="s_value";
	
	//readonly
	public static final String TABLE_READONLY = "app_readonly";
	/**
	 * Holds the `isOldDbVersion` and `isFirstRunning` flags as text, which the getters turn into
	 * booleans with `Boolean.parseBoolean`.
	 */
	public static final String R_ID="_id";
	public static final String R_KEY="r_key";
	public static final String R_VALUE="r_value";
	
	//localities
	public static final String TABLE_LOCALITIES = "localities";
	public static final String L_ID="_id";
	public static final String L_NAME = "l_name";
	public static final String L_SHOW = "l_show";
	public static final String L_DATETIME = "l_datetime";
	
	//entries
	public static final String TABLE_ENTRIES = "entries";
	/**
	 * `E_VIEW_DISTANCE` is not read from the table: it names the third column of the cursor that
	 * `getEntriesByDistance` builds. `EL_ID` and `EC_ID` are the join keys to localities and
	 * categories in `getEntry`.
	 */
	public static final String E_ID = "_id";
	public static final String E_NAME = "e_name";
	public static final String E_ADDRESS = "e_address";
	public static final String E_PHONE = "e_phone";
	public static final String E_LAT = "e_lat";
	public static final String E_LONG = "e_long";
	public static final String E_RATING = "e_rating";
	public static final String E_DATETIME = "e_datetime";
	public static final String E_VIEWS = "e_views";
	public static final String E_VOTES = "e_votes";
	public static final String E_VIEW_DISTANCE = "e_distance";
	public static final String EL_ID="el_id";
	public static final String EC_ID="ec_id";
	public static final String EU_ID="eu_id";	
	
	//users
	public static final String TABLE_USERS = "users";
	public static final String U_ID="_id";
	public static final String U_NAME = "u_name";
	public static final String U_DATETIME = "u_datetime";

	//buffer
	public static final String TABLE_BUFFER = "buffer";
	/**
	 * Each buffer row describes one pending change. It holds an operation word, a target table and
	 * up to eight name/value pairs, in which each `B_FIELDn` holds a column name and `B_VALUEn`
	 * its value.
	 */
	public static final String B_ID="_id";
	public static final String B_OP = "b_op";
	public static final String B_LIVE = "b_live";
	public static final String B_TABLE = "b_table";
	public static final String B_KEY = "b_key";
	public static final String B_QUERY = "b_query";
	public static final String B_FIELD1 = "b_field1";
	public static final String B_VALUE1 = "b_value1";
	public static final String B_FIELD2 = "b_field2";
	public static final String B_VALUE2 = "b_value2";
	public static final String B_FIELD3 = "b_field3";
	public static final String B_VALUE3 = "b_value3";
	public static final String B_FIELD4 = "b_field4";
	public static final String B_VALUE4 = "b_value4";
	public static final String B_FIELD5 = "b_field5";
	public static final String B_VALUE5 = "b_value5";
	public static final String B_FIELD6 = "b_field6";
	public static final String B_VALUE6 = "b_value6";
	public static final String B_FIELD7 = "b_field7";
	public static final String B_VALUE7 = "b_value7";
	public static final String B_FIELD8 = "b_field8";
	public static final String B_VALUE8 = "b_value8";
	public static final String B_DATETIME = "b_datetime";
	
	//votes_log
	public static final String TABLE_VOTES_LOG = "votes_log";
	/**
	 * One row per vote, keyed by device and entry; `isVoted` looks up this pair.
	 */
	public static final String VL_ID = "_id";
	public static final String VL_DEVICE_ID = "vl_device_id";
	public static final String VL_ENTRY_ID = "vl_entry_id";
	public static final String VL_DATETIME = "vl_datetime";
	
	/**
	 * Starts true; `updateDb` sets it to false only after a batch has run without any failed
	 * statement.
	 */
	public boolean showProgressBar = true;
	/**
	 * `updateDb` sets this to "Updating: " plus the name of the batch it is running, so callers
	 * can read it to see which batch is in progress.
	 */
	public String queryMessage = "";
	
	private Context myContext;
	
	/**
	 * Building `DbHelper` does not open the file: `SQLiteOpenHelper` opens it on the first
	 * `getReadableDatabase` or `getWritableDatabase` call. `DB_PATH` is taken from
	 * `getDatabasePath`, so the path checks match where the helper opens.
	 */
	public DataHelper(Context context) {
		dbHelper = new DbHelper(context);
		myContext = context;
		DB_PATH = context.getDatabasePath(DATABASE).getParent() + "/";
		if (DEBUG) {Log.i(TAG, "Initialized data");}
	}
	
	/**
	 * An inner (non-static) class, because `onCreate` calls the outer `createReadOnlyTable`.
	 */
	public class DbHelper extends SQLiteOpenHelper {
		Context context;
		public DbHelper(Context context) {
			super(context, DATABASE, null, VERSION);
			this.context = context;
			if (DEBUG) {Log.i(TAG, "DbHelper init");}
		}
		
		/**
		 * Runs only when the file does not exist yet. Both flags start as "true", so a fresh
		 * install reports a first run on an old database version.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (DEBUG) {Log.i(TAG, "Creating database: " + DATABASE);}
			createReadOnlyTable(db,"true","true");
		}

		/**
		 * Both updates touch only the rows that already exist; no table is dropped or created, and
		 * a key with no row stays missing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (DEBUG) {Log.i(TAG, "DbHelper onUpgrade");}
			
			// The database being opened can't be read through this helper nor copied over, so the
			// settings go back to a first run's and the first-run download replaces it.
			db.execSQL("UPDATE "+TABLE_SETTINGS+" SET "+S_VALUE+"=? WHERE "+S_KEY+" IN (?,?)",
					new Object[] { "0", "currentDbVersion", "lastKeyUpdate" });
			db.execSQL("UPDATE "+TABLE_READONLY+" SET "+R_VALUE+"=? WHERE "+R_KEY+" IN (?,?)",
					new Object[] { "true", "isOldDbVersion", "isFirstRunning" });
		}
	}
	
	/**
	 * Later calls reopen the database, because each method asks the helper for it again.
	 */
	public void close() {
		dbHelper.close();
	}
	
	
	/**
	 * A thin wrapper over `SQLiteDatabase.query`. It returns null when the query throws, so
	 * callers must check for null before moving the cursor.
	 */
	public Cursor getData(String table, String[] columns, String where,String[] selectionArgs,String groupBy,String having,String orderBy)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = null;		
		try 
		{			
			cursor = db.query( table,columns,where,selectionArgs,groupBy,having,orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * The `LEFT JOIN`s keep the entry even when its category or locality row is missing; the
	 * `c_name` and `l_name` columns are then null. At most one row comes back, and the cursor sits
	 * before it, so callers must move to it first.
	 */
	public Cursor getEntry(String entryId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String queryStr = 	"SELECT categories.c_name, " +
							TABLE_LOCALITIES+"."+L_NAME+", "+
							TABLE_ENTRIES+".* " +
							"FROM "+TABLE_ENTRIES+" " +
							"LEFT JOIN categories ON "+TABLE_ENTRIES+"."+EC_ID+" = categories._id  " +
							"LEFT JOIN "+TABLE_LOCALITIES+" ON "+TABLE_ENTRIES+"."+EL_ID+" = "+TABLE_LOCALITIES+"."+L_ID+" " +
							"WHERE "+TABLE_ENTRIES+"."+E_ID+" = ? " +
							"LIMIT 1";
		try {	
			cursor = db.rawQuery(queryStr,new String[] { String.valueOf(entryId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Reads every entry that `where` allows, measures its distance from the given point in meters
	 * and returns a cursor sorted nearest first. `where` is raw SQL text put into the query, and
	 * null means all rows. The result is an empty cursor when no row matches and null when
	 * anything throws.
	 */
	public Cursor getEntriesByDistance(String where, Double latCoord, Double longCoord) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
        String queryStr = "SELECT * FROM "+TABLE_ENTRIES+ ( where!=null ? " WHERE "+where+" " : "")  +" ORDER BY "+E_ID+" ASC";
		try {
			Cursor crs = db.rawQuery(queryStr,null);
	        MatrixCursor returnCursor = new MatrixCursor(new String[] { E_ID, E_NAME, E_VIEW_DISTANCE });
	        // rows of [id, name, distance in meters]
	        ArrayList<Object> tmpArray = new ArrayList<Object>();
	        
	        // A fresh cursor sits before its first row, so this `moveToNext` both tests for data
	        // and moves to row one. With no rows, the empty `returnCursor` is returned.
	        if( crs.moveToNext() ) {
	        	Double latCoordRow;
	        	Double longCoordRow;
	        	// A one-element array that is reused for each row, because `distanceBetween`
	        	// writes the distance into index 0.
	        	float[] curDist = new float[1];
	        	do {
	        		int idRow = crs.getInt(crs.getColumnIndex(E_ID));
	        		String eNameRow = crs.getString(crs.getColumnIndex(E_NAME));
	        		
	        		latCoordRow = crs.getDouble(crs.getColumnIndex(E_LAT));
	        		longCoordRow = crs.getDouble(crs.getColumnIndex(E_LONG));
	        		Location.distanceBetween(latCoord, longCoord, latCoordRow, longCoordRow, curDist);
	                ArrayList<Object> tmpArrayToCursor = new ArrayList<Object>();
	                tmpArrayToCursor.add(idRow);
	                tmpArrayToCursor.add(eNameRow);
	                // The float is boxed into a new `Float` here, so reusing `curDist` on the next
	                // row does not change values already stored.
	                tmpArrayToCursor.add(curDist[0]);
	                tmpArray.add(tmpArrayToCursor);
	                if (DEBUG) {Log.i(TAG, "curDistance: "+eNameRow+" : "+curDist[0]);}
	        	} while( crs.moveToNext() );
	        	
                // Sorts by the distance in element 2, read back through `toString`.
                // `Collections.sort` is stable and rows arrive in ascending id order, so two
                // entries at the same distance stay in id order.
                Collections.sort(tmpArray, new Comparator<Object>() {
                    @Override
                    public int compare(final Object lhs, Object rhs) {
                        ArrayList<Object> l = (ArrayList<Object>) lhs;
                        ArrayList<Object> r = (ArrayList<Object>) rhs;
                        Double tmpL = Double.parseDouble( l.get(2).toString() );
                        Double tmpR = Double.parseDouble( r.get(2).toString() );
                        return tmpL.compareTo( tmpR );
                    }
                });
	        	
	        	for( Object tmpObject : tmpArray ) {
	        		ArrayList<Object> tmpArrayToCursor = (ArrayList<Object>)tmpObject;
	        		double distance = Double.parseDouble( tmpArrayToCursor.get(2).toString() );
	        		// The third column becomes display text from `getDistance`: for example,
	        		// 1234.5 meters becomes "Distanta: 1.23 km".
	        		returnCursor.addRow(new Object[] { tmpArrayToCursor.get(0), tmpArrayToCursor.get(1), getDistance(distance) });
	        	}
	        	    			
			}
	        crs.close();
	        return returnCursor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Drops the whole table rather than its rows, then closes the database. The next call to the
	 * helper opens it again.
	 */
	public void delete(String table)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DROP TABLE " + table);
		db.close();
	}
	
	/**
	 * Returns a JSON message string. When the file already opens, the message is the notice
	 * "Database already exists" and nothing is downloaded; otherwise the file is downloaded and a
	 * failure comes back as an `IOException` wrapping the cause.
	 */
	public String createDataBase() throws IOException
	{
	  	boolean dbExist = checkDataBase();
	  	String message;
	  	if (DEBUG) {Log.i(TAG, "createDataBase");}
	  	if(dbExist)
	  	{
	  		// database already exists
	  		if (DEBUG) {Log.i(TAG, "createDataBase: dbExists");}
	  		message = setReturnMessage(null,null,"Database already exists");
	  	} else {
	  		//By calling this method an empty database will be created into the default system path
	        //of your application so we are gonna be able to overwrite that database with our database.
	    	dbHelper.getReadableDatabase();
	 
	    	try {
	    		message = copyDataBase();
	        	if (DEBUG) {Log.i(TAG, "createDataBase: tryCopyDb");}
	    	} catch (IOException e) {
	 
	    		throw new IOException("Error copying database", e);
	     	}
	  	}
	  	return message;
	}

	/**
	 * Reports whether the file at `DB_PATH` opens read-only. Any `SQLiteException` counts as
	 * "missing", and a handle that did open is closed at once.
	 */
	public boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		try{
    		String myPath = DB_PATH + DATABASE;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		//database doesn't exist yet.
    	}
      	if (DEBUG) {Log.i(TAG, "checkDataBase checkDB: "+checkDB);}
    	if(checkDB != null){
    		checkDB.close();
    	}
    	return checkDB != null;
	}
	
	public String copyDataBase() throws IOException
	{
		// The address is built while the helper is still open, because `getCurrentUrl` reads it
		// from the settings table, and only then is the helper closed.
		URL url = new URL(getCurrentUrl() + URL_SERVER_DB+DATABASE);
		
		String outFileName = DB_PATH + DATABASE;
		// the downloaded file replaces the database: let go of the open connection first
		dbHelper.close();
	 
		URLConnection ucon = url.openConnection();
    	 
        InputStream myInput = ucon.getInputStream();
        	 
    	//	Wrap the stream in a BufferedInputStream
    	BufferedInputStream bis =new BufferedInputStream(myInput);	
    		  
    		// Read bytes to the Buffer until there is nothing more to read(-1)
    	ByteArrayBuffer baf = new ByteArrayBuffer(50);
    	int current = 0;
    	// Reads one byte at a time into a buffer that starts at 50 bytes and grows. The whole
    	// response is held in memory before the file is opened, so a read that fails leaves the
    	// old file as it was.
    	while ((current = bis.read()) != -1) {
    	  baf.append((byte) current);
    	}
    	
    	//Open the empty db as the output stream
    	File file = new File(outFileName);
    	// Opening the stream truncates the existing database file before the downloaded bytes are
    	// written.
    	FileOutputStream myOutput = new FileOutputStream(file);
    	myOutput.write(baf.toByteArray());
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    	
    	if (DEBUG) {Log.i(TAG, "copyDataBase output: "+myOutput.toString());}
    	
    	return setReturnMessage(null,null,"Update completed");
	}	
	
	/**
	 * Creates the settings and flag tables if they are absent, then inserts their default rows.
	 * The inserts run whether or not the rows exist, so a second call adds a second row for each
	 * key. The two flag arguments are put into the SQL text, so plain "true" or "false" is
	 * expected.
	 */
	public void createReadOnlyTable(SQLiteDatabase db,String isOldDbVersion,String isFirstRunning)
	{
		ArrayList<String> sqlDump = new ArrayList<String>();
		String sqlQuery = "";
		
		sqlDump.add("CREATE TABLE IF NOT EXISTS "+TABLE_SETTINGS+" ("+S_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+S_KEY+" TEXT NOT NULL,"+S_VALUE+" TEXT NOT NULL );");
		sqlDump.add("INSERT INTO "+TABLE_SETTINGS+" ("+S_KEY+","+S_VALUE+") VALUES ('currentDbVersion','0');");
		sqlDump.add("INSERT INTO "+TABLE_SETTINGS+" ("+S_KEY+","+S_VALUE+") VALUES ('currentUrl','"+URL_SERVER+"');");
		sqlDump.add("INSERT INTO "+TABLE_SETTINGS+" ("+S_KEY+","+S_VALUE+") VALUES ('lastDbUpdate','0000-00-00 00:00:00');");
		sqlDump.add("INSERT INTO "+TABLE_SETTINGS+" ("+S_KEY+","+S_VALUE+") VALUES ('cacheUpdateState','true');");
		sqlDump.add("INSERT INTO "+TABLE_SETTINGS+" ("+S_KEY+","+S_VALUE+") VALUES ('lastKeyUpdate','0');");
		
		sqlDump.add("CREATE TABLE IF NOT EXISTS "+TABLE_READONLY+" ("+R_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+R_KEY+" TEXT NOT NULL,"+R_VALUE+" TEXT NOT NULL );");
		sqlDump.add("INSERT INTO "+TABLE_READONLY+" ("+R_KEY+","+R_VALUE+") VALUES ('isOldDbVersion','"+isOldDbVersion+"');");
		sqlDump.add("INSERT INTO "+TABLE_READONLY+" ("+R_KEY+","+R_VALUE+") VALUES ('isFirstRunning','"+isFirstRunning+"');");

		// Runs the statements in list order, so each `CREATE TABLE` comes before the inserts into
		// that table.
		for(int i=0;i<sqlDump.size();i++)
		{
			sqlQuery = sqlDump.get(i);
			if (DEBUG) {Log.i(TAG, "Execute query: "+sqlQuery);}			
			db.execSQL(sqlQuery);
		}
	}
	
	/**
	 * Ignores `result` and the message from `createDataBase`; it returns "" whether or not the
	 * copy worked, and errors only reach the log.
	 */
	public String writedb(String result)
	{	
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "error Creating database: "+e.toString());
		}
		return "";
	}


	public void setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
	}
	
	public boolean getShowProgressBar() {
		if (DEBUG) {Log.i(TAG, "showProgressBar: "+Boolean.toString(showProgressBar));}
		return showProgressBar;
	}
	
	public void setQueryMessage(String message) {
		queryMessage = message;
	}
	
	public String getQueryMessage() {
		return queryMessage;
	}
	
	/**
	 * Returns the count as text. `COUNT(*)` yields one row even for an empty table, so an empty
	 * table gives "0" from the query itself. `where` is raw SQL, and null counts the whole table.
	 */
	public String getCountDb(String table,String where) {
		String counter;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String whereSql = "";
		if (where != null) {
			whereSql = "WHERE "+where;
		}
		if (DEBUG) {Log.i(TAG, "getCountDbWhere: "+where);}
		Cursor crs = db.rawQuery("SELECT COUNT(*) AS counter FROM " + table+" "+whereSql,null);
		try {
			if(crs.moveToNext()) {
				if (DEBUG) {Log.i(TAG, "getCountDb: "+crs.getString(0));}
				counter = crs.getString(0);
			} else {
				counter = "0";
			}
			return counter;
		} finally {
			crs.close();
		}
	}
	
	/**
	 * `Boolean.parseBoolean` gives false for a missing row (null) and for any text other than
	 * "true" in any letter case.
	 */
	public boolean getIsFirstRunning() {
		return Boolean.parseBoolean(getCurrentSettings(TABLE_READONLY, R_KEY, R_VALUE, "isFirstRunning"));
	}
	
	public void setIsFirstRunning(String isFirst) {
		setCurrentSettings(TABLE_READONLY, R_KEY, R_VALUE, isFirst, "isFirstRunning");
	}
	
	public boolean getIsOldDbVersion() {
		return Boolean.parseBoolean(getCurrentSettings(TABLE_READONLY, R_KEY, R_VALUE, "isOldDbVersion"));
	}
	
	public void setIsOldDbVersion(String isOld) {
		setCurrentSettings(TABLE_READONLY, R_KEY, R_VALUE, isOld, "isOldDbVersion");
	}	
	
	/**
	 * Each settings getter returns null when no row has its key.
	 */
	public String getCurrentDbVersion() {
		return getCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, "currentDbVersion");
	}

	public String getLastDbUpdate() {
		return getCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, "lastDbUpdate");
	}
	
	public String getLastKeyUpdate() {
		return getCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, "lastKeyUpdate");
	}
	
	public void setLastKeyUpdate(String updateKey) {
		setCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, updateKey, "lastKeyUpdate");
	}

	public String getCurrentUrl() {
		return getCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, "currentUrl");
	}
	
	public boolean needCacheUpdate() {
		return Boolean.parseBoolean(getCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, "cacheUpdateState"));
	}
	
	public void setNeedCacheUpdate(String state) {
		setCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, state, "cacheUpdateState");
	}

	public void setCurrentDbVersion(String dbVer) {
		setCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, dbVer, "currentDbVersion");
	}

	public void setCurrentUrl(String url) {
		setCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, url, "currentUrl");
	}
	
	public void setLastDbUpdate(String dbVer) {
		setCurrentSettings(TABLE_SETTINGS, S_KEY, S_VALUE, dbVer, "lastDbUpdate");
	}

	
	/**
	 * Table and column names are put into the SQL text, and only the key value is bound. The value
	 * comes from the first row the cursor returns, or null when none match.
	 */
	public String getCurrentSettings(String table, String key, String value, String kVal) {
		String result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor crs = db.rawQuery("SELECT "+value+" FROM " + table + " WHERE "+key+" = ?",new String[] { String.valueOf(kVal) });
		try {
			if(crs.moveToNext()) {
				if (DEBUG) {Log.i(TAG,  kVal + " :: " + crs.getString(0));}
				result = crs.getString(0);
			}
			return result;
		} finally {
			crs.close();
		}
		
	}
	
	/**
	 * Updates every row whose key matches and inserts nothing, so a key without a row stays
	 * missing. `String.valueOf` turns a null value into the text "null".
	 */
	public void setCurrentSettings (String table, String key,String valueField, String value,String whereKey) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("UPDATE "+table+" SET  "+valueField+"=? WHERE "+key+" = ?",
				new Object[] { String.valueOf(value), String.valueOf(whereKey) } );
	}	

	
	/**
	 * Expects a JSON object with `currentDbVersion`, `currentUrl`, `lastDbUpdate`, `lastKeyUpdate`
	 * and `querys`, where `querys` maps a batch name to an array of SQL statements. Without
	 * `currentDbVersion` it returns the error "Host down"; any other missing key raises
	 * `JSONException`, which becomes an error message. Statements run one by one with no
	 * transaction, so those already run stay applied when a later one fails.
	 */
	public String updateDb(String result)
	{
		JSONObject jsonObj;
		String message = null;
		
		if (DEBUG) {Log.i(TAG, "populate begin");}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		try {
			jsonObj = new JSONObject(result);
			
			if (!jsonObj.has("currentDbVersion")) {
				return setReturnMessage("Host down",null,null);
			}
			
			JSONObject querysObject = jsonObj.getJSONObject("querys");
			String currentDbVersion = jsonObj.getString("currentDbVersion");
			String currentUrl = jsonObj.getString("currentUrl");
			String lastDbUpdate = jsonObj.getString("lastDbUpdate");
			String lastKeyUpdate = jsonObj.getString("lastKeyUpdate");
			
			if (DEBUG) {Log.i(TAG, "jsonObj: "+querysObject.toString());}
			if (DEBUG) {Log.i(TAG, "jsonObj: "+currentDbVersion);}
			if (DEBUG) {Log.i(TAG, "jsonObj: "+currentUrl);}
			if (DEBUG) {Log.i(TAG, "jsonObj: "+lastDbUpdate);}
			if (DEBUG) {Log.i(TAG, "jsonObj: "+lastKeyUpdate);}		
			
			// `names()` and `toJSONArray(names)` give parallel arrays, so index i pairs a batch
			// name with its statements.
			JSONArray querysKeyArray = querysObject.names();
			JSONArray querysValArray = querysObject.toJSONArray(querysKeyArray);
			
			for (int i=0;i<querysValArray.length();i++) {
				// Reading the value with `getString` and parsing it again accepts either a JSON
				// array or a string holding array text.
				JSONArray rootArray = new JSONArray( querysValArray.getString(i) );
				
				setQueryMessage("Updating: "+querysKeyArray.getString(i));
				for (int k=0;k<rootArray.length();k++) {
					if (DEBUG) {Log.i(TAG, "Execute query: " + rootArray.getString( k ));}
					try {
						db.execSQL(rootArray.getString( k ));
					} catch (Exception e) {
						e.printStackTrace();
						// The loop goes on after a failure, and only the last failure's message is
						// kept.
						message = setReturnMessage(e.toString(), null, null);
					}
				}
			}
			// a failed statement keeps the versions, so the next update fetches these again
			if (message != null) {
				return message;
			}
			// Reached only when every statement succeeded, so the four keys are never stored for a
			// partly applied batch.
			setCurrentDbVersion(currentDbVersion);
			setCurrentUrl(currentUrl);
			setLastDbUpdate(lastDbUpdate);
			setLastKeyUpdate(lastKeyUpdate);
			if (DEBUG) {Log.i(TAG, "phoneLastKeyUpdated: " + getLastKeyUpdate());}
			
			message = setReturnMessage(null, null, "Update completed");
			setShowProgressBar(false);
			if (DEBUG) {Log.i(TAG, "showProgressBar: "+Boolean.toString(getShowProgressBar()));}
		} catch (JSONException e) {
			e.printStackTrace();
			message = setReturnMessage(e.toString(), null, null);
		}
		
		return message;
			
	}
	
	/**
	 * Returns false when the buffer table has at least one row; `LIMIT 1` stops the query after
	 * the first row.
	 */
	public boolean isEmptyBuffer() {
		
		Cursor crs = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db != null) {
			crs = db.rawQuery("SELECT "+B_ID+" FROM "+TABLE_BUFFER+" ORDER BY "+B_ID+" ASC LIMIT 1", null);
		}
		if (crs == null) {
			return true;
		} else if (!crs.moveToNext()) {
			crs.close();
			return true;
		} else {
			crs.close();
			return false;
		}
		
	}
	
	/**
	 * `getData` has no separate limit argument, so `LIMIT 1` rides at the end of the order text.
	 * If `getData` returns null, the call on `crs` throws, and the catch reports "not voted".
	 */
	public boolean isVoted(String deviceId, String entryId) {
		Cursor crs = getData(TABLE_VOTES_LOG, null, VL_ENTRY_ID+"=? AND "+VL_DEVICE_ID+"=?",
				new String[] { String.valueOf(entryId), String.valueOf(deviceId) }, null, null, VL_ID+" ASC LIMIT 1");
		boolean isVoted;
		try {
			isVoted = crs.moveToFirst();
			crs.close();
		} catch (Exception e) {
			e.printStackTrace();
			isVoted = false;
		}
		return isVoted;
	}

	/**
	 * Runs four statements in order with no transaction: two buffer rows, then the local vote log
	 * row, then the entry update. If one fails, the rows already written stay and the method
	 * returns false.
	 */
	public boolean addVote(String deviceId,String entryId,String rating) {
		boolean success;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sqlQueryLocalInsertVotesLog = "INSERT INTO "+TABLE_VOTES_LOG+" ("+VL_DEVICE_ID+","+VL_ENTRY_ID+","+VL_DATETIME+") VALUES (?,?, datetime('now') );";
		// SQLite evaluates every `SET` expression against the old row, so the `CASE` sees the vote
		// count from before the increment. For example, an old rating of 4 with no votes and a
		// vote of 2 gives (4+2)/1 = 6; with votes already cast, (4+2)/2 = 3.
		String sqlQueryLocalUpdateEntries = "UPDATE "+TABLE_ENTRIES+" SET "+E_VOTES+" = "+E_VOTES+"+1, "+E_RATING+"=( ("+E_RATING+"+?)/(CASE WHEN "+E_VOTES+" = 0 THEN 1 ELSE 2 END) ) WHERE "+E_ID+" = ?";		
		// No column is in scope inside this `VALUES` list, so SQLite reads the double-quoted words
		// as text values.
		String sqlQueryVL_LOG = "INSERT INTO "+TABLE_BUFFER+" ( "+B_OP+","+B_LIVE+","+B_TABLE+","+B_FIELD1+","+B_VALUE1+","+B_FIELD2+","+B_VALUE2+","+B_DATETIME+" ) VALUES (\"insert\",\"1\",\""+TABLE_VOTES_LOG+"\",\""+VL_DEVICE_ID+"\",?,\""+VL_ENTRY_ID+"\",?, datetime('now') );";
		// The vote field stores the text "e_votes+1", which describes the increment instead of a
		// number; the rating field stores the raw vote.
		String sqlQueryE_LOG   = "INSERT INTO "+TABLE_BUFFER+" (" +
								""+B_OP+"," +
								""+B_LIVE+"," +
								""+B_TABLE+"," +
								""+B_FIELD1+"," +
								""+B_VALUE1+"," +
								""+B_FIELD2+"," +
								""+B_VALUE2+"," +
								""+B_FIELD3+"," +
								""+B_VALUE3+"," +
								""+B_DATETIME+") " +
								"VALUES (" +
								"\"update\"," +
								" \"1\"," +
								" \""+TABLE_ENTRIES+"\"," +
								" \""+E_ID+"\", ?," +
								" \""+E_VOTES+"\", \""+E_VOTES+"+1\"," +
								" \""+E_RATING+"\", ?," +
								" datetime('now') " +
								");";
		
		try {
			db.execSQL(sqlQueryVL_LOG, new Object[] { String.valueOf(deviceId), String.valueOf(entryId) });
			db.execSQL(sqlQueryE_LOG, new Object[] { String.valueOf(entryId), String.valueOf(rating) });
			db.execSQL(sqlQueryLocalInsertVotesLog, new Object[] { String.valueOf(deviceId), String.valueOf(entryId) });
			db.execSQL(sqlQueryLocalUpdateEntries, new Object[] { rating, String.valueOf(entryId) });
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
		
	}
	
	/**
	 * Queues the buffer row before the local increment. If the increment fails, the queued row
	 * stays and the method returns false.
	 */
	public boolean addEntryView(String entryId) {
		boolean success;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sqlQueryE = "UPDATE "+TABLE_ENTRIES+" SET "+E_VIEWS+" = "+E_VIEWS+"+1 WHERE "+E_ID+" = ?";
		String sqlQueryE_LOG   = "INSERT INTO "+TABLE_BUFFER+" (" +
								""+B_OP+"," +
								""+B_LIVE+"," +
								""+B_TABLE+"," +
								""+B_FIELD1+"," +
								""+B_VALUE1+"," +
								""+B_FIELD2+"," +
								""+B_VALUE2+"," +
								""+B_DATETIME+") " +
								"VALUES (" +
								"\"update\"," +
								"\"1\"," +
								"\""+TABLE_ENTRIES+"\"," +
								"\""+E_ID+"\",?," +
								"\""+E_VIEWS+"\",\""+E_VIEWS+"+1\", datetime('now') " +
								");";
		
		try {
			db.execSQL(sqlQueryE_LOG, new Object[] { String.valueOf(entryId) });			
			db.execSQL(sqlQueryE, new Object[] { String.valueOf(entryId) });
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
		
	}
	
	/**
	 * Only queues an insert: the local entries table is not changed and `B_LIVE` is left to the
	 * column default. The six bound values follow the placeholder order: locality, name, address,
	 * phone, latitude, longitude.
	 */
	public boolean addEntryToBuffer(String ename, String eaddress, String ephone, String elat, String elong,String el_id, String ec_id) {
		boolean success;

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// the category is always stored as "2"
		String sqlQuery =   "INSERT INTO "+TABLE_BUFFER+" (" +
							""+B_OP+"," +
							""+B_TABLE+"," +
							""+B_FIELD1+"," +
							""+B_VALUE1+"," +
							""+B_FIELD2+"," +
							""+B_VALUE2+"," +
							""+B_FIELD3+"," +
							""+B_VALUE3+"," +
							""+B_FIELD4+"," +
							""+B_VALUE4+"," +
							""+B_FIELD5+"," +
							""+B_VALUE5+"," +
							""+B_FIELD6+"," +
							""+B_VALUE6+"," +
							""+B_FIELD7+"," +
							""+B_VALUE7+"," +
							""+B_DATETIME+") " +
							"VALUES (" +
								"\"insert\"," +
								" \""+TABLE_ENTRIES+"\"," +
								" \""+EL_ID+"\"," +
								" ?," +
								" \""+EC_ID+"\"," +
								" \"2\"," +
								" \""+E_NAME+"\"," +
								" ?," +
								" \""+E_ADDRESS+"\"," +
								" ?," +
								" \""+E_PHONE+"\"," +
								" ?," +
								" \""+E_LAT+"\"," +
								" ?," +
								" \""+E_LONG+"\"," +
								" ?, datetime('now') " +
								");";
		
		try {
			db.execSQL(sqlQuery, new Object[] { String.valueOf(el_id), String.valueOf(ename), String.valueOf(eaddress),
					String.valueOf(ephone), String.valueOf(elat), String.valueOf(elong) });
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Queues an update like `addEntryToBuffer`, with the entry id as the first pair, so eight
	 * pairs are used. The bound values run entry id, locality, name, address, phone, latitude,
	 * longitude.
	 */
	public boolean updateEntryToBuffer(String entry_id,String ename, String eaddress, String ephone, String elat, String elong,String el_id, String ec_id) {
		boolean success;

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// the category is always stored as "2"
		String sqlQuery =   "INSERT INTO "+TABLE_BUFFER+" (" +
							""+B_OP+"," +
							""+B_TABLE+"," +
							""+B_FIELD1+"," +
							""+B_VALUE1+"," +
							""+B_FIELD2+"," +
							""+B_VALUE2+"," +
							""+B_FIELD3+"," +
							""+B_VALUE3+"," +
							""+B_FIELD4+"," +
							""+B_VALUE4+"," +
							""+B_FIELD5+"," +
							""+B_VALUE5+"," +
							""+B_FIELD6+"," +
							""+B_VALUE6+"," +
							""+B_FIELD7+"," +
							""+B_VALUE7+"," +
							""+B_FIELD8+"," +
							""+B_VALUE8+"," +
							""+B_DATETIME+") " +
							"VALUES (" +
								"\"update\"," +
								" \""+TABLE_ENTRIES+"\"," +
								" \""+E_ID+"\"," +
								" ?," +
								" \""+EL_ID+"\"," +
								" ?," +
								" \""+EC_ID+"\"," +
								" \"2\"," +
								" \""+E_NAME+"\"," +
								" ?," +
								" \""+E_ADDRESS+"\"," +
								" ?," +
								" \""+E_PHONE+"\"," +
								" ?," +
								" \""+E_LAT+"\"," +
								" ?," +
								" \""+E_LONG+"\"," +
								" ?, datetime('now') " +
								");";
		
		try {
			db.execSQL(sqlQuery, new Object[] { String.valueOf(entry_id), String.valueOf(el_id), String.valueOf(ename),
					String.valueOf(eaddress), String.valueOf(ephone), String.valueOf(elat), String.valueOf(elong) });
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}	
	
	/**
	 * Returns up to ten buffer rows with the lowest ids, as an object keyed by row id. The result
	 * is null when the buffer is empty or anything throws. `JSONObject.put` with a null value
	 * leaves the key out, so unused field and value pairs are absent from each row.
	 */
	public JSONObject getBuffer() {
		JSONObject json = new JSONObject();
		JSONObject jsonQueryRow;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor crs = db.rawQuery("SELECT " +
				B_ID+", " +
				B_OP+", " +
				B_LIVE+", " +
				B_TABLE+", " +
				B_QUERY+"," +
				B_FIELD1+"," +
				B_VALUE1+"," +
				B_FIELD2+"," +
				B_VALUE2+"," +
				B_FIELD3+"," +
				B_VALUE3+"," +
				B_FIELD4+"," +
				B_VALUE4+"," +
				B_FIELD5+"," +
				B_VALUE5+"," +
				B_FIELD6+"," +
				B_VALUE6+"," +
				B_FIELD7+"," +
				B_VALUE7+"," +
				B_FIELD8+"," +
				B_VALUE8+"," +
				
				B_DATETIME + " " +
				"FROM "+TABLE_BUFFER+" " +
				"ORDER BY "+B_ID+" ASC " +
				"LIMIT 10", null);
		try {
			if(crs.moveToNext()) {
				do {
					jsonQueryRow = new JSONObject();
					
					jsonQueryRow.put( B_ID,crs.getString(0));
					jsonQueryRow.put( B_OP,crs.getString(1));
					jsonQueryRow.put( B_LIVE,crs.getString(2));
					jsonQueryRow.put( B_TABLE,crs.getString(3));
					// Column 4 is selected but not read; an empty string is sent in its place.
					jsonQueryRow.put( B_QUERY,"");
					jsonQueryRow.put( B_FIELD1,crs.getString(5));
					jsonQueryRow.put( B_VALUE1,crs.getString(6));
					jsonQueryRow.put( B_FIELD2,crs.getString(7));
					jsonQueryRow.put( B_VALUE2,crs.getString(8));
					jsonQueryRow.put( B_FIELD3,crs.getString(9));
					jsonQueryRow.put( B_VALUE3,crs.getString(10));
					jsonQueryRow.put( B_FIELD4,crs.getString(11));
					jsonQueryRow.put( B_VALUE4,crs.getString(12));
					jsonQueryRow.put( B_FIELD5,crs.getString(13));
					jsonQueryRow.put( B_VALUE5,crs.getString(14));
					jsonQueryRow.put( B_FIELD6,crs.getString(15));
					jsonQueryRow.put( B_VALUE6,crs.getString(16));
					jsonQueryRow.put( B_FIELD7,crs.getString(17));
					jsonQueryRow.put( B_VALUE7,crs.getString(18));
					jsonQueryRow.put( B_FIELD8,crs.getString(19));
					jsonQueryRow.put( B_VALUE8,crs.getString(20));
					
					jsonQueryRow.put( B_DATETIME,crs.getString(21));

					// Keyed by the row id, which lets `flushBufferDb` delete exactly the rows
					// whose ids the server sends back.
					json.put(crs.getString(0), jsonQueryRow);
					if (DEBUG) {Log.i(TAG, "jsonQueryRow: "+jsonQueryRow.toString());}
					
				} while(crs.moveToNext());
				if (DEBUG) {Log.i(TAG, "json: "+json.toString());}
				return json;
			} else {
				return null;
			}
		} catch (Throwable e) {
			return null;
		} finally {
			crs.close();
		}
		
	}
	
	/**
	 * Deletes each id listed under `returnIds`. If that key is missing or the text does not parse,
	 * it returns false and nothing is deleted. Ids that are not in the table are ignored.
	 */
	public boolean flushBufferDb(String result)
	{	
		boolean success;
		JSONObject jsonObj;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		try {
			jsonObj = new JSONObject(result);
			JSONArray jsonArray = jsonObj.getJSONArray("returnIds");
			for (int i=0;i<jsonArray.length();i++) {
				if (DEBUG) Log.i(TAG, "deleteIds: "+jsonArray.getString(i));
				db.execSQL( "DELETE FROM "+TABLE_BUFFER+" WHERE "+B_ID+" = ?", new Object[] { jsonArray.getString(i) } );
			}
			success = true;
		} catch ( JSONException e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	/**
	 * `JSONObject.put` leaves out null arguments, so `setReturnMessage(null,null,"Update
	 * completed")` yields `{"notice":"Update completed"}`.
	 */
	public String setReturnMessage(String error,String warning,String notice) {
		JSONObject json = new JSONObject();

		try {
			json.put("error", error);
			json.put("warning", warning);
			json.put("notice", notice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "setReturnMessage: "+json.toString());
		return json.toString();
	}
	
	public String getReturnError(String result) {
		return getReturnMessage(result,"error");
	}
	
	public String getReturnWarning(String result) {
		return getReturnMessage(result, "warning");
	}	

	public String getReturnNotice(String result) {
		return getReturnMessage(result, "notice");
	}	
	
	/**
	 * Returns null when `result` is null or empty, or when the key is absent. When the text does
	 * not parse, it returns the exception's text instead, which a caller will read as a message.
	 * For example, the error key of a notice-only result is null.
	 */
	public String getReturnMessage(String result, String key) {
		String message = null;
		if (result != null && !result.isEmpty())
		try {
			JSONObject json = new JSONObject(result);
			if (json.has(key)) {
				message = json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "errReturnMessage: "+e.toString());
			message = e.toString();
		}
		return message;
	}
	
	/**
	 * Scales by 10 to the power `places`, rounds with `Math.round` (half up) and scales back. For
	 * example, 1.2345 with places 2 becomes 123.45, then 123, then 1.23.
	 */
	public static final double roundDouble(double d, int places) {

	    return Math.round(Math.pow(10, places) * d) / Math.pow(10, places);
	}
	
	/**
	 * Only values above 1000 switch to kilometers, so exactly 1000 gives "Distanta: 1000.0 m" and
	 * 1500 gives "Distanta: 1.5 km". `Double.toString` keeps a trailing ".0" on whole numbers.
	 */
	public String getDistance(Double distance) {
		String distanceStr;
		if (distance > 1000) {
			distanceStr = "Distanta: " +  Double.toString( roundDouble(distance / 1000,2) ) +" km";
		} else {
			distanceStr = "Distanta: " + Double.toString( roundDouble(distance,2) ) +" m";
		}
		return distanceStr;
	}

}
