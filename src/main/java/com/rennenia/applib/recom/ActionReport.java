package com.rennenia.applib.recom;

/**
 * One stored user action (row of the ActionsReports table)
 */

public class ActionReport {
	public int method;
	public String action;
	public String packageName;

	public ActionReport(int method, String action, String packageName) {
		this.method = method;
		this.action = action;
		this.packageName = packageName;
	}
}
