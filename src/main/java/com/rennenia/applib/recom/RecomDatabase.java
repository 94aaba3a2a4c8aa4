/*
 * Static read and write helpers over the recommendation SQLite tables: the catalogue of apps
 * (ExaAppPackages) with their weighted phrases (ExaAppConcepts), and the phrases fetched for the
 * user's own packages (UserConcepts). Every method opens its own RecomDbHelper and closes it
 * before returning, so no connection is shared between calls. RecomUpdater uses these methods to
 * find how far the catalogue is synced, to store fetched rows, and to load both phrase sets for
 * scoring.
 */
package com.rennenia.applib.recom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecomDatabase {

	/**
	 * Returns the package of the catalogue entry with this id; the cursor is read from its first
	 * row, so the id is expected to exist.
	 */
	public static String getAppPackage(Context context, int appId) {
		RecomDbHelper dbHelper = new RecomDbHelper(context);
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = readableDatabase.rawQuery("SELECT AppPackage FROM ExaAppPackages WHERE AppId="+appId+";", null);
		cursor.moveToFirst();
		String resultStr = cursor.getString(0);
		cursor.close();
		dbHelper.close();
		return resultStr;
	}

	/**
	 * Builds one phrase-to-relevance map across all the given packages; a phrase found under
	 * several packages gets the sum of its relevances, e.g. 0.3 and 0.4 give 0.7.
	 */
	public static HashMap<String, Float> loadUserRelevance(Context context,
			List<String> userPackages) {
		RecomDbHelper dbHelper = new RecomDbHelper(context);
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();

		HashMap<String, Float> userRelev = new HashMap<String, Float>();
		for (String appPackage : userPackages) {
			Cursor cursor = readableDatabase.rawQuery("SELECT Phrase, Relevance FROM UserConcepts WHERE AppPackage=?", new String[] {appPackage});
			while (cursor.moveToNext()) {
				Float relevance = userRelev.get(cursor.getString(0));
				if (relevance == null) {
					relevance = cursor.getFloat(1);
				} else {
					relevance = relevance + cursor.getFloat(1);
				}
				userRelev.put(cursor.getString(0), relevance);
			}
			cursor.close();
		}
		dbHelper.close();
		return userRelev;
	}

	/**
	 * Returns one AppRank per catalogue app, with matchedPhrases holding all of that app's
	 * catalogue phrases and relevances; the caller later trims them to the user's phrases. A
	 * second query runs for each app.
	 */
	public static List<AppRank> loadAppRanks(Context context) {
		RecomDbHelper dbHelper = new RecomDbHelper(context);
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();

		List<AppRank> appRanks = new LinkedList<AppRank>();
		Cursor cursor = readableDatabase.rawQuery("SELECT AppId FROM ExaAppPackages;", null);
		while (cursor.moveToNext()) {
			AppRank appRank = new AppRank(cursor.getInt(0));
			Cursor conceptCursor = readableDatabase.rawQuery("SELECT Phrase, Relevance FROM ExaAppConcepts WHERE AppId="+appRank.appId, null);
			while(conceptCursor.moveToNext()) {
				appRank.matchedPhrases.put(conceptCursor.getString(0), conceptCursor.getFloat(1));
			}
			conceptCursor.close();
			appRanks.add(appRank);
		}
		cursor.close();
		dbHelper.close();
		return appRanks;
	}

	/**
	 * Inserts each row separately into tableName; a null array does nothing.
	 */
	public static void insertValues(Context context, String tableName, ContentValues[] conValues) {
		if (conValues != null) {
			RecomDbHelper dbHelper = new RecomDbHelper(context);
			SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
			for (ContentValues conValue : conValues) {
				writableDatabase.insert(tableName, null, conValue);
			}
			dbHelper.close();
		}
	}
	
	public static int getMaxAppId(Context context) {
		RecomDbHelper dbHelper = new RecomDbHelper(context);
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
		
		Cursor cursor = readableDatabase.rawQuery("SELECT MAX(AppId) FROM ExaAppPackages;", null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			int maxAppId = cursor.getInt(0);
			cursor.close();
			dbHelper.close();
			return maxAppId;
		}
		cursor.close();
		
		dbHelper.close();
		readableDatabase.close();
		
		return 0;
	}

	/**
	 * Lists each package that already has stored user concepts once, so the updater can skip
	 * fetching those packages again.
	 */
	public static List<String> getUserPackages(Context context) {
		RecomDbHelper dbHelper = new RecomDbHelper(context);
		SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();

		Cursor cursor = readableDatabase.rawQuery("SELECT AppPackage FROM UserConcepts GROUP BY AppPackage", null);
		List<String> resultList = new LinkedList<String>();
		
		while (cursor.moveToNext()) {
			resultList.add(cursor.getString(0));
		}
		
		cursor.close();
		dbHelper.close();

		return resultList;
	}
	
}
