/*
 * Holds one app's title, description and store link, with either a resource id or a decoded bitmap
 * as its icon; the no-argument constructor builds a placeholder with empty set.
 */
package com.rennenia.applib.apps4u;

import android.graphics.Bitmap;

/**
 * Details of an application: title, description, store link and icon
 */

public class AppDetails {
	public boolean empty;
	public String title;
	public String description;
	public String link;
	public int resId;
	public Bitmap icon;
	
	public AppDetails() {
		empty = true;
	}

	public AppDetails(String title, String description, String link, int resId) {
		empty = false;
		this.title = title;
		this.description = description;
		this.link = link;
		this.resId = resId;
	}

	public AppDetails(String title, String description, String link,
			Bitmap icon) {
		empty = false;
		this.title = title;
		this.description = description;
		this.link = link;
		this.icon = icon;
	}
	
	public String getPackage() {
		String packageStr = title;
		try {
			int idIndex = link.indexOf("?id=");
			if(idIndex > 0) {
				packageStr = link.substring(idIndex + 4);
			}
		} catch (Exception ex) {
			packageStr = title;
		}
		return packageStr;
	}
}
