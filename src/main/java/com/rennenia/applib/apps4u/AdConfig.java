package com.rennenia.applib.apps4u;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad configuration of the Advertisments table: provider ("VM" house ads,
 * anything else AdMob), ad type, publisher id / zone link and timeout
 */

public class AdConfig {
	public final String type;
	public final String link;
	private final String adType;
	private final long timeout;

	public AdConfig(String provider, String adType, String pubId, long timeout) {
		this.type = provider;
		this.adType = adType;
		this.link = pubId;
		this.timeout = timeout;
	}

	public AdConfig(JSONObject jo) throws JSONException {
		this(jo.getString("AdProvider"), jo.getString("AdType"), jo.getString("PubId"), jo.getLong("timeout"));
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("AdProvider", type);
		cv.put("AdType", adType);
		cv.put("PubId", link);
		cv.put("timeout", timeout);
		return cv;
	}
}
