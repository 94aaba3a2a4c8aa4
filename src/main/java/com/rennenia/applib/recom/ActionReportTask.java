/*
 * Sends the locally queued action reports to the server and clears them once the server confirms
 * receipt. Callers construct the task, which loads the pending reports through AppQueries, then
 * call reportActions, which starts the background work only when something is pending. The
 * background step reloads the reports, wraps them as JSON under a "report" form field, posts it,
 * and clears the queue only on a reply whose result is 1. Any other reply, or any failure, keeps
 * the reports for a later attempt.
 */
package com.rennenia.applib.recom;

import android.content.Context;
import android.os.AsyncTask;

import com.rennenia.applib.apps4u.AppQueries;

import app.res.core.net.HttpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionReportTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private ActionReport[] actions;
	private static String userAgent = "APPLIB/APPS 4 YOU";
	
	public ActionReportTask(Context context) {
		this.context = context;
		// Loaded here only so reportActions can decide whether to start the task at all.
		actions = AppQueries.getActionReports(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			actions = AppQueries.getActionReports(context); // those still pending: another sender may have cleared them
			JSONObject rootObject = new JSONObject();
			JSONObject reportObject = new JSONObject();
			JSONArray actionsArray = new JSONArray();
			if ((actions != null) && (actions.length > 0)) {
				for (ActionReport action : actions) {
					JSONObject actionObject = new JSONObject();
					actionObject.put("Method", action.method);
					actionObject.put("Action", action.action);
					actionObject.put("Package", action.packageName);
					actionsArray.put(actionObject);
				}
				reportObject.put("actions", actionsArray);
			}
			rootObject.put("report", reportObject);
			HashMap<String, String> parameters = new HashMap<String, String>();
			// The body sent is {"report":{"actions":[...]}}; if nothing is pending after the
			// reload, the inner object stays empty.
			parameters.put("report", rootObject.toString());
			InputStream content = HttpHelper.postStream("https://server.example/mobile/action_report.php", userAgent, parameters);
			if (content != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(content, "iso-8859-1"), 8);
				StringBuilder builder = new StringBuilder();
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line + "\n");
					}
				} finally {
					content.close();
				}
				// A reply that is not a JSON object throws JSONException, which is caught below
				// and leaves the reports queued.
				JSONObject result = new JSONObject(builder.toString());
				if (result.has("result")) {
					if (result.getInt("result") == 1) {
						AppQueries.clearActionReports(context);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void reportActions() {
		if ((actions != null) && (actions.length > 0)) {
			execute();
		}
	}
}
