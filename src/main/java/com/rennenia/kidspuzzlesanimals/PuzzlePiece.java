/*
 * Runs one draggable puzzle piece: it waits in a bar slot at homeX/homeY, follows the finger,
 * snaps to its board anchor when released near it, or drifts back after a miss, and can be saved
 * to and rebuilt from a Parcel. Bitmaps are decoded and scaled to a third of screen height, while
 * updateSize derives a smaller bar size of a fifth of screen height. Touch input flows tryGrab,
 * then drag in modes 1, 2 and 3, and mode 3 calls tryPlace. drawAnimated picks the drawing style
 * from returning, the home position and dragMode, and updateVectors must run before any return
 * animation so drift has a direction.
 */
package com.rennenia.kidspuzzlesanimals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class PuzzlePiece implements Parcelable {
	Matrix matrix;
	Paint paint;
	/**
	 * posX/posY is the current centre, homeX/homeY the bar slot, anchorX/anchorY the board target
	 * and dropX/dropY the release point; scaledWidth/scaledHeight is the bar size from updateSize,
	 * and pieceWidth/pieceHeight the size of the scaled bitmaps.
	 */
	float posX,posY, homeX, homeY, spareX, spareY, dropX, dropY, returnSpeed, anchorX, anchorY, scaledWidth, baseHeight, scale, pieceWidth, pieceHeight, scaledHeight;
	boolean grabbed, placed=false, returning = false, atHome = true;
	DisplayMetrics metrics;
	Context context;
	/**
	 * Resource ids are kept so reload can decode the bitmaps again, because the bitmaps themselves
	 * are not written to the Parcel.
	 */
	int pressedResId, normalResId, hintResId, pieceId;
	/**
	 * touchOffsetX/Y hold the grab point relative to the centre; offsetX/Y collect the distance
	 * drifted from the drop point while returning.
	 */
	float touchOffsetX, touchOffsetY, blinkTime = 0, offsetX= 0, offsetY = 0;
	boolean blinkState = false, blinking=false;
	Vector2D directionVec, deltaVec, targetVec, positionVec;
	/**
	 * Last drag mode: 1 and 2 while moving, 3 after release; drawAnimated chooses how to draw from
	 * it.
	 */
	int dragMode;
	SoundPlayer soundPlayer;
	Bitmap normalBitmap;
	Bitmap pressedBitmap;
	Bitmap hintBitmap;
	public static final Parcelable.Creator<PuzzlePiece> CREATOR = new Parcelable.Creator<PuzzlePiece>() {
		@Override
		public PuzzlePiece createFromParcel(Parcel in) {
			return new PuzzlePiece(in);
		}

		@Override
		public PuzzlePiece[] newArray(int size) {
			return new PuzzlePiece[size];
		}
	};

	public PuzzlePiece(Context context, float homeY,
			int normalResId, int pressedResId,
			int hintResId, DisplayMetrics metrics, float anchorX,
			float anchorY, SoundPlayer soundPlayer, int id) {
		new ArrayList<>();
		matrix = new Matrix();
		grabbed = false;
		placed = false;
		returning = false;
		this.metrics = new DisplayMetrics();
		this.offsetX = posX;
		this.offsetY = posY;
		this.metrics = metrics;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.context = context;
		this.soundPlayer = soundPlayer;
		this.normalResId = normalResId;
		this.pressedResId = pressedResId;
		this.hintResId = hintResId;
		this.pieceId = id;
		
		normalBitmap = BitmapFactory.decodeResource(this.context.getResources(),  normalResId);
		pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(),  pressedResId);
		hintBitmap = BitmapFactory.decodeResource(context.getResources(), hintResId);
		baseHeight = normalBitmap.getHeight();
		normalBitmap.getWidth();
		// The integer division truncates before the multiply: a 1080 px screen gives 120 * 3 = 360
		// px of target height.
		float targetHeight = ((metrics.heightPixels/9)*3);
		scale = targetHeight/baseHeight;
		
		// normalBitmap is resized last because the other two calls take their size from its
		// unscaled width and height; this gives all three bitmaps the same size.
		hintBitmap = scaleBitmap(hintBitmap, (int)(normalBitmap.getWidth() * scale), (int)(normalBitmap.getHeight() * scale));
		pressedBitmap = scaleBitmap(pressedBitmap, (int)(normalBitmap.getWidth() * scale), (int)(normalBitmap.getHeight() * scale));
		normalBitmap = scaleBitmap(normalBitmap, (int)(normalBitmap.getWidth() * scale), (int)(normalBitmap.getHeight() * scale));
		
		pieceWidth = hintBitmap.getWidth();
		pieceHeight = hintBitmap.getHeight();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		updateSize();
		// Centres the piece half a bar-width in from the left edge, and that start point becomes
		// home.
		posX = scaledWidth/2;
		homeX = posX;
		posY = homeY;
		this.homeY = posY;
		// Return speed is 5.5 piece widths per unit of deltaTime.
		returnSpeed = pieceWidth * 5.5f;

	}
	
	public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
	    int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float)wantedWidth/(float)srcWidth, (float)wantedHeight/(float)srcHeight);
	    return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
	}
	
	/**
	 * Context, sound player and bitmaps are not restored here; setContext, setMetrics and
	 * setSoundPlayer must run, then reload, before the piece is drawn or placed.
	 */
	public PuzzlePiece(Parcel in) {
		new ArrayList<>();
		metrics = new DisplayMetrics();
		matrix = new Matrix();
		grabbed = false;
		placed = false;
		returning = false;
		this.offsetX = posX;
		this.offsetY = posY;
		readFromParcel(in);
	}
	/**
	 * Reads in exactly the order writeToParcel writes; booleans come back from ints, where 1 means
	 * true.
	 */
	private void readFromParcel(Parcel in) {
		homeX = in.readFloat();
		homeY = in.readFloat();
		posX = in.readFloat();
		posY = in.readFloat();
		spareX = in.readFloat();
		spareY = in.readFloat();
		scaledWidth = in.readFloat();
		scaledHeight = in.readFloat();
		anchorX = in.readFloat();
		anchorY = in.readFloat();
		normalResId = in.readInt();
		pressedResId = in.readInt();
		hintResId = in.readInt();
		
		if (in.readInt() == 1)
			placed = true;
		else placed = false;
		if (in.readInt() == 1)
			atHome = true;
		else atHome = false;
		if (in.readInt() == 1)
			blinkState = true;
		else blinkState = false;
		if (in.readInt() == 1)
			blinking = true;
		else blinking = false;
		
		blinkTime = in.readFloat();
		dragMode = in.readInt();
		returnSpeed = in.readFloat();
		pieceId = in.readInt();
		
		offsetX = posX;
		offsetY = posY;
		
	}
	
	/**
	 * Repeats the constructor's decode and scale steps but keeps the restored positions; it needs
	 * context and metrics to be set first.
	 */
	public void reload(){
		normalBitmap = BitmapFactory.decodeResource(this.context.getResources(),  this.normalResId);
		pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(),  this.pressedResId);
		hintBitmap = BitmapFactory.decodeResource(context.getResources(), this.hintResId);
		baseHeight = normalBitmap.getHeight();
		normalBitmap.getWidth();
		float targetHeight = ((metrics.heightPixels/9)*3);
		scale = targetHeight/baseHeight;
		
		hintBitmap = scaleBitmap(hintBitmap, (int)(normalBitmap.getWidth() * scale), (int)(normalBitmap.getHeight() * scale));
		pressedBitmap = scaleBitmap(pressedBitmap, (int)(normalBitmap.getWidth() * scale), (int)(normalBitmap.getHeight() * scale));
		normalBitmap = scaleBitmap(normalBitmap, (int)(normalBitmap.getWidth() * scale), (int)(normalBitmap.getHeight() * scale));
		
		pieceWidth = hintBitmap.getWidth();
		pieceHeight = hintBitmap.getHeight();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		updateSize();
		returnSpeed = pieceWidth * 5.5f;
	}

	/**
	 * Moves the offset by returnSpeed * deltaTime along directionVec, for example direction (0.6,
	 * 0.8), speed 550 and deltaTime 0.02 add 6.6 and 8.8.
	 */
	public void drift(float deltaTime){
		offsetX = (offsetX + (directionVec.getX() * returnSpeed * deltaTime));
		offsetY = (offsetY + (directionVec.getY() * returnSpeed * deltaTime));
	}
	
	/**
	 * Snaps only when the centre lies within a sixth of the piece size of the anchor on both axes,
	 * e.g. 60 px for a 360 px piece; the cheer plays only on the first snap.
	 */
	public void tryPlace(float pX, float pY) {
		float diffX = Math.abs(pX - anchorX);
		float diffY = Math.abs(pY - anchorY);
		if ((diffX <= (pieceWidth / 6))
				&& (diffY <= (pieceHeight / 6))) {
			if (!placed) {
				posX = anchorX;
				posY = anchorY;
				placed = true;
				soundPlayer.playRandomCheer();
			}
		}
	}
	
	/**
	 * atHome is cleared by comparing the raw touch point, not the offset position, with home. Mode
	 * 1 always moves, mode 2 moves only while grabbed, and mode 3 moves, tries to place and
	 * releases the grab.
	 */
	public void drag(float pX, float pY, int mode) {
		if (pX != homeX || pY != homeY)
			atHome = false;
		if (mode == 1) {
			posX = touchOffsetX + pX;
			posY = touchOffsetY + pY;
			dragMode = mode;
		}
		if (mode == 2) {
			if (grabbed) {
				posX = touchOffsetX + pX;
				posY = touchOffsetY + pY;
				dragMode = mode;
			}
		}
		if (mode == 3) {
			posX = pX + touchOffsetX;
			posY = pY + touchOffsetY;
			tryPlace(posX, posY);
			dragMode = mode;
			grabbed = false;
		}

	}

	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * The hint is drawn at the anchor only until the piece is placed.
	 */
	public void drawHint(Canvas canvas) {
		if (!placed) {
			Matrix hintMatrix = new Matrix();
			hintMatrix.preTranslate(anchorX - normalBitmap.getHeight() / 2,
					anchorY - normalBitmap.getHeight() / 2);
			canvas.drawBitmap(hintBitmap, hintMatrix, paint);
		}
	}

	/**
	 * The distance test uses dropX/dropY, which do not change during the return, so a drop within
	 * a quarter piece of home jumps straight home. Otherwise the piece drifts and is drawn at bar
	 * size at drop point plus offset.
	 */
	public void animateReturn(Canvas canvas, float deltaTime) {
		float diffX = Math.abs(dropX - homeX);
		float diffY = Math.abs(dropY - homeY);
		if ((diffX <= (pieceWidth / 4))
				&& (diffY <= (pieceHeight / 4))) {
			posX = homeX;
			posY = homeY;
			returning = false;
		} else {
			drift(deltaTime);
			Matrix returnMatrix = new Matrix();
			int width = normalBitmap.getWidth();
			int height = normalBitmap.getHeight();
					// Maps the bitmap down to the bar size, e.g. 216 / 360 = 0.6 on a 1080 px
					// screen.
					float scaleWidth = scaledWidth / width;
			float scaleHeight = scaledHeight / height;

			returnMatrix.preTranslate(dropX + offsetX
					- normalBitmap.getHeight() / 2, dropY + offsetY
					- normalBitmap.getHeight() / 2);

			returnMatrix.preScale(scaleWidth, scaleHeight,
					normalBitmap.getHeight() / 2, normalBitmap.getWidth() / 2);

			canvas.drawBitmap(normalBitmap, returnMatrix, paint);
			// Ends the return once the drawn left edge passes left of home's left edge.
			if ( dropX + offsetX - normalBitmap.getHeight() / 2 < (homeX - (normalBitmap.getHeight() / 2)) ) 
				returning = false;
				
	}
	}
	@Override
	public int describeContents() {
		return 0;
	}

	public void setMetrics(DisplayMetrics metrics) {
		this.metrics = metrics;
	}

	public void setSoundPlayer(SoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	public void computeAngle() {
		double angle = (float) Math.atan2(deltaVec.getY(), deltaVec.getX());
		angle = (float) (180.0 * (angle / Math.PI));
		int test = 1;
		if (angle < 0f)
			test = -1;
		else if (angle == 0)
			test = 0;
	}

	/**
	 * Both scale factors divide a size by itself, so the piece is drawn at its bitmap size,
	 * centred on posX/posY, pressed while blinkState is set.
	 */
	public void draw(Canvas canvas) {
		matrix.reset();
		int width = normalBitmap.getWidth();
		int height = normalBitmap.getHeight();
		float scaleWidth = (float) normalBitmap.getWidth() / width;
		float scaleHeight = (float) normalBitmap.getHeight() / height;

		matrix.preTranslate(posX - normalBitmap.getWidth() / 2, posY
				- normalBitmap.getHeight() / 2);
		matrix.preScale(scaleWidth,
				scaleHeight,
				normalBitmap.getHeight()
						/ 2, normalBitmap.getWidth() / 2);
		canvas.drawBitmap((blinkState ? pressedBitmap : normalBitmap), matrix, paint);
	}

	/**
	 * Order matters: a return in progress wins, then a piece sitting exactly at home is drawn at
	 * bar size, then a dragged piece is enlarged by 1.4, and a released piece is drawn at normal
	 * size.
	 */
	public void drawAnimated(Canvas canvas, float deltaTime) {
		matrix.reset();
		int width = normalBitmap.getWidth();
		int height = normalBitmap.getHeight();
		float scaleWidth = (float) normalBitmap.getWidth() / width;
		float scaleHeight = (float) normalBitmap.getHeight() / height;

		matrix.preTranslate(posX - normalBitmap.getWidth() / 2, posY
				- normalBitmap.getHeight() / 2);

		matrix.preScale(scaleWidth,
				scaleHeight,
				normalBitmap.getHeight()
						/ 2, normalBitmap.getWidth() / 2);
		
		if (returning) 
			animateReturn(canvas, deltaTime);
		else {
			if (posX == homeX && posY == homeY){
				
				normalBitmap.getWidth();
				int bitmapHeight = normalBitmap.getHeight();
				// With heightPixels 1080 and a 360 px bitmap: 216 / 360 = 0.6, the same bar size
				// as updateSize.
				float barScale = ((float)(metrics.heightPixels/5))/bitmapHeight;
				Matrix barMatrix = new Matrix();
				barMatrix.preTranslate(posX - normalBitmap.getHeight() / 2, posY - normalBitmap.getHeight()/2);
				barMatrix.preScale(barScale, barScale,
						normalBitmap.getHeight() / 2, normalBitmap.getWidth() / 2);
				canvas.drawBitmap(normalBitmap, barMatrix, paint);
				}
			else {
				if (dragMode == 2 || dragMode == 1) {
					returning = false;
					Matrix dragMatrix = new Matrix();
					dragMatrix.preTranslate(posX - normalBitmap.getHeight() / 2, posY - normalBitmap.getHeight()/2);
					dragMatrix.preScale(1.4f, 1.4f,
							normalBitmap.getHeight() / 2, normalBitmap.getWidth() / 2);
				canvas.drawBitmap(normalBitmap, dragMatrix, paint);
				}	
				if (dragMode == 3) {
					if (placed) {
						if (blinking) {
							blinkTime += deltaTime;
							// Flips between pressed and normal bitmaps every 0.7 units of
							// deltaTime while a placed piece blinks.
							if (blinkTime >= 0.7f) {
								blinkTime = 0;
								blinkState = !blinkState;
							}
						}

					} 
					canvas.drawBitmap((blinkState ? pressedBitmap : normalBitmap), matrix, paint);
				}
			}
		}
	
	}

	/**
	 * Hit test on the piece rectangle around its centre, edges included; the stored offset keeps
	 * the piece from jumping its centre to the finger.
	 */
	public boolean tryGrab(float pX, float pY) {
		if (pX >= (posX - (pieceWidth / 2))
				&& pX <= (posX + (pieceWidth / 2))) {
			if (pY >= (posY - (pieceHeight / 2)) && pY <= (posY + (pieceHeight / 2))) {
				grabbed = true;
				touchOffsetX = posX - pX;
				touchOffsetY = posY - pY;
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * Both points are shifted by half the bitmap height, so the direction is the unit vector from
	 * home to the current position.
	 */
	public void updateVectors() {
		positionVec = new Vector2D(posX - normalBitmap.getHeight() / 2,
				posY - normalBitmap.getHeight() / 2);
		targetVec = new Vector2D(homeX - normalBitmap.getHeight() / 2, homeY
				- normalBitmap.getHeight() / 2);
		deltaVec = positionVec.subtract(targetVec);
		directionVec = deltaVec.normalized();
	}

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;

	}

	public float getPosX() {
		return posX;
	}

	public boolean isPlaced() {
		return placed;
	}

	public float getScaledWidth() {
		return scaledWidth;
	}

	public boolean isGrabbed() {
		return grabbed;
		
	}

	/**
	 * After this the bitmaps cannot be drawn until reload decodes them again.
	 */
	public void recycleBitmaps() {
		this.normalBitmap.recycle();
		this.pressedBitmap.recycle();
		this.hintBitmap.recycle();
	}

	/**
	 * Leaves returning, blinking and dragMode as they are.
	 */
	public void resetState() {
		blinkTime = 0;
		placed = false;
		atHome = true;
		posX = homeX;
		posY = homeY;
	}

	/**
	 * Records the release point that animateReturn starts from.
	 */
	public void saveDropPosition() {
		returning = false;
		dropX = posX;
		dropY = posY;		
	}

	public void resetOffset() {
		offsetX  = 0;
		offsetY = 0;
	}

	public void startBlink(){
		blinking = true;
		blinkTime = 0;
		blinkState = false;
	}

	public void stopBlink() {
		blinkState = false;
		blinkTime = 0;
		blinking = false;
	}

	/**
	 * Keeps the aspect ratio: a 240x360 bitmap on a 1080 px screen scales by 216 / 360 = 0.6 to
	 * 144x216.
	 */
	public void updateSize() {
		float baseWidth = normalBitmap.getWidth();
		float baseHeight = normalBitmap.getHeight();
		float targetHeight = ((metrics.heightPixels/5));
		float scale = targetHeight/baseHeight;
		scaledWidth = (baseWidth * scale);
		scaledHeight = (baseHeight *scale);
	}
	
	/**
	 * Has no effect while the piece is still marked at home.
	 */
	public void startReturn(){
		if (!atHome) {
			returning = true;
			Math.sqrt(posX - homeX + posY - homeY);
		}
	}

	/**
	 * Must match readFromParcel field for field; touch offsets, drift offsets, drop point, grabbed
	 * and returning are not saved.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(homeX);
			dest.writeFloat(homeY);
			dest.writeFloat(posX);
			dest.writeFloat(posY);
			dest.writeFloat(spareX);
			dest.writeFloat(spareY);
			dest.writeFloat(scaledWidth);
			dest.writeFloat(scaledHeight);
			dest.writeFloat(anchorX);
			dest.writeFloat(anchorY);
			dest.writeInt(normalResId);
			dest.writeInt(pressedResId);
			dest.writeInt(hintResId);
			if (placed)
				dest.writeInt(1);
			else dest.writeInt(0);
			if (atHome)
				dest.writeInt(1);
			else dest.writeInt(0);
			if (blinkState)
				dest.writeInt(1);
			else dest.writeInt(0);
			if (blinking)
				dest.writeInt(1);
			else dest.writeInt(0);
			dest.writeFloat(blinkTime);
			dest.writeInt(dragMode);
			dest.writeFloat(returnSpeed);
			dest.writeInt(pieceId);
	}


}
