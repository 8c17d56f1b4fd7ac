/*
 * Owns companies.db and its three tables. The companies table holds one row per company with
 * address, location, rating and filter text columns, while ormcompanies and ormcompanieslist each
 * keep a text responce and an integer microtime per _id. SQLiteOpenHelper calls onCreate when the
 * file does not yet exist and onUpgrade when the stored version is below DATABASE_VERSION.
 * CompaniesProvider reaches the tables through the public name constants.
 */
package ua.com.velladex.velladex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CompaniesHelperDb extends SQLiteOpenHelper {
	public static final String TABLE_COMPANIES = "companies";
	public static final String COLUMN_ID = "_id";
	public static final String TABLE_DETAILS = "ormcompanies";
	public static final String TABLE_COMPANIES_LIST = "ormcompanieslist";
	public static final String TABLE_COMPANY = "company";
	/**
	 * Only this helper opens this file; CompanyHelperDb keeps its table in company.db.
	 */
	private static final String DATABASE_NAME = "companies.db";
	/**
	 * _id is the primary key, so CompaniesProvider's replace-on-conflict inserts keep at most one
	 * row per id.
	 */
	private static final String TABLE_LIST_CREATE =
            "create table " + TABLE_COMPANIES_LIST + "("
                    + "_id        integer     primary key,"
                    + "responce   text        not     null,"
                    + "microtime  integer     not     null,"
                    + "UNIQUE(_id));";
	private static final String TABLE_DETAILS_CREATE =
            "create table " + TABLE_DETAILS + "("
                    + "_id    integer primary key,"
                    + "responce text    not     null,"
                    + "microtime  integer     not     null,"
		            + "UNIQUE(_id)"
                    +    ");";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops every table along with
	 * its rows.
	 */
	private static final int DATABASE_VERSION = 15;
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_COMPANIES + "(" + COLUMN_ID + " integer "
			+ "integer primary key," 
            + "name text not null,"
            + "image_src text not null,"
            + "address text not null," 
            + "station_name text not null, "
            + "rating real,"
            + "latitude real,"
            + "longitude real,"
            + "how_to_get text not null,"
            + "slug text, city_name text, "
            + "services text,"
            + "kitchens text, "
            + "types text, "
            + "day text," + "start text, "
            + "end text,"
            + "UNIQUE("+COLUMN_ID+")"
            + ");";

	public CompaniesHelperDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three statements run in order on a fresh file; CompaniesProvider's query needs each
		// of these tables to exist.
		db.execSQL(DATABASE_CREATE);
		db.execSQL(TABLE_DETAILS_CREATE);
		db.execSQL(TABLE_LIST_CREATE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(CompaniesHelperDb.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DETAILS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANIES_LIST);
		// The create statements lack IF NOT EXISTS, so recreating works only because all three
		// tables were dropped just above.
		onCreate(db);
	}
}
