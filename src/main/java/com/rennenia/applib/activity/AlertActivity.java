/*
 * Shows one of several modal alert screens, chosen by a byte "TYPE" extra: a rate prompt, a thanks
 * screen, a remove-ads offer, an offline notice, a store update prompt, two share pickers and a
 * list of suggested apps. onCreate reads the type, and showByType fills the shared content area by
 * inflating a layout and wiring its buttons. Each button ends the activity, and the finishOnExit
 * flag tells the lifecycle callbacks whether to call AppUtils.onAlertClosed on the way out. On the
 * suggested-apps screen, FreeAppsLoadTask picks app ids in the background and posts rows to
 * FreeAppsAdapter on the main thread through FreeAppUpdateRunnable. Clicks, displays and exits on
 * that screen go to AppTracker and AppQueries, and linkOpened lets onStop tell a recorded action
 * from leaving without one.
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ResourceDrawables;
import app.res.ResourceIds;
import app.res.ResourceLayouts;
import app.res.ResourceStrings;
import app.billing.BillingHelper;
import app.config.AppTracker;
import app.config.AppUtils;

import com.rennenia.applib.apps4u.A4UInstallVerifier;
import com.rennenia.applib.apps4u.AppDetails;
import com.rennenia.applib.apps4u.AppQueries;
import com.rennenia.applib.apps4u.AppRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlertActivity extends Activity {

	/**
	 * Intent extra keys read by showRateUs and showThanks; EXTRA_FINISH_AFTER is read with a
	 * default of true when absent.
	 */
	public static String EXTRA_APP_ICON = "rate_us_app_icon";
	public static String EXTRA_APP_LINK = "rate_us_app_link";
	public static String EXTRA_FINISH_AFTER = "finish_after";
	/**
	 * Bit tested against the stored "Feat" preference. With no stored value the default 0x0E gives
	 * 0x0E & 0x01 = 0, so the feature is off until a value with bit 0 set is saved.
	 */
	private int featureMask = 0x01;
	/**
	 * Set by FreeAppsLoadTask: true when ids come from the stored list, false after falling back
	 * to AppQueries.getAppIdList. reportAdEvent uses it to choose which method number to send.
	 */
	private boolean usingRemoteList;
	
	private RelativeLayout contentLayout;
	/**
	 * Screen code taken from the "TYPE" extra; onBackPressed, onKeyDown, onStop and onDestroy also
	 * branch on it, checking 10, 8 and 5.
	 */
	private byte type;
	/**
	 * Four slots filled by showShareText: an empty string, the default message, the mail subject
	 * and the mail body; the two mail slots may be null.
	 */
	private String[] shareTexts;
	private String[] descriptions;
	/**
	 * Set to true in onCreate. A handler that clears it before finish() keeps onPause, onStop,
	 * onDestroy and onWindowFocusChanged from calling AppUtils.onAlertClosed.
	 */
	private boolean finishOnExit;
	/**
	 * When true, leaving the rate or thanks screen broadcasts FINISH_REQUEST and keeps
	 * finishOnExit set; when false, that exit is silent.
	 */
	private boolean finishAfter;
	/**
	 * Cleared in onResume and set by each recorded action on the suggested-apps screen, so onStop
	 * reports a home exit only when nothing else was recorded since the last resume.
	 */
	private boolean linkOpened;
	/**
	 * Store selector copied from the bundle; it is passed to AppQueries.getAppDetails and checked
	 * by the "other apps" label handler.
	 */
	private byte appType = (byte) 0x0;
	/**
	 * Defaults kept until showShareLinks overwrites them from the bundle, where a missing link
	 * becomes the "nolink" marker that the message builders skip.
	 */
	private String appName = "App by Demo Studio";
	private String samsungAppsLink = "";
	private String googlePlayLink = "https://play.google.com/store/apps/developer?id=Demo+Studio";
	private String windowsPhoneLink = "";
	private String appStoreLink = "";
	private String shareTitle;
	/**
	 * Fallback app entries copied from the bundle in showFreeApps. FreeAppsLoadTask reads them in
	 * parallel, so index x of each array describes the same app.
	 */
	private String[] links;
	private int[] iconIds;
	private String[] titles;
	private int appId;
	private AppTracker tracker;
	/**
	 * Once read, the value stays cached for the activity's lifetime; a later change to the stored
	 * preference is not seen.
	 */
	private int appsForYouMethod = -5;
	private SharedPreferences prefs;
	/**
	 * Loads the preferences through AppUtils on first use and returns the same instance on later
	 * calls.
	 */
	private SharedPreferences getPrefs() {
		SharedPreferences res=null;
		if(prefs!=null){
			res = prefs;
		}
		else{
			res =AppUtils.getPreferences(this);
			prefs=res;
		}
		return res;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLayouts.applib_alert_activity);

		// getExtras() must be non-null here. A missing "TYPE" key makes getByte return 0, which
		// showByType treats as the rate prompt.
		type = getIntent().getExtras().getByte("TYPE");
		finishOnExit=true;
		showByType(type);
	}

	private boolean isFeatureEnabled(){
		// True only when every bit of featureMask is also set in the stored "Feat" value.
		return (getPrefs().getInt("Feat",0x0E)&featureMask)==featureMask;
	}

	// -5 means the stored value has not been read yet
	private int getAppsForYouMethod() {
		if (appsForYouMethod==-5) {
			appsForYouMethod = getPrefs().getInt("APPSFORYOUMETHOD", -1);
		}
		return appsForYouMethod;
	}
	
	private void reportAdEvent(final int method,final String event,final String packageName){
		// Reporting needs both the feature bit and a stored method of zero or more; with the
		// default of -1, nothing is sent.
		if(isFeatureEnabled()&&getAppsForYouMethod()>=0){
			// events from the fallback list are reported under method 11
			if(tracker!=null)tracker.trackEvent(usingRemoteList?method:11, event, packageName,1L);
			AppQueries.logAction(this, usingRemoteList?method:11, event, packageName);
		}		
	}
	
	/**
	 * Reuses the rate layout for a prompt that opens a store details page. mandatory only selects
	 * the message text: type 5 passes true and type 4 passes false.
	 */
	private void showUpdatePrompt(boolean mandatory) {
		((ImageView) findViewById(ResourceIds.alert_applib_title_icon)).setImageResource(ResourceDrawables.google_play_logo);
		findViewById(ResourceIds.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		// Hides the title label and close button, so the three buttons below are the only ways out
		// apart from Back.
		String message = getString(mandatory?ResourceStrings.applib_alert_update_google_play:ResourceStrings.applib_alert_update_google_play_soft);
		findViewById(ResourceIds.alert_applib_title_label).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.applib_alert_close_button).setVisibility(View.INVISIBLE);
		RelativeLayout rl = findViewById(ResourceIds.applib_alert_content);
		View inflated = getLayoutInflater().inflate(ResourceLayouts.applib_content_rate_us, rl, true);
		((TextView) inflated.findViewById(ResourceIds.applib_rateus_message)).setText(message);
		Button updateButton = inflated.findViewById(ResourceIds.applib_rateus_button);
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The update button leaves finishOnExit set, so the closed callback still runs
				// after the store opens. When offline, the prompt stays open behind the offline
				// alert.
				if (AppUtils.isOnline(AlertActivity.this)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
					startActivity(intent);
					finish();
				} else {
					AppUtils.showOfflineAlert(AlertActivity.this);
				}
			}
		});
		updateButton.setText(ResourceStrings.applib_positive_button);
		Button laterButton = inflated.findViewById(ResourceIds.applib_rateus_later);
		laterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishOnExit = false;
				finish();
			}
		});
		laterButton.setText(ResourceStrings.applib_neutral_button);
		Button negativeButton = inflated.findViewById(ResourceIds.applib_rateus_no);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores false under the billing trigger key, then closes without the closed
				// callback.
				AppUtils.saveBoolean(AlertActivity.this, BillingHelper.billingTrigger, false);
				finishOnExit = false;
				finish();
			}
		});
		negativeButton.setText(ResourceStrings.applib_negative_button);
	}

	private void showFreeApps() {
		Log.d("OnBackTest", "onBackPresed - a4u - activity - step start layout");
		// Copies the fallback app data from the intent into fields before building the screen.
		// FreeAppsLoadTask reads these fields, so they must be set before execute().
		Bundle bundle = getIntent().getExtras();
		iconIds = bundle.getIntArray("free_apps_icns");
		titles = bundle.getStringArray("free_apps_titls");
		descriptions = bundle.getStringArray("free_apps_descr");
		links = bundle.getStringArray("free_apps_links");
		appId = AppRecord.getCurrentAppId(this);
		appType = bundle.getByte("free_apps_app_type");

		findViewById(ResourceIds.applib_alert_close_button).setVisibility(View.VISIBLE);
		findViewById(ResourceIds.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.alert_applib_title_icon).setVisibility(View.GONE);
		((TextView) findViewById(ResourceIds.alert_applib_title_label)).setText(ResourceStrings.applib_alert_free_apps_title);

		RelativeLayout rl = findViewById(ResourceIds.applib_alert_content);
		getLayoutInflater().inflate(ResourceLayouts.applib_content_free_apps, rl, true);

		// The adapter starts with only its loading row, so the list shows progress until the task
		// posts rows.
		FreeAppsAdapter adapter = new FreeAppsAdapter();
		// The task's constructor captures appId and fixes the locale code at this point.
		final FreeAppsLoadTask loadTask = new FreeAppsLoadTask(adapter, appId);

		ListView list = findViewById(ResourceIds.applib_free_apps_list_view);
		list.setAdapter(adapter);
		findViewById(ResourceIds.alert_applib_exa_label2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isOnline(AlertActivity.this)) {
					// Marking a link as opened before leaving keeps onStop from recording this as
					// a home exit.
					linkOpened=true;
					if (tracker != null) tracker.trackEvent("Apps4You", "click_other", "OtherApps", 1L);
					Intent intent = null;
					// app type 1 opens the Samsung store
					if (appType == 1) {
						intent = new Intent();
						intent.setData(Uri.parse("samsungapps://SellerDetail/demostudio"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://search?q=pub:Demo+Studio"));
					}
					startActivity(intent);
				} else {
					AppUtils.showOfflineAlert(AlertActivity.this);
				}
			}
		});

		findViewById(ResourceIds.applib_alert_close_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tracker != null) tracker.trackEvent("Apps4You", "click_other", "button \"X\"", 1L);
				linkOpened=true;
				// Announces through the A4UCLOSING broadcast that the list was closed with its
				// close button; finishOnExit stays true on this path.
				sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.A4UCLOSING"));
				finish();
			}
		});
		Log.d("OnBackTest", "onBackPresed - a4u - activity - layout done");

		Log.d("OnBackTest", "onBackPresed - a4u - activity - start async loading");
		loadTask.execute();
	}

	private void showRateUs() {
		Bundle bundle = getIntent().getExtras();
		// An icon extra of -1, which is also the value when the extra is missing, hides the title
		// icon instead of setting it.
		final int appIcon = bundle.getInt(EXTRA_APP_ICON, -1);
		finishAfter = getIntent().getBooleanExtra(EXTRA_FINISH_AFTER, true);
		// appLink is parsed as given when the rate button is pressed.
		final String appLink = bundle.getString(EXTRA_APP_LINK);
		if (appIcon != -1) {
			((ImageView) findViewById(ResourceIds.alert_applib_title_icon)).setImageResource(appIcon);
		} else {
			findViewById(ResourceIds.alert_applib_title_icon).setVisibility(View.GONE);
		}
		findViewById(ResourceIds.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		((TextView) findViewById(ResourceIds.alert_applib_title_label)).setText(ResourceStrings.applib_rate_us_title);
		findViewById(ResourceIds.applib_alert_close_button).setVisibility(View.INVISIBLE);
		RelativeLayout rl = findViewById(ResourceIds.applib_alert_content);
		View inflated = getLayoutInflater().inflate(ResourceLayouts.applib_content_rate_us, rl, true);
		inflated.findViewById(ResourceIds.applib_rateus_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isOnline(AlertActivity.this)) {
					// Records rate state 1 and broadcasts RATE_US_CLICKED before opening appLink.
					// finishOnExit stays true, so the closed callback runs.
					AppUtils.setRateUsState(AlertActivity.this,1);
					sendBroadcast(new Intent("RATE_US_CLICKED"));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(appLink));
					startActivity(intent);
					finish();
				} else {
					AppUtils.showOfflineAlert(AlertActivity.this);
				}
			}
		});
		inflated.findViewById(ResourceIds.applib_rateus_later).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records rate state 0. When finishAfter is false, the activity closes quietly,
				// with no broadcast and no closed callback.
				AppUtils.setRateUsState(AlertActivity.this,0);
				if (finishAfter) {
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				}
				finishOnExit = finishAfter;
				finish();
			}
		});
		inflated.findViewById(ResourceIds.applib_rateus_no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isOnline(AlertActivity.this)) {
					// Records the same state and broadcast as the rate button, then hands over to
					// the thanks screen, passing finishAfter on. finishOnExit is cleared so that
					// screen decides the closed callback. When offline, this shows the offline
					// alert and stays open.
					AppUtils.setRateUsState(AlertActivity.this,1);
					sendBroadcast(new Intent("RATE_US_CLICKED"));
					finishOnExit = false;
					// type 9 shows the thanks dialog
					startActivity(new Intent(AlertActivity.this, AlertActivity.class).putExtra("TYPE", (byte) 9)
							.putExtra(EXTRA_FINISH_AFTER, finishAfter));
					finish();
				} else {
					AppUtils.showOfflineAlert(AlertActivity.this);
				}
			}
		});

	}

	private void showRemoveAds() {
		findViewById(ResourceIds.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.applib_alert_close_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishOnExit = false;
				finish();
			}
		});
		((ImageView) findViewById(ResourceIds.alert_applib_title_icon)).setImageResource(ResourceDrawables.no_ads);
		((TextView) findViewById(ResourceIds.alert_applib_title_label)).setText(ResourceStrings.applib_remove_ads_title);

		RelativeLayout rl = findViewById(ResourceIds.applib_alert_content);
		View inflated = getLayoutInflater().inflate(ResourceLayouts.applib_content_remove_ads, rl, true);
		inflated.findViewById(ResourceIds.alert_buy_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before the online check, so the offline path also leaves out the closed
				// callback when the activity later ends.
				finishOnExit = false;
				if (AppUtils.isOnline(AlertActivity.this)) {
					// Sets the alert state to 0x7F and broadcasts BUY_ADBLOCK; the purchase itself
					// is left to whoever receives that broadcast.
					AppUtils.setAlertState((byte) 0x7F);
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"));
					finish();
				} else {
					AppUtils.showOfflineAlert(AlertActivity.this);
				}
			}
		});

	}

	private void showShareLinks() {
		// Lists every activity that accepts an ACTION_SEND of text/plain and, when one is picked,
		// sends it the app's store links.
		findViewById(ResourceIds.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.applib_alert_close_button).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.alert_applib_title_icon).setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		appName = bundle.getString("share_app_name");
		googlePlayLink = bundle.getString("share_google_app_link");
		// A missing link becomes "nolink", so the string building below can skip it with equals
		// instead of a null check.
		if (googlePlayLink == null) {
			googlePlayLink = "nolink";
		}
		samsungAppsLink = bundle.getString("share_samsung_app_link");
		if (samsungAppsLink == null) {
			samsungAppsLink = "nolink";
		}
		appStoreLink = bundle.getString("share_appstore_app_link");
		if (appStoreLink == null) {
			appStoreLink = "nolink";
		}
		windowsPhoneLink = bundle.getString("share_windowsphone_link");
		if (windowsPhoneLink == null) {
			windowsPhoneLink = "nolink";
		}
		
		((TextView) findViewById(ResourceIds.alert_applib_title_label)).setText(getString(ResourceStrings.applib_share_alert_title));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		contentLayout = findViewById(ResourceIds.applib_alert_content);

		ListView listView = new ListView(this);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setLayoutParams(lp);

		contentLayout.addView(listView);

		// The matches are handed to the adapter as a plain Object array, and each is cast back to
		// ResolveInfo when used.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(shareIntent, 0);
		final ShareAppAdapter adapter = new ShareAppAdapter(this, ResourceLayouts.applib_share_list_element, list.toArray());

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				ResolveInfo ri = (ResolveInfo) adapter.getItem(position);
				String pack = ri.activityInfo.packageName;
				// Package names containing "android.gm" or "mail" are treated as mail clients and
				// get a subject and an HTML body; all others get plain text. Example: with only a
				// Google Play link, the mail body is part1, one "<br />Google Play: <a
				// href=...>link</a>" line, then "<br />" and the check-it-now string.
				if (pack.contains("android.gm") || pack.contains("mail")) {
					String msg = getString(ResourceStrings.applib_share_mail_part1)
							+ (googlePlayLink.equals("nolink") ? "" : ("<br />Google Play: <a href=\"" + googlePlayLink) + "\">"
									+ googlePlayLink + "</a>")
							+ (samsungAppsLink.equals("nolink") ? "" : ("<br />Samsung Apps: <a href=\"" + samsungAppsLink) + "\">"
									+ samsungAppsLink + "</a>")
							+ (appStoreLink.equals("nolink") ? "" : ("<br />AppStore: <a href=\"" + appStoreLink) + "\">" + appStoreLink
									+ "</a>")
							+ (windowsPhoneLink.equals("nolink") ? "" : ("<br />Windows Phone: <a href=\"" + windowsPhoneLink) + "\">"
									+ windowsPhoneLink + "</a>") + "<br />" + getString(ResourceStrings.applib_share_check_it_now);
					intent.putExtra(Intent.EXTRA_SUBJECT, appName + getString(ResourceStrings.applib_share_subject));
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
				} else {
					// Example: with a Google Play link and an AppStore link, the text is part1, a
					// space, appName, part2, "\nGoogle Play: link\n", "\nAppStore: link\n", "\n"
					// and then the check-it-now string.
					StringBuilder msg = new StringBuilder();
					msg.append(getString(ResourceStrings.applib_share_other_part1) + " ").append(appName);
					msg.append(getString(ResourceStrings.applib_share_other_part2));
					msg.append(googlePlayLink.equals("nolink") ? "" : ("\nGoogle Play: " + googlePlayLink + "\n")).append(
					samsungAppsLink.equals("nolink") ? "" : ("\nSamsung Apps: " + samsungAppsLink + "\n"));
					msg.append(appStoreLink.equals("nolink") ? "" : ("\nAppStore: " + appStoreLink + "\n")).append(
					windowsPhoneLink.equals("nolink") ? "" : ("\nWindows Phone: " + windowsPhoneLink + "\n"));
					msg.append("\n").append(getString(ResourceStrings.applib_share_check_it_now));
					intent.putExtra(Intent.EXTRA_TEXT, msg.toString());
				}
				// SHARE_SELECTED is broadcast before the picked activity starts. setClassName
				// targets that activity directly, so no system chooser appears.
				sendBroadcast(new Intent("SHARE_SELECTED"));
				intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				startActivity(intent);
				finish();
			}
		});
	}

	private void showShareText() {
		findViewById(ResourceIds.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.applib_alert_close_button).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(ResourceIds.alert_applib_exa_label).setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		shareTitle = bundle.getString("share_title");
		if (shareTitle != null) {
			((TextView) findViewById(ResourceIds.alert_applib_title_label)).setText(shareTitle);
		}
		// Index 0 is the empty fallback for a missing mail subject. Index 1 is the message for
		// non-mail apps and also the mail body when "mail_msg" is absent.
		shareTexts = new String[] { "", bundle.getString("def_msg"), bundle.getString("mail_title"), bundle.getString("mail_msg") };

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		contentLayout = findViewById(ResourceIds.applib_alert_content);

		ListView listView = new ListView(this);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setLayoutParams(lp);

		contentLayout.addView(listView);

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(shareIntent, 0);
		final ShareAppAdapter adapter = new ShareAppAdapter(this, ResourceLayouts.applib_share_list_element, list.toArray());

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				ResolveInfo ri = (ResolveInfo) adapter.getItem(position);
				String pack = ri.activityInfo.packageName;
				String message[] = new String[2];
				if (pack.contains("android.gm") || pack.contains("mail")) {
					// Example: with only "def_msg" supplied, a mail app gets an empty subject and
					// def_msg rendered from HTML, while any other app gets def_msg as plain text.
					message[0] = shareTexts[2] == null ? shareTexts[0] : shareTexts[2];
					message[1] = shareTexts[3] == null ? shareTexts[1] : shareTexts[3];
					intent.putExtra(Intent.EXTRA_SUBJECT, message[0]);
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message[1]));
				} else {
					message[1] = shareTexts[1];
					intent.putExtra(Intent.EXTRA_TEXT, message[1]);
				}
				sendBroadcast(new Intent("SHARE_SELECTED"));
				intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				startActivity(intent);
				finish();
			}
		});
	}

	private void showOffline() {
		// Close and negative both clear finishOnExit; the positive button keeps it.
		findViewById(ResourceIds.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(ResourceIds.applib_alert_close_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishOnExit = false;
				finish();
			}
		});
		((TextView) findViewById(ResourceIds.alert_applib_title_label)).setText(ResourceStrings.applib_alert_offline_title);

		RelativeLayout rl = findViewById(ResourceIds.applib_alert_content);
		View inflated = getLayoutInflater().inflate(ResourceLayouts.applib_content_you_are_offline, rl, true);
		inflated.findViewById(ResourceIds.applib_alert_offline_positive_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Opens wireless settings when some activity handles it. If none does, the
					// exception is swallowed and the alert still closes, with finishOnExit left
					// set so the closed callback runs.
					startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
				} catch (ActivityNotFoundException e) {}
				
				finish();
			}
		});
		inflated.findViewById(ResourceIds.applib_alert_offline_negative_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishOnExit = false;
				finish();
			}
		});
	}

	private void showThanks() {
		// Reuses the offline layout: its message view gets the thanks text and a fixed color, its
		// negative button closes the screen, and its positive button opens a web form.
		findViewById(ResourceIds.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(ResourceIds.alert_applib_exa_label).setVisibility(View.VISIBLE);
		findViewById(ResourceIds.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(ResourceIds.applib_alert_close_button).setVisibility(View.GONE);

		// Reached from the rate prompt's "no" handler, which passes its own finishAfter along in
		// the same extra.
		finishAfter = getIntent().getBooleanExtra(EXTRA_FINISH_AFTER, true);
		
		((TextView) findViewById(ResourceIds.alert_applib_title_label)).setText(ResourceStrings.applib_rate_us_thanks);

		RelativeLayout rl = findViewById(ResourceIds.applib_alert_content);
		View inflated = getLayoutInflater().inflate(ResourceLayouts.applib_content_you_are_offline, rl, true);
		TextView messageBox = ((TextView) inflated.findViewById(ResourceIds.applib_alert_offline_message));
		messageBox.setText(ResourceStrings.applib_rate_us_thanks_msg);
		messageBox.setTextColor(Color.rgb(128, 12, 137));
		inflated.findViewById(ResourceIds.applib_alert_offline_negative_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (finishAfter) {
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				}
				finishOnExit = finishAfter;
				finish();
			}
		});
		inflated.findViewById(ResourceIds.applib_alert_offline_positive_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/a/demostudio.example/spreadsheet/viewform?usp=drive_web&formkey=FORM_KEY#gid=0"));
				startActivity(intent);
				// Both buttons apply finishAfter the same way as the rate prompt's "later" button:
				// broadcast and keep the closed callback when true, close quietly when false.
				if (finishAfter) {
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				}
				finishOnExit = finishAfter;
				finish();
			}
		});
	}

	private void showByType(byte type) {
		// Any code not listed here finishes at once. finishOnExit is still true then, so the
		// lifecycle callbacks call AppUtils.onAlertClosed.
		switch (type) {
		case 10:
			showFreeApps();
			break;
		case 8:
			showOffline();
			break;
		case 0:
			showRateUs();
			break;
		case 9:
			showThanks();
			break;
		case 1:
			showRemoveAds();
			break;
		case 6:
			showShareLinks();
			break;
		case 7:
			showShareText();
			break;
		case 4:
			showUpdatePrompt(false);
			break;
		case 5:
			showUpdatePrompt(true);
			break;
		default:
			finish();
			break;
		}

	}

	/**
	 * Each row shows the owning application's label and icon rather than the activity's, so two
	 * share targets from one app show the same label and icon.
	 */
	class ShareAppAdapter extends ArrayAdapter<Object> {

		Activity activity;
		Object[] items;
		int layoutId;

		public ShareAppAdapter(Activity activity, int resource, Object[] objects) {
			super(activity, resource, objects);
			this.activity = activity;
			items = objects;
			layoutId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its text and image are replaced.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(layoutId, parent, false);
			}
			((TextView) convertView.findViewById(ResourceIds.alert_app_name)).setText(((ResolveInfo) items[position]).activityInfo.applicationInfo
					.loadLabel(activity.getPackageManager()).toString());
			((ImageView) convertView.findViewById(ResourceIds.alert_app_img)).setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo
					.loadIcon(activity.getPackageManager()));

			return convertView;
		}
	}

	/**
	 * Carries one row to the adapter on the main thread. A non-null item takes the details path;
	 * otherwise, the second constructor's fields build a new AppDetails inside the adapter.
	 */
	class FreeAppUpdateRunnable implements Runnable {
		AppDetails item;
		FreeAppsAdapter adapter;
		String title;
		String description;
		String link;
		int iconResId;

		public FreeAppUpdateRunnable(AppDetails item, FreeAppsAdapter adapter) {
			this.item = item;
			this.adapter = adapter;
		}

		public FreeAppUpdateRunnable(String title, String description, String link, int iconResId, FreeAppsAdapter adapter) {
			this.title = title;
			this.description = description;
			this.link = link;
			this.iconResId = iconResId;
			this.adapter = adapter;
		}

		@Override
		public void run() {
			if (item != null) {
				adapter.addItem(item);
			} else {
				adapter.addItem(title, description, link, iconResId);
			}
		}

	}

	class FreeAppsAdapter extends BaseAdapter {
		private LinkedList<AppDetails> items;
		private View prog;
		// the last item is the loading row
		private AppDetails progElement;

		/**
		 * The list starts holding only progElement, so the loading row shows while the task runs.
		 */
		public FreeAppsAdapter() {
			items = new LinkedList<AppDetails>();
			items.add(progElement = new AppDetails());
			progElement.empty = true;
		}

		public void removeLastItem() {
			// Called once, by onPostExecute, to drop the loading row; it removes whatever item is
			// last.
			items.removeLast();
			notifyDataSetChanged();
		}

		public void addItem(AppDetails item) {
			// Keeps the loading row last. Example: [prog] becomes [A, prog] after addItem(A), then
			// [A, B, prog] after addItem(B), and removeLastItem then leaves [A, B].
			items.removeLast();
			items.addLast(item);
			items.addLast(progElement);
			notifyDataSetChanged();
		}

		public void addItem(String name, String desc, String link, int iconResId) {
			items.removeLast();
			AppDetails item = new AppDetails(name, desc, link, iconResId);
			items.addLast(item);
			items.addLast(progElement);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public AppDetails getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			if (items != null) {
				return position;
			}
			return -1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppDetails item = getItem(position);

			// Each call inflates a fresh view rather than reusing convertView. The empty item gets
			// the progress layout, which is kept in prog.
			if (item.empty) {
				convertView = prog = getLayoutInflater().inflate(ResourceLayouts.applib_alert_progress_element, parent, false);
			} else {
				convertView = getLayoutInflater().inflate(ResourceLayouts.applib_free_apps_list_element, parent, false);
				((TextView) convertView.findViewById(ResourceIds.applib_free_apps_appname1)).setText(item.title);
				((TextView) convertView.findViewById(ResourceIds.applib_free_apps_desc1)).setText(item.description);

				// A row with a bitmap shows that bitmap; otherwise, it shows the resource id from
				// the bundle. Only the icon differs, as both click handlers do the same thing.
				if (item.icon != null) {
					((ImageView) convertView.findViewById(ResourceIds.applib_free_apps_img1)).setImageBitmap(item.icon);

					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The handler looks up items.get(position) when the click happens, not
							// when the row was built. Reporting through reportAdEvent and the
							// tracker happens only while a tracker exists.
							if (AppUtils.isOnline(AlertActivity.this)) {
								if (tracker != null)
								{
									reportAdEvent(getAppsForYouMethod(),"CLICK_WHEN_ONLINE",""+items.get(position).getPackage());
									tracker.trackEvent("Apps4You", "click_app_online", "" + items.get(position).getPackage(), 1L);
								}
								linkOpened=true;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(items.get(position).link));
								startActivity(intent);
								
								// After opening the link, asks A4UInstallVerifier to check the
								// package later under "METHOD_A4U".
								A4UInstallVerifier.scheduleVerify(getOuterActivity(), items.get(position).getPackage(), "METHOD_A4U");
							} else {
								if (tracker != null)
								{
									reportAdEvent(getAppsForYouMethod(),"CLICK_WHEN_OFFLINE",""+items.get(position).getPackage());
									tracker.trackEvent("Apps4You", "click_app_offline", "" + items.get(position).getPackage(), 1L);
								}
								AppUtils.showOfflineAlert(AlertActivity.this);
							}
						}
					});
				} else {
					((ImageView) convertView.findViewById(ResourceIds.applib_free_apps_img1)).setImageResource(item.resId);

					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (AppUtils.isOnline(AlertActivity.this)) {
								if (tracker != null)
								{
									reportAdEvent(getAppsForYouMethod(),"CLICK_WHEN_ONLINE",""+items.get(position).getPackage());
									tracker.trackEvent("Apps4You", "click_app_online", "" + items.get(position).getPackage(), 1L);
								}
								linkOpened=true;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(items.get(position).link));
								startActivity(intent);
								
								A4UInstallVerifier.scheduleVerify(getOuterActivity(), items.get(position).getPackage(), "METHOD_A4U");
							} else {
								if (tracker != null)
								{
									reportAdEvent(getAppsForYouMethod(),"CLICK_WHEN_OFFLINE",""+items.get(position).getPackage());
									tracker.trackEvent("Apps4You", "click_app_offline", "" + items.get(position).getPackage(), 1L);
								}
								AppUtils.showOfflineAlert(AlertActivity.this);
							}
						}
					});
				}

			}
			return convertView;
		}
		
		/**
		 * Gives the inner click handlers the enclosing activity to pass to A4UInstallVerifier.
		 */
		final AlertActivity getOuterActivity() {
			return AlertActivity.this;
		}
	}

	class FreeAppsLoadTask extends AsyncTask<Void, Void, Void> {
		int currentAppId;
		FreeAppsAdapter adapter;
		String locale;

		public FreeAppsLoadTask(FreeAppsAdapter adapter, int currentAppId) {
			this.adapter = adapter;
			this.currentAppId = currentAppId;
			// Keeps the first two characters of the locale, upper-cased; for example, "en_US"
			// gives "EN".
			this.locale = getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Maps ids to package names, drops every package found among the installed applications,
		 * and maps the rest back to ids. Example: ids {3, 5, 8} with packages {a, b, c}, where b
		 * is installed, give the ids of a and c. Returns null when nothing remains, and the input
		 * unchanged if the lookup throws.
		 */
		private int[] filterInstalledApps(int[] appIds) {
		
			ArrayList<String> notInstalledPackages = AppQueries.getPackageNames(AlertActivity.this, appIds);
			if(notInstalledPackages.isEmpty())return null;
			try {
				List<ApplicationInfo> installedApps = AppUtils.getInstalledApplications(AlertActivity.this, PackageManager.GET_META_DATA);

				for (int y = 0; y < installedApps.size(); y++) {
					ApplicationInfo appInfo = installedApps.get(y);
					for (int x = 0; x < notInstalledPackages.size(); x++) {
						if (notInstalledPackages.get(x).equals(appInfo.packageName)) {
							notInstalledPackages.remove(x);
							// The decrement makes the loop re-check the element that shifted into
							// slot x after the removal.
							x--;
						}
					}
				}
				if(notInstalledPackages.isEmpty())return null;
				int[] result = new int[notInstalledPackages.size()];
				for (int x = 0; x < notInstalledPackages.size(); x++) {
					result[x] = AppQueries.getAppIdByPackage(AlertActivity.this, notInstalledPackages.get(x));
				}
				return result;
			} catch (Exception e) {
				return appIds;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			int[] appIds = null;
			boolean appsCached = false;
			// The stored list is used only when the feature bit is on and the string is longer
			// than two characters. Otherwise, or when parsing yields no ids, the ids come from
			// AppQueries and usingRemoteList goes back to false.
			if (isFeatureEnabled()) {
				usingRemoteList=true;
				String appsForYouList = getPrefs().getString("APPSFORYOULIST", "");
				if (appsForYouList.length() > 2) {
					appIds = AppRecord.parseAppIds(appsForYouList, currentAppId);
				}
			}
			if (appIds == null || appIds.length == 0) {
				appIds = AppQueries.getAppIdList(AlertActivity.this, currentAppId, locale);
				usingRemoteList=false;
			}

			if (appIds != null) {
				// The cache check runs on all ids, before installed apps are filtered out.
				appsCached = AppQueries.areAppsCached(AlertActivity.this, appIds);
				appIds = filterInstalledApps(appIds);
			}
			// With two or more cached ids left, only the first two are shown. With exactly one, it
			// is paired with the first bundle entry, and nothing is added if the bundle lacks
			// entries. When the ids are not cached or none remain, every bundle entry is shown
			// instead.
			if (appsCached && appIds != null && appIds.length > 0) {
				if (appIds.length > 1) {
					AppDetails item1 = AppQueries.getAppDetails(AlertActivity.this, appIds[0], appType, locale);
					AppDetails item2 = AppQueries.getAppDetails(AlertActivity.this, appIds[1], appType, locale);
					// Rows are posted to the main thread because the adapter backs the ListView
					// and its notifyDataSetChanged must run there.
					runOnUiThread(new FreeAppUpdateRunnable(item1, adapter));
					runOnUiThread(new FreeAppUpdateRunnable(item2, adapter));

				} else if (appIds.length == 1 && titles != null && descriptions != null && links != null && iconIds != null
						&& titles.length > 0) {
					AppDetails item1 = AppQueries.getAppDetails(AlertActivity.this, appIds[0], appType, locale);
					runOnUiThread(new FreeAppUpdateRunnable(item1, adapter));
					runOnUiThread(new FreeAppUpdateRunnable(titles[0], descriptions[0], links[0], iconIds[0], adapter));
				}

			} else if (titles != null && descriptions != null && links != null && iconIds != null) {
				for (int x = 0; x < titles.length; x++) {
					runOnUiThread(new FreeAppUpdateRunnable(titles[x], descriptions[x], links[x], iconIds[x], adapter));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns, after the rows posted earlier
			// to the same queue, so the loading row is last when it is removed. Each shown row is
			// then reported as a display event, only while a tracker exists.
			adapter.removeLastItem();
			if (tracker != null) {
				for (AppDetails current : adapter.items) {
					if (!current.empty) {
						reportAdEvent(getAppsForYouMethod(),"DISPLAY",""+current.getPackage());
						tracker.trackEvent("Apps4You", "display", "" + current.getPackage(), 1L);
					}
				}
			}
			Log.d("OnBackTest", "onBackPresed - a4u - activity - finish async loading");
			super.onPostExecute(result);
		}

	}

	@Override
	public void onBackPressed() {
		// Back on the suggested-apps screen is recorded only when a tracker exists; on every
		// screen, Back closes the alert without the closed callback.
		if (type == 10) {
			if(tracker!=null){
				linkOpened=true;
				tracker.trackEvent("Apps4You", "click_other", "button back", 1L);
			}
		}
		finishOnExit = false;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Power on the suggested-apps screen marks linkOpened, so the following onStop does not
		// also record a home exit; the key event is still passed on.
		if (type == 10) {
			if (keyCode == KeyEvent.KEYCODE_POWER) {
				if (tracker != null) tracker.trackEvent("Apps4You", "click_other", "button power", 1L);
				linkOpened = true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i("Parrent", "onDestroy");
		
		// Every type except 8 and 5 sets the alert state to 0x7F on the way out.
		if ((type != 8) && (type != 5)) {
			AppUtils.setAlertState((byte) 0x7F);
		}
		if (finishOnExit) {
			AppUtils.onAlertClosed();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i("Parrent", "onPause");

		// onWindowFocusChanged, onPause, onStop and onDestroy each call AppUtils.onAlertClosed
		// while finishOnExit holds, so a single exit can call it more than once.
		if (finishOnExit) {
			AppUtils.onAlertClosed();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reset on every resume, so returning from an opened store page restarts the home-exit
		// check.
		linkOpened=false;
		if (!AppUtils.isInitialized(this)) {
			AppUtils.initialize(this);
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus while finishOnExit holds also broadcasts "you_should_stop_sound".
		if (!hasFocus && finishOnExit) {
			AppUtils.onAlertClosed();
			sendBroadcast(new Intent("you_should_stop_sound"));
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without tracking enabled, tracker stays null and every tracking call in this class is
		// skipped.
		if (AppUtils.isTrackingEnabled(this,true)) {
			tracker = AppTracker.getInstance(this);
		}
	}

	@Override
	protected void onStop() {
		if (finishOnExit) {
			AppUtils.onAlertClosed();
		}
		// Stopping the suggested-apps screen with no action recorded since onResume is reported as
		// a home press.
		if ((type == 10)&&(!linkOpened)) {
			if(tracker!=null){
				tracker.trackEvent("Apps4You", "click_other", "button home", 1L);
			}
		}
		super.onStop();
	}

}
