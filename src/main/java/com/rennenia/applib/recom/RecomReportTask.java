/*
 * Posts one summary of a recommendation run to the server in the background. The constructor takes
 * the figures RecomUpdater computed (method, match and not-installed counts, duration, relevance
 * bounds and average, ranked apps). doInBackground serialises them as JSON under a "report" form
 * field, and send starts the task. The server's reply is read to the end but not used, and
 * failures are only printed.
 */
package com.rennenia.applib.recom;

import android.os.AsyncTask;

import app.res.core.net.HttpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomReportTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Replaced by the constructor argument, which may be null when no ranked list is reported.
	 */
	private LinkedList<AppRank> ranks = new LinkedList<AppRank>();
	private long duration;
	private float maxRelevance;
	private float minRelevance;
	private float avgRelevance;
	private int method;
	private int matchingCount;
	private int notInstalledCount;
	private static String userAgent = "APPLIB/APPS 4 YOU";

	public RecomReportTask(int method, int matchingCount,
			int notInstalledCount, long duration, float maxRelevance,
			float avgRelevance, float minRelevance, LinkedList<AppRank> ranks) {
		this.method = method;
		this.matchingCount = matchingCount;
		this.notInstalledCount = notInstalledCount;
		this.duration = duration;
		this.maxRelevance = maxRelevance;
		this.avgRelevance = avgRelevance;
		this.minRelevance = minRelevance;
		this.ranks = ranks;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject rootObject = new JSONObject();
			JSONObject reportObject = new JSONObject();
			JSONArray ranksArray = new JSONArray();

			// The relevance fields are 0 when the run produced no ranking, as RecomUpdater passes
			// for method 0.
			reportObject.put("Method", method);
			reportObject.put("Matching", matchingCount);
			reportObject.put("NotInstalled", notInstalledCount);
			reportObject.put("MinRelev", minRelevance);
			reportObject.put("AvgRelev", avgRelevance);
			reportObject.put("MaxRelev", maxRelevance);
			reportObject.put("Duration", duration);

			// AppsRanks is omitted when ranks is null or empty, so the server then receives only
			// the summary fields.
			if ((ranks != null) && (ranks.size() > 0)) {
				for (AppRank appRank : ranks) {
					JSONObject rankObject = new JSONObject();
					rankObject.put("AppId", appRank.appId);
					rankObject.put("Rank", appRank.score);
					// MatchCnt is how many of the app's phrases matched the user's phrases after
					// trimming.
					rankObject.put("MatchCnt", appRank.matchedPhrases.size());
					ranksArray.put(rankObject);
				}
				reportObject.put("AppsRanks", ranksArray);
			}

			rootObject.put("report", reportObject);
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("report", rootObject.toString());
			InputStream content = HttpHelper.postStream(
					"https://server.example/mobile/recom_report.php", userAgent,
					parameters);
			if (content != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content, "iso-8859-1"), 8);
				StringBuilder builder = new StringBuilder();
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line + "\n");
					}
				} finally {
					content.close();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An AsyncTask runs at most once, so each report needs a new instance.
	 */
	public void send() {
		this.execute();
	}
}
