package com.rennenia.applib.recom;

import android.content.Context;

public class RecomDbHelper extends b.d.a.a_2 {

	public RecomDbHelper(Context context) {
		super(context, "exawords.sqlite", null, 1);
	}

}
