package com.rennenia.kidspuzzlesanimals;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennenia.kidspuzzleanimals.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
}
