package com.brarevex.android.mogoopharmacy;

import android.util.Log;

import com.brarevex.android.mogoopharmacy.helpers.DataHelper;
import com.brarevex.android.mogoopharmacy.helpers.DeviceHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Sends JSON POSTs to the sync server and keeps the local database in step with it. The message
 * and checkBuffer fields carry over between calls on the same instance.
 */
public class RestClient {
	private static final String TAG = "MogooRestClient";
	public static final String API_TOKEN = "YOUR_API_TOKEN";
	public static Boolean DEBUG = false;
	public static final String URL_UPDATE_SERVER = "update_server";
	public static final String URL_UPDATE_PHONE = "update_phone";
	public static final String URL_SERVER_IMAGES = "_images/";
	String message = "";
	boolean checkBuffer = true;
	static final int TIMEOUT_MILLISEC = 10000;
	private String URL_CHECK_DBV = "check_dbv";
	private DataHelper dataHelper;
	private DeviceHelper deviceHelper;
	
	
	public RestClient(DataHelper helperData, DeviceHelper helperDevice) {
		dataHelper = helperData;
		deviceHelper = helperDevice;
	}
	
	/**
	 * Execute Rest Call
	 * @param url - url address to post the data to
	 * @param jsonObjSend - the data to send
	 * @return the server response as a String
	 */
	public String executeRest(String url, JSONObject jsonObjSend) {
		String response = "";
		try {
            HttpParams httpParams = new BasicHttpParams();            
            // Set the timeout
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
            // Both the connect and the read timeout are 10000 ms, so a stalled server is given up
            // after about 10 s per phase.
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
            
        	HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new ByteArrayEntity(jsonObjSend.toString().getBytes("UTF-8")));
            // The same JSON goes out twice: as the UTF-8 body and again in a "json" header.
            httpPost.setHeader("json", jsonObjSend.toString());
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            InputStream is = entity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";            
            response = "";
            while ((line = br.readLine()) != null) {
               // readLine drops line breaks, so a multi-line reply is joined into one line. That
               // is harmless for JSON.
               response = response + line;
            }
            br.close();
            httpClient.getConnectionManager().shutdown();
            
        } catch (Exception e) {
        	e.printStackTrace();
        	if (DEBUG) Log.d(TAG, "executeRest err: " + e.toString());
        	// This method never throws. On any failure the caller gets the setReturnMessage result
        	// in place of the server reply.
        	response = dataHelper.setReturnMessage(e.toString(), null, null);
        	
        } 
		return response;
	}
	
	/**
	 * Check if the Database has updated Entries that weren't downloaded in the last synchronization
	 * @param url - the address of the version check
	 * @return true if it needs to update the Database
	 */
	public boolean checkDbV(String url) {
		boolean needUpdate = false;
		try {		 		    										
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("deviceDbVersion", dataHelper.getCurrentDbVersion());
			jsonSend.put("lastKeyUpdate", dataHelper.getLastKeyUpdate());
			jsonSend.put("deviceUniqueId", deviceHelper.getUniqueId());	
        	jsonSend.put("token", API_TOKEN);
        	
        	if (DEBUG) Log.d(TAG, "checkDb URL: " + url);
			if (DEBUG) Log.d(TAG, "jsonSend: " + jsonSend.toString());
			
			String response = this.executeRest(url, jsonSend);			
			// A reply that does not parse or lacks either key ends in the catch below. The method
			// then returns false and isOldDbVersion is left unchanged.
			JSONObject jsonRes = new JSONObject(response);
			String currentDbVersion = jsonRes.getString("currentDbVersion");			
			String needUpdateS = jsonRes.getString("needUpdate");	
			
			if (DEBUG) Log.d(TAG, "checkDb DbVersion: " + currentDbVersion + " / needUpdate: " + needUpdateS);		
			if (DEBUG) Log.d(TAG, "jsonReceived: " + response);
			// Only the exact string "1" means an update is needed. Any other value, such as
			// "true", counts as up to date.
			if (needUpdateS.equals("1")) {
				needUpdate = true;
				dataHelper.setIsOldDbVersion("true");					
			} else {
				dataHelper.setIsOldDbVersion("false");					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return needUpdate;
	}
	
	/**
	 * Replicate the Online Database with the Device Local Database 
	 * GET: check if needs to update
	 * PUT: flush local changes to the online database
	 * @return response - sync operation
	 */
	public String replicateDb(String operation, String url, boolean isSyncService) {
		// Matching uses ==, so only the same string constant "put" or "get" picks a branch. Any
		// other value reuses checkBuffer from the previous call.
		if (operation == "put") {
			checkBuffer = !dataHelper.isEmptyBuffer();
		} else if (operation == "get") {
			checkBuffer = checkDbV(dataHelper.getCurrentUrl() + URL_CHECK_DBV);
		}
		
		if (DEBUG) Log.d(TAG, " startReplicateDb: " + checkBuffer + " / appVersion: " + deviceHelper.getAppVersion());
        
        if (checkBuffer) {        	        	        	
	        try {        	
	        	JSONObject jsonSend = new JSONObject();
	        	if (operation == "put") {
	        		JSONObject buffer = dataHelper.getBuffer();    		
		        	jsonSend.put("querys", buffer);
	        	}        	
	        	jsonSend.put("deviceDbVersion", dataHelper.getCurrentDbVersion());
	        	jsonSend.put("deviceAppVersion", deviceHelper.getAppVersion());		    	
	        	jsonSend.put("deviceUniqueId", deviceHelper.getUniqueId());		    	
	        	jsonSend.put("deviceBrand", deviceHelper.getDeviceBrand());		    	
	        	jsonSend.put("deviceModel", deviceHelper.getDeviceModel());		    	
	        	jsonSend.put("deviceManufacturer", deviceHelper.getDeviceManufacturer());		    	
	        	jsonSend.put("deviceDisplay", deviceHelper.getDeviceDisplay());		    	
	        	jsonSend.put("deviceDateTime", deviceHelper.getDeviceDateTime());	
	        	jsonSend.put("deviceDev", deviceHelper.getDeviceDev());	
	        	jsonSend.put("lastKeyUpdate", dataHelper.getLastKeyUpdate());
	        	jsonSend.put("token", API_TOKEN);
	        	
	        	if (DEBUG) Log.d(TAG, "downloadDb URL: " + url);
    			if (DEBUG) Log.d(TAG, "jsonSend: " + jsonSend.toString());
	        	
	        	String response = this.executeRest(url, jsonSend);
	        	
	        	// make sure the response is valid JSON
	        	String err = "";
		        try {
		        	// This parse only validates the reply. A non-JSON reply returns before the
		        	// local database is touched.
		        	new JSONObject(response);
		        }
		        catch(Exception e) {
		        	err = e.toString();
		        }
	        	
	        	if (DEBUG) Log.d(TAG, "executeRest err: " + err);
				if (err != ""){
					return dataHelper.setReturnMessage(err, null, null);
				}
	        	
	        	if (DEBUG) Log.d(TAG, "jsonReceived: " + response);
	        	
	        	if (operation == "get") {
	    			// A non-numeric version throws and falls to the catch below. Version 0 or a
	    			// missing database leads to a full copy in place of an incremental update.
	    			if (Integer.parseInt(dataHelper.getCurrentDbVersion()) != 0 && dataHelper.checkDataBase()) {
	    				// if is a device with Db already in place
	    				// insert new data
	    				
	    				message = dataHelper.updateDb(response);
	    				
	    				// if is running a sync service and the update went through, check if needs to
	    				// run one more update then run a replicateDb
	    				if (isSyncService && dataHelper.getReturnError(message) == null && checkDbV(dataHelper.getCurrentUrl() + URL_CHECK_DBV)){
    						if (DEBUG) Log.d(TAG, "-------- Loop Operation --------");
	    					// This repeats until the server reports nothing new, a check fails or an
	    					// update fails.
	    					// The inner call writes the shared message field, so the outer call
	    					// returns the innermost result.
	    					replicateDb(operation, url, isSyncService);
	    				}
	    										
	    			} else {
	    				// if is first app run
	    				message = dataHelper.copyDataBase();
	    			}																				
	    				        			
		        } else if (operation == "put") {
		        	// The server reply is passed to flushBufferDb and then handed back unchanged
		        	// as the result.
		        	dataHelper.flushBufferDb(response);
		        	
		        	message = response;
		        }		        
	        	
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	message = dataHelper.setReturnMessage(e.toString(), null, null);
	        	
	        } 
        	        	
        } else {
        	if (operation == "put") {        	
        		if (DEBUG) Log.d(TAG, "empty Buffer");
        		
        	} else if (operation == "get") {
        		if (DEBUG) Log.d(TAG, "no new Db Version");
        		dataHelper.setShowProgressBar(false);        		        		
        	}        	
        	
			// An empty buffer on "put" and no new version on "get" both return the same
			// "no-update" message.
			message = dataHelper.setReturnMessage(null, "no-update", null);
			
		} 
        return message;
	}
	
	
}
