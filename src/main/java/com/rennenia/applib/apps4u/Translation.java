package com.rennenia.applib.apps4u;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Title and description of an application in one language, with the list of
 * related applications. The server sends title and description URL-encoded.
 */

public class Translation {
	private int appId;
	private String lang;
	private String title;
	private String description;
	private String appList;

	public Translation(int appId, String lang, String title, String description, String appList) throws UnsupportedEncodingException {
		this.appId = appId;
		this.lang = lang;
		this.title = URLDecoder.decode(title, "UTF-8");
		this.description = URLDecoder.decode(description, "UTF-8");
		this.appList = appList;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("AppId", appId);
		cv.put("Lang", lang);
		cv.put("Title", title);
		cv.put("Description", description);
		cv.put("AppList", appList);
		return cv;
	}
}
