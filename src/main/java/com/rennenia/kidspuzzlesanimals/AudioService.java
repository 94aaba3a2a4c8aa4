package com.rennenia.kidspuzzlesanimals;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.rennenia.kidspuzzleanimals.R;

// Plays the background music in a loop while the service is started
public class AudioService extends Service
{
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (player == null)
		{
			player = MediaPlayer.create(this, R.raw.music);
			if (player != null)
			{
				player.setLooping(true);
			}
		}
		if (player != null && !player.isPlaying())
		{
			player.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
