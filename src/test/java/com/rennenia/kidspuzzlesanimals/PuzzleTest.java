package com.rennenia.kidspuzzlesanimals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.kidspuzzleanimals.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = PuzzleTest.HostSurfaceView.class)
public class PuzzleTest
{
	/**
	 * The host's SurfaceView. Robolectric's holder has no surface and no canvas, so the game thread could not draw;
	 * this one has a valid surface whose canvas is a screen-size bitmap.
	 */
	@Implements(SurfaceView.class)
	public static class HostSurfaceView extends ShadowSurfaceView
	{
		private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			final Surface surface = new Surface(new SurfaceTexture(0));
			final Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);

			@Override
			public Surface getSurface()
			{
				return surface;
			}

			@Override
			public Canvas lockCanvas()
			{
				return new Canvas(frame);
			}
		};

		@Implementation
		protected SurfaceHolder getHolder()
		{
			return holder;
		}
	}

	private final SharedPreferences scores = RuntimeEnvironment.getApplication().getSharedPreferences("highScores", 0);
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	@After
	public void stopGame()
	{
		controller.pause().stop();
	}

	@Test
	public void puzzleRoundWithRecreation() throws Exception
	{
		play(3, 0, null);
		tap(game.leftRect);
		assertEquals(1, game.setIndex);
		assertEquals(1280 * 0.385f, game.piece1.anchorX, 0.01);
		drag(game.piece1, game.piece2.anchorX, game.piece2.anchorY);
		assertFalse(game.piece1.placed);
		assertTrue(played(R.raw.w1, R.raw.w2, R.raw.w3) && !played(R.raw.c1, R.raw.c2, R.raw.c3));
		place(game.piece1);
		place(game.piece2);
		assertTrue(played(R.raw.c1, R.raw.c2, R.raw.c3));

		// the child turns the phone: board, set, pieces and their z-order survive through the parcel
		int[] order = order();
		Bundle state = new Bundle();
		controller.saveInstanceState(state).pause().stop().destroy();
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		state = Bundle.CREATOR.createFromParcel(parcel);
		state.setClassLoader(PuzzlePiece.class.getClassLoader());
		play(3, 0, state);
		assertArrayEquals(order, order());
		assertTrue(game.boardId == 3 && game.setIndex == 1);
		assertTrue(game.piece1.placed && game.piece2.placed && !game.piece3.placed);
		assertEquals(1280 * 0.541f, game.piece2.posX, 0.01);

		place(game.piece3);
		place(game.piece4);
		waitFor(() -> game.scoreRenderer.isRunning());
		assertTrue(played(R.raw.applause) && ShadowDialog.getLatestDialog() == null);
		waitFor(() -> scores.getInt("highScores", 0) == 1);
		Dialog dialog = endDialog();

		// reload: the pieces fly home; at home the arrow shows the next set
		dialog.findViewById(R.id.dialog_end_game_reload_btn).performClick();
		assertTrue(game.piece1.returning && !game.piece1.placed && !game.completed);
		waitFor(() -> !game.piece1.returning && !game.piece2.returning && !game.piece3.returning && !game.piece4.returning);
		tap(game.leftRect);
		assertEquals(2, game.setIndex);
		tap(game.soundRect);
		assertFalse(game.settingsPrefs.getBoolean("fxOnOff", true));
		tap(game.homeRect);
		assertTrue(game.isFinishing());
	}

	@Test
	public void saveAsksPermissionThenWritesJpegAndShareSendsContentUri() throws Exception
	{
		play(0, 0, null);
		solve();
		endDialog().findViewById(R.id.dialog_end_game_close_btn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(game.saveRect);
		assertEquals(1001, shadowOf(game).getLastRequestedPermission().requestCode);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(game).getNextStartedActivity().getAction());
		assertEquals(game.getString(R.string.img_error), ShadowToast.getTextOfLatestToast());
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		game.onRequestPermissionsResult(1001, storage, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		game.onRequestPermissionsResult(1001, storage, new int[] { PackageManager.PERMISSION_GRANTED });
		File picture = new File(game.imagePath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "KidsPuzzles/Animals"), picture.getParentFile());
		try (FileInputStream in = new FileInputStream(picture))
		{
			assertTrue(in.read() == 0xFF && in.read() == 0xD8);
		}

		tap(game.shareRect);
		Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.rennenia.kidspuzzleanimals.com.rennenia.provider/external/KidsPuzzles/Animals/" + picture.getName(),
				uri.toString());
	}

	@Test
	public void placingCompletionAndOneCoinPerRound() throws Exception
	{
		play(0, 2, null);
		// a picture wider than tall keeps its sides when scaled
		Bitmap wide = PuzzlePiece.scaleBitmap(Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888), 300, 200);
		assertTrue(wide.getWidth() == 300 && wide.getHeight() == 200);
		PuzzlePiece piece = game.piece1;
		float tolerance = piece.pieceWidth / 6;
		drag(piece, piece.anchorX + tolerance + 1, piece.anchorY);
		drag(piece, piece.anchorX, piece.anchorY - tolerance - 1);
		assertFalse(piece.placed);
		drag(piece, piece.anchorX - tolerance + 1, piece.anchorY + tolerance - 1);
		assertTrue(piece.placed && piece.posX == piece.anchorX && piece.posY == piece.anchorY);
		place(game.piece2);
		place(game.piece3);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(game.completed || game.scoreRenderer.isRunning());
		place(game.piece4);
		waitFor(() -> game.scoreRenderer.isRunning());

		// the child leaves while the coin flies and comes back: one coin for the round
		controller.pause().stop();
		assertEquals(1, scores.getInt("highScores", 0));
		controller.restart().resume();
		surface();
		waitFor(() -> !game.scoreRenderer.isRunning());
		assertEquals(1, scores.getInt("highScores", 0));
		endDialog().findViewById(R.id.dialog_end_game_quit_btn).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void pausedThroughTheEndDelay() throws Exception
	{
		play(0, 0, null);
		solve();
		waitFor(() -> game.scoreRenderer.isRunning());

		// a permission dialog pauses the game without stopping it until the end dialog is past due
		Thread loop = game.gameThread;
		controller.pause();
		assertFalse(loop.isAlive());
		ShadowLooper.idleMainLooper();
		Thread.sleep(3500);
		ShadowLooper.idleMainLooper();
		controller.resume();
		tap(game.leftRect);
		assertFalse(game.completed || game.piece1.placed);
	}

	@Test
	public void nextBoardCyclesOverUnlockedBoards() throws Exception
	{
		scores.edit().putBoolean("unlocked_2", true).commit();
		for (int[] boards : new int[][] { { 0, 2 }, { 3, 6 }, { 7, 0 }, { 8, 0 } })
		{
			play(boards[0], 0, null);
			solve();
			endDialog().findViewById(R.id.dialog_end_game_next_btn).performClick();
			assertTrue(game.isFinishing());
			assertEquals(boards[1], shadowOf(game).getNextStartedActivity().getIntExtra("board", -1));
		}
	}

	// starts the game as MenuActivity does; the host then creates the surface
	private void play(int board, int set, Bundle state)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("board", board).putExtra("set", set);
		controller = Robolectric.buildActivity(MainActivity.class, intent);
		controller = state == null ? controller.setup() : controller.setup(state);
		game = controller.get();
		surface();
	}

	private void surface()
	{
		SurfaceHolder holder = game.gameSurface.getHolder();
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
		}
	}

	private void touch(int action, float x, float y)
	{
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		game.gameSurface.dispatchTouchEvent(event);
		event.recycle();
	}

	private void drag(PuzzlePiece piece, float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, piece.posX, piece.posY);
		touch(MotionEvent.ACTION_MOVE, (piece.posX + x) / 2, (piece.posY + y) / 2);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	// dropped a little off its outline, within the tolerance
	private void place(PuzzlePiece piece)
	{
		drag(piece, piece.anchorX + 20, piece.anchorY - 20);
		assertTrue(piece.placed && piece.posX == piece.anchorX);
	}

	private void solve()
	{
		for (PuzzlePiece piece : new PuzzlePiece[] { game.piece1, game.piece2, game.piece3, game.piece4 })
			place(piece);
	}

	private void tap(RectF button)
	{
		touch(MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
		touch(MotionEvent.ACTION_UP, button.centerX(), button.centerY());
	}

	private int[] order()
	{
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++)
			ids[i] = game.pieces.get(i).pieceId;
		return ids;
	}

	private boolean played(int... sounds)
	{
		ShadowSoundPool pool = shadowOf(game.soundPlayer.soundPool);
		for (int sound : sounds)
			if (pool.wasResourcePlayed(sound))
				return true;
		return false;
	}

	// the game thread draws in real time; the main looper runs what it posts
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	// the end dialog shows 3 s after the last piece is placed
	private static Dialog endDialog() throws InterruptedException
	{
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
