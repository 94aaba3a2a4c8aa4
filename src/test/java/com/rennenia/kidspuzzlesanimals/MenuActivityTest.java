package com.rennenia.kidspuzzlesanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.rennenia.kidspuzzleanimals.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest
{
	private final SharedPreferences scores = RuntimeEnvironment.getApplication().getSharedPreferences("highScores", 0);
	private MenuActivity menu;

	@Test
	public void boardPickerStartsBoardsAndUnlocksForCoins()
	{
		scores.edit().putInt("highScores", 4).commit();
		ActivityController<MenuActivity> controller = open();
		assertEquals("4", ((TextView) menu.findViewById(R.id.menu_coins_tv)).getText().toString());
		assertBoardStarted(R.id.jungleico, 3);
		assertBoardStarted(R.id.noneico, 8);

		// each lock: its price, the key it writes (a locked board with too few coins asks to collect)
		int[] locks = { R.id.farmico2lock, R.id.farmico3lock, R.id.jungleico2lock, R.id.jungleico3lock, R.id.forrestico2lock };
		for (int i = 0; i < locks.length; i++)
		{
			int price = 5 * (i + 1);
			scores.edit().putInt("highScores", price - 1).commit();
			controller.pause().resume();
			menu.findViewById(locks[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(menu.getString(R.string.collect) + " " + price + " " + menu.getString(R.string.collect_2),
					((TextView) dialog.findViewById(R.id.dialog_collect_title_tv)).getText().toString());
			dialog.findViewById(R.id.dialog_collect_ok_btn).performClick();
			scores.edit().putInt("highScores", price + 1).commit();
			controller.pause().resume();
			menu.findViewById(locks[i]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_unlock_yes_btn).performClick();
			assertEquals(1, scores.getInt("highScores", -1));
			assertTrue(scores.getBoolean("unlocked_" + (i + 1), false));
			assertEquals(View.INVISIBLE, menu.findViewById(locks[i]).getVisibility());
			assertEquals("1", ((TextView) menu.findViewById(R.id.menu_coins_tv)).getText().toString());
		}
		assertBoardStarted(R.id.farmico2, 1);
	}

	// StartActivity's start button opens the board picker
	private ActivityController<MenuActivity> open()
	{
		StartActivity start = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		start.findViewById(R.id.start).performClick();
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class,
				shadowOf(start).getNextStartedActivity()).setup();
		menu = controller.get();
		return controller;
	}

	// a tap plays the press animation; when the host has drawn it, the board starts
	private void assertBoardStarted(int icon, int board)
	{
		menu.findViewById(icon).performClick();
		for (int i = 0; i < 2; i++)
		{
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			View root = menu.getWindow().getDecorView();
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		ShadowLooper.idleMainLooper();
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(board, game.getIntExtra("board", -1));
		int set = game.getIntExtra("set", -1);
		assertTrue(set >= 0 && set < 4);
	}
}
