/*
 * Content provider that sorts URIs by their last path segment and reaches the app's database
 * through a DataHelper built when the provider starts. getType uses getId to parse that segment.
 * It reports the single-item MIME type when the segment parses as a number and the collection type
 * otherwise.
 */
package com.brarevex.android.mogoopharmacy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.brarevex.android.mogoopharmacy.helpers.DataHelper;

public class DataProvider extends ContentProvider {
       
         
        private static final String TAG = "MogooStatusProvider";     
         
        public static final Uri CONTENT_URI = Uri.parse("content://com.brarevex.android.mogopharmacy");
        public static final String SINGLE_RECORD_MIME_TYPE = "vnd.android.cursor.item/vnd.brarevex.android.mogoopharmacy.status";
        public static final String MULTIPLE_RECORDS_MIME_TYPE = "vnd.android.cursor.dir/vnd.brarevex.android.mogoopharmacy.status";

        
        DataHelper dataHelper;
         
        @Override
        public String getType(Uri uri) {
               // Return a string that identifies the MIME type for a Content Provider URI
                long id = getId(uri);
                // Examples: a URI ending in "42" parses to 42 and gets the item type, and so does
                // "0". One ending in "entries" fails to parse, gives -1 and gets the directory
                // type. "-5" parses to -5 and is also treated as a directory.
                if (id < 0)
                        return MULTIPLE_RECORDS_MIME_TYPE;
                else
                        return SINGLE_RECORD_MIME_TYPE;
        }

        @Override
        public boolean onCreate() {
               // Construct the underlying database.
                dataHelper = new DataHelper(getContext());     
               return true;
        }
       
        @Override
        public Uri insert(Uri uri, ContentValues values) {
               return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
               // Open a read / write database to support the transaction.
                getId(uri);
               
                dataHelper.dbHelper.getWritableDatabase();
               
               return 0;
        }

        @Override
        public int delete(Uri uri, String where, String[] whereArgs) {
               // Open a read / write database to support the transaction.
                getId(uri);
                
                dataHelper.dbHelper.getWritableDatabase();
                
                return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sort) {
                getId(uri);
               
               // Open a read-only database to support the query
                dataHelper.dbHelper.getReadableDatabase();
               
                Log.d(TAG, "querying");
                return null;
        }
       
        private long getId(Uri uri) {
               String lastPathSegment = uri.getLastPathSegment();
               if (lastPathSegment != null){
                           try {
                                   return Long.parseLong(lastPathSegment);
                           }
                           catch (NumberFormatException e) {
                                   // leave -1
                           }
                            }
                          // -1 marks "no id" for both a missing segment and a non-numeric one, so
                          // callers only test for a negative value.
                          return -1;
        }
}
