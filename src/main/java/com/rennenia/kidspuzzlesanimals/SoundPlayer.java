/*
 * Loads seven short sound clips into one SoundPool when it is built and plays them on request.
 * Each play method first reads "fxOnOff" from the "settings" preferences, defaulting to true, and
 * returns silently when effects are turned off. The cheer and whoosh methods choose one of three
 * clips at random. The applause stream id is kept so stopApplause can stop that playback later.
 */
package com.rennenia.kidspuzzlesanimals;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.rennenia.kidspuzzleanimals.R;

import java.util.Random;

public class SoundPlayer {

	SoundPool soundPool;

	int cheer1Id;
	int cheer2Id;
	int cheer3Id;
	int whoosh1Id;
	int whoosh2Id;
	int whoosh3Id;
	int applauseId;
	
	/**
	 * Set by playApplause and read by stopApplause; stays 0 until applause has been played, and
	 * SoundPool.play also returns 0 when it fails.
	 */
	int applauseStreamId;
	
	boolean applauseLoaded;

	SharedPreferences settings;

	Random random;

	public SoundPlayer(Context context){
		settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		random = new Random();
		// Allows up to 10 sounds playing at once on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Loading is asynchronous; status 0 means this sample loaded successfully.
				if (sampleId == applauseId && status == 0)
					applauseLoaded = true;				
			}
		});
		// Each load returns a sample id right away, but a play call made before that clip finishes
		// loading may give no sound.
		cheer1Id = soundPool.load(context, R.raw.c1, 1);
		cheer2Id = soundPool.load(context, R.raw.c2, 1);
		cheer3Id = soundPool.load(context, R.raw.c3, 1);
		whoosh1Id = soundPool.load(context, R.raw.w1, 1);
		whoosh2Id = soundPool.load(context, R.raw.w2, 1);
		whoosh3Id = soundPool.load(context, R.raw.w3, 1);
		applauseId = soundPool.load(context, R.raw.applause, 1);
	}
	
	public void playApplause(){
		if (!settings.getBoolean("fxOnOff", true))
			return;
		// Plays once at full volume on both channels (loop 0) at normal speed (rate 1).
		applauseStreamId = soundPool.play(applauseId, 1, 1, 0, 0, 1);
	}

	public void playRandomCheer(){
		if (!settings.getBoolean("fxOnOff", true))
			return;
		// nextInt(3) gives 0, 1 or 2, exactly the three cases below, so every call plays one
		// cheer.
		int pick = random.nextInt(3);
		switch (pick){
		case 0:
			soundPool.play(cheer1Id, 1, 1, 0, 0, 1);
			break;
		case 1:
			soundPool.play(cheer2Id, 1, 1, 0, 0, 1);
			break;
		case 2:
			soundPool.play(cheer3Id, 1, 1, 0, 0, 1);
			break;
		}
	}

	public void playRandomWhoosh(){
		if (!settings.getBoolean("fxOnOff", true))
			return;
		int pick = random.nextInt(3);
		switch (pick){
		case 0:
			soundPool.play(whoosh1Id, 1, 1, 0, 0, 1);
			break;
		case 1:
			soundPool.play(whoosh2Id, 1, 1, 0, 0, 1);
			break;
		case 2:
			soundPool.play(whoosh3Id, 1, 1, 0, 0, 1);
			break;
		}
	}

	public void stopApplause(){
		soundPool.stop(applauseStreamId);
	}

}
