/*
 * Exposes three SQLite tables from CompaniesHelperDb through content URIs under one authority,
 * with insert and query as the working operations. The static block builds each public Uri and
 * registers its path in the shared UriMatcher; insert and query both match the incoming Uri and
 * pick the table from the matched code. onCreate must run first, because it creates the helper
 * that both methods open, and the opened database is kept in a shared field. Inserts notify the
 * new row's Uri, and query cursors watch their table's base Uri, so they hear about those rows.
 */
package ua.com.velladex.velladex.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import ua.com.velladex.velladex.data.CompaniesHelperDb;

public class CompaniesProvider extends ContentProvider {
	public static final Uri CONTACT_CONTENT_URI;
	public static final Uri DETAILS_CONTENT_URI;
	public static final Uri COMPANIES_CONTENT_URI;
	/**
	 * Each path string equals the name of the table it serves in CompaniesHelperDb: companies,
	 * ormcompanies and ormcompanieslist.
	 */
	public static final String DETAILS_PATH = "ormcompanies";
	public static final String CONTACT_PATH = "companies";
	public static final String COMPANIES_PATH = "ormcompanieslist";
	public static final String AUTHORITY = "ua.com.velladex.velladex.contentprovider";
	public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";
	/**
	 * Match codes returned by sURIMatcher; insert and query switch on them, and
	 * UriMatcher.NO_MATCH (-1) falls to their default branch.
	 */
	private static final int COMPANYS_ID = 1;
	private static final int COMPANY_ID = 2;
	private static final int COMPANY_DETAILS = 3;
	private static final int COMPANIES_PATH_ID = 4;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Reassigned by every insert and query to whatever database the helper hands back.
	 */
	SQLiteDatabase database = null;
	static {
		CONTACT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTACT_PATH);
		sURIMatcher.addURI(AUTHORITY, CONTACT_PATH, COMPANYS_ID);
		// The "company" path has no Uri constant and maps to COMPANY_ID, a code that neither
		// insert nor query lists, so such a Uri reaches their default branch and throws.
		sURIMatcher.addURI(AUTHORITY, "company", COMPANY_ID);
		
		DETAILS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DETAILS_PATH);
		sURIMatcher.addURI(AUTHORITY, DETAILS_PATH, COMPANY_DETAILS);
		
		COMPANIES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + COMPANIES_PATH);
		sURIMatcher.addURI(AUTHORITY, COMPANIES_PATH, COMPANIES_PATH_ID);
		
	}
	CompaniesHelperDb companiesHelperDb;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are only added or replaced through insert; delete and update reject every call.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		sURIMatcher.match(uri);
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.d("LMA", "insert......content......resolver");
		Log.d("CP", "" + uri);
		database = companiesHelperDb.getReadableDatabase();
		Uri resultUri = null;
		int uriType = sURIMatcher.match(uri);
		long rowID;
		switch (uriType) {
			case COMPANYS_ID :
				// CONFLICT_REPLACE lets a row whose _id already exists replace the old row instead
				// of failing, so saving the same company id again overwrites it.
				rowID = database.insertWithOnConflict(CompaniesHelperDb.TABLE_COMPANIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				// rowID 42 gives .../companies/42; when the insert fails the library returns -1,
				// which then becomes the last segment.
				resultUri = ContentUris.withAppendedId(CONTACT_CONTENT_URI, rowID);
				// Notifying the child Uri reaches cursors registered on CONTACT_CONTENT_URI,
				// because Cursor.setNotificationUri observes descendants too.
				getContext().getContentResolver().notifyChange(resultUri, null);
				break;
			case COMPANY_DETAILS:
				rowID = database.insertWithOnConflict(CompaniesHelperDb.TABLE_DETAILS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				resultUri = ContentUris.withAppendedId(DETAILS_CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(resultUri, null);
				break;
			case COMPANIES_PATH_ID:
				rowID = database.insertWithOnConflict(CompaniesHelperDb.TABLE_COMPANIES_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				resultUri = ContentUris.withAppendedId(COMPANIES_CONTENT_URI,rowID);
				getContext().getContentResolver().notifyChange(resultUri, null);
				break;
			default:
				// Any other code, including COMPANY_ID and NO_MATCH, ends here.
				throw new UnsupportedOperationException("Not yet implemented ");
		}
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper does not open or create companies.db here; that happens on the first
		// getReadableDatabase or getWritableDatabase call in insert or query.
		companiesHelperDb = new CompaniesHelperDb(getContext());
		Log.d("DataBase", "Context :>> " + getContext().equals(null));
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		database = companiesHelperDb.getWritableDatabase();
		Cursor cursor = null;
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case COMPANYS_ID :
				cursor = database.query(CompaniesHelperDb.TABLE_COMPANIES, projection, selection, selectionArgs, null, null, sortOrder);
				// Ties the cursor to the table's base Uri, so a later insert there makes anything
				// observing this cursor re-query.
				cursor.setNotificationUri(getContext().getContentResolver(), CONTACT_CONTENT_URI);
				break;
			case COMPANY_DETAILS:
				cursor = database.query(CompaniesHelperDb.TABLE_DETAILS, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(getContext().getContentResolver(), DETAILS_CONTENT_URI);
				break;
			case COMPANIES_PATH_ID:
				cursor = database.query(CompaniesHelperDb.TABLE_COMPANIES_LIST, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(getContext().getContentResolver(), COMPANIES_CONTENT_URI);
				break;
			default:
				throw new UnsupportedOperationException("Not yet implemented ");
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
