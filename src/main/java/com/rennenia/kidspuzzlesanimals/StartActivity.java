/*
 * Start screen that wires its buttons, mirrors the "settings" preferences onto the button images,
 * drives the background AudioService and opens MenuActivity. The music, effects and tracking keys
 * all default to true, so a first run starts with everything on. Each onResume counts an app open,
 * records the first-use time and, once at least 20 hours have passed, shows the about dialog a
 * single time. exitIntent is set only when Start is tapped, and onStop uses it to keep the music
 * running into the next screen while stopping it on any other exit.
 */
package com.rennenia.kidspuzzlesanimals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.rennenia.kidspuzzleanimals.R;

import app.config.AppUtils;

import java.util.concurrent.TimeUnit;

public class StartActivity extends SideMenuActivity implements View.OnClickListener
{
	private ImageView startButton;
	private ImageView menuButton;
	private ImageView addBlockButton;
	/**
	 * Non-null only between a tap on Start and the following onStop; it tells onStop not to stop
	 * the music.
	 */
	private Intent exitIntent;
	private RateUsReceiver rateUsReceiver;

	@Override
	protected boolean isDoubleBackExitEnabled()
	{
		return true;
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Both check box branches write only when the stored value differs from the box.
			// Re-checking an already-on box therefore does not restart the service.
			case R.id.check1: // Music check box
			{
				preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
				if ( ( (CheckBox) v).isChecked())
				{
					if ( !preferences.getBoolean("musicOnOff", true))
					{
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("musicOnOff", true);
						editor.commit();
						
						startService(new Intent(getBaseContext(), AudioService.class));
						musicButton.setImageResource(R.drawable.music_on_selector);
					}
				}
				else 
				{
					if (preferences.getBoolean("musicOnOff", true))
					{
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("musicOnOff", false);
						editor.commit();
						stopService(new Intent(getBaseContext(), AudioService.class));
						musicButton.setImageResource(R.drawable.music_off_selector);
					}
				}
				break;
			}
			// SoundPlayer reads this key before every sound, so a change here applies to the next
			// effect without restarting anything.
			case R.id.check3: // SFX check box
			{
				Log.d("Kids", "Clicked on check");
				preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
				if ( ( (CheckBox) v).isChecked())
				{
					if ( !preferences.getBoolean("fxOnOff", true))
					{
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("fxOnOff", true);
						editor.commit();
						sfxButton.setImageResource(R.drawable.button_sfx_on);
					}
				}
				else if (preferences.getBoolean("fxOnOff", true))
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("fxOnOff", false);
					editor.commit();
					sfxButton.setImageResource(R.drawable.button_sfx_off);
				}
				break;
			}
			// Keeps the stored flag and AppUtils tracking state in step; onStart reapplies the
			// stored value each time the screen starts.
			case R.id.check2: // Tracking check box
			{
				preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
				if ( ( (CheckBox) v).isChecked())
				{
					if ( !preferences.getBoolean("tracking", true))
					{
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("tracking", true);
						editor.commit();
						AppUtils.setTrackingEnabled(this, true);
					}
					
				}
				else if (preferences.getBoolean("tracking", true))
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("tracking", false);
					editor.commit();
					AppUtils.setTrackingEnabled(this, false);
				}
				break;
			}
			case R.id.start:
			{
				// Setting exitIntent before leaving is what stops onStop from shutting down the
				// music during this move to MenuActivity.
				exitIntent = new Intent(this, MenuActivity.class);
				startActivity(exitIntent);
				break;
			}
			case R.id.menu:
			{
				drawerLayout.openDrawer(drawerList);
				break;
			}
			case R.id.music: // Music on/off button
			{
				preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
				// Because of the default true, the first tap on a fresh install turns music off.
				if (preferences.getBoolean("musicOnOff", true)) 
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("musicOnOff", false);
					editor.commit();
					musicButton.setImageResource(R.drawable.music_off_selector);
					stopService(new Intent(getBaseContext(), AudioService.class));
				}
				else
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("musicOnOff", true);
					editor.commit();
					musicButton.setImageResource(R.drawable.music_on_selector);
					
					startService(new Intent(getBaseContext(), AudioService.class));
					
				}
				break;
			}
			case R.id.fx: // SFX on/off button
			{
				preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
				if (preferences.getBoolean("fxOnOff", true))
				{
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("fxOnOff", false);
					editor.commit();
					sfxButton.setImageResource(R.drawable.button_sfx_off);
				}
				else
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("fxOnOff", true);
					editor.commit();
					sfxButton.setImageResource(R.drawable.button_sfx_on);
				}
				break;
			}
			case R.id.add_block:
				// The all-unlocked dialog appears only when all five "unlocked_N" flags are true.
				// Otherwise, including when any flag was never written, the remove-ads flow runs.
				SharedPreferences sp = getSharedPreferences("highScores", Context.MODE_PRIVATE);
				if (sp.getBoolean("unlocked_1", false)
						&& sp.getBoolean("unlocked_2", false)
						&& sp.getBoolean("unlocked_3", false)
						&& sp.getBoolean("unlocked_4", false)
						&& sp.getBoolean("unlocked_5", false))
					showAllUnlockedDialog();
				else
					onRemoveAdsClicked();
				
				break;
		}
	}
	/**
	 * The base class's initializeWithDefaults is called here instead of super.onCreate directly,
	 * and the annotation silences the lint warning about that.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.initializeWithDefaults(savedInstanceState, 880, 0);
		
		setContentView(R.layout.start_layout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Log.d("Puzzle", "Res name: " + getResources().getResourceEntryName(R.attr.autoSizeMinTextSize));
		startButton = findViewById(R.id.start);
		menuButton = findViewById(R.id.menu);
		
		
		addBlockButton = findViewById(R.id.add_block);
		musicButton = findViewById(R.id.music);
		sfxButton = findViewById(R.id.fx);
		
		addBlockButton.setOnClickListener(this);
		musicButton.setOnClickListener(this); // Music on/off button
		sfxButton.setOnClickListener(this); // Sound on/off button
		startButton.setOnClickListener(this); // Start button
		menuButton.setOnClickListener(this); // Drawer menu button
		
		// This assignment must happen here because onStart reads preferences, and onStart runs
		// after onCreate.
		preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
		addBlockButton.setVisibility(View.GONE);
		if (preferences.getBoolean("musicOnOff", true))
		{
			musicButton.setImageResource(R.drawable.music_on_selector);
		}
		else
		{
			musicButton.setImageResource(R.drawable.music_off_selector);
		}
		
		if (preferences.getBoolean("fxOnOff", true))
		{
			sfxButton.setImageResource(R.drawable.button_sfx_on);
		}
		else
		{
			sfxButton.setImageResource(R.drawable.button_sfx_off);
		}
		// Registered here and unregistered in onDestroy, so each instance registers exactly once.
		registerRateUsReceiver();
		setupDrawerMenu();
	}
	
	private void recordAppOpen()
	{
		// Runs on every onResume, so this counts resumes, not launches; coming back from
		// MenuActivity adds 1 too.
		AppUtils.getPreferences(this).edit().putInt("APP_OPEN_TIME", AppUtils.getPreferences(this).getInt("APP_OPEN_TIME", 0)+1).apply();	
		
		// Recorded only the first time, when the stored value is still 0, so later opens keep the
		// original time.
		if (AppUtils.getPreferences(this).getLong("APP_FIRST_ENTER_TIME", 0) == 0L)
		{
			AppUtils.getPreferences(this).edit().putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis()).apply();
		}
		
		showRateUsIfDue();
		
		// If the dialog has been shown and "RATE_US_CANCELED" is true, or was never written
		// (default true), the menu is refreshed.
		if (AppUtils.getPreferences(this).getBoolean("RATE_US_SHOWN", false))	
			if (AppUtils.getPreferences(this).getBoolean("RATE_US_CANCELED", true))	
				refreshMenu();	
	}
	
	private void registerRateUsReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_rate_us_rated_clicked");
		intentFilter.addAction("broadcast_rate_us_cancel_clicked");
		intentFilter.addAction("broadcast_rate_us_low_rate_clicked");
		rateUsReceiver = new RateUsReceiver(this);
		registerReceiver(rateUsReceiver, intentFilter);
	}
	
	private void showRateUsIfDue()
	{
		// Nothing is due before a first-use time has been stored.
		if ( AppUtils.getPreferences(this).getLong("APP_FIRST_ENTER_TIME", 0L) == 0)
			return;
		// Example: first use at T and a resume at T + 21 h gives a diff of 75,600,000 ms, which is
		// above 72,000,000 (20 h). That shows the dialog if promos are enabled, then sets
		// RATE_US_SHOWN so it never shows again. The open count is already at least 1 here,
		// because recordAppOpen increments it first.
		long diff  = System.currentTimeMillis() - AppUtils.getPreferences(this).getLong("APP_FIRST_ENTER_TIME", 0L);
		if (diff > TimeUnit.HOURS.toMillis(20)	
				&& AppUtils.getPreferences(this).getInt("APP_OPEN_TIME", 0)>0	
				&& isPromoEnabled())	
				if (!AppUtils.getPreferences(this).getBoolean("RATE_US_SHOWN", false))	
				{
					showAboutDialog();
					AppUtils.getPreferences(this).edit().putBoolean("RATE_US_SHOWN", true).apply();
				}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Music is stopped whenever this screen is destroyed, and the receiver registered in
		// onCreate is released here.
		stopService(new Intent(this, AudioService.class));
		unregisterReceiver(rateUsReceiver);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("ON RESUME", "ON RESUME");
		preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		// Restarts the service on each resume while music is on, for example after returning from
		// MenuActivity or from another app that caused onStop to stop it.
		if (preferences.getBoolean("musicOnOff", true))
		{
			Intent music = new Intent();
			music.setClass(this, AudioService.class);
			startService(music);
			musicButton.setImageResource(R.drawable.music_on_selector);
		}
		else
		{
			musicButton.setImageResource(R.drawable.music_off_selector);
		}
		
		if (preferences.getBoolean("musicOnOff", true))
		{
			musicButton.setImageResource(R.drawable.music_on_selector);
		}
		else
		{
			musicButton.setImageResource(R.drawable.music_off_selector);
		}
		
		if (preferences.getBoolean("fxOnOff", true))
		{
			sfxButton.setImageResource(R.drawable.button_sfx_on);
		}
		else
		{
			sfxButton.setImageResource(R.drawable.button_sfx_off);
		}
		// Called on each resume, so both the open counter and the 20-hour check run every time the
		// screen comes back to the front.
		recordAppOpen();
	}
	
	@Override
	public void onStart()
	{
		// The tracking default is true, matching the tracking check box handler, so tracking is on
		// until the user turns it off.
		if (preferences.getBoolean("tracking", true))
		{
			AppUtils.setTrackingEnabled(this, true);
		}
		else
		{
			AppUtils.setTrackingEnabled(this, false);
		}
		
		super.onStart();
		Log.d("ON START", "ON START");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.d("EXIT INTENT", (exitIntent==null)?"EXIT INTENT IS NULL":"EXIT INTENT IS NOT NULL");
		// When exitIntent is null, the screen was left some way other than the Start button, so
		// the music is stopped. Clearing the field afterwards means the next stop is judged on its
		// own.
		if (exitIntent == null)
			stopService(new Intent(this, AudioService.class));
		exitIntent = null;
	}

	@Override
	public String getMarketLink()
	{
		return "market://details?id=com.rennenia.kidspuzzleanimals";
	}
}
