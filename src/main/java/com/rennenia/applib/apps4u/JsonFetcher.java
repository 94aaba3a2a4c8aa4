package com.rennenia.applib.apps4u;

import android.util.Log;

import app.res.core.net.HttpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network module. Json Fetcher sends a request with the given fields and
 * returns the response parsed as a json object.
 */

public class JsonFetcher {

	private static String userAgent = "APPLIB/APPS 4 YOU";
	private InputStream is;
	private JSONObject jObj;
	private String json;

	public JsonFetcher() {
		is = null;
		jObj = null;
		json = "";
	}

	/**
	 * Send request with the given fields
	 * 
	 * @param url
	 *            url of host to send request
	 * @param fields
	 *            array of fields to send with request
	 * @param values
	 *            according array of field values
	 * @return response as a json object
	 */

	public JSONObject requestJson(String url, String[] fields, String[] values) {

		try {
			HashMap<String, String> params = new HashMap<String, String>(fields.length);
			for (int i = 0; i < fields.length; i++)
				params.put(fields[i], values[i]);
			is = HttpHelper.postStream(url, userAgent, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If the post failed, is is null or left over from an earlier call; that throws here,
			// json becomes "", and parsing it yields null. ISO-8859-1 turns each byte into one
			// char, so multi-byte UTF-8 text arrives split.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} finally {
				// Closes the stream even when readLine throws.
				is.close();
			}
			json = sb.toString();
		} catch (Exception e) {
			json = "";
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			jObj = null;
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jObj;

	}

}
