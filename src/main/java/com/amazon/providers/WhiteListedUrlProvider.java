/*
 * Serves a read-only list of URLs through a content provider backed by a one-column SQLite table.
 * The first time the database is created, the nested helper creates the table and adds one row for
 * each line of a bundled asset text file. onCreate opens the database once and keeps it in a field
 * that query reuses. Queries are accepted only for the one matched path, while insert, update and
 * delete always throw. A schema version change drops the table and rebuilds it from the asset.
 */
package com.amazon.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The WhiteListedUrl ContentProvider allows applications
 * to look up a white listed url. 
 */

public class WhiteListedUrlProvider extends ContentProvider {

	private static final String LOG_TAG = "WhiteListedUrlProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://com.amazon.providers.whitelistedurlprovider/whitelistedurls");
	private static final int WHITELISTEDURLS = 1;
	private static final UriMatcher URI_MATCHER;

	static {
	    // Any URI not added below matches NO_MATCH, so getType returns null for it and query
	    // rejects it.
	    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	    URI_MATCHER.addURI("com.amazon.providers.whitelistedurlprovider", "whitelistedurls", WHITELISTEDURLS);
	}

	private SQLiteOpenHelper mOpenHelper = null;
	private SQLiteDatabase mDatabase;
	
	/**
     * Creates an WhiteListedUrl provider
     */
    public WhiteListedUrlProvider() {
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        // Opening the database runs the helper's onCreate if the database does not exist yet, so
        // the table is built and filled here, before any query reads it.
        mDatabase = mOpenHelper.getReadableDatabase();
        return mDatabase != null;
    }

    @Override
    public String getType(Uri uri) {
        // This stays null for an unmatched URI, and that null is what the method returns.
        String mimeType = null;
        switch (URI_MATCHER.match(uri)) {
            case WHITELISTEDURLS:
                mimeType = "vnd.android.cursor.dir/vnd.com.amazon.providers.whitelistedurlprovider.whitelistedurls";
                break;
        }
        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insertion not allowed
        throw new UnsupportedOperationException();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("whitelistedurls");
        
        // An unknown URI throws here, before the database is touched.
        switch (URI_MATCHER.match(uri)) {
            case WHITELISTEDURLS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        
        // The caller's selection, arguments and sort order are passed through unchanged, with no
        // grouping or having clause.
        Cursor c = qb.query(mDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // Observers of the requested URI can be told of changes through the content resolver.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Update not allowed
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting not allowed
        throw new UnsupportedOperationException();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context mContext;
        
        /**
         * Initializes the helper for the white listed URL database.
         * 
         * @param context used to open or create the database and to read
         *          the predefined list of urls from its assets.
         */
        public DatabaseHelper(Context context) {
            // This is schema version 1. Raising it makes onUpgrade run, which throws away every
            // row.
            super(context, "whitelistedurl.db", null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
            // The table must exist before the inserts, so this order is required.
            insertPreDefinedListOfUrls(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(LOG_TAG, "Upgrading whitelistedurl database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            // Nothing is migrated: the table is dropped and then refilled from the asset.
            dropTable(db);
            onCreate(db);
        }
        
        private void createTable(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE whitelistedurls ("
                        + "url TEXT NOT NULL" 
                        + ");");
            }
            catch (SQLException ex) {
                Log.e(LOG_TAG, "couldn't create table in whitelistedurl database");
                // The error is rethrown after logging, so database creation fails instead of going
                // on with no table.
                throw ex;
            }
        }
        
        private void insertPreDefinedListOfUrls(SQLiteDatabase db) {
        	AssetManager assetManager = mContext.getAssets();
		try {
			String sql = "INSERT INTO whitelistedurls(url) values(?)";
			// If the asset is missing, this throws IOException, which is logged below and leaves
			// the table empty.
			InputStream is = assetManager.open("WhiteListedUrls.txt");
			// Closing the reader also closes the asset stream, and the compiled statement is
			// released when the block ends.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(is));
					SQLiteStatement insertStmt = db.compileStatement(sql)) {
				long rowID = -1;
				String line;
				while ((line = br.readLine()) != null) {
					// One statement is compiled and rebound for each line, so every line, blank
					// ones too, becomes a row. A three-line file gives three rows.
					insertStmt.bindString(1, line);
					rowID = insertStmt.executeInsert();
					// executeInsert returns -1 when a row fails. The failure is only logged, and
					// the loop goes on to the next line.
					if (rowID == -1) {
						Log.e(LOG_TAG, "Insertion of whitelisted url failed");
					}
				}
			}

			} catch (IOException e) {
				// The IOException is not rethrown, so creation goes on with the rows inserted
				// before the read failed.
				Log.e(LOG_TAG, "Exception encountered while reading file " + e);
			} catch (SQLException ex) {
				Log.e(LOG_TAG,
						"couldn't insert in whitelistedurl database");
				// Rethrowing makes the helper's onCreate fail instead of leaving a partly filled
				// table unnoticed.
				throw ex;
			}
        }

        private void dropTable(SQLiteDatabase db) {
            try {
                // IF EXISTS keeps the drop from failing when the table is absent.
                db.execSQL("DROP TABLE IF EXISTS whitelistedurls");
            }
            catch (SQLException ex) {
                Log.e(LOG_TAG, "couldn't drop table in whitelistedurl database");
                throw ex;
            }
        }
    }
}
