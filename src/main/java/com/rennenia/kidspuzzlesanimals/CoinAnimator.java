package com.rennenia.kidspuzzlesanimals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.DisplayMetrics;

import com.rennenia.kidspuzzleanimals.R;

/**
 * Shows the reward coin in three phases: it rises along a curve from the bottom edge to the screen
 * centre while growing, spins once there, then flies along a second curve to the point from
 * setTarget while shrinking. On arrival, finish() awards the round point.
 */
public class CoinAnimator {

	float elapsed;
	Bitmap coin;
	Paint paint;
	Path path;
	float duration = 1.0f;
	float speed;
	float rotation;
	float spinDegrees = 360;
	float scale;
	float distance = 0;
	PathMeasure currentMeasure;
	float[] position = new float[2];
	Matrix matrix = new Matrix();
	DisplayMetrics metrics;
	float startX, startY, controlX, controlY, endX, endY;
	Path basePath;
	PathMeasure baseMeasure;
	boolean running = false;
	MainActivity activity;
	int phase = 1; // 1 - appear, 2 spin, 3 go to menu bar.
	
	public CoinAnimator(DisplayMetrics metrics, MainActivity activity){
		elapsed = 0;
		this.activity = activity;
		coin = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.coin);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setColor(Color.WHITE);
		this.metrics = metrics;
		// Integer division happens before the float conversion. On a 1080x1920 screen: start (360,
		// 1920), control (180, 640), end (540, 960).
		startX = metrics.widthPixels / 3;
		startY = (float)metrics.heightPixels;
		controlX = metrics.widthPixels / 6;
		controlY = (metrics.heightPixels / 3);
		endX = metrics.widthPixels / 2;
		endY = metrics.heightPixels / 2;
		basePath = new Path();
		basePath.moveTo(startX, startY);
		basePath.quadTo(controlX, controlY, endX, endY);
		baseMeasure = new PathMeasure(basePath, false);
	
	}
	
	public Bitmap getCoin(){
		return coin;
	}

	/**
	 * This must run before phase 3, because currentMeasure is only built here. The path starts at
	 * the screen centre, where phase 2 leaves the coin. Speed is the rise path's length divided by
	 * duration, so the rise takes about duration seconds. Phase 3 reuses that speed, so its time
	 * depends on its own path length.
	 */
	public void setTarget(float x, float y){
		path = new Path();
		path.moveTo(metrics.widthPixels / 2, metrics.heightPixels / 2);
		controlX = (metrics.widthPixels / 6) * 5;
		controlY = (metrics.heightPixels / 3) * 2;
		endX = x;
		endY = y;
		path.quadTo(controlX, controlY, endX, endY);
		currentMeasure = new PathMeasure(path, false);
		currentMeasure.getLength();
		baseMeasure.getPosTan(baseMeasure.getLength() / 2, position , null);
		speed = baseMeasure.getLength() / duration;
		
	}
	
	public void draw(Canvas canvas, float deltaTime){
		if (running) {
			if (phase == 1) {
				elapsed += deltaTime;
				distance += (speed * deltaTime);
				// Scale goes from 0 to 0.5 over the rise and is drawn as scale + 0.5, so the coin
				// grows from half to full size.
				scale = (distance / baseMeasure.getLength()) * 0.5f;
				if (distance > baseMeasure.getLength()) {
					phase = 2;
				} else {
					// new position along the path
					baseMeasure.getPosTan(distance, position, null);
					// Settings for drawing the image
					matrix.reset();

					// First move image to begin(position[0], position[1] holds
					// actual position
					matrix.postTranslate(position[0] - (coin.getWidth() / 2),
							position[1] - (coin.getHeight() / 2));
					// First scale the image
					matrix.preScale(scale + 0.5f, scale + 0.5f,
							coin.getWidth() / 2, coin.getHeight() / 2);
					// Draw the image with actual matrix map
					canvas.drawBitmap(coin, matrix, paint);
				}
			}
			// These are plain ifs, not else-ifs, so a phase change takes effect in the same frame.
			if (phase == 2) {
				// spinDegrees is degrees per second, so 360 gives one full turn in about one
				// second.
				rotation += spinDegrees * deltaTime;
				// Distance is cleared so that phase 3 starts at the beginning of currentMeasure.
				if (rotation > 360) {
					elapsed = 0;
					distance = 0;
					rotation = 0;
					scale = 0;
					phase = 3;
				} else {
					// Settings for drawing the image
					matrix.reset();

					// Move image to the centre of the screen
					matrix.postTranslate(metrics.widthPixels/2 - (coin.getWidth() / 2),
							metrics.heightPixels/2 - (coin.getHeight() / 2));
					// Spin around the image centre and draw it
					matrix.preRotate(rotation, coin.getWidth() / 2, coin.getHeight() /2);
					canvas.drawBitmap(coin, matrix, paint);
				}
			}
			if (phase == 3){
				// Scale is taken before distance advances and is measured against the rise path's
				// length, then drawn as 1 - scale.
				scale = (distance / baseMeasure.getLength()) * 0.5f;
				elapsed += deltaTime;
				distance += (speed * deltaTime);
				if (distance > currentMeasure.getLength()) {
					finish();
				} else {
					// new position along the path
					currentMeasure.getPosTan(distance, position, null);
					// Settings for drawing the image
					matrix.reset();

					// First move image to begin(position[0], position[1] holds
					// actual position
					matrix.postTranslate(position[0] - (coin.getWidth() / 2),
							position[1] - (coin.getHeight() / 2));
					// First scale the image
					matrix.preScale(1 - scale, 1 - scale,
							coin.getWidth() / 2, coin.getHeight() / 2);
					// Draw the image with actual matrix map
					canvas.drawBitmap(coin, matrix, paint);
				}
				
				}
		}
		
	}
	public boolean isRunning(){
		return running;
	}
	
	/**
	 * Rotation and scale are not cleared here; phase 2 clears them when it ends.
	 */
	public void reset(){
		distance = 0;
		elapsed = 0;
		phase = 1;
	}
	
	public void start(){
		reset();
		running = true;
	}
	
	/**
	 * This runs once per completed flight; after it, draw() paints nothing until start().
	 */
	public void finish(){
		reset();
		activity.awardRoundPoint();
		running = false;
	}
}
