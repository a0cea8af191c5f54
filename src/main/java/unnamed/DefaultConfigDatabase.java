/*
 * Holds a single text value in its own SQLite database file. Each save wipes the table by dropping
 * and recreating it, then inserts one row; the getter returns the text column of each row as a
 * list. Upgrading the schema version also drops and recreates the table, so stored data is not
 * carried over.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfigDatabase extends SQLiteOpenHelper{

	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "DefaultConfig";

	// Table name
	private static final String TABLE_CONFIG = "DefaultConfigData";

	// Table column names
	private static final String KEY_ID = "id";
	private static final String KEY_DATA = "defaultconfig_data";

	public DefaultConfigDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column comes first and the text column second; getDefaultConfigData reads index 1
		// based on this layout.
		String CREATE_TABLE = "CREATE TABLE " + TABLE_CONFIG + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATA + " TEXT"+ ")";
        db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);
 
        // Create tables again
        onCreate(db);
	}

	public List<String> getDefaultConfigData() {

		List<String> servdatas = new ArrayList<String>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CONFIG;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Column 1 is defaultconfig_data; column 0 is the integer id.
				servdatas.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return servdatas list
		return servdatas;
	}

	public void saveDefaultConfigData(String servdata) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Because the table is dropped first, the table only ever holds the row inserted below,
		// and the previous value is lost even if the insert fails.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);
        // Create tables again
        onCreate(db);
		
		ContentValues values = new ContentValues();
		values.put(KEY_DATA, servdata);

		// Inserting Row
		db.insert(TABLE_CONFIG, null, values);
		// The helper reopens a connection on the next call, so closing it here does not block
		// later reads.
		db.close(); // Closing database connection
	}
	
}
