package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rennenia.kidspuzzleanimals.R;
import com.rennenia.kidspuzzlesanimals.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.config.AppUtils;

/** AlertActivity's modes, started the way the library starts them, and the broadcasts BaseActivity receives. */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest
{
	/** A library caller with the purchases feature (4). */
	public static class Caller extends BaseActivity
	{
		int removeAdsClicks, shares;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			initialize(savedInstanceState, 4);
		}

		@Override
		protected void onRemoveAdsClicked()
		{
			removeAdsClicks++;
			super.onRemoveAdsClicked();
		}

		@Override
		protected void onShareSelected()
		{
			shares++;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = AppUtils.getPreferences(app);

	@Test
	public void rateUsPromptFromTheGame()
	{
		prefs.edit().putInt("Feat", 0x40).putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(21)).commit();
		StartActivity game = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent prompt = next(0);
		ListView menu = game.findViewById(R.id.left_drawer);
		ListAdapter before = menu.getAdapter();

		// Later: RateUsReceiver renews the menu, whose rate item asks again
		assertTrue(press(prompt, R.id.applib_rateus_later).get().isFinishing());
		assertNotSame(before, menu.getAdapter());
		assertEquals(5 + 2, menu.getCount());
		menu.getAdapter().getView(1 + 4, null, menu).findViewById(R.id.left_menu_item).performClick();

		// Rate: the rate link opens, the prompt ends, the rate item goes
		AlertActivity rate = press(next(0), R.id.applib_rateus_button).get();
		assertEquals("market://details?id=com.rennenia.kidspuzzleanimals", next(-1).getDataString());
		assertTrue(rate.isFinishing());
		assertEquals(1, prefs.getInt("RATE_US_STATE", -1));
		assertEquals(4 + 2, menu.getCount());

		// No: the thanks screen, whose buttons open the feedback form or close
		assertTrue(press(prompt, R.id.applib_rateus_no).get().isFinishing());
		Intent thanks = next(9);
		assertTrue(press(thanks, R.id.applib_alert_offline_positive_button).get().isFinishing());
		assertTrue(next(-1).getDataString().startsWith("https://docs.google.com/"));
		assertTrue(press(thanks, R.id.applib_alert_offline_negative_button).get().isFinishing());
		assertNull(next(-1));
	}

	@Test
	public void removeAdsRunsThePurchaseUnpaid()
	{
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent removeAds = new Intent(caller, AlertActivity.class).putExtra("TYPE", (byte) 1);

		// online, not premium: the billing stand-in runs the purchase and answers unpaid
		assertTrue(press(removeAds, R.id.alert_buy_button).get().isFinishing());
		assertEquals(1, caller.removeAdsClicks);
		assertTrue((Boolean) getField(getField(getField(caller, "billingHelper"), "billingClient"), "enabled"));
		assertFalse(AppUtils.isPremium(app));
		assertFalse(prefs.getBoolean("APP_PAID_OWNED", true));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(next(-1));

		// premium: the "already purchased" dialog
		AppUtils.setPremium(app, true);
		press(removeAds, R.id.alert_buy_button);
		assertEquals(app.getString(R.string.applib_billing_already_purchased_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// offline when BUY_ADBLOCK lands, or at the buy button: the offline screen
		AppUtils.setPremium(app, false);
		Robolectric.buildActivity(AlertActivity.class, removeAds).setup().get().findViewById(R.id.alert_buy_button).performClick();
		offline();
		ShadowLooper.idleMainLooper();
		next(8);
		press(removeAds, R.id.alert_buy_button);
		next(8);
		assertEquals(3, caller.removeAdsClicks);
	}

	@Test
	public void playServicesUpdatePrompts()
	{
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		AppUtils.showPlayServicesDialog(caller, false);
		assertTrue(press(next(4), R.id.applib_rateus_button).get().isFinishing());
		assertEquals("market://details?id=com.google.android.gms", next(-1).getDataString());

		assertFalse(AppUtils.checkTrigger(app, "billing_trigger", 2));
		assertTrue(AppUtils.checkTrigger(app, "billing_trigger", 2));
		AppUtils.showPlayServicesDialog(caller, true);
		assertTrue(press(next(5), R.id.applib_rateus_no).get().isFinishing());
		assertFalse(prefs.getBoolean("billing_trigger", true));
		assertFalse(AppUtils.checkTrigger(app, "billing_trigger", 2));
		assertFalse(AppUtils.checkTrigger(app, "billing_trigger", 2));
	}

	@Test
	public void shareLinksListSendersAndSendTheSetLinks()
	{
		sender("com.google.android.gm");
		sender("org.example.chat");
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		caller.shareApp();
		Intent share = next(6);
		String link = "https://play.google.com/store/apps/details?id=com.rennenia.kidspuzzleanimals";

		Intent mail = pick(share, "com.google.android.gm");
		assertEquals("Kids Puzzles Animals" + app.getString(R.string.applib_share_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Google Play: " + link) && !text.contains("Samsung") && !text.contains("AppStore"));

		text = pick(share, "org.example.chat").getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Try Kids Puzzles Animals") && text.contains("\nGoogle Play: " + link + "\n")
				&& !text.contains("Windows Phone"));
		assertEquals(2, caller.shares);
	}

	@Test
	public void shareTextAndOfflineScreens()
	{
		sender("com.google.android.gm");
		sender("org.example.chat");
		Intent shareText = new Intent(app, AlertActivity.class).putExtra("TYPE", (byte) 7).putExtra("share_title", "Tell")
				.putExtra("def_msg", "plain").putExtra("mail_title", "Subject").putExtra("mail_msg", "<b>mail</b>");
		Intent mail = pick(shareText, "com.google.android.gm");
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("mail", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals("plain", pick(shareText, "org.example.chat").getStringExtra(Intent.EXTRA_TEXT));

		AppUtils.showOfflineAlert(app);
		assertTrue(press(next(8), R.id.applib_alert_offline_positive_button).get().isFinishing());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next(-1).getAction());
	}

	@Test
	public void backAndCloseFinishQuietlyAndBroadcastsFinishTheCaller()
	{
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		caller.showAboutDialog();
		ActivityController<AlertActivity> rate = Robolectric.buildActivity(AlertActivity.class, next(0)).setup();
		rate.get().onBackPressed();
		AppUtils.showOfflineAlert(caller);
		ActivityController<AlertActivity> offline = press(next(8), R.id.applib_alert_close_button);
		for (ActivityController<AlertActivity> alert : new ActivityController[] { rate, offline })
		{
			assertTrue(alert.get().isFinishing());
			alert.pause().stop().destroy();
		}
		assertNull(shadowOf(app).getNextStoppedService());
		assertFalse(caller.isFinishing());

		// Later on a prompt that finishes its caller sends FINISH_REQUEST
		press(new Intent(app, AlertActivity.class).putExtra("TYPE", (byte) 0), R.id.applib_rateus_later);
		assertTrue(caller.isFinishing());
		// closing the free-apps screen sends A4UCLOSING
		Caller other = Robolectric.buildActivity(Caller.class).setup().get();
		press(new Intent(app, AlertActivity.class).putExtra("TYPE", (byte) 10), R.id.applib_alert_close_button);
		assertTrue(other.isFinishing());
	}

	/** Builds the alert screen from the intent, presses the button and lets the broadcasts land. */
	private static ActivityController<AlertActivity> press(Intent intent, int button)
	{
		ActivityController<AlertActivity> alert = Robolectric.buildActivity(AlertActivity.class, intent).setup();
		alert.get().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		return alert;
	}

	/** The next activity started; for an alert screen (type >= 0) checks its TYPE. */
	private Intent next(int type)
	{
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (type >= 0)
			assertEquals(type, intent.getByteExtra("TYPE", (byte) -1));
		return intent;
	}

	/** Picks the sender of that package on a share screen; returns the intent sent to it. */
	private Intent pick(Intent share, String pkg)
	{
		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, share).setup().get();
		ListView list = (ListView) ((ViewGroup) alert.findViewById(R.id.applib_alert_content)).getChildAt(0);
		assertEquals(2, list.getCount());
		for (int i = 0; i < list.getCount(); i++)
			if (((ResolveInfo) list.getItemAtPosition(i)).activityInfo.packageName.equals(pkg))
				list.performItemClick(null, i, i);
		assertTrue(alert.isFinishing());
		ShadowLooper.idleMainLooper();
		Intent sent = next(-1);
		assertEquals(pkg, sent.getComponent().getPackageName());
		return sent;
	}

	private void sender(String pkg)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Send";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.activityInfo.applicationInfo.nonLocalizedLabel = pkg;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	private void offline()
	{
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}
}
