package com.rennenia.kidspuzzlesanimals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.kidspuzzleanimals.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.config.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest
{
	private StartActivity activity;

	@Test
	public void drawerItems()
	{
		activity = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

		// Settings: the three check boxes write their prefs and act
		SharedPreferences settings = activity.getSharedPreferences("settings", 0);
		shadowOf(activity.getApplication()).clearStartedServices();
		click(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.check1, R.id.check3, R.id.check2 })
			dialog.findViewById(id).performClick();
		assertFalse(settings.getBoolean("musicOnOff", true) || settings.getBoolean("fxOnOff", true) || settings.getBoolean("tracking", true));
		assertEquals(AudioService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertFalse(AppUtils.isTrackingEnabled(activity, true));
		assertEquals(R.drawable.button_sfx_off, shadowOf(activity.sfxButton.getDrawable()).getCreatedFromResId());

		click(1);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(6, share.getByteExtra("TYPE", (byte) -1));
		click(2);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(activity.getString(R.string.applib_app_market_uri), market.getDataString());

		click(3);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("1.0.1", ((TextView) dialog.findViewById(R.id.about_version)).getText().toString());
		dialog.findViewById(R.id.about_email_exa).performClick();
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "support@app.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Rate us: only after the prompt was shown and not completed; RateUsReceiver refreshes the list
		assertEquals(4, items());
		AppUtils.getPreferences(activity).edit().putBoolean("RATE_US_SHOWN", true).commit();
		broadcast("broadcast_rate_us_cancel_clicked");
		assertEquals(5, items());
		click(4);
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getByteExtra("TYPE", (byte) -1));
		broadcast("broadcast_rate_us_low_rate_clicked");
		assertEquals(4, items());
	}

	// the host draws a frame: the drawer's slide runs in computeScroll
	private void frame()
	{
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
	}

	// the menu button opens the drawer, then the item is tapped
	private void click(int item)
	{
		activity.findViewById(R.id.menu).performClick();
		frame();
		assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerList));
		activity.drawerList.getChildAt(item + 1).performClick();
	}

	private int items()
	{
		return activity.drawerList.getCount() - 2;
	}

	private void broadcast(String action)
	{
		activity.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
	}
}
