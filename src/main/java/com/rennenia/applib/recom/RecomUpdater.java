/*
 * Background service that picks a sample of the user's installed apps, matches their concept
 * phrases against a catalogue of other apps, and stores the resulting ranked app list in shared
 * preferences. Each run first pulls new catalogue rows from the server, lists the user's
 * non-system packages newest first, and selects a sample of them by a per-device method number.
 * Method 0 skips matching and stores up to ten random catalogue apps; other methods fetch missing
 * phrases for the sampled packages, score every catalogue app and sort by score. The result is
 * saved and a RecomReportTask sends run statistics.
 */
package com.rennenia.applib.recom;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.rennenia.applib.apps4u.AppRecord;
import com.rennenia.applib.apps4u.JsonFetcher;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import app.config.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomUpdater extends IntentService {

	private SharedPreferences preferences;
	/**
	 * Method actually used by the last pickRecommendations call, after it was lowered for users
	 * with few apps; onHandleIntent reads it back.
	 */
	private int pickedMethod;

	public RecomUpdater() {
		super("RecomUpdater Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Start time for the report's duration figure, which covers the catalogue update and the
		// scoring.
		long startTime = System.currentTimeMillis();

		updateAppCatalog();
		List<String> userPackages = getUserPackageNames();
		
		int method = 0;
		Random generator = new Random();
		// The first run draws a method from 0 to 9 and keeps it; later runs reuse the stored
		// value.
		if (getPreferences().contains("method")) {
			method = getPreferences().getInt("method", 0);
		} else {
			method = generator.nextInt(10);			
		}
		
		// Stores the drawn method, not the fallback, so the same device can use its full method
		// once it has more apps.
		getPreferences().edit().putInt("method", method).commit();
		List<String> pickedPackages = pickRecommendations(userPackages, method);
		method = pickedMethod; // the method the user's number of apps allows
				
		// Method 0 (fewer than five packages, or drawn as 0) ranks nothing: it takes up to ten
		// random catalogue apps, each at most once.
		if (method <= 0) {
			List<AppRank> orderedList = new LinkedList<AppRank>();
			List<AppRank> appRanks = RecomDatabase.loadAppRanks(this);
			for (int i=0; i < 10 && appRanks.size() > 0; i++) {
				int pickedInd = generator.nextInt(appRanks.size());
				AppRank pickedApp = appRanks.remove(pickedInd);
				orderedList.add(pickedApp);
			}
			long duration = System.currentTimeMillis() - startTime;
			int notInstalled = 0;
			for (AppRank appRank : orderedList) {
				String packageName = RecomDatabase.getAppPackage(this, appRank.appId);
				if (!userPackages.contains(packageName)) {
					notInstalled++;
				}
			}
			// Reported with zero matches, zero relevance figures and no rank list.
			saveRecommendations(method, orderedList);
			RecomReportTask reportTask = new RecomReportTask(method, 0, 
					notInstalled, duration, 0, 0, 0, null);
			reportTask.send();
			return;
		}

		// Ranking runs only if phrases were fetched for every picked package not stored yet; any
		// failed fetch skips the whole run and leaves the saved list unchanged.
		if (pickedPackages != null && fetchMissingConcepts(pickedPackages)) {
			HashMap<String, Float> userRelev = RecomDatabase.loadUserRelevance(this, pickedPackages);
			List<AppRank> appRanks = RecomDatabase.loadAppRanks(this);
			for (AppRank appRank : appRanks) {
				// Removes, through the map's key view, the app's phrases that the user does not
				// have.
				appRank.matchedPhrases.keySet().retainAll(userRelev.keySet());

				//Calculate relevances and ranks
				if (appRank.matchedPhrases.size() > 0) {
					// The score is the sum over shared phrases of app relevance times user
					// relevance, e.g. 0.5x2.0 + 0.2x1.0 = 1.2.
					for (String phrase : appRank.matchedPhrases.keySet()) {
						appRank.score = appRank.score + appRank.matchedPhrases.get(phrase) * userRelev.get(phrase);
					}
				}
			}
			// ScoreComparator puts the highest score first, so orderedList keeps rank order.
			Collections.sort(appRanks, new ScoreComparator());

			long duration = System.currentTimeMillis() - startTime;

			LinkedList<AppRank> orderedList = new LinkedList<AppRank>();
			int numMatches = 0;
			int notInstalled = 0;
			float minRelev = 0;
			float maxRelev = 0;
			float avgRelev = 0;

			// Only apps with a positive score are listed, and the user's picked packages are left
			// out; notInstalled counts the scored apps whose package is not among the user's
			// packages.
			for (AppRank appRank : appRanks) {
				if (appRank.score > 0) {
					String packageName = RecomDatabase.getAppPackage(this, appRank.appId);
					if (!pickedPackages.contains(packageName)) {
						avgRelev = avgRelev + appRank.score;
						orderedList.add(appRank);
						numMatches++;
						// A minimum of 0 means none is recorded yet, so the first listed score
						// sets it.
						if (minRelev == 0.0f || minRelev > appRank.score) {
							minRelev = appRank.score;
						}
						if (maxRelev < appRank.score) {
							maxRelev = appRank.score;
						}
					}
					if (!userPackages.contains(packageName)) {
						notInstalled++;
					}
				}
			}
			// Average of the listed scores, e.g. 3.0, 2.0 and 1.0 give 2.0; an empty list leaves
			// 0.
			if (orderedList.size() > 0) {
				avgRelev = avgRelev / orderedList.size();
			}

			saveRecommendations(method, orderedList);
			RecomReportTask reportTask = new RecomReportTask(method, 
					numMatches, notInstalled, duration, maxRelev, avgRelev, minRelev, orderedList);
			reportTask.send();				
		}
	}

	private SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = AppUtils.getPreferences(this);
		}
		return preferences;
	}

	/**
	 * Returns packages of apps that are neither system nor updated system apps, newest install
	 * first; packages the manager cannot resolve are skipped.
	 */
	private List<String> getUserPackageNames() {
		PackageManager packageManager = getPackageManager();
		List<ApplicationInfo> appList = AppUtils.getInstalledApplications(this, PackageManager.GET_META_DATA);
		List<InstalledPackage> interimPackages = new LinkedList<RecomUpdater.InstalledPackage>();
		for (ApplicationInfo applicationInfo : appList) {
			if (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) &&
					((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
					interimPackages.add(new InstalledPackage(applicationInfo.packageName, packageInfo.firstInstallTime));
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		// InstallTimeComparator sorts by first install time, latest first, so the end of the list
		// holds the oldest installs.
		Collections.sort(interimPackages, new InstallTimeComparator());
		List<String> packageList = new LinkedList<String>();
		for (InstalledPackage appPackage : interimPackages) {
			packageList.add(appPackage.packageName);
		}
		// Long lists drop their eleven oldest installs
		if (packageList.size() > 30) {
			return packageList.subList(0, packageList.size()-11);
		}
		return packageList;
	}

	/**
	 * Maps the drawn method to one the package count supports. Under 5 packages gives 0. With 5 to
	 * 9, methods 1-3 add 6 and 4-6 add 3, landing on 7-9 (five packages). With 10 to 14, methods
	 * 1-3 add 3, landing on 4-6 (ten packages). E.g. 12 packages and method 2 become 5.
	 */
	private List<String> pickRecommendations(List<String> userPackages, int method) {
		// Fall back to a method that needs fewer packages when the user has few apps
		if (method > 0) {
			if (userPackages.size() < 5) {
				method = 0;
			} else if (userPackages.size() < 10 && method > 0) {
				if (method < 4) {
					method = method + 6;
				} else if (method < 7) {
					method = method + 3;
				}
			} else if (userPackages.size() < 15 && method < 4) {
				method = method + 3;
			}
		}
		pickedMethod = method;
		return selectByMethod(userPackages, method);
	}

	/**
	 * Requests phrases only for picked packages with no stored UserConcepts rows; every request is
	 * attempted, and the result is false if any of them failed.
	 */
	private boolean fetchMissingConcepts(List<String> pickedPackages) {
		boolean result = true;
		if (pickedPackages != null) {
			List<String> prevPackages = RecomDatabase.getUserPackages(this);
			List<String> reqPackages = new LinkedList<String>(pickedPackages);
			if (prevPackages.size() > 0) {
				reqPackages.removeAll(prevPackages);
			}
			for (String packageName : reqPackages) {
				if (!fetchConcepts(packageName)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Fetches one package's phrases into UserConcepts. Returns false on no reply, a "no_req" reply
	 * or a malformed list; a reply with neither key counts as success with nothing stored.
	 */
	private boolean fetchConcepts(final String packageName) {
		JsonFetcher jsonFetcher = new JsonFetcher();
		String[] fields = {"Package"};
		String[] values = {packageName+""};
		JSONObject result = jsonFetcher.requestJson("https://server.example/recom/get_concepts.php", fields, values);
		if (result != null) {
			if (result.has("no_req")) {
				return false;
			} else if (result.has("con")) {
				try {
					final JSONArray jsonArr = result.getJSONArray("con");
					ContentValues[] conValues = new ContentValues[jsonArr.length()];

					for (int i=0; i<jsonArr.length(); i++) {
						JSONObject conObj = jsonArr.getJSONObject(i);
						conValues[i] = new ContentValues(3);
						conValues[i].put("AppPackage", packageName);
						conValues[i].put("Phrase", conObj.getString("Phrase"));
						conValues[i].put("Relevance", Float.parseFloat(conObj.getString("Relevance")));
					}
					RecomDatabase.insertValues(this, "UserConcepts", conValues);

				} catch (JSONException ex) {
					Log.d("Exception ex", "exce: " + ex.getMessage());
					return false;
				}
			}
		}
		return result != null;
	}

	/**
	 * An empty list keeps the previously saved recommendations; otherwise the app ids are joined
	 * in rank order through AppRecord.toHexId, with no separator.
	 */
	private void saveRecommendations(int method, List<AppRank> orderedList) {
		if (orderedList.size() > 0) {
			String idsStr = "";
			for (AppRank appRank : orderedList) {
				idsStr += AppRecord.toHexId(appRank.appId);
			}
			getPreferences().edit().putString("APPSFORYOULIST", idsStr).commit();
			getPreferences().edit().putInt("APPSFORYOUMETHOD", method).commit();
		}
	}

	/**
	 * Picks the packages to match from the newest-first list: methods 1, 4 and 7 take the oldest
	 * 15, 10 or 5; methods 2, 5 and 8 take that many at random without repetition; methods 3, 6
	 * and 9 take the newest. Any other method returns null. pickRecommendations keeps the count
	 * within the list size.
	 */
	private List<String> selectByMethod(List<String> userPackages, int method) {
		List<String> resultList = null;
		List<String> intermediate = new LinkedList<String>();
		LinkedList<String> selected = new LinkedList<String>(userPackages);
		Random generator = new Random();
		switch(method) {
		case 1: {
			resultList = selected.subList(selected.size()-15, selected.size());
			break;
		}
		case 2: {
			for (int i=0; i<15; i++) {
				int pickedInd = generator.nextInt(selected.size());
				String pickedPackage = selected.remove(pickedInd);
				intermediate.add(pickedPackage);
			}
			resultList = intermediate;
			break;
		}
		case 3: {
			resultList = selected.subList(0, 15);
			break;
		}
		case 4: {
			resultList = selected.subList(selected.size()-10, selected.size());
			break;
		}
		case 5: {
			for (int i=0; i<10; i++) {
				int pickedInd = generator.nextInt(selected.size());
				String pickedPackage = selected.remove(pickedInd);
				intermediate.add(pickedPackage);
			}
			resultList = intermediate;
			break;
		}
		case 6: {
			resultList = selected.subList(0, 10);
			break;
		}
		case 7: {
			resultList = selected.subList(selected.size()-5, selected.size());
			break;
		}
		case 8: {
			for (int i=0; i<5; i++) {
				int pickedInd = generator.nextInt(selected.size());
				String pickedPackage = selected.remove(pickedInd);
				intermediate.add(pickedPackage);
			}
			resultList = intermediate;
			break;
		}
		case 9: {
			resultList = selected.subList(0, 5);
			break;
		}
		}
		return resultList;
	}
	
    /**
     * Asks the server for catalogue rows after the highest stored AppId and appends them. Each row
     * carries AppId, AppPackage, Phrase and Relevance; a package is kept once per AppId within the
     * reply, and every row becomes a concept. A JSON error stores nothing, since the inserts
     * happen after parsing.
     */
    private void updateAppCatalog() {
            int maxAppId = RecomDatabase.getMaxAppId(this);
            JsonFetcher jsonFetcher = new JsonFetcher();
            String[] fields = {"last_id"};
            String[] values = {maxAppId+""};
            JSONObject result = jsonFetcher.requestJson("https://server.example/recom/update_exa_db.php", fields, values);
            if (result != null) {
                    if (result.has("con")) {
                        try {
                                final JSONArray jsonArr = result.getJSONArray("con");
                                HashMap<String, ContentValues> tempPackages = new HashMap<String, ContentValues>();
                                ContentValues[] conValues = new ContentValues[jsonArr.length()];
                                for (int i=0; i<jsonArr.length(); i++) {
                                        JSONObject conObj = jsonArr.getJSONObject(i);
                                        if (!tempPackages.containsKey(conObj.getString("AppId"))) {
	                                        ContentValues packageValue = new ContentValues(2);
	                                        packageValue.put("AppId", conObj.getString("AppId"));
	                                        packageValue.put("AppPackage", conObj.getString("AppPackage"));
	                                        tempPackages.put(conObj.getString("AppId"), packageValue);
                                        }
                                        conValues[i] = new ContentValues(2);
                                        conValues[i].put("AppId", conObj.getString("AppId"));
                                        conValues[i].put("Phrase", conObj.getString("Phrase"));
                                        conValues[i].put("Relevance", Float.parseFloat(conObj.getString("Relevance")));
                                 }
                                 ContentValues[] packageValues = new ContentValues[tempPackages.size()];
                                 tempPackages.values().toArray(packageValues);
                                 RecomDatabase.insertValues(this, "ExaAppPackages", packageValues);
                                 RecomDatabase.insertValues(this, "ExaAppConcepts", conValues);
                        } catch (JSONException ex) {
                        }
                }
            }
        }
	
	/**
	 * Package name paired with its first install time, used only for sorting.
	 */
	private class InstalledPackage {
		String packageName;
		long firstInstallTime;

		public InstalledPackage(String packageName, long firstInstallTime) {
			this.packageName = packageName;
			this.firstInstallTime = firstInstallTime;
		}
	}

	private class InstallTimeComparator implements Comparator<InstalledPackage> {

		@Override
		public int compare(InstalledPackage package0, InstalledPackage package1) {
			if (package1.firstInstallTime > package0.firstInstallTime) {
				return  1;
			} else if (package1.firstInstallTime < package0.firstInstallTime) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Orders AppRanks by descending score; equal scores compare as equal.
	 */
	private class ScoreComparator implements Comparator<AppRank> {
		@Override
		public int compare(AppRank appRank0, AppRank appRank1) {
			if (appRank1.score > appRank0.score) {
				return  1;
			} else if (appRank1.score < appRank0.score) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
