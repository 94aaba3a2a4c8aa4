/*
 * Runs a four-piece drag-and-drop animal puzzle on a transparent SurfaceView that sits over a
 * background image and a side bar of pieces. onCreate wires up the views and touch handling.
 * surfaceCreated measures the screen, scales the button bitmaps, builds the pieces through
 * loadBoard and placePieces, and then sets ready. onResume starts a render thread that draws
 * hints, pieces in list order, the score and the buttons every frame until running is cleared,
 * while UI-thread touches grab, drag and reorder the shared pieces list under the activity's
 * monitor, which the render thread also holds while drawing. When every piece is placed, the
 * thread plays applause, shows the share and save buttons and opens the end-game dialog three
 * seconds later; onSaveInstanceState and onRestoreInstanceState carry the round across recreation.
 */
package com.rennenia.kidspuzzlesanimals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.rennenia.applib.activity.BaseActivity;
import com.rennenia.kidspuzzleanimals.R;
import app.config.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class MainActivity extends BaseActivity implements Animation.AnimationListener{
	/**Sound manager*/
	SoundPlayer soundPlayer;
	/**
	 * Supplies the twelve resource ids for a random board, read below as piece images at 0..3,
	 * alternative images at 4..7 and shadows at 8..11.
	 */
	PuzzlePicker puzzlePicker;
	/**
	 * Index into the themes array used by random boards; loadBoard picks it in 0..2 and
	 * onRestoreInstanceState restores it from RANDOM.
	 */
	int imageTheme;
	/**
	 * Shared by the render loop for buttons and score text; created in surfaceCreated, so it is
	 * null before the first surface exists.
	 */
	Paint paint;
	/**
	 * Filled in surfaceCreated and handed to every piece, including pieces restored from the
	 * bundle.
	 */
	DisplayMetrics metrics;
	int screenWidth, screenHeight;
	/**
	 * Decoded unscaled in onCreate, then replaced by copies scaled to a sixth of the screen height
	 * in surfaceCreated.
	 */
	Bitmap screenBitmap, screenPressedBitmap;
	Bitmap homeBitmap, leftArrowBitmap, shareBitmap, sharePressedBitmap;
	Bitmap scoreIcon;
	Bitmap soundToggleBitmap;
	/**
	 * Fixed handles to the four pieces by slot; the pieces list holds the same four objects,
	 * ordered for drawing.
	 */
	PuzzlePiece piece1, piece2, piece3, piece4;
	/**
	 * Temporary reference used while the grabbed piece is moved to the top of the drawing order.
	 */
	PuzzlePiece selectedPiece;
	/**
	 * settingsPrefs is the "settings" file holding fxOnOff, musicOnOff and tracking;
	 * highScoresPrefs is "highScores" holding the stored score, assigned in onResume.
	 */
	SharedPreferences settingsPrefs, highScoresPrefs;
	/**
	 * Bundle kept from onRestoreInstanceState and read later, when the surface exists, by
	 * loadBoard and surfaceCreated.
	 */
	Bundle savedState;
	/**
	 * Phase of the current touch passed to drag: 1 for down, 2 for move, 3 for up.
	 */
	int touchState;
	/**
	 * Selects one of the four anchor layouts in placePieces; stays in 0..3 because the reload
	 * paths wrap 3 back to 0.
	 */
	int setIndex = 0;
	/**
	 * System.nanoTime of the previous frame, held as float; the render loop turns the gap into
	 * seconds.
	 */
	float lastFrameTime;
	
	
	/**Height of one piece slot (a quarter of the screen height)*/
	float margin;
	/**Touch areas of the UI buttons*/
	RectF homeRect, leftRect, shareRect, saveRect, soundRect;
	/**When set, the score counter is not drawn*/
	boolean scoreHidden = false;
	/**
	 * scored lets a round add to the score at most once; each pressed flag records that a touch
	 * went down on that button, so ACTION_UP acts only when both down and up land on it.
	 */
	boolean scored = false, pressedHome = false, pressedLeft = false, pressedSound = false, pressedSave = false, pressedShare = false;
	/**
	 * Result of the last tryGrab; the grab loop stops at the first piece that accepts the touch.
	 */
	boolean pieceTouched = false;
	
	/**
	 * Slides the piece bar left by its own width over 800 ms; onAnimationEnd then hides the bar.
	 */
	TranslateAnimation barAnimation;
	/**
	 * Keeps the slide-out from restarting while it runs; cleared when a round is replayed and the
	 * bar comes back.
	 */
	boolean sidebarAnimating = false;

	/**Set when the activity was stopped*/
	boolean stopped = false;
	/**Show additional buttons (share and save)*/
	boolean extraButtons = false;
	/**Completed flag*/
	boolean completed = false;
	/**Restore data*/
	boolean restored = false;
	/**For restoring state*/
	boolean sidebarHidden = false;
	/**
	 * Set at the end of surfaceCreated; the render loop, onSaveInstanceState, onDestroy and onStop
	 * check it before touching pieces or scaled bitmaps.
	 */
	boolean ready = false;
	/**
	 * Volatile because the UI thread writes it and the render thread reads it as its loop
	 * condition.
	 */
	volatile boolean running = true;
	/**Path to saved image, saved for restoring state*/
	String imagePath = null;
	/**Re-ordered list of graphic objects, to deal with piece choice, and ordering (zOrder)*/
	ArrayList<PuzzlePiece> pieces = new ArrayList<PuzzlePiece>();
	/**Board index passed in the intent*/
	int boardId;
	/**Score for puzzles*/
	int score;
	/**
	 * Side bar behind the pieces' start slots; its width is set to one scaled piece width in
	 * surfaceCreated.
	 */
	ImageView imageBar;
	ImageView backgroundView;
	SurfaceView gameSurface;
	SurfaceHolder surfaceHolder;
	/**
	 * Draws the coin animation after completion and provides the coin bitmap used as the score
	 * icon.
	 */
	CoinAnimator scoreRenderer;
	/**Game thread object*/
	Thread gameThread;
	/**
	 * Set when the next board is launched; while it is non-null, onStop leaves the music service
	 * running.
	 */
	Intent nextIntent = null;
	/**Canvas*/
	Canvas canvas;
	/**Flag for finishing options*/
	private boolean finishing;
	/**Flag for resumed activity*/
	private boolean resumed;
	/**Reference to saved file object*/
	private File savedFile;
	/**Flag to prevent input processing */
	private boolean inputLocked;
	/**
	 * Sets each piece's target anchor as a fraction of the screen size; setIndex 0..3 picks a
	 * layout and any other value leaves the anchors as they are. Needs screenWidth and
	 * screenHeight from surfaceCreated. Example: on a 1920x1080 screen, layout 0 puts piece1's
	 * anchor at (639.36, 859.68).
	 */
	private void placePieces(int setIndex){
		switch(setIndex){
		case 0:
			piece1.setAnchor(screenWidth * 0.333f, screenHeight * 0.796f);
			piece2.setAnchor(screenWidth * 0.570f, screenHeight * 0.425f);
			piece3.setAnchor(screenWidth * 0.822f, screenHeight * 0.565f);
			piece4.setAnchor(screenWidth * 0.172f, screenHeight * 0.393f);
			break;
		case 1:
			piece1.setAnchor(screenWidth * 0.385f, screenHeight * 0.493f);
			piece2.setAnchor(screenWidth * 0.541f, screenHeight * 0.684f);
			piece3.setAnchor(screenWidth * 0.275f, screenHeight * 0.812f);
			piece4.setAnchor(screenWidth * 0.802f, screenHeight * 0.375f);
			break;
		case 2:
			piece1.setAnchor(screenWidth * 0.793f, screenHeight * 0.762f);
			piece2.setAnchor(screenWidth * 0.452f, screenHeight * 0.837f);
			piece3.setAnchor(screenWidth * 0.356f, screenHeight * 0.537f);
			piece4.setAnchor(screenWidth * 0.656f, screenHeight * 0.490f);
			break;
		case 3:
			piece1.setAnchor(screenWidth * 0.806f, screenHeight * 0.496f);
			piece2.setAnchor(screenWidth * 0.745f, screenHeight * 0.803f);
			piece3.setAnchor(screenWidth * 0.166f, screenHeight * 0.412f);
			piece4.setAnchor(screenWidth * 0.477f, screenHeight * 0.615f);
			break;
		}
	}
	/**
	 * Builds the non-cancelable end-game dialog with reload, quit, close and next buttons. It is
	 * reached on the UI thread three seconds after completion. If the activity is not resumed by
	 * then, the dialog is skipped and input is only unlocked.
	 */
	private void showEndGameDialog() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_end_game);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Header font loaded from the app's assets for the congratulation text.
		Typeface headerTypeface =
			Typeface.createFromAsset(getAssets(), "vogueb.ttf");
		final TextView congratsText = dialog.findViewById(R.id.dialog_end_game_congrats_tv);
		congratsText.setTypeface(headerTypeface);
		final RelativeLayout container = dialog.findViewById(R.id.dialog_end_game_container);
		final Button reloadButton = dialog.findViewById(R.id.dialog_end_game_reload_btn);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replays the current board by sending the pieces back to the bar; the same steps
				// run for the left-arrow button in onTouchEvent.
				dialog.dismiss();
				extraButtons = false;
				pressedLeft = false;
				scored = false;

				
				// While any piece is still moving back, nothing more happens, although the flags
				// above have already been cleared.
				if (piece1.returning == true || piece2.returning == true || piece3.returning == true || piece4.returning == true) {

				} else {
					soundPlayer.stopApplause();

					// If every piece is already at home, the next anchor layout is chosen (3 wraps
					// to 0), so the replay uses a different arrangement of targets.
					if (allPiecesAtHome() == true) {
						if (setIndex >= 3) {
							setIndex = 0;
						} else {
							setIndex++;
						}
						placePieces(setIndex);
						
						
						// Held on the activity so the render thread cannot draw the pieces halfway
						// through this reset.
						synchronized (MainActivity.this) {
							piece1.saveDropPosition();
							piece1.startReturn();
							piece2.saveDropPosition();
							piece2.startReturn();
							piece3.saveDropPosition();
							piece3.startReturn();
							piece4.saveDropPosition();
							piece4.startReturn();
							

							piece1.resetState();
							piece2.resetState();
							piece3.resetState();
							piece4.resetState();
						}
					} else {
						// Otherwise each piece first recomputes its vectors and angle from where
						// it lies now, then has its drop position saved and its offset cleared
						// before the return starts.
						synchronized (MainActivity.this) {
							piece1.updateVectors();
							piece1.computeAngle();
							
							piece2.updateVectors();
							piece2.computeAngle();
							
							piece3.updateVectors();
							piece3.computeAngle();
							
							
							piece4.updateVectors();
							piece4.computeAngle();
							
							
							piece1.saveDropPosition();
							piece1.resetOffset();
							piece1.startReturn();
							piece1.resetState();

							piece2.saveDropPosition();
							piece2.resetOffset();
							piece2.startReturn();
							
							piece3.saveDropPosition();
							piece3.resetOffset();
							piece3.startReturn();
							
							piece4.saveDropPosition();
							piece4.resetOffset();
							piece4.startReturn();

							piece2.resetState();
							piece3.resetState();
							piece4.resetState();
						}
					}
					
					// Brings the bar back; with sidebarAnimating cleared, the slide-out can run
					// again once the pieces leave it.
					imageBar.setVisibility(View.VISIBLE);
					sidebarAnimating = false;
					
					// enable completing
					completed = false;
				}
			}

		});
		final Button quitButton = dialog.findViewById(R.id.dialog_end_game_quit_btn);
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Stops the render loop before finishing; finishing makes onStop skip stopping the
				// music service.
				running = false;
				finishApp();
			}

			private void finishApp() {
				finishing = true;
				finish();
			}

		});
		final Button closeButton = dialog.findViewById(R.id.dialog_end_game_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final LinearLayout bottomLayout = dialog.findViewById(R.id.dialog_end_game_bottom_layout);
		final Button nextButton = dialog.findViewById(R.id.dialog_end_game_next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shrinks the dialog to a wrap-content loading message with every button hidden,
				// stops the render loop, then launches the next board.
				congratsText.setText(getString(R.string.loading));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				container.setLayoutParams(params);
				bottomLayout.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				quitButton.setVisibility(View.GONE);
				reloadButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				running = false;
				loadNextBoard();
				
				
			}
			// Finishes this activity and starts a fresh MainActivity for the next unlocked board,
			// with a random anchor layout from 0 to 3.
			private void loadNextBoard() {
				dialog.dismiss();
				MainActivity.this.finish();
				final Random r = new Random();
				Log.d("KPAload", "1");
				SharedPreferences purchases = getSharedPreferences("purchases", MODE_PRIVATE);
				boolean haveFull;
				Log.d("KPAload", "2");
				nextIntent = new Intent(MainActivity.this, MainActivity.class);
				
				// Boards 0, 3 and 6 are always open; a full purchase opens all eight, otherwise
				// highScores flags unlocked_1..unlocked_5 open boards 1, 2, 4, 5 and 7.
				boolean[] unlocked = new boolean[8];
				unlocked[0] = true;
				unlocked[3] = true;
				unlocked[6] = true;
				SharedPreferences preferences = getSharedPreferences("highScores",
						MODE_PRIVATE);
				
				haveFull = purchases.getBoolean("haveFull", false);
				if (haveFull) {
					for (int i = 0; i < unlocked.length; i++) {
						unlocked[i] = true;
					}
				} else {
					if (preferences.getBoolean("unlocked_1", false)) {
						unlocked[1] = true;
					}
					if (preferences.getBoolean("unlocked_2", false)) {
						unlocked[2] = true;
					}
					if (preferences.getBoolean("unlocked_3", false)) {
						unlocked[4] = true;
					}
					if (preferences.getBoolean("unlocked_4", false)) {
						unlocked[5] = true;
					}
					if (preferences.getBoolean("unlocked_5", false)) {
						unlocked[7] = true;
					}
				}
				Log.d("KidsPuzzle", "Board number: " + boardId );
				// Steps cyclically to the next unlocked board; unlocked[0] is always true, so the
				// loop ends. Example: from board 6 with only 0, 3 and 6 open, 7 is skipped and 8
				// wraps to 0. A missing extra (-1) advances to board 0.
				if(boardId != 8){
					boardId++;
					if(boardId == 8) boardId = 0;
					while (!unlocked[boardId]) {
						boardId++;
						if(boardId == 8) boardId = 0;
					}
					startActivity(nextIntent.putExtra("board", boardId).putExtra("set", r.nextInt(4)));
					Log.d("Kids", "Loading: " + boardId);
				}else{
					// A random board (8) is followed by board 0.
					startActivity(nextIntent.putExtra("board", 0).putExtra("set", r.nextInt(4)));
				}
			}
		});
		// Input stays locked from completion until the dialog is actually on screen.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				inputLocked = false;
			}
		});

		// Shown only while resumed; a paused activity skips the dialog and just unlocks input.
		if (resumed) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.show();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			inputLocked = false;
		}
	}
	/**
	 * Renders the view hierarchy into a new ARGB bitmap the size of the view, then paints the four
	 * pieces on top in drawing order so the picture includes them; expects the pieces list to hold
	 * four entries.
	 */
	public Bitmap captureView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		pieces.get(0).draw(canvas);
		pieces.get(1).draw(canvas);
		pieces.get(2).draw(canvas);
		pieces.get(3).draw(canvas);
		return bitmap;
	}
	/**
	 * Without write permission, requests it with code 1001 and throws, so callers show the error
	 * toast and onRequestPermissionsResult repeats the save once it is granted. Otherwise encodes
	 * the bitmap as a quality-100 JPEG into a timestamped file under KidsPuzzles/Animals on
	 * external storage, keeps the File for sharing and returns its path.
	 */
	public String saveBitmap(Bitmap bitmap) throws IOException {
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					1001);
			throw new IOException();
		}
		Calendar myCalendar = Calendar.getInstance();
		int seconds = myCalendar.get(Calendar.SECOND);
		int minutes = myCalendar.get(Calendar.MINUTE);
		int hours = myCalendar.get(Calendar.HOUR_OF_DAY);

		int years = myCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and no part is zero-padded, so hour 9 minute 5 appears as
		// "9-5" in the name.
		int months = myCalendar.get(Calendar.MONTH);
		int days = myCalendar.get(Calendar.DAY_OF_MONTH);

		String time = years + "-" + months + "-" + days + "-" + hours + "-"
				+ minutes + "-" + seconds;

		String path = Environment.getExternalStorageDirectory() + File.separator
				+ "KidsPuzzles" + File.separator + "Animals";
		// The whole JPEG is compressed into memory first, then written to the file in one call.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		File folder = new File(path);
		folder.mkdirs();
		File file = new File(path + File.separator + time + ".jpeg");
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(out.toByteArray());
		} finally {
			fos.close();
		}
		// Kept for FileProvider when the picture is shared.
		savedFile = file;
		return path + File.separator + time + ".jpeg";
	}
	/**
	 * True only when all four pieces report atHome; decides whether a replay moves on to the next
	 * anchor layout.
	 */
	public boolean allPiecesAtHome() {
		if (piece1.atHome == true && piece2.atHome == true
				&& piece3.atHome == true && piece4.atHome == true) {
			return true;
		} else
			return false;
	}
	/**
	 * True once all four pieces report placed; the render loop uses it to detect a finished round.
	 */
	public boolean allPiecesPlaced() {
		if (piece1.isPlaced() && piece2.isPlaced()
				&& piece3.isPlaced() && piece4.isPlaced()) {
				return true;
		} else
			return false;
	}
	/**
	 * Compares each piece's x position with the bar's width in pixels; true when every piece lies
	 * to the right of the bar, which triggers the slide-out and is saved as SIDEBAR.
	 */
	public boolean allPiecesOffBar() {
		if (piece1.getPosX() > imageBar.getWidth()
				&& piece2.getPosX() > imageBar.getWidth()
				&& piece3.getPosX() > imageBar.getWidth()
				&& piece4.getPosX() > imageBar.getWidth()) {
			return true;
		} else
			return false;
	}

	/**Method for chosen image set
	 * @param boardIndex - board number, 8 picks a random set*/
	public void loadBoard(int boardIndex){
		// Three parallel arrays of 32 ids (piece image, alternative image, shadow); board n uses
		// the four consecutive entries starting at 4n.
		int[] setStandard = {	R.drawable.f12, R.drawable.f01, R.drawable.f03,
								R.drawable.f04, R.drawable.f08, R.drawable.f02,
								R.drawable.f05, R.drawable.f06, R.drawable.f07,
								R.drawable.f09, R.drawable.f10, R.drawable.f11,
								R.drawable.j21, R.drawable.j23, R.drawable.j14, 
								R.drawable.j15, R.drawable.j22, R.drawable.j13,
								R.drawable.j16, R.drawable.j18, R.drawable.j24,
								R.drawable.j25, R.drawable.j20, R.drawable.j19,
								R.drawable.w30, R.drawable.j17, R.drawable.w31,
								R.drawable.w26, R.drawable.f27, R.drawable.w28,
								R.drawable.w29, R.drawable.w32
		};
		int[] setAlternative = {R.drawable.f12a, R.drawable.f01a, R.drawable.f03a,
				R.drawable.f04a, R.drawable.f08a, R.drawable.f02a,
				R.drawable.f05a, R.drawable.f06a, R.drawable.f07a,
				R.drawable.f09a, R.drawable.f10a, R.drawable.f11a,
				R.drawable.j21a, R.drawable.j23a, R.drawable.j14a, 
				R.drawable.j15a, R.drawable.j22a, R.drawable.j13a,
				R.drawable.j16a, R.drawable.j18a, R.drawable.j24a,
				R.drawable.j25a, R.drawable.j20a, R.drawable.j19a,
				R.drawable.w30a, R.drawable.j17a, R.drawable.w31a,
				R.drawable.w26a, R.drawable.f27a, R.drawable.w28a,
				R.drawable.w29a, R.drawable.w32a
		};
		int[] setShadow = {	R.drawable.fb12, R.drawable.fb01, R.drawable.fb03,
				R.drawable.fb04, R.drawable.fb08, R.drawable.fb02,
				R.drawable.fb05, R.drawable.fb06, R.drawable.fb07,
				R.drawable.fb09, R.drawable.fb10, R.drawable.fb11,
				R.drawable.jb21, R.drawable.jb23, R.drawable.jb14, 
				R.drawable.jb15, R.drawable.jb22, R.drawable.jb13,
				R.drawable.jb16, R.drawable.jb18, R.drawable.jb24,
				R.drawable.jb25, R.drawable.jb20, R.drawable.jb19,
				R.drawable.wb30, R.drawable.jb17, R.drawable.wb31,
				R.drawable.wb26, R.drawable.fb27, R.drawable.wb28,
				R.drawable.wb29, R.drawable.wb32
		};
		// Random boards use the first three themes through imageTheme; fixed boards set their
		// background directly in the switch.
		int[] themes ={R.drawable.farm, R.drawable.jungle, R.drawable.woods,
						R.drawable.farm2, R.drawable.jungle2, R.drawable.woods2};
		// Maps boards 0..7 to offset 4 times the board number and sets their background; 8 becomes
		// -1 to mark a random set, and any unmatched value such as the missing-extra -1 keeps its
		// value. Example: board 5 gives offset 20 and uses entries 20..23.
		switch(boardIndex){
		case 0:
			backgroundView.setImageResource(R.drawable.farm2);
			break;
		case 1:
			backgroundView.setImageResource(R.drawable.farm2);
			boardIndex = 4;
			break;
		case 2:
			backgroundView.setImageResource(R.drawable.farm2);
			boardIndex = 8;
			break;
		case 3:
			backgroundView.setImageResource(R.drawable.jungle2);
			boardIndex = 12;
			break;			
		case 4:
			backgroundView.setImageResource(R.drawable.jungle2);
			boardIndex = 16;
			break;
		case 5:
			backgroundView.setImageResource(R.drawable.jungle2);
			boardIndex = 20;
			break;
		case 6:
			backgroundView.setImageResource(R.drawable.woods2);
			boardIndex = 24;
			break;
		case 7:
			backgroundView.setImageResource(R.drawable.woods2);
			boardIndex = 28;
			break;
		case 8:
			boardIndex = -1;
			break;
		}
		// After recreation the pieces come from the bundle and need their metrics, sound player
		// and context attached again before reload.
		if(restored == true){
			///Using android references to restore saved data
			
			piece1 = savedState.getParcelable("PAIR1");
			piece2 = savedState.getParcelable("PAIR2");
			piece3 = savedState.getParcelable("PAIR3");
			piece4 = savedState.getParcelable("PAIR4");
			//reload metrics
			piece1.setMetrics(metrics);
			piece2.setMetrics(metrics);
			piece3.setMetrics(metrics);
			piece4.setMetrics(metrics);
			//reload sound
			piece1.setSoundPlayer(soundPlayer);
			piece2.setSoundPlayer(soundPlayer);
			piece3.setSoundPlayer(soundPlayer);
			piece4.setSoundPlayer(soundPlayer);
			piece1.setContext(MainActivity.this);
			piece2.setContext(MainActivity.this);
			piece3.setContext(MainActivity.this);
			piece4.setContext(MainActivity.this);
			//reload
			piece1.reload();
			piece2.reload();
			piece3.reload();
			piece4.reload();
			// restore angle
			piece1.updateVectors();
			piece1.computeAngle();
			piece2.updateVectors();
			piece2.computeAngle();
			piece3.updateVectors();
			piece3.computeAngle();
			piece4.updateVectors();
			piece4.computeAngle();

			// Fixed boards keep the background set in the switch; random boards restore their
			// saved theme.
			if(boardIndex >=0){
				return;
			}else{
				backgroundView.setImageResource(themes[imageTheme]);
			}
		}else{
			// Each piece gets its own bar slot one margin above the previous one. Example: height
			// 1080 gives margin 270 and slot centres at y 945, 675, 405 and 135 for pieces 1 to 4.
			if(boardIndex >= 0){
				piece1 = new PuzzlePiece(MainActivity.this, screenHeight - margin/2, setStandard[boardIndex],
						setAlternative[boardIndex], setShadow[boardIndex], metrics, (metrics.widthPixels/3), (metrics.heightPixels/3), soundPlayer, 0);
				piece2 = new PuzzlePiece(MainActivity.this, screenHeight - margin/2 - margin, setStandard[boardIndex+1],
						setAlternative[boardIndex+1], setShadow[boardIndex+1], metrics, (metrics.widthPixels/2), (metrics.heightPixels/2), soundPlayer, 1);
				piece3 = new PuzzlePiece(MainActivity.this, screenHeight - margin/2 - margin*2, setStandard[boardIndex+2],
						setAlternative[boardIndex+2], setShadow[boardIndex+2], metrics, (metrics.widthPixels/3)*2, (metrics.heightPixels/3*2), soundPlayer, 2);
				piece4 = new PuzzlePiece(MainActivity.this, screenHeight - margin/2 - margin*3, setStandard[boardIndex+3],
						setAlternative[boardIndex+3], setShadow[boardIndex+3], metrics, (metrics.widthPixels/3)*2, (metrics.heightPixels/3), soundPlayer, 3);
				return;
			}else{
				///Random set of pieces and a random background theme
				Random r = new Random();
				// Picks one of the first three themes for the random board's background.
				imageTheme = r.nextInt(3);
				// The picked ids are split into standard (0..3), alternative (4..7) and shadow
				// (8..11) images, one of each per piece.
				int[] pickedIds = puzzlePicker.pickPuzzleIds();
				piece1 = new PuzzlePiece(MainActivity.this, screenHeight - margin/2, pickedIds[0],
						pickedIds[4], pickedIds[8], metrics, (metrics.widthPixels/3), (metrics.heightPixels/3), soundPlayer, 0);
				piece2 = new PuzzlePiece(MainActivity.this, screenHeight - margin/2 - margin, pickedIds[1],
						pickedIds[5], pickedIds[9], metrics, (metrics.widthPixels/2), (metrics.heightPixels/2), soundPlayer, 1);
				piece3 = new PuzzlePiece(MainActivity.this, screenHeight - margin/2 - margin*2, pickedIds[2],
						pickedIds[6], pickedIds[10], metrics, (metrics.widthPixels/3)*2, (metrics.heightPixels/3*2), soundPlayer, 2);
				piece4 = new PuzzlePiece(MainActivity.this, screenHeight - margin/2 - margin*3, pickedIds[3],
						pickedIds[7], pickedIds[11], metrics, (metrics.widthPixels/3)*2, (metrics.heightPixels/3), soundPlayer, 3);
				backgroundView.setImageResource(themes[imageTheme]);
			}
		}
		
	}
	/**
	 * Adds one point for the round and commits it to highScores; scored blocks repeats until a
	 * replay clears it, and the lock matches the one used by the touch and render code.
	 */
	public void awardRoundPoint(){
		synchronized (MainActivity.this) {
			if(!scored){
				score++;
				scored = true;
				SharedPreferences.Editor editor = highScoresPrefs.edit();
				editor.putInt("highScores", score);
				editor.commit();
			}
		}
	}
	
	/**
	 * Hides the bar when its slide finishes, so it stays out of view.
	 */
	@Override
    public void onAnimationEnd(Animation animation) {
		imageBar.setVisibility(View.INVISIBLE);
 
    }
 
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
 
    @Override
    public void onAnimationStart(Animation animation) {
    }
	/**
	 * Sets finishing so onStop leaves the music service running, and stops the render loop.
	 */
	@Override
	public void onBackPressed() {
		finishing = true;
		super.onBackPressed();
		running = false;
	}
    
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initializeActivity(savedInstanceState, 880, 1, 0);
		setContentView(R.layout.activity_main);
		soundPlayer = new SoundPlayer(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		puzzlePicker = new PuzzlePicker(MainActivity.this);
		settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE);
		gameSurface = findViewById(R.id.game_surface);
		imageBar = findViewById(R.id.image_bar);
		backgroundView = findViewById(R.id.bg);

		// board defaults to -1, which loadBoard treats as a random set; set selects the anchor
		// layout.
		boardId = getIntent().getIntExtra("board", -1);
		setIndex = getIntent().getIntExtra("set", 0);
		homeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home);
		leftArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.left);
		shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_send);
		sharePressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_send_pressed);
		screenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen);
		screenPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pressed);
		
		// Drawn on top with a transparent format, so the background and bar show through each
		// cleared frame.
		gameSurface.setZOrderOnTop(true);
		gameSurface.setDrawingCacheEnabled(true);
		surfaceHolder = gameSurface.getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// Sends surface touches to the activity's own onTouchEvent.
		gameSurface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
		
		// The sound button icon follows the stored fxOnOff setting, which defaults to on.
		if (settingsPrefs.getBoolean("fxOnOff", true) == true) {
			soundToggleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_sfx_on);
		} else {
			soundToggleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_sfx_off);
		}
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// When the surface returns after onStop, setup is skipped and the existing pieces
				// and bitmaps are kept; stopped is then cleared below.
				if (stopped == false) {
					paint = new Paint();
					paint.setColor(Color.YELLOW);
					paint.setAntiAlias(true);
					paint.setDither(true);

					metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);

					screenWidth = metrics.widthPixels;
					// margin is a quarter of the screen height; the assignment also stores
					// screenHeight.
					margin = (screenHeight = metrics.heightPixels)/4;					
					scoreRenderer = new CoinAnimator(metrics, MainActivity.this);
					scoreIcon = scoreRenderer.getCoin();
					// The score icon is scaled to an eighth of the screen height and the buttons
					// to a sixth (the sound icon to height/6.5).
					scoreIcon = PuzzlePiece.scaleBitmap(scoreIcon, screenHeight/8, screenHeight/8);
					homeBitmap = PuzzlePiece.scaleBitmap(homeBitmap, screenHeight/6, screenHeight/6);
					// Hit area of the home button, centred at 94% of the width and height/10.8;
					// the other rects follow the same scheme at lower rows.
					homeRect = new RectF(screenWidth * 0.940f - homeBitmap.getWidth()/2,
							screenHeight/10.8f - homeBitmap.getHeight()/2,
							screenWidth * 0.940f + homeBitmap.getWidth()/2,
							screenHeight/10.8f + homeBitmap.getHeight()/2
							);
					leftArrowBitmap = PuzzlePiece.scaleBitmap(leftArrowBitmap, screenHeight/6, screenHeight/6);
					leftRect = new RectF(screenWidth * 0.935f - leftArrowBitmap.getWidth()/2,
							screenHeight/10.8f * 2.7f - leftArrowBitmap.getHeight()/2,
							screenWidth * 0.935f + homeBitmap.getWidth()/2,
							screenHeight/10.8f * 2.7f + homeBitmap.getHeight()/2
							);
					soundToggleBitmap = PuzzlePiece.scaleBitmap(soundToggleBitmap, (int)(screenHeight/6.5), (int)(screenHeight/6.5));
					soundRect =  new RectF(screenWidth * 0.945f - soundToggleBitmap.getWidth()/2,
							screenHeight/10.8f * 4.7f - soundToggleBitmap.getHeight()/2,
							screenWidth * 0.945f + leftArrowBitmap.getWidth()/2,
							screenHeight/10.8f * 4.7f + leftArrowBitmap.getHeight()/2
							);
					shareBitmap = PuzzlePiece.scaleBitmap(shareBitmap, screenHeight/6, screenHeight/6);
					sharePressedBitmap = PuzzlePiece.scaleBitmap(sharePressedBitmap, screenHeight/6, screenHeight/6);
					shareRect = new RectF(screenWidth * 0.930f - homeBitmap.getWidth()/2,
							screenHeight/10.8f * 9.1f,
							screenWidth * 0.930f + homeBitmap.getWidth()/2,
							screenHeight/10.8f * 9.1f + homeBitmap.getHeight()
							);
					screenBitmap = PuzzlePiece.scaleBitmap(screenBitmap, screenHeight/6, screenHeight/6);
					screenPressedBitmap = PuzzlePiece.scaleBitmap(screenPressedBitmap, screenHeight/6, screenHeight/6);
					saveRect = new RectF(screenWidth * 0.810f - screenBitmap.getWidth()/2,
							screenHeight/10.8f * 9.05f,
							screenWidth * 0.810f + screenBitmap.getWidth()/2,
							screenHeight/10.8f * 9.05f + screenBitmap.getHeight()
					);
					// The coin animation flies toward a point near the score icon.
					scoreRenderer.setTarget(screenWidth*0.820f + scoreIcon.getWidth()/4,screenHeight*0.02f + scoreIcon.getHeight()/4);
					// Must follow the metrics, margin and sound player setup above, since the
					// piece constructors use them.
					loadBoard(boardId);

					// Restored pieces keep the anchors they were saved with.
					if (restored == false) {
						placePieces(setIndex);
					}
					// Default drawing order is piece1 to piece4; the last entry is drawn on top.
					pieces.add(piece1);
					pieces.add(piece2);
					pieces.add(piece3);
					pieces.add(piece4);
					
					// The bar is exactly one scaled piece wide, which the slide animation below
					// also uses as its distance.
					imageBar.getLayoutParams().width = (int) (piece1.getScaledWidth());
					imageBar.invalidate();
					barAnimation = new TranslateAnimation(0, -imageBar.getLayoutParams().width, 0, 0);
					barAnimation.setRepeatCount(0);
					barAnimation.setInterpolator(new LinearInterpolator());
					barAnimation.setAnimationListener(MainActivity.this);
					barAnimation.setDuration(800);
					
					// Starts the frame clock so the first frame's delta covers only the time since
					// setup.
					lastFrameTime = System.nanoTime();

				}

				// rebuild the drawing order saved before the activity was recreated
				if (restored == true && savedState != null && stopped == false) {
					int savedPieceId;
					PuzzlePiece tempPiece;
					pieces.clear();

					// Rebuilds the list from the saved ID0..ID3 order; a saved id that matches no
					// piece is skipped.
					for (int i = 0; i < 4; i++) {
						savedPieceId = savedState.getInt("ID" + i);
						tempPiece = null;
						if (piece1.pieceId == savedPieceId) {
							tempPiece = piece1;
						} else if (piece2.pieceId == savedPieceId) {
							tempPiece = piece2;
						} else if (piece3.pieceId == savedPieceId) {
							tempPiece = piece3;
						} else if (piece4.pieceId == savedPieceId) {
							tempPiece = piece4;
						}
						if (tempPiece != null) {
							pieces.add(tempPiece);
						}
					}
				}

				// Cleared on every creation, so a later surfaceCreated runs the full setup unless
				// onStop sets it again.
				stopped = false;
				ready = true;

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Ends the render loop when the surface goes away.
				running = false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The scaled bitmaps and pieces exist only if surfaceCreated ran, so nothing is recycled
		// before ready.
		if (ready == false) {
			return;
		}
		scoreIcon.recycle();
		leftArrowBitmap.recycle();
		homeBitmap.recycle();
		shareBitmap.recycle();
		sharePressedBitmap.recycle();
		screenBitmap.recycle();
		screenPressedBitmap.recycle();
		piece1.recycleBitmaps();
		piece2.recycleBitmaps();
		piece3.recycleBitmaps();
		piece4.recycleBitmaps();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops the loop and waits for the render thread to exit, so it no longer touches the
		// surface while the activity is paused.
		resumed = false;
		running = false;
		try {
			gameThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// 1001 is the request code from saveBitmap; when it is granted the capture and save run
		// again and the media scanner is told about the file.
		if (requestCode == 1001) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				RelativeLayout view = findViewById(R.id.layout);
				try {
					imagePath = saveBitmap(captureView(view));
					MediaScannerConnection.scanFile(MainActivity.this,
							new String[] { imagePath },
							new String[] { "image/jpeg" }, null);
				} catch (IOException ioe) {
					Toast.makeText(MainActivity.this, getString(R.string.img_error), Toast.LENGTH_SHORT).show();
					ioe.printStackTrace();
				}
			} else {
				// When permission is refused, a dialog offers the app's system details screen,
				// where the user can grant it.
				final AlertDialog.Builder alertDialogBuilder =
					new AlertDialog.Builder(MainActivity.this);
				alertDialogBuilder
					.setMessage(R.string.save_image_require_permissions);
				alertDialogBuilder
					.setPositiveButton(
							R.string.action_settings,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package",
											getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
								}
							});
				alertDialogBuilder
					.setNegativeButton(android.R.string.cancel, null);
				alertDialogBuilder
					.show();
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only a bundle written after ready contains PAIR1; otherwise the activity starts a fresh
		// round.
		if (!savedInstanceState.containsKey("PAIR1")) {
			return;
		}
		restored = true;
		stopped = false;
		boardId = savedInstanceState.getInt("BOARDID", 0);
		setIndex = savedInstanceState.getInt("SET", 0);
		// CONNECTED holds the completed flag, so a finished round does not trigger its dialog
		// again.
		completed = savedInstanceState.getBoolean("CONNECTED", false);
		// SIDEBAR records whether every piece was off the bar, so the render thread hides the bar
		// on restart.
		sidebarHidden = savedInstanceState.getBoolean("SIDEBAR");
		imageTheme = savedInstanceState.getInt("RANDOM", 0);
		savedState = savedInstanceState;
		imagePath = savedInstanceState.getString("IMGPATH");
		// Rebuilt from the saved path, so sharing after recreation reuses the same picture.
		savedFile = imagePath == null ? null : new File(imagePath);
		extraButtons = savedInstanceState.getBoolean("ADDITBUTT", false);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Reloads the stored score each time; a new render thread is created because onPause
		// joined the previous one.
		highScoresPrefs = getSharedPreferences("highScores", MODE_PRIVATE);
		score = highScoresPrefs.getInt("highScores", 0);
		running = true;
		gameThread = new Thread() {
			public void run() {
				// View changes must run on the UI thread, so the bar is hidden through
				// runOnUiThread.
				if(sidebarHidden == true && restored == true){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							imageBar.setVisibility(View.INVISIBLE);
							
						}
					});
				}
				while (running) {
					// Loops without drawing until the surface is valid and setup has finished.
					if (surfaceHolder.getSurface().isValid()) {
						if (ready == true) {
							float currentTime = System.nanoTime();
							// Converts the nanosecond gap to seconds. Example: 16,666,667 ns gives
							// about 0.0167 s per frame.
							float deltaTime = (currentTime - lastFrameTime) / 1000000000.0f;							
							lastFrameTime = System.nanoTime();
							
							// A null canvas ends the loop and the thread.
							canvas = surfaceHolder.lockCanvas();
							if(canvas != null){
								// Clears to full transparency so earlier frames do not leave
								// trails over the background.
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								// Hints are drawn first, in fixed slot order, so every piece
								// covers them.
								piece1.drawHint(canvas);
								piece2.drawHint(canvas);
								piece3.drawHint(canvas);
								piece4.drawHint(canvas);
								synchronized (MainActivity.this) {
									// Pieces are drawn in list order, so the last entry appears on
									// top.
									for(int i = 0; i < pieces.size(); i++){
										pieces.get(i).drawAnimated(canvas, deltaTime);
									}

								}

								// all pieces placed: finish the round
								if (allPiecesPlaced() && (completed == false)) {
									// Input is locked until the dialog shows, and completed makes
									// this run once per round; the 3-second wait runs on a helper
									// thread so the UI thread is not blocked.
									inputLocked = true;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Thread thread =
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															Thread.sleep(3000);
														} catch (Exception e) {
														}
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																showEndGameDialog();
															}
														});
													}
												});
											thread.start();
										}
									});
									completed = true;

									// Completion plays applause, shows the share and save buttons
									// and starts the coin animation.
									soundPlayer.playApplause();
									extraButtons = true;
									scoreRenderer.start();
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											isPremium();
										}
									});
								
								}
								//draw score piece:
								scoreRenderer.draw(canvas, deltaTime);
								// Inside the thread's run method, this is the render thread
								// object, not the activity.
								synchronized (this) {
									if (scoreHidden == false) {
										try {
											Matrix m = new Matrix();
											// Places the score icon above piece4's slot. Example:
											// height 1080, margin 270 and icon height 135 give y =
											// 1080 - 135 - 810 - 54 - 67 = 14.
											m.postTranslate(screenWidth * 0.790f, screenHeight - margin/2 - margin * 3 - margin/5 - scoreIcon.getHeight()/2);
											canvas.drawBitmap(scoreIcon, m, null);
											paint.setTextSize(scoreIcon.getHeight()/1.5f);
											paint.setTextAlign(Paint.Align.RIGHT);
											// Right-aligned just left of the icon; subtracting
											// half of descent plus ascent centres the digits
											// vertically on the icon's line.
											canvas.drawText(score + "", screenWidth * 0.780f, screenHeight - margin/2 - margin * 3 - margin/5 - (paint.descent() + paint.ascent()) / 2, paint);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}
								try {
									// Button positions use the home bitmap's width for the
									// horizontal offset, matching the hit rects built in
									// surfaceCreated.
									canvas.drawBitmap(homeBitmap, screenWidth * 0.940f - homeBitmap.getWidth()/2, screenHeight/10.8f - homeBitmap.getHeight()/2, paint);
									canvas.drawBitmap(leftArrowBitmap, screenWidth * 0.935f - homeBitmap.getWidth()/2, screenHeight/10.8f * 2.7f - homeBitmap.getHeight()/2, paint);
									canvas.drawBitmap(soundToggleBitmap, screenWidth * 0.945f - homeBitmap.getWidth()/2, screenHeight/10.8f * 4.7f - homeBitmap.getHeight()/2, paint);
									// Share and save appear only after completion, and their
									// pressed images show while the finger stays on them.
									if (extraButtons) {
										if (pressedShare) {
											canvas.drawBitmap(sharePressedBitmap,
													screenWidth * 0.930f - homeBitmap
															.getWidth() / 2,
													screenHeight / 10.8f * 9.1f,
													paint);
										} else {
											canvas.drawBitmap(shareBitmap,
													screenWidth * 0.930f - homeBitmap
															.getWidth() / 2,
													screenHeight / 10.8f * 9.1f,
													paint);
										}
										if (pressedSave) {
											canvas.drawBitmap(screenPressedBitmap,
													screenWidth * 0.810f - shareBitmap
															.getWidth() / 2,
													screenHeight / 10.8f * 9.05f,
													paint);
										} else {
											canvas.drawBitmap(screenBitmap,
													screenWidth * 0.810f - shareBitmap
															.getWidth() / 2,
													screenHeight / 10.8f * 9.05f,
													paint);
										}
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// Posts the frame; failures are logged so the loop keeps
									// running.
									surfaceHolder.unlockCanvasAndPost(canvas);
								} catch (Exception e) {
									e.printStackTrace();

								}
							} else {
								break;
							}

						}
					}

				}
			}
		};
		gameThread.start();
		running = true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Nothing is saved before setup finishes, so onRestoreInstanceState then finds no PAIR1
		// and returns early.
		if (ready == false) {
			return;
		}
		savedInstanceState.putInt("BOARDID", boardId);
		savedInstanceState.putInt("SET", setIndex);
		savedInstanceState.putBoolean("CONNECTED", completed);
		savedInstanceState.putBoolean("SIDEBAR", allPiecesOffBar());
		savedInstanceState.putParcelable("PAIR1", piece1);
		savedInstanceState.putParcelable("PAIR2", piece2);
		savedInstanceState.putParcelable("PAIR3", piece3);
		savedInstanceState.putParcelable("PAIR4", piece4);
		// Saves the drawing order as piece ids, which surfaceCreated maps back to the four pieces.
		savedInstanceState.putInt("ID0", pieces.get(0).pieceId);
		savedInstanceState.putInt("ID1", pieces.get(1).pieceId);
		savedInstanceState.putInt("ID2", pieces.get(2).pieceId);
		savedInstanceState.putInt("ID3", pieces.get(3).pieceId);
		savedInstanceState.putInt("RANDOM", imageTheme);
		savedInstanceState.putString("IMGPATH", imagePath);
		savedInstanceState.putBoolean("ADDITBUTT", extraButtons);
	}

	@Override
	public void onStart() {
		
		// Passes the tracking preference (default on) to AppUtils before the activity starts.
		if (settingsPrefs.getBoolean("tracking", true)) {
			AppUtils.setTrackingEnabled(this, true);
		} else {
			AppUtils.setTrackingEnabled(this, false);
		}
		super.onStart();
		settingsPrefs = this.getSharedPreferences("settings", MODE_PRIVATE);
		// music
		if (settingsPrefs.getBoolean("musicOnOff", true) == true) {
			// Background music runs in AudioService whenever musicOnOff is on.
			startService(new Intent(this.getBaseContext(), AudioService.class));
		}
	}

	@Override
	public void onStop() {
		// Music stops only when the activity is left without launching a next board and without
		// finishing; nextIntent is cleared afterwards.
		super.onStop();
		soundPlayer.stopApplause();
		stopped = true;
		running = false;
		if(nextIntent == null && finishing == false){
			stopService(new Intent(this.getBaseContext(), AudioService.class));	
		}
		nextIntent = null;
		// If the coin animation is still running and the round has not scored, the point is
		// awarded and stored here and the animation is reset.
		if(ready && scoreRenderer.isRunning()){
			if(scored == false){
				scoreRenderer.reset();
				score++;
				scored = true;
				SharedPreferences.Editor editor = highScoresPrefs.edit();
				editor.putInt("highScores", score);
				editor.commit();
			}
		}
		// Dropped so onResume builds a new thread.
		gameThread = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored from completion until the end-game dialog shows.
		if (inputLocked) {
			return false;
		}
		try {
			// On down, each button whose rect contains the touch is marked pressed; share and save
			// count only while they are visible.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				
				if (homeRect.contains(event.getX(), event.getY())) {
					pressedHome = true;
				}
				if (leftRect.contains(event.getX(), event.getY())) {
					pressedLeft = true;
				}
				if (soundRect.contains(event.getX(), event.getY())) {
					pressedSound = true;
				}
				if(extraButtons == true){
					if(shareRect.contains(event.getX(), event.getY())){
						pressedShare = true;
					}
					if(saveRect.contains(event.getX(), event.getY())){
						pressedSave = true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// Moving off a button clears its pressed flag, so releasing elsewhere does nothing.
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				if (!homeRect.contains(event.getX(), event.getY())) {
					pressedHome = false;
				}
				if (!leftRect.contains(event.getX(), event.getY())) {
					pressedLeft = false;
				}
				if (!soundRect.contains(event.getX(), event.getY())) {
					pressedSound = false;
				}
				if(extraButtons == true){
					if(!shareRect.contains(event.getX(), event.getY())){
						pressedShare = false;
					}
					if(!saveRect.contains(event.getX(), event.getY())){
						pressedSave = false;
					}
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Home stops rendering and finishes; finishing keeps the music service running in
				// onStop.
				if (homeRect.contains(event.getX(), event.getY()) && (pressedHome == true)) {
					pressedHome = false;

					running = false;
					finishing = true;
					finish();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (soundRect.contains(event.getX(), event.getY()) && (pressedSound == true)) {
					// Flips fxOnOff and swaps the button icon to match.
					if (settingsPrefs.getBoolean("fxOnOff", true) == true) {
						SharedPreferences.Editor editor = settingsPrefs.edit();
						editor.putBoolean("fxOnOff", false);
						editor.commit();
						soundToggleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_sfx_off);
					} else {
						SharedPreferences.Editor editor = settingsPrefs.edit();
						editor.putBoolean("fxOnOff", true);
						editor.commit();
						soundToggleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_sfx_on);
					}
					try {
						// The new icon is rescaled to the same size as in surfaceCreated; the
						// render loop draws it on later frames.
						soundToggleBitmap = PuzzlePiece.scaleBitmap(soundToggleBitmap, (int)(screenHeight/6.5), (int)(screenHeight/6.5));
						canvas.drawBitmap(soundToggleBitmap, screenWidth * 0.945f - homeBitmap.getWidth()/2, screenHeight/10.8f * 4.7f - homeBitmap.getHeight()/2, paint);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Left arrow replays the board, with the same steps as the dialog's reload button.
				if (leftRect.contains(event.getX(), event.getY()) && (pressedLeft == true)) {

					extraButtons = false;
					pressedLeft = false;
					scored = false;
					
					// No action while any piece is still moving back.
					if (piece1.returning == true || piece2.returning == true || piece3.returning == true || piece4.returning == true) {

					} else {
						soundPlayer.stopApplause();

						// With all pieces at home, the next layout (3 wraps to 0) is applied
						// before the pieces return.
						if (allPiecesAtHome() == true) {
							if (setIndex >= 3) {
								setIndex = 0;
							} else {
								setIndex++;
							}
							placePieces(setIndex);
							
							
							synchronized (MainActivity.this) {
								piece1.saveDropPosition();
								piece1.startReturn();
								piece2.saveDropPosition();
								piece2.startReturn();
								piece3.saveDropPosition();
								piece3.startReturn();
								piece4.saveDropPosition();
								piece4.startReturn();
								

								piece1.resetState();
								piece2.resetState();
								piece3.resetState();
								piece4.resetState();
							}
						} else {
							// Vectors and angles are refreshed from the current positions, then
							// each piece saves its drop point, clears its offset and starts
							// returning.
							synchronized (MainActivity.this) {
								piece1.updateVectors();
								piece1.computeAngle();
								
								piece2.updateVectors();
								piece2.computeAngle();
								
								piece3.updateVectors();
								piece3.computeAngle();
								
								
								piece4.updateVectors();
								piece4.computeAngle();
								
								
								piece1.saveDropPosition();
								piece1.resetOffset();
								piece1.startReturn();
								piece1.resetState();

								piece2.saveDropPosition();
								piece2.resetOffset();
								piece2.startReturn();
								
								piece3.saveDropPosition();
								piece3.resetOffset();
								piece3.startReturn();
								
								piece4.saveDropPosition();
								piece4.resetOffset();
								piece4.startReturn();

								piece2.resetState();
								piece3.resetState();
								piece4.resetState();
							}
						}
						
						// The bar comes back and completion can trigger again.
						imageBar.setVisibility(View.VISIBLE);
						sidebarAnimating = false;
						
						// enable completing
						completed = false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// Share saves a picture first if none exists for this round, then sends it through
			// FileProvider with read permission granted to the receiver.
			if (extraButtons) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (shareRect.contains(event.getX(), event.getY())
							&& (pressedShare == true)) {

						pressedShare = false;

						if (imagePath == null) {
							RelativeLayout view = findViewById(R.id.layout);
							try {
								imagePath = saveBitmap(captureView(view));
								MediaScannerConnection
										.scanFile(MainActivity.this,
												new String[] { imagePath },
												new String[] { "image/jpeg" },
												null);
							} catch (IOException ioe) {
								Toast.makeText(MainActivity.this, getString(R.string.img_error), Toast.LENGTH_SHORT).show();
								ioe.printStackTrace();
								// A failed save ends the event here, after the error toast.
								return true;
							}
							// The authority is the package name plus a fixed suffix, and savedFile
							// is the file that saveBitmap wrote last.
							Uri uri = FileProvider.getUriForFile(this,
											getApplicationContext()
													.getPackageName()
													+ ".com.rennenia.provider",
											savedFile);
							Intent shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									Html.fromHtml(getString(R.string.share_text)));
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent
									.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							try {
								startActivity(Intent.createChooser(shareIntent, "Share Image"));
							} catch (android.content.ActivityNotFoundException ex) {
								Toast.makeText(
										MainActivity.this,
										"Unknown error",
										Toast.LENGTH_SHORT).show();
							} catch (Exception ex) {
								Toast.makeText(MainActivity.this, "Unknown error1", Toast.LENGTH_SHORT).show();
							}
						} else {
							// An earlier saved picture is shared again without taking a new
							// capture.
							Uri uri = FileProvider.getUriForFile(this,
											getApplicationContext()
													.getPackageName()
													+ ".com.rennenia.provider",
											savedFile);
							Intent shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									Html.fromHtml(getString(R.string.share_text)));
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent
									.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							try {
								startActivity(Intent.createChooser(shareIntent, "Share Image"));
							} catch (android.content.ActivityNotFoundException ex) {
								Toast.makeText(
										MainActivity.this,
										"Unknown error",
										Toast.LENGTH_SHORT).show();
							} catch (Exception ex) {
								Toast.makeText(MainActivity.this, "Unknown erro2", Toast.LENGTH_SHORT).show();
							}

						}

					}
					// Save always writes a new file and replaces imagePath, so later shares use
					// the newest picture.
					if (saveRect.contains(event.getX(), event.getY()) && (pressedSave == true)) {
						pressedSave = false;

						RelativeLayout view = findViewById(R.id.layout);
						try {
							imagePath = saveBitmap(captureView(view));
							Toast.makeText(MainActivity.this, getString(R.string.img_save) + imagePath, Toast.LENGTH_SHORT).show();
							MediaScannerConnection.scanFile(MainActivity.this,
									new String[] { imagePath },
									new String[] { "image/jpeg" }, null);
						} catch (IOException ioe) {
							Toast.makeText(MainActivity.this, getString(R.string.img_error), Toast.LENGTH_SHORT).show();
							ioe.printStackTrace();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// ignore piece input while pieces are returning
		try {
			if (piece1.returning == false && piece2.returning == false && piece3.returning == false && piece4.returning == false) {

				// slide the piece bar away once every piece has left it
				if (imageBar.getVisibility() != View.INVISIBLE
						&& allPiecesOffBar() == true && !sidebarAnimating) {
					sidebarAnimating = true;
					imageBar.startAnimation(barAnimation);
					
				}

				// find the piece being grabbed
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pieces are tried from list index 0 up and the first to accept wins, so among
					// overlapping pieces the one drawn lowest is grabbed.
					touchState = 1;

					for (int i = 0; i < pieces.size(); i++) {

						synchronized (MainActivity.this) {
							pieceTouched = pieces.get(i).tryGrab(
									event.getX(), event.getY());
							if (pieceTouched == true) {
								break;
							}
						}
					}
				}

				// on release update every piece's vectors and angle
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// On release every piece refreshes its vectors and angle, not only the one
					// that was dragged.
					touchState = 3;
					piece1.updateVectors();
					piece1.computeAngle();

					piece2.updateVectors();
					piece2.computeAngle();

					piece3.updateVectors();
					piece3.computeAngle();


					piece4.updateVectors();
					piece4.computeAngle();

				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					touchState = 2;

				}

				// the grabbed piece is moved to the top of the list and dragged
				if (pieces.get(3).isGrabbed() == true) {
					// Index 3 is already on top and is dragged directly.
					synchronized (MainActivity.this) {
						pieces.get(3).drag(event.getX(), event.getY(),
								touchState);
					}
				} else {
					if (pieces.get(2).isGrabbed() == true) {
						synchronized (MainActivity.this) {
							// Adding and then removing moves the piece to the end, because
							// remove(Object) drops the first occurrence. Example: [A,B,C,D] with C
							// grabbed becomes [A,B,C,D,C], then [A,B,D,C].
							selectedPiece = pieces.get(2);
							pieces.add(selectedPiece);
							pieces.remove(selectedPiece);
							pieces.get(3)
									.drag(event.getX(), event.getY(),
											touchState);
						}

					} else {
						if (pieces.get(1).isGrabbed() == true) {
							synchronized (MainActivity.this) {
								selectedPiece = pieces.get(1);
								pieces.add(selectedPiece);
								pieces.remove(selectedPiece);
								pieces.get(3).drag(event.getX(),
										event.getY(), touchState);
							}

						} else {
							if (pieces.get(0).isGrabbed() == true) {
								synchronized (MainActivity.this) {
									selectedPiece = pieces.get(0);
									pieces.add(selectedPiece);
									pieces.remove(selectedPiece);
									pieces.get(3).drag(event.getX(),
											event.getY(), touchState);
								}

							}
						}
					}
				}

				// start blinking on the top piece, stop it on the lowest two
				for (int i = 0; i < pieces.size(); i++) {
					// The second-from-top piece is neither started nor stopped, so it keeps its
					// blink state.
					synchronized (MainActivity.this) {
						if (i == pieces.size() - 1) {
							pieces.get(i).startBlink();
						}

						if (i < pieces.size() - 2) {
							pieces.get(i).stopBlink();
						}
					}
				}

				if (touchState == 3 && pieces.get(3).placed == false) { //top piece released but not placed
					// A whoosh plays when the released top piece lies within a sixth of piece1's
					// size of an unplaced lower piece's anchor. Example: pieceWidth 300 allows 50
					// px horizontally.
					for (int i = 2; i >= 0; i--) {
						float difX = Math.abs(pieces.get(3).posX - pieces.get(i).anchorX);
						float difY = Math.abs(pieces.get(3).posY - pieces.get(i).anchorY);
						if (difX <= piece1.pieceWidth / 6.0f && difY <= piece1.pieceHeight / 6.0f) {
							if (pieces.get(i).placed == false) {

								soundPlayer.playRandomWhoosh();

							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Every event that reaches this point is reported as handled.
		return true;
	}
}
