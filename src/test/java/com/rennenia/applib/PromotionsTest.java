package com.rennenia.applib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.activity.BaseActivity;
import com.rennenia.applib.apps4u.A4UDownloader;
import com.rennenia.applib.apps4u.A4UInstallVerifier;
import com.rennenia.applib.apps4u.AdConfig;
import com.rennenia.applib.apps4u.AppDetails;
import com.rennenia.applib.apps4u.AppQueries;
import com.rennenia.applib.apps4u.JsonFetcher;
import com.rennenia.applib.recom.ActionReport;
import com.rennenia.applib.recom.RecomDatabase;
import com.rennenia.applib.recom.RecomUpdater;
import com.rennenia.kidspuzzleanimals.R;
import com.rennenia.kidspuzzlesanimals.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ads.banner.AdOptions;
import ads.banner.AdSettings;
import app.config.AppTracker;
import app.config.AppUtils;
import app.dialog.A4uDialog;
import app.lib.core.model.AppPreview;
import app.promo.AppsForYouDialog;
import app.res.ResourceIds;
import server.StandInServer;

/** The promotion and recommendation jobs of the library against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
	private static final String DINO = "com.rennenia.kidspuzzlesdinosaurs", CARS = "com.rennenia.kidspuzzlesvehicles";
	private StandInServer server;
	private Context app;

	/** A library caller with features the game does not request (extra "features", e.g. 128 recommendations). */
	public static class LibActivity extends BaseActivity {
		@Override
		protected void onCreate(Bundle state) {
			initialize(state, getIntent().getIntExtra("features", 0));
		}
	}

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the library's statics outlive an earlier test's Application and main looper (one per process on a device)
		ReflectionHelpers.setStaticField(A4UDownloader.class, "running", false);
		ReflectionHelpers.setStaticField(AppTracker.class, "instance", null);
		AppUtils.setTrackingId(null);
		server = new StandInServer();
		System.setProperty("applib.server", server.start());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("applib.server");
	}

	@Test
	public void syncStoresOwnRecordAdsTranslationsAndPictures() throws Exception {
		launchGame();
		SharedPreferences prefs = AppUtils.getPreferences(app);
		assertEquals(15, prefs.getInt("Feat", 0));
		assertEquals(86400000L, prefs.getLong("UpdateDelay", 0));
		assertEquals(43200000L, prefs.getLong("AutoRecomTimeout", 0));
		assertEquals(1, AppQueries.getCurrentAppId(app));
		assertArrayEquals(new int[] {2, 3, 4}, AppQueries.getAppIdList(app, 1, "EN"));
		AppDetails dino = AppQueries.getAppDetails(app, 2, (byte) 0, "DE");
		assertEquals("Puzzles für Kinder mit freundlichen Dinosauriern", dino.description);
		assertEquals("market://details?id=" + DINO, dino.link);
		assertEquals("Put cars, trains & planes together piece by piece", AppQueries.getAppDetails(app, 3, (byte) 0, "EN").description);
		assertEquals("Kids Coloring Animals", AppQueries.getAppDetails(app, 4, (byte) 0, "EN").title);
		AppPreview front = AppQueries.getAppPreview(app, 3 + 4096);
		assertEquals(CARS, front.getPackageName());
		assertEquals("Brum brum: new vehicle puzzles", front.getDescription());
		AdConfig ad = AppQueries.getAdConfigs(app)[0];
		assertEquals("VM", ad.type);
		assertTrue(new AdSettings(app, new AdOptions(ad.link, null, false, false, false, false)).valid);
		boolean told = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			told |= "a4u_config_updated".equals(sent.getAction());
		assertTrue(told);
	}

	@Test
	public void exitDialogListsSyncedAppsAndClickOpensStore() throws Exception {
		StartActivity activity = launchGame(); // started with Feat 0: back shows the dialog once a4u_config_updated re-read Feat
		AppUtils.getPreferences(app).edit().putInt("APPSFORYOUMETHOD", 4).commit();
		ListView list = exitDialogList(activity);
		assertEquals(2, list.getCount());
		assertEquals("Kids Puzzles Dinosaurs", ((AppDetails) list.getItemAtPosition(0)).title);
		assertEquals("Kids Puzzles Vehicles", ((AppDetails) list.getItemAtPosition(1)).title);
		assertEquals("11 DISPLAY " + DINO + ";11 DISPLAY " + CARS + ";", reports());
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("market://details?id=" + DINO, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(reports().endsWith("11 CLICK_WHEN_ONLINE " + DINO + ";"));
		assertEquals(DINO, nextAlarm().getStringExtra("APP_PACKAGE"));
		closeExitDialog();
	}

	@Test
	public void frontDialogAfterSplashOpensStore() throws Exception {
		launchGame(); // the first start syncs Feat 15: banner (4) and menu (8) allow the splash ad
		StartActivity activity = launchGame();
		A4uDialog dialog = (A4uDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView picture = dialog.findViewById(ResourceIds.applib_fa4u_ad_image);
		assertEquals("Brum brum: new vehicle puzzles", picture.getContentDescription());
		picture.performClick();
		assertEquals("market://details?id=" + CARS, shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
		assertEquals("METHOD_FA4U", nextAlarm().getStringExtra("AD_METHOD"));
	}

	@Test
	public void installCheckReportsInstalledAndChecksOnceMoreOtherwise() throws Exception {
		AppUtils.getPreferences(app).edit().putInt("Feat", 1).putInt("APPSFORYOUMETHOD", 4).commit();
		A4UInstallVerifier.scheduleVerify(app, CARS, "METHOD_A4U");
		assertEquals(1, fireAlarms()); // not installed yet: checked once more later
		install(CARS, 1);
		assertEquals(0, requestsOnMainThread(() -> assertEquals(1, fireAlarms()))); // Android refuses them there
		drain();
		assertEquals("[{\"Method\":4,\"Action\":\"INSTALLED\",\"Package\":\"" + CARS + "\"}]", server.actions.toString());
		assertNull(AppQueries.getActionReports(app));
		A4UInstallVerifier.scheduleVerify(app, "com.rennenia.kidsabc", "METHOD_FA4U");
		assertEquals(1, fireAlarms());
		assertEquals(1, fireAlarms());
		assertEquals(0, fireAlarms());
		boolean notInstalled = false;
		for (Map<String, String> hit : GoogleAnalytics.getInstance(app).newTracker(app.getString(R.string.applib_cfg_tracking_id)).getHits())
			notInstalled |= "not installed".equals(hit.get("&ea")) && "com.rennenia.kidsabc".equals(hit.get("&el"));
		assertTrue(notInstalled);
	}

	@Test
	public void actionReportsArePostedOnStartAndCleared() throws Exception {
		AppUtils.getPreferences(app).edit().putInt("Feat", 1).commit();
		AppQueries.logAction(app, 4, "DISPLAY", DINO);
		AppQueries.logAction(app, 4, "CLICK_WHEN_ONLINE", DINO);
		launchLib(128);
		assertEquals(2, server.actions.size());
		assertEquals("CLICK_WHEN_ONLINE", server.actions.get(1).getString("Action"));
		assertNull(AppQueries.getActionReports(app));
	}

	@Test
	public void recommendationsRankCatalogueByUserConceptsAndReport() throws Exception {
		AppUtils.getPreferences(app).edit().putInt("Feat", 1).putInt("method", 9).commit();
		String[] userApps = {DINO, CARS, "com.rennenia.kidscoloringanimals", "com.rennenia.kidsmemoryfarm"}; // apps 2-5
		for (int i = 0; i < userApps.length; i++) // with the game (app 1) the user has five: method 9 takes them all
			install(userApps[i], i + 1);
		LibActivity activity = launchLib(128);
		Intent recom = shadowOf(activity).getNextStartedService();
		assertEquals(RecomUpdater.class.getName(), recom.getComponent().getClassName());
		JSONObject report = runRecom(recom, 1);
		assertEquals("00700a006009", AppUtils.getPreferences(app).getString("APPSFORYOULIST", ""));
		assertEquals(9, AppUtils.getPreferences(app).getInt("APPSFORYOUMETHOD", -1));
		assertEquals(9, report.getInt("Method"));
		assertEquals(4, report.getInt("Matching"));
		JSONArray ranks = report.getJSONArray("AppsRanks");
		assertEquals(7, ranks.getJSONObject(0).getInt("AppId"));
		double sum = 0;
		for (int i = 0; i < ranks.length(); i++)
			sum += ranks.getJSONObject(i).getDouble("Rank");
		assertEquals(sum / ranks.length(), report.getDouble("AvgRelev"), 1e-4); // the average of the apps recommended
		runRecom(recom, 2); // the catalogue is asked for from the last id on: nothing is stored twice
		assertEquals(10, RecomDatabase.loadAppRanks(app).size());
	}

	@Test
	public void fewAppsGetRandomPicksOnceTheCatalogueArrives() throws Exception {
		AppUtils.getPreferences(app).edit().putInt("Feat", 1).putInt("method", 9).commit(); // the user has only the game
		System.setProperty("applib.server", "http://127.0.0.1:1"); // no catalogue yet
		ReflectionHelpers.callInstanceMethod(Robolectric.buildService(RecomUpdater.class).create().get(), "onHandleIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, null));
		drain();
		System.setProperty("applib.server", server.getBaseUrl());
		JSONObject report = runRecom(new Intent(app, RecomUpdater.class), 1);
		assertEquals(0, report.getInt("Method"));
		assertEquals(0, AppUtils.getPreferences(app).getInt("APPSFORYOUMETHOD", -1));
		assertEquals(30, AppUtils.getPreferences(app).getString("APPSFORYOULIST", "").length());
	}

	@Test
	public void exitDialogClosedByBackLoadsItsListAfresh() throws Exception {
		StartActivity activity = launchGame();
		exitDialogList(activity);
		ShadowDialog.getLatestDialog().onBackPressed();
		install(DINO, 1);
		ListView list = exitDialogList(activity);
		assertEquals("Kids Puzzles Vehicles", ((AppDetails) list.getItemAtPosition(0)).title);
		closeExitDialog();
	}

	@Test
	public void fetcherAnswersNullWhenItsNextRequestFails() throws Exception {
		JsonFetcher fetcher = new JsonFetcher();
		String[] fields = {"AppId"}, values = {"2"};
		assertTrue(fetcher.requestJson("https://api.service.example/imgs/mtime.php", fields, values).has("mtime"));
		System.setProperty("applib.server", "http://127.0.0.1:1");
		assertNull(fetcher.requestJson("https://api.service.example/imgs/mtime.php", fields, values));
	}

	@Test
	public void freeAppsScreenListsSyncedApps() throws Exception {
		launchGame();
		AppUtils.getPreferences(app).edit().putInt("APPSFORYOUMETHOD", 4).commit();
		AlertActivity alert = launch(AlertActivity.class, new Intent(app, AlertActivity.class).putExtra("TYPE", (byte) 10));
		ListView list = alert.findViewById(ResourceIds.applib_free_apps_list_view);
		assertEquals(2, list.getCount());
		assertEquals("Kids Puzzles Dinosaurs", ((AppDetails) list.getItemAtPosition(0)).title);
		assertEquals("Kids Puzzles Vehicles", ((AppDetails) list.getItemAtPosition(1)).title);
		assertEquals("11 DISPLAY " + DINO + ";11 DISPLAY " + CARS + ";", reports());
	}

	@Test
	public void serverDownStoresNothingAndExitDialogShowsFallbackList() throws Exception {
		System.setProperty("applib.server", "http://127.0.0.1:1");
		AppUtils.getPreferences(app).edit().putInt("Feat", 2).commit();
		StartActivity activity = launchGame();
		assertFalse(activity.isFinishing());
		assertEquals(2, AppUtils.getPreferences(app).getInt("Feat", 0));
		assertEquals(0, AppQueries.getCurrentAppId(app));
		assertEquals(0, app.getDir("apps4u", Context.MODE_PRIVATE).list().length);
		ListView list = exitDialogList(activity);
		assertEquals(3, list.getCount());
		AppDetails first = (AppDetails) list.getItemAtPosition(0);
		assertEquals("Kids Puzzles Dinosaurs", first.title);
		assertEquals("market://details?id=" + DINO, first.link);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(8, shadowOf(activity).getNextStartedActivity().getByteExtra("TYPE", (byte) 0));
		closeExitDialog();
	}

	@Test
	public void replyThatIsNotJsonStoresNothingAndKeepsReports() throws Exception {
		server.setMaintenance(true);
		AppUtils.getPreferences(app).edit().putInt("Feat", 1).commit();
		AppQueries.logAction(app, 4, "DISPLAY", DINO);
		LibActivity activity = launchLib(64 | 128);
		assertFalse(activity.isFinishing());
		assertEquals(1, AppUtils.getPreferences(app).getInt("Feat", 0));
		assertEquals(0, AppQueries.getCurrentAppId(app));
		assertEquals("4 DISPLAY " + DINO + ";", reports());
	}

	private StartActivity launchGame() throws Exception {
		return launch(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	private LibActivity launchLib(int features) throws Exception {
		return launch(LibActivity.class, new Intent(app, LibActivity.class).putExtra("features", features));
	}

	// starts the activity, runs the sync (0.5 s) or the front dialog task (0.6 s), then the splash up to 4 s
	private <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		drain();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return activity;
	}

	// waits for the background tasks queued so far and for those they queue (the pictures of a sync), then their results
	private static void drain() throws Exception {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			ShadowLooper.idleMainLooper();
		}
	}

	private ListView exitDialogList(Activity activity) throws Exception {
		activity.onBackPressed();
		drain();
		return ShadowDialog.getLatestDialog().findViewById(ResourceIds.applib_free_apps_list_view);
	}

	private static void closeExitDialog() {
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.applib_alert_close_button).performClick();
	}

	private String reports() {
		StringBuilder text = new StringBuilder();
		ActionReport[] reports = AppQueries.getActionReports(app);
		for (int i = 0; reports != null && i < reports.length; i++)
			text.append(reports[i].method).append(' ').append(reports[i].action).append(' ').append(reports[i].packageName).append(';');
		return text.toString();
	}

	private void install(String packageName, long installTime) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.firstInstallTime = installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private Intent nextAlarm() {
		return shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
	}

	// the alarms set so far go off (the checks come 3 and 7 minutes after)
	private int fireAlarms() {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(7));
		int fired = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			alarms().fireAlarm(alarm);
			fired++;
		}
		ShadowLooper.idleMainLooper();
		return fired;
	}

	// runs the step, counting the requests made on the main thread
	private static int requestsOnMainThread(Runnable step) {
		ProxySelector direct = ProxySelector.getDefault();
		int[] count = {0};
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				count[0] += Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			step.run();
		} finally {
			ProxySelector.setDefault(direct);
		}
		return count[0];
	}

	private JSONObject runRecom(Intent recom, int reports) throws Exception {
		Robolectric.buildService(RecomUpdater.class, recom).create().startCommand(0, 1);
		for (int i = 0; i < 1500 && server.recomReports.size() < reports; i++)
			Thread.sleep(20);
		drain();
		return server.recomReports.get(reports - 1);
	}
}
