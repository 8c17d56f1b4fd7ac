/*
 * Manages a separate company.db with a single company table that holds one text value per _id.
 * Upgrading drops and recreates that table.
 */
package ua.com.velladex.velladex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CompanyHelperDb extends SQLiteOpenHelper {
	public static final String TABLE_COMPANY = "company";
	public static final String COLUMN_ID = "_id";
	// Its own file: companies.db belongs to CompaniesHelperDb at a higher version.
	private static final String DATABASE_NAME = "company.db";
	/**
	 * This version is independent of CompaniesHelperDb's; raising it wipes only the company table.
	 */
	private static final int DATABASE_VERSION = 5;
	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_COMPANY + "(" + COLUMN_ID + " integer " + "integer primary key," + "company text not null," +  "UNIQUE("+COLUMN_ID+")"+");";

	public CompanyHelperDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(CompanyHelperDb.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
		// The stored company text is lost here; onCreate then rebuilds the table empty.
		onCreate(db);
	}
}
