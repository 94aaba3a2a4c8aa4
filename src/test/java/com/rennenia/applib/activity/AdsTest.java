package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rennenia.applib.apps4u.AdConfig;
import com.rennenia.applib.apps4u.AppQueries;
import com.rennenia.kidspuzzleanimals.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ads.banner.AdOptions;
import ads.banner.AdRotationView;
import ads.banner.AdSettings;
import ads.banner.ImageAdView;
import ads.banner.LandingMode;
import app.config.AppUtils;
import app.config.ConfigCache;
import app.res.ResourceIds;
import app.web.toolbar.SplashAd;
import dalvavel.ads.thread.AdLoaderThread;
import server.StandInServer;

/** Banner and splash ads of BaseActivity: house ads from the stand-in server's zones, AdMob's stand-in, the offline banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsTest.PageLoads.class, AdsTest.Interstitials.class})
public class AdsTest
{
	private StandInServer server;
	private Context app;

	// the library's caller: banner ads (feature 1; 513 with the splash ad), its screen holds the ad space and the fallback banner
	public static class AdCaller extends BaseActivity
	{
		RelativeLayout adSpace;
		ImageView fallback;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			initialize(savedInstanceState, getIntent().getIntExtra("features", 1));
			RelativeLayout screen = new RelativeLayout(this);
			fallback = new ImageView(this);
			fallback.setId(ResourceIds.ad_image_exa);
			adSpace = new RelativeLayout(this);
			adSpace.setId(ResourceIds.ad_view_layout);
			screen.addView(fallback);
			screen.addView(adSpace);
			setContentView(screen);
		}
	}

	// the host's web engine: keeps each WebView given a page, whose load the test then finishes as the engine would
	@Implements(WebView.class)
	public static class PageLoads extends ShadowWebView
	{
		static final List<WebView> pages = new CopyOnWriteArrayList<WebView>();
		@RealObject
		WebView web;

		@Implementation
		@Override
		protected void loadUrl(String url)
		{
			super.loadUrl(url);
			if (url.startsWith("http"))
				pages.add(web);
		}
	}

	// AdMob's interstitial: keeps the request it was given
	@Implements(InterstitialAd.class)
	public static class Interstitials
	{
		static AdRequest request;

		@Implementation
		protected void loadAd(AdRequest adRequest)
		{
			request = adRequest;
		}
	}

	@Before
	public void startServer() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		Field cache = ConfigCache.class.getDeclaredField("instance"); // the config of an earlier test reads its database
		cache.setAccessible(true);
		cache.set(null, null);
		PageLoads.pages.clear();
		server = new StandInServer();
		System.setProperty("applib.server", server.start());
	}

	@After
	public void stopServer()
	{
		server.stop();
		System.clearProperty("applib.server");
	}

	@Test
	public void houseAdsRotateAfterShowAndIntervalAndRepeatAsTheZoneSays() throws Exception
	{
		server.setMaintenance(true); // the first answer is not an ad: asked again 30 s later
		AdCaller activity = launch(1, "VM");
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Dalvavel - Create Thread").isEmpty(); i++)
			Thread.sleep(20);
		server.setMaintenance(false);
		assertEquals(0, ((ViewGroup) activity.adSpace.getChildAt(0)).getChildCount());
		awaitMain(40); // asked again
		awaitMain(10); // its banner picture downloaded
		AdRotationView rotation = (AdRotationView) activity.adSpace.getChildAt(0);
		View banner = rotation.getChildAt(0);
		assertTrue(banner instanceof ImageAdView);
		banner.measure(0, 0);
		assertEquals(320, banner.getMeasuredWidth()); // the zone's portrait picture, downloaded
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(cookie(), hit("7", 1).get("Cookie"));
		idle(20); // shown its time: no next ad asked for (it repeats), so the zone's error wait (0 min) dismisses it
		awaitMain(5);
		idle(3);
		assertEquals(View.GONE, banner.getVisibility());
		idle(10); // after the interval it comes back once
		assertEquals(View.VISIBLE, banner.getVisibility());
		hit("7", 2);
		idle(5); // the next one is fetched and shown
		awaitMain(10);
		assertNotSame(banner, rotation.getChildAt(0));
		assertEquals(cookie(), hit("8", 1).get("Cookie"));
	}

	@Test
	public void bannerClickIsReportedAndLandsAsTheZoneOrTheForcedModeSays() throws Exception
	{
		AdCaller activity = launch(1, "VM");
		awaitMain(10);
		AdRotationView rotation = (AdRotationView) activity.adSpace.getChildAt(0);
		rotation.performClick(); // the zone's landing type 3: the in-app browser, shown once its page loaded
		assertEquals("https://www.example.com/dinosaurs", finishPage().getUrl());
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser.isShowing());
		toolbarButton(browser, 5).performClick(); // done
		assertFalse(browser.isShowing());
		rotation.performClick();
		String url = finishPage().getUrl();
		toolbarButton(ShadowDialog.getLatestDialog(), 3).performClick(); // open in the browser
		assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		rotation.setForceLandingHtml(LandingMode.SHOW_INSIDE_APP); // a dialog with a web view
		rotation.performClick();
		Dialog landing = ShadowDialog.getLatestDialog();
		WebView web = landing.findViewById(101);
		assertEquals("https://www.example.com/dinosaurs", shadowOf(web).getLastLoadedUrl());
		assertNotNull(landing.findViewById(102));
		finishPage();
		assertNull(landing.findViewById(102)); // the picture shown while loading goes
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/dinosaurs/2"));
		finishPage(); // a link in the page, followed inside
		assertSame(web, landing.findViewById(101));
		rotation.setForceLandingHtml(LandingMode.SHOW_IN_EXTERNAL_BROWSER);
		rotation.performClick();
		assertEquals("https://www.example.com/dinosaurs", shadowOf(activity).getNextStartedActivity().getDataString());
		for (int i = 0; i < 500 && server.clicks.size() < 4; i++)
			Thread.sleep(20);
		assertEquals(4, server.clicks.size());
		for (Map<String, String> click : server.clicks)
		{
			assertEquals("7", click.get("banner"));
			assertEquals(cookie(), click.get("Cookie"));
		}
	}

	@Test
	public void splashAdShowsWhenLoadedAndClosesOnItsButtonOrDuration() throws Exception
	{
		AdCaller activity = launch(1 | 512, "SP");
		awaitMain(10);
		WebView page = PageLoads.pages.get(0);
		assertEquals("https://www.example.com/abc", shadowOf(page).getLastLoadedUrl());
		assertNull(ShadowDialog.getLatestDialog()); // shown once loaded
		finishPage();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertEquals(cookie(), hit("9", 1).get("Cookie"));
		((ViewGroup) page.getParent()).getChildAt(1).performClick(); // the close button
		assertFalse(splash.isShowing());
		idle(8); // the next one (display mode 3: in the in-app browser) loads before this one's show time ends
		awaitMain(10);
		WebView web = finishPage();
		assertEquals("https://www.example.com/counting", web.getUrl());
		assertSame(splash, ShadowDialog.getLatestDialog()); // shown when this one's show time ends
		idle(3);
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser.isShowing());
		hit("10", 1);
		assertFalse(toolbarButton(browser, 0).isEnabled());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/counting/2"));
		shadowOf(web).pushEntryToHistory("https://www.example.com/counting/2"); // a link, followed inside
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(toolbarButton(browser, 0).isEnabled());
		toolbarButton(browser, 0).performClick();
		assertEquals("https://www.example.com/counting", web.getUrl());
		toolbarButton(browser, 1).performClick();
		assertEquals("https://www.example.com/counting/2", web.getUrl());
		toolbarButton(browser, 2).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		idle(4);
		assertTrue(browser.isShowing());
		idle(1); // its duration (5 s) ends
		assertFalse(browser.isShowing());
	}

	@Test
	public void drawerAdShowsItsPageInsideAgainWithEachNewAd() throws Exception
	{
		addZone("DR", "{timeout: 30, showTime: 20, banners: [{id: 12, landingUrl: 'https://www.example.com/farm', landingType: 2}]}");
		AdCaller activity = launch(1, "DR");
		AdRotationView rotation = (AdRotationView) activity.adSpace.getChildAt(0);
		rotation.setAdType("DRAWER"); // landing type 2: the page inside the banner, anew with each ad
		for (int n = 1; n <= 3; n++, idle(40))
		{
			awaitMain(10);
			hit("12", n);
		}
	}

	@Test
	public void splashPageThatFailsIsNotShownNorRetriedOnceClosed() throws Exception
	{
		launch(1 | 512, "SP");
		awaitMain(10);
		WebView page = PageLoads.pages.get(0);
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, page.getUrl(), null);
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host not found", page.getUrl());
		client.onPageFinished(page, page.getUrl()); // the host ends the failed load too
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		((ViewGroup) page.getParent()).getChildAt(1).performClick(); // closed before its retry is due
		idle(30); // its retry is due: the closed splash loads nothing
	}

	@Test
	public void splashPageOpensStoreLinksOutside() throws Exception
	{
		AdCaller activity = launch(1 | 512, "SP");
		awaitMain(10);
		WebView page = finishPage();
		String store = "market://details?id=com.rennenia.kidspuzzlesvehicles";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, store));
		assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void interstitialsInTestModeAreRequestedAsTests() throws Exception
	{
		addZone("IN", "{timeout: 30, adType: 4, provider: 2, banners: [{id: 13, adUnitId: 'ca-app-pub-3940256099942544/1033173712'}]}");
		AdCaller activity = launch(1, null);
		AdOptions options = new AdOptions("https://ads.service.example/ads/zone.php?zone=IN", null, false, false, false, true);
		new AdLoaderThread(activity, options, LandingMode.SHOW_DEFAULT).run(); // the banner's loader
		ShadowLooper.idleMainLooper();
		assertTrue(testDevices().contains(AdRequest.DEVICE_ID_EMULATOR));
		Interstitials.request = null;
		new SplashAd(activity, new AdSettings(activity, options), null, options).loadAd(); // a splash of the interstitial type
		ShadowLooper.idleMainLooper();
		assertTrue(testDevices().contains(AdRequest.DEVICE_ID_EMULATOR));
	}

	@Test
	public void adMobZoneShowsAdMobBannerWithItsUnitIdAndNoHousePicture() throws Exception
	{
		AdCaller activity = launch(1, "AM");
		awaitMain(10); // the zone's answer: an AdMob banner (provider 2)
		awaitMain(10);
		hit("11", 1);
		AdRotationView rotation = (AdRotationView) activity.adSpace.getChildAt(0);
		AdView ad = (AdView) rotation.getChildAt(0);
		assertEquals("ca-app-pub-3940256099942544/2934735716", ad.getAdUnitId());
		assertEquals(View.VISIBLE, ad.getVisibility()); // loaded as the zone says
		assertFalse(rotation.hasOnClickListeners()); // AdMob's own clicks, not a house ad's
		for (int i = 0; i < rotation.getChildCount(); i++)
			assertFalse(rotation.getChildAt(i) instanceof ImageAdView);
	}

	@Test
	public void otherProvidersGetAdMobBannerThatPremiumRemoves()
	{
		AdCaller activity = launch(1, null); // nothing synced: the config's AdMob banner
		AdView ad = (AdView) activity.adSpace.getChildAt(0);
		assertEquals(app.getString(R.string.applib_cfg_ad_pub_id), ad.getAdUnitId());
		assertEquals(View.VISIBLE, activity.fallback.getVisibility());
		AppUtils.setPremium(app, true);
		activity.refreshAd();
		assertEquals(0, activity.adSpace.getChildCount());
		assertEquals(View.GONE, activity.fallback.getVisibility());
	}

	@Test
	public void offlineFallbackBannerOpensOfflineScreenOrMarket()
	{
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AdCaller activity = launch(1, "VM");
		assertEquals(0, activity.adSpace.getChildCount());
		assertEquals(activity.getBannerResource(), shadowOf(activity.fallback.getDrawable()).getCreatedFromResId());
		activity.fallback.performClick();
		assertEquals(8, shadowOf(activity).getNextStartedActivity().getByteExtra("TYPE", (byte) 0));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		activity.fallback.performClick();
		assertEquals(activity.getMarketUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	// the caller with the zone as the first synced ads row; created only (each resume refreshes the banner)
	private AdCaller launch(int features, String zone)
	{
		if (zone != null)
			AppQueries.insertRow(app, "Advertisments", new AdConfig("VM", "BA", "https://ads.service.example/ads/zone.php?zone=" + zone, 30).toContentValues());
		return Robolectric.buildActivity(AdCaller.class, new Intent(app, AdCaller.class).putExtra("features", features)).create().get();
	}

	// waits for the background work (an ad loaded, a timer run) to post to the main thread, then runs what is due
	private static void awaitMain(int seconds) throws InterruptedException
	{
		for (int i = 0; i < seconds * 50 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);
		ShadowLooper.idleMainLooper();
	}

	// a zone added to the stand-in server's data
	private void addZone(String name, String zone) throws Exception
	{
		Field data = StandInServer.class.getDeclaredField("data");
		data.setAccessible(true);
		((JSONObject) data.get(server)).getJSONObject("zones").put(name, new JSONObject(zone));
	}

	// the test devices of the interstitial's request
	private static Set<?> testDevices() throws Exception
	{
		Field devices = AdRequest.class.getDeclaredField("testDevices");
		devices.setAccessible(true);
		return (Set<?>) devices.get(Interstitials.request);
	}

	private static void idle(int seconds)
	{
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	// the n-th impression of the banner, waited for
	private Map<String, String> hit(String banner, int n) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			Map<String, String> last = null;
			int count = 0;
			for (Map<String, String> hit : server.hits)
				if (banner.equals(hit.get("banner")) && ++count == n)
					last = hit;
			if (last != null)
				return last;
			Thread.sleep(20);
		}
		fail("no hit " + n + " of banner " + banner + ": " + server.hits);
		return null;
	}

	// the page given last to a web view has loaded (the host's callbacks)
	private static WebView finishPage()
	{
		ShadowLooper.idleMainLooper();
		WebView web = PageLoads.pages.get(PageLoads.pages.size() - 1);
		shadowOf(web).pushEntryToHistory(web.getUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, web.getUrl(), null);
		if (shadowOf(web).getWebChromeClient() != null)
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		client.onPageFinished(web, web.getUrl());
		ShadowLooper.idleMainLooper();
		return web;
	}

	// WebToolbar's buttons: back, forward, reload, open in browser, (space), done
	private static View toolbarButton(Dialog dialog, int index)
	{
		return ((ViewGroup) dialog.findViewById(101010101)).getChildAt(index);
	}

	private String cookie()
	{
		return app.getSharedPreferences("dalvavelCookie", Context.MODE_PRIVATE).getString("cookie", null);
	}
}
