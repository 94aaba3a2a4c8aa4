package com.rennenia.applib.apps4u;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to hold information about application parsed from JSON. It holds
 * general info as first level fields and translations in a list of
 * Translation objects.
 */

public class AppRecord {
	
	public static int getCurrentAppId(Context ctx) {
		return AppQueries.getCurrentAppId(ctx);
	}

	/**
	 * Left-pads to three hex digits to match the format parseAppIds reads: 5 gives "005", 26 gives
	 * "01a". Ids above 0xFFF produce four or more digits.
	 */
	public static String toHexId(int appId) {
		StringBuilder ret = new StringBuilder();
		ret.append(Integer.toHexString(appId));
		if (ret.length() < 2)
			ret.insert(0, "00");
		else if (ret.length() < 3)
			ret.insert(0, '0');
		return ret.toString();
	}

	// general info
	private int appId;
	private String packageName;
	private String version;
	// translation of title and description
	private ArrayList<Translation> translations;

	/**
	 * Missing AppId, Package or Version throws JSONException; translations stay null until
	 * addTranslation is called.
	 */
	private AppRecord(JSONObject jo) throws JSONException {
		appId = jo.getInt("AppId");
		packageName = jo.getString("Package");
		version = jo.getString("Version");
	}

	/**
	 * Build query for deleting row with same application Id or package name
	 * 
	 * @param appId
	 *            application Id
	 * @param packageName
	 *            application package name
	 * @return query
	 */

	private String buildDeleteQuery(int appId, String packageName) {
		// Deletes both a row with the same id and any row holding the same package under another
		// id, so re-inserting leaves one row per package.
		return "DELETE FROM Apps WHERE AppId=\"" + appId + "\" OR Package=\""
				+ String.valueOf(packageName).replace("\"", "\"\"") + "\";";
	}

	/**
	 * Parse AppList string with 3 char hex identifiers into array of integers
	 * and removes appId passed in second parameter
	 * 
	 * @param applist
	 *            string with list of identifiers of related applications
	 * @param removeId
	 *            application identifier to remove from list (we don't need that
	 *            app)
	 * @return array of application ids
	 */

	public static int[] parseAppIds(String applist, int removeId) {
		// Reads length / 3 chunks and ignores any trailing one or two characters. Example:
		// "00a01f" with removeId 10 gives [31]. Non-hex text throws NumberFormatException; null
		// applist throws.
		int len = applist.length();
		len /= 3;
		int beg, end, num;
		beg = 0;
		end = 3;
		ArrayList<Integer> keptIds = new ArrayList<Integer>();
		if (len == 0)
			return null;
		for (int i = 0; i < len; i++) {
			num = Integer.parseInt(applist.substring(beg, end), 16);
			beg += 3;
			end += 3;
			// Every occurrence of removeId is dropped, not only the first.
			if (num != removeId) {
				keptIds.add(num);
			}
		}
		// Returns null when nothing is left.
		if(keptIds.size() > 0) {
			int[] ret = new int[keptIds.size()];
			for(int i = 0; i < ret.length; i++) {
				ret[i] = keptIds.get(i);
			}
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * Parse json object into AppRecord object
	 * 
	 * @param jo
	 *            json object describing the app record
	 * @return parsed AppRecord
	 * @throws JSONException
	 */

	public static AppRecord fromJson(JSONObject jo) throws JSONException {
		return new AppRecord(jo);
	}

	public static AppRecord fromJsonObject(JSONObject object) throws JSONException {
		return new AppRecord(object);
	}

	/**
	 * Return parsed general data of application in form of ContentValues object
	 * 
	 * @return ContentValues with data for database
	 */

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("AppId", appId);
		cv.put("Package", packageName);
		cv.put("Version", version);
		return cv;
	}

	/**
	 * Add new translation (Description and Title in defined language) to current
	 * appRecord's list
	 * 
	 * @param jo
	 *            json object with new translation
	 * @throws JSONException
	 */

	public void addTranslation(JSONObject jo) throws JSONException {
		// A translation whose encoding fails is logged and skipped; a missing JSON key still
		// throws.
		if (translations == null)
			translations = new ArrayList<Translation>();
		try {
			translations.add(new Translation(jo.getInt("AppId"), jo.getString("Lang"), jo.getString("Title"), jo.getString("Description"), jo.getString("AppList")));
		} catch (UnsupportedEncodingException ex) {
			Log.e("Translation", "Error encoding translation: " + ex.getLocalizedMessage());
		}
	}

	/**
	 * Get query that deletes application from Apps table
	 * 
	 * @return delete query
	 */

	public String getDeleteQuery() {
		return buildDeleteQuery(appId, packageName);
	}

	/**
	 * Get query that deletes all languages of currently parsed app from
	 * translations table, including the entries stored under appId + 4096
	 * 
	 * @return delete translation query
	 */

	public String getDeleteTranslationsQuery() {
		// The appId + 4096 rows are the preview entries that getAppPreview reads.
		return "DELETE FROM Translations WHERE AppId=\"" + appId
				+ "\" OR AppId=\"" + (appId + 4096)
				+ "\";";
	}

	/**
	 * Get array of content values storing translations of currently parsed app
	 * 
	 * @return content values for all translations
	 */

	public ContentValues[] getTranslationValues() {
		// Returns null instead of an empty array when no translations were added.
		ContentValues[] cv = null;
		if (translations != null && translations.size() > 0) {
			cv = new ContentValues[translations.size()];
			for (int i = 0; i < translations.size(); i++) {
				cv[i] = translations.get(i).toContentValues();
			}
			return cv;
		} else {
			return null;
		}
	}
}
