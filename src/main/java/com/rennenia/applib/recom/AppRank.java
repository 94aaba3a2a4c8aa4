/*
 * Pairs an app id with a float score and a phrase-to-float map.
 */
package com.rennenia.applib.recom;

import java.util.HashMap;

public class AppRank {
	
	float score;
	int appId;
	HashMap<String, Float> matchedPhrases;
	
	public AppRank(int appId) {
		this.appId = appId;
		// The map starts empty, and score stays at zero until set.
		matchedPhrases = new HashMap<String, Float>();
	}
}
