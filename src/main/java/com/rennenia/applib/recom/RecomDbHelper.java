package com.rennenia.applib.recom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Recommendation database: the catalogue tables start empty and are filled by
 * RecomUpdater (from last_id 0), the user tables by the installed apps scan
 */
public class RecomDbHelper extends SQLiteOpenHelper {
	/**
	 * Each entry is "Name (columns)". onUpgrade takes the text before the first space as the table
	 * name, so keep that shape.
	 */
	private static final String[] TABLES = {
			"ExaAppPackages (AppId INTEGER, AppPackage TEXT)",
			"ExaAppConcepts (AppId INTEGER, Phrase TEXT, Relevance REAL)",
			"UserConcepts (AppPackage TEXT, Phrase TEXT, Relevance REAL)"
	};

	public RecomDbHelper(Context context) {
		// Raising the version makes onUpgrade drop and recreate every table, losing all stored
		// data.
		super(context, "exawords.sqlite", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES)
			db.execSQL("CREATE TABLE " + table + ";");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES)
			db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
		onCreate(db);
	}

}
