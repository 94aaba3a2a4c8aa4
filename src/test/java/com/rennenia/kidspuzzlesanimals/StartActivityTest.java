package com.rennenia.kidspuzzlesanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.kidspuzzleanimals.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import app.config.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
	@Test
	public void launcherIntentReachesStartScreenWithMusic()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		for (int id : new int[] { R.id.start, R.id.menu, R.id.music, R.id.fx })
			assertTrue(activity.findViewById(id).isShown());
		Intent service;
		do
		{
			service = shadowOf(activity).getNextStartedService();
			assertNotNull("AudioService not started", service);
		}
		while (!AudioService.class.getName().equals(service.getComponent().getClassName()));
	}

	@Test
	public void startMusicFxAndDoubleBack()
	{
		StartActivity activity = launch().get();
		SharedPreferences settings = activity.getSharedPreferences("settings", 0);
		activity.findViewById(R.id.start).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity.getApplication()).clearStartedServices();
		activity.findViewById(R.id.music).performClick();
		assertFalse(settings.getBoolean("musicOnOff", true));
		assertIcon(R.drawable.music_off_selector, activity, R.id.music);
		assertEquals(AudioService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		activity.findViewById(R.id.music).performClick();
		assertTrue(settings.getBoolean("musicOnOff", false));
		assertIcon(R.drawable.music_on_selector, activity, R.id.music);
		assertEquals(AudioService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		activity.findViewById(R.id.fx).performClick();
		assertFalse(settings.getBoolean("fxOnOff", true));
		assertIcon(R.drawable.button_sfx_off, activity, R.id.fx);
		activity.findViewById(R.id.fx).performClick();
		assertTrue(settings.getBoolean("fxOnOff", false));
		assertIcon(R.drawable.button_sfx_on, activity, R.id.fx);

		// the service started by the music button plays the looping music
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.music),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<AudioService> music = Robolectric.buildService(AudioService.class).create().startCommand(0, 1);
		assertTrue(player[0].isPlaying() && player[0].isLooping());
		music.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

		activity.onBackPressed();
		assertEquals(activity.getString(R.string.back_press_again), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptOnceAfterTwentyHoursWithPromo()
	{
		Context context = RuntimeEnvironment.getApplication();
		AppUtils.getPreferences(context).edit().putInt("Feat", 0x40).commit();
		ActivityController<StartActivity> controller = launch();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		SharedPreferences prefs = AppUtils.getPreferences(context);
		prefs.edit().putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(21)).commit();
		controller.pause().resume();
		Intent prompt = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(0, prompt.getByteExtra("TYPE", (byte) -1));
		assertTrue(prefs.getBoolean("RATE_US_SHOWN", false));
		controller.pause().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	private static ActivityController<StartActivity> launch()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return controller;
	}

	private static void assertIcon(int drawable, StartActivity activity, int view)
	{
		assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(view)).getDrawable()).getCreatedFromResId());
	}
}
