package com.rennenia.applib.apps4u;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.database.AppLibDatabase;
import app.lib.core.model.AppPreview;
import com.rennenia.applib.recom.ActionReport;

import java.io.File;
import java.util.ArrayList;

public class AppQueries {

	public static String buildVersionQuery(int appId) {
		return "SELECT Version FROM Apps WHERE AppId=\"" + appId + "\";";
	}

	/**
	 * Returns 0 when the app has no row, which areAppsCached treats as "not cached".
	 */
	public static int getVersion(Context context, int appId) {
		int version = 0;
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		Cursor c = sqlDb.rawQuery(buildVersionQuery(appId), null);

		if (c.getCount() > 0) {
			c.moveToFirst();
			version = c.getInt(0);
		}
		c.close();
		db.close();
		return version;
	}

	/**
	 * True only if every id has a nonzero version and a "pic" + id file in the private apps4u dir;
	 * null or empty input gives false. Each id opens its own database connection.
	 */
	public static boolean areAppsCached(Context context, int[] appIds) {
		// check for all appIds if versions > 0 and their pictures exist
		if (appIds == null || appIds.length == 0)
			return false;
		int version;
		File dir;
		for (int appId : appIds) {
			version = AppQueries.getVersion(context, appId);
			if (version == 0)
				return false;
			dir = context.getDir("apps4u", Context.MODE_PRIVATE);
			if (!new File(dir, "pic" + appId).exists())
				return false;
		}
		return true;
	}

	/**
	 * Load title, description, store link and icon of an application. The
	 * translation in the given language is preferred, then the English one,
	 * then the first one found.
	 * 
	 * @param context
	 * @return application details or null if something is missing
	 */

	@SuppressLint("DefaultLocale")
	public static AppDetails getAppDetails(Context context, int appId, byte providerId, String lang) {

		// get default and selected language title
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		Cursor cursor = sqlDb.rawQuery("SELECT Package FROM Apps WHERE AppId=\"" + appId + "\";", null);
		cursor.moveToFirst();
		String storeLink;
		if (cursor.getCount() > 0) {
			// provider 1 links to the Samsung store, any other to Google Play
			if (providerId == 1)
				storeLink = "samsungapps://ProductDetail/" + cursor.getString(0);
			else
				storeLink = "market://details?id=" + cursor.getString(0);
		} else {
			cursor.close();
			db.close();
			return null;
		}
		cursor.close();

		String title = "";
		String description = "";
		String actualLang;

		cursor = sqlDb.rawQuery("SELECT Lang, Title, Description FROM Translations WHERE AppId=\"" + appId + "\";", null);
		cursor.moveToFirst();

		if (cursor.getCount() > 0) {
			// check if we have actual language title and description
			actualLang = lang.toUpperCase().substring(0, 2);

			do {
				// Matching uses contains on the uppercased two-letter prefix, so "de_AT" matches a
				// Lang of "DE" or "DE_AT".
				if (cursor.getString(0).contains(actualLang)) {
					title = cursor.getString(1);
					description = cursor.getString(2);
					break;
				}
			} while (cursor.moveToNext());
			// A matching translation with an empty title counts as missing and falls through to
			// English, then to the first row.
			if (title.equals("")) {
				// if no actual lang, check if we have english version title
				actualLang = "EN";
				cursor.moveToFirst();

				do {
					if (cursor.getString(0).contains(actualLang)) {
						title = cursor.getString(1);
						description = cursor.getString(2);
						break;
					}
				} while (cursor.moveToNext());
			}
			if (title.equals("")) {
				// if no english version title, take first title and description
				cursor.moveToFirst();

				// The first row is taken without checks, so title and description can still end up
				// empty.
				title = cursor.getString(1);
				description = cursor.getString(2);
			}
		} else {
			cursor.close();
			db.close();
			return null;
		}

		cursor.close();
		db.close();

		File appsDir = context.getDir("apps4u", Context.MODE_PRIVATE);
		Bitmap img = null;

		File file = new File(appsDir, "pic" + appId);

		if (!file.exists()) {
			db.close();
			return null;
		}

		try {
			img = BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception ex) {
			Log.d("FACTORY ERR", "" + ex.getMessage());
			ex.printStackTrace();
			db.close();
			return null;
		}
		// decodeFile returns null rather than throwing for unreadable images.
		if (img == null)
			return null;

		AppDetails ad = new AppDetails(title, description, storeLink, img);
		db.close();
		return ad;
	}

	/**
	 * Build query for getting all languages in which title and description are
	 * available for application with id 'appId'
	 * 
	 * @param appId
	 *            application id
	 * @return query
	 */

	public static String buildTranslationListQuery(int appId) {
		// AppList must stay the first column, because getAppIdList reads column 0.
		return "SELECT AppList, Lang FROM Translations WHERE AppId=\"" + appId + "\";";
	}

	/**
	 * Build query for getting title and description in language defined by
	 * 'lang' for application with id 'appId'
	 * 
	 * @param appId
	 *            application id
	 * @param lang
	 *            code of information language
	 * @return query
	 */

	public static String buildTranslationLangQuery(int appId, String lang) {
		// Quotes in lang are doubled so they cannot end the string literal; a null lang becomes
		// the text "null". Lang must match exactly, unlike the contains match in getAppDetails.
		return "SELECT AppList, Lang FROM Translations WHERE AppId=\"" + appId + "\" AND Lang=\""
				+ String.valueOf(lang).replace("\"", "\"\"") + "\";";
	}

	/**
	 * Query database for package names for applications ids passed in
	 * 'appIds' parameter
	 * 
	 * @param context
	 *            application context
	 * @param appIds
	 *            array of application ids for which package names are fetched
	 * @return list of package names for given applications ids
	 */

	public static ArrayList<String> getPackageNames(Context context, int[] appIds) {
		// Ids without an Apps row are skipped, so the result can be shorter than appIds and
		// indices need not line up.
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		Cursor c;

		ArrayList<String> packageNames = new ArrayList<String>();
		for (int appId : appIds) {
			c = sqlDb.rawQuery("SELECT Package FROM Apps WHERE AppId=\"" + appId + "\";", null);
			c.moveToFirst();
			if (c.getCount() > 0)
				packageNames.add(c.getString(0));
			c.close();
		}

		db.close();
		return packageNames;
	}

	/**
	 * Query database for content of cross sell ads configurations
	 * 
	 * @param context
	 *            application context
	 * @return array of ad configurations
	 */

	public static AdConfig[] getAdConfigs(Context context) {
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		Cursor cursor = sqlDb.rawQuery("SELECT AdProvider, PubId, timeout FROM Advertisments WHERE AdType=\"BA\";", null);
		cursor.moveToFirst();

		AdConfig[] ac = null;

		if (cursor.getCount() > 0) {
			ac = new AdConfig[cursor.getCount()];
			int i = 0;
			while (!cursor.isAfterLast()) {
				ac[i++] = new AdConfig(cursor.getString(0), "BA", cursor.getString(1), cursor.getLong(2));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return ac;
	}

	/**
	 * Delete all action reports stored in ActionsReports table in database
	 * 
	 * @param context
	 *            application context
	 */

	public static void clearActionReports(Context context) {
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		sqlDb.execSQL("delete from ActionsReports");
		db.close();
	}

	/**
	 * Store action report in database
	 * 
	 * @param context
	 *            application context
	 * @param method
	 *            method of the action
	 * @param action
	 *            action name
	 * @param packageName
	 *            package the action relates to
	 */

	public static void logAction(Context context, int method, String action, String packageName) {
		ContentValues cv = new ContentValues();
		cv.put("Method", method);
		cv.put("Action", action);
		cv.put("Package", packageName);
		insertRow(context, "ActionsReports", cv);
	}

	/**
	 * Execute given SQL Query
	 * 
	 * @param context
	 * @param query
	 */

	public static void execSql(Context context, String query) {
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		sqlDb.execSQL(query);
		db.close();
	}

	/**
	 * Insert given content values into defined table
	 * 
	 * @param context
	 * @param tableId
	 * @param values
	 */

	public static void insertRow(Context context, String tableId, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure instead of throwing; that result is ignored
		// here.
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		sqlDb.insert(tableId, null, values);
		db.close();
	}

	/**
	 * Insert all content values from array into defined table
	 * 
	 * @param context
	 * @param tableId
	 * @param values
	 */

	public static void insertRows(Context context, String tableId, ContentValues[] values) {
		// Uses one connection for all rows; a null array does nothing.
		if (values == null)
			return;

		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getWritableDatabase();

		for (ContentValues cv : values)
			sqlDb.insert(tableId, null, cv);

		db.close();
	}

	/**
	 * Fallback order is the exact lang, then "EN", then any row; only the first row found is used.
	 * The app's own id is removed from the result; null when nothing is found or the list is null.
	 */
	public static int[] getAppIdList(Context context, int appId, String lang) {
		// first check in given language, then English, then any language
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		Cursor c = sqlDb.rawQuery(AppQueries.buildTranslationLangQuery(appId, lang), null);
		String list = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			list = c.getString(0);
		} else {
			c.close();
			c = sqlDb.rawQuery(AppQueries.buildTranslationLangQuery(appId, "EN"), null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				list = c.getString(0);
			} else {
				c.close();
				c = sqlDb.rawQuery(AppQueries.buildTranslationListQuery(appId), null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					list = c.getString(0);
				} else {
					c.close();
					db.close();
					return null;
				}
			}
		}
		c.close();
		db.close();
		if (list != null) {
			return AppRecord.parseAppIds(list, appId);
		} else {
			return null;
		}
	}

	/**
	 * Returns 0 when no app has this package; the package is bound as a parameter, and a null
	 * becomes "null".
	 */
	public static int getAppIdByPackage(Context context, String packageName) {
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		Cursor cursor = sqlDb.rawQuery("SELECT AppId FROM Apps WHERE Package=?;",
				new String[] { String.valueOf(packageName) });
		cursor.moveToFirst();
		int appId = 0;
		if (cursor.getCount() > 0) {
			appId = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return appId;
	}

	/**
	 * appId here is a preview id: the Apps row is looked up at appId - 4096 (preview id 4196 reads
	 * app 100), while Translations and the "pic" file use appId itself. The first translation is
	 * used regardless of language.
	 */
	public static AppPreview getAppPreview(Context context, int appId) {
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		// preview ids are offset by 4096 from the id of the app in the Apps table
		Cursor cursor = sqlDb.rawQuery("SELECT Package FROM Apps WHERE AppId=\"" + (appId - 4096) + "\";", null);
		cursor.moveToFirst();
		String packageName;

		if (cursor.getCount() > 0) {
			packageName = cursor.getString(0);
		} else {
			cursor.close();
			db.close();
			return null;
		}

		cursor.close();
		cursor = sqlDb.rawQuery("SELECT Description FROM Translations WHERE AppId=\"" + appId + "\";", null);
		cursor.moveToFirst();
		String description;

		if (cursor.getCount() > 0) {
			description = cursor.getString(0);
		} else {
			cursor.close();
			db.close();
			return null;
		}

		cursor.close();
		db.close();

		File appsDir = context.getDir("apps4u", Context.MODE_PRIVATE);
		Bitmap img = null;

		File file = new File(appsDir, "pic" + appId);

		if (!file.exists()) {
			return null;
		}

		try {
			img = BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception ex) {
			Log.d("FACTORY ERR", "" + ex.getMessage());
			ex.printStackTrace();
			db.close();
			return null;
		}

		return new AppPreview(packageName, description, img);
	}

	/**
	 * Returns null, not an empty array, when the table is empty.
	 */
	public static ActionReport[] getActionReports(Context context) {
		ActionReport[] reports = null;
		AppLibDatabase db = new AppLibDatabase(context);
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		Cursor c = sqlDb.rawQuery("SELECT Method, Action, Package FROM ActionsReports", null);
		c.moveToFirst();

		if (c.getCount() > 0) {
			reports = new ActionReport[c.getCount()];
			for (int i = 0; i < reports.length; i++) {
				reports[i] = new ActionReport(c.getInt(0), c.getString(1), c.getString(2));
				c.moveToNext();
			}
		}
		c.close();
		db.close();

		return reports;
	}
	
	/**
	 * Returns 0 when the running package has no Apps row.
	 */
	public static int getCurrentAppId(Context context) {
		AppLibDatabase db = new AppLibDatabase(context);
		String packageName = context.getPackageName();
		SQLiteDatabase sqlDb = db.getWritableDatabase();
		Cursor cursor = sqlDb.rawQuery("SELECT AppId FROM Apps WHERE Package=?;",
				new String[] { String.valueOf(packageName) });
		cursor.moveToFirst();
		int appId = 0;
		if (cursor.getCount() > 0) {
			appId = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return appId;
	}
}
