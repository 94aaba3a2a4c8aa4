package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.plus.PlusOneButton;
import com.rennenia.kidspuzzleanimals.R;
import com.rennenia.kidspuzzlesanimals.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.config.AppTracker;
import app.config.AppUtils;
import app.game.GameHelper;
import app.lib.core.iab.BillingClient;
import app.menu.SideMenuAdapter;
import app.res.ResourceIds;
import app.res.ResourceLayouts;
import iap.IapHelper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityFeaturesTest
{
	static int features;

	// the library's caller: a screen asking BaseActivity for the features of its test
	public static class Caller extends BaseActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			initialize(savedInstanceState, features);
			setContentView(ResourceLayouts.applib_portals_layout);
		}
	}

	public static class SamsungCaller extends Caller
	{
		@Override
		protected byte getBillingMode()
		{
			return 1;
		}

		@Override
		protected String getGroupId()
		{
			return "100000100001";
		}

		@Override
		protected String getItemId2()
		{
			return "000001000001";
		}
	}

	public static class Tracked extends Caller implements TrackingActivity
	{
		@Override
		public String getTrackingId()
		{
			return "UA-7-7";
		}
	}

	public static class Player extends Caller implements GameHelper.GameClient
	{
	}

	private static <T extends BaseActivity> ActivityController<T> launch(Class<T> type, int requested)
	{
		features = requested;
		return Robolectric.buildActivity(type).setup();
	}

	private static SharedPreferences prefs()
	{
		return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
	}

	private static void restart(ActivityController<? extends BaseActivity> c)
	{
		c.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
	}

	private static String owned()
	{
		SharedPreferences p = prefs();
		return p.getBoolean("APP_PREMIUM", false) + " " + p.getBoolean("APP_PAID_OWNED", false) + " " + p.getBoolean("APP_PROMO_OWNED", false);
	}

	private static int drawerLock(Activity a)
	{
		return ((DrawerLayout) a.findViewById(ResourceIds.applib_drawer_layout)).getDrawerLockMode(Gravity.START);
	}

	private static Intent next(Activity a)
	{
		return shadowOf(a).getNextStartedActivity();
	}

	// sets the active network (null: offline), answers the one it replaced
	private static NetworkInfo network(NetworkInfo info)
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	@Test
	public void googlePurchasesAnswerUnpaidUntilOwned()
	{
		prefs().edit().putBoolean("APP_PREMIUM", true).putBoolean("APP_PAID_OWNED", true).putBoolean("APP_PROMO_OWNED", true).commit();
		ActivityController<Caller> c = Robolectric.buildActivity(Caller.class);
		features = 1 | 4;
		Caller caller = c.create().get();
		RelativeLayout banner = new RelativeLayout(caller);
		banner.setId(ResourceIds.ad_view_layout);
		((ViewGroup) caller.contentView).addView(banner);
		c.start().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("inventory: nothing owned", "false false false", owned());
		assertEquals("banner reloaded for a non-premium user", 1, banner.getChildCount());

		caller.onRemoveAdsClicked();
		caller.onActivityResult(10001, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		assertEquals("purchase answers unpaid", "false false false", owned());

		AppConfig skus = caller.getProductIds();
		BillingClient.markOwned(caller, skus.getSkuPremium());
		restart(c);
		assertEquals("true false false", owned());
		assertEquals("premium removes the banner", 0, banner.getChildCount());
		BillingClient.markOwned(caller, skus.getSkuPrimary());
		BillingClient.markOwned(caller, skus.getSkuSecondary());
		restart(c);
		assertEquals("true true true", owned());
	}

	@Test
	public void removeAdsOfflineThenBeforeBillingStarted()
	{
		NetworkInfo online = network(null);
		Caller caller = launch(Caller.class, 4).get();
		caller.onRemoveAdsClicked();
		assertEquals("offline screen", 8, next(caller).getByteExtra("TYPE", (byte) -1));
		network(online);
		caller.onRemoveAdsClicked();
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting instanceof ProgressDialog && connecting.isShowing());
		ShadowLooper.idleMainLooper();
		assertFalse("billing set up, ready", connecting.isShowing());
	}

	@Test
	public void samsungPurchasesAnswerUnpaidUntilOwned()
	{
		ActivityController<SamsungCaller> c = launch(SamsungCaller.class, 4);
		assertTrue("inventory queried", AppUtils.isPurchaseChecked(c.get()));
		assertFalse(AppUtils.isPremium(c.get()));
		c.get().onRemoveAdsClicked();
		ShadowLooper.idleMainLooper();
		assertFalse("purchase answers unpaid", AppUtils.isPremium(c.get()));

		IapHelper.markOwned(c.get(), "000001000001");
		restart(c);
		assertTrue(AppUtils.isPremium(c.get()));
	}

	@Test
	public void trackingFollowsTheSettingsCheckBox() throws Exception
	{
		ReflectionHelpers.setStaticField(AppTracker.class, "instance", null); // it keeps an earlier test's Application (one per process on a device)
		AppUtils.setTrackingId(null);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(start).newTracker("UA-7-7").getHits();
		int before = hits.size();
		launch(Tracked.class, 2048);
		hits = GoogleAnalytics.getInstance(start).newTracker("UA-7-7").getHits();
		assertEquals("premium entry and session under the activity's id", before + 2, hits.size());
		assertEquals("Enter", hits.get(before).get("&ea"));
		assertEquals("Tracked", hits.get(before + 1).get("&cd"));

		start.findViewById(R.id.menu).performClick();
		ListView drawer = start.findViewById(R.id.left_drawer);
		drawer.getAdapter().getView(1, null, drawer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.check2).performClick();
		assertFalse(AppUtils.isTrackingEnabled(start, true));
		launch(Tracked.class, 2048);
		assertEquals("silent while opted out", before + 2, GoogleAnalytics.getInstance(start).newTracker("UA-7-7").getHits().size());
	}

	@Test
	public void gamesSignInFollowsStartAndStop()
	{
		prefs().edit().putBoolean("GooglePlusLoggedIN", true).commit();
		ActivityController<Player> c = Robolectric.buildActivity(Player.class);
		features = 0;
		GameHelper helper = c.create().get().getGameHelper();
		assertTrue("restored from APPLIB_PREFS", helper.isSignedIn());
		c.start();
		assertFalse("connect: the stand-in signs no one in", helper.isSignedIn());
		helper.setSignedIn(true);
		c.resume().pause().stop();
		assertTrue(prefs().getBoolean("GooglePlusLoggedIN", false));
		assertFalse("disconnected", helper.isSignedIn());
		assertNull(launch(Caller.class, 0).get().getGameHelper());
	}

	@Test
	public void googlePlusButtonOrFallbackLink()
	{
		ActivityController<Caller> c = launch(Caller.class, 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Caller caller = c.get();
		assertEquals("no side menu", DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(caller));
		View plusOne = caller.findViewById(ResourceIds.plusOne);
		assertEquals(View.VISIBLE, plusOne.getVisibility());
		plusOne.performClick();
		assertEquals(caller.getString(R.string.applib_exa_gplink), next(caller).getDataString());
		network(null);
		plusOne.performClick();
		assertEquals(8, next(caller).getByteExtra("TYPE", (byte) -1));

		prefs().edit().putBoolean("GooglePlusLoggedIN", true).commit();
		c.pause().resume();
		c.pause().resume(); // the second finds the +1 button the first placed
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewGroup helper = caller.findViewById(ResourceIds.googleplusonehelperlayout);
		assertEquals("one +1 button", 2, helper.getChildCount());
		assertTrue(helper.getChildAt(1) instanceof PlusOneButton);
	}

	@Test
	public void sideMenuItemsRouteTheirClicks()
	{
		Caller caller = launch(Caller.class, 1024 | 4).get();
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(caller));
		ListView list = caller.findViewById(ResourceIds.applib_sidemenu_list);
		assertEquals(1, list.getHeaderViewsCount());
		TextView title = caller.findViewById(ResourceIds.applib_sidemenu_header_text);
		assertEquals(caller.getString(R.string.applib_sample), title.getText().toString());
		SideMenuAdapter menu = (SideMenuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < menu.getCount(); i++)
			codes.append(menu.getItemId(i)).append(' ');
		assertEquals("1000 1100 1200 1300 1400 ", codes.toString());

		menu.getView(2, null, list).performClick();
		assertEquals(caller.getString(R.string.applib_cfg_market_url), next(caller).getDataString());
		menu.getView(3, null, list).performClick();
		assertEquals(6, next(caller).getByteExtra("TYPE", (byte) -1));
		View removeAds = menu.getView(1, null, list);
		AppUtils.setPremium(caller, true);
		removeAds.performClick();
		assertEquals(caller.getString(R.string.applib_billing_already_purchased_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(ResourceIds.button_facebook).performClick();
		assertEquals(caller.getString(R.string.applib_exa_fblink), next(caller).getDataString());

		caller.setupSideMenu();
		menu = (SideMenuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("no remove ads for premium", 4, menu.getCount());
	}
}
