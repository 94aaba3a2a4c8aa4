/*
 * Runs the board-selection menu: it shows the coin total, one icon per puzzle board, lock overlays
 * for five of the boards, and music and sound toggles. Tapping a board icon plays a shared press
 * animation and records the board index; when the animation ends, onAnimationEnd launches
 * MainActivity with that board and a random set. Tapping a visible lock opens an unlock dialog
 * that either asks the player to collect more coins or spends coins and stores an unlock flag in
 * the "highScores" preferences, which also hold the coin total. Coins and toggle icons are re-read
 * in onResume, and onStop decides from gameIntent and leavingGame whether to stop AudioService.
 */
package com.rennenia.kidspuzzlesanimals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppUtils;
import app.res.lib.handles.ResourceHandle;

import com.rennenia.kidspuzzleanimals.R;

import java.util.Random;

public class MenuActivity extends SideMenuActivity implements View.OnClickListener,Animation.AnimationListener{

	/**
	 * Lock views overlay the locked boards: farmIcon2, farmIcon3, jungleIcon2, jungleIcon3 and
	 * forestIcon2 each have a matching lock, priced 5, 10, 15, 20 and 25 coins in onClick.
	 */
	ImageView farmIcon,farmIcon2,farmIcon3,jungleIcon,jungleIcon2,jungleIcon3,forestIcon,forestIcon2,noneIcon,backButton,menuButton,addBlockButton,farmIcon2Lock,farmIcon3Lock,jungleIcon2Lock,jungleIcon3Lock,forestIcon2Lock;
	ScaleAnimation pressAnimation;
	/**
	 * Board index 0 to 8, written by onClick just before the press animation starts and read by
	 * onAnimationEnd to choose the board extra.
	 */
	int selectedBoard;
	Random random;

	ResourceHandle resourceHandle;
	SharedPreferences purchasesPrefs;
	private SharedPreferences highScoresPrefs;
	private TextView coinsText;

	/**
	 * In-memory copy of the int stored under key "highScores"; it is reloaded from preferences in
	 * onResume and after each unlock.
	 */
	private int coins;
	/**
	 * Set only by the back button and onBackPressed, so onStop leaves the music service running
	 * when the menu is left that way.
	 */
	private boolean leavingGame;
	/**
	 * Non-null only from a board launch until the next onStop, which uses it to tell a game launch
	 * apart from other reasons for stopping.
	 */
	Intent gameIntent = null;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.initialize(savedInstanceState, 880);

		setContentView(R.layout.activity_menu);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		purchasesPrefs=getSharedPreferences("purchases",Context.MODE_PRIVATE);
		
		// Scales from 1 to 0.9 around a pivot 50 pixels in from the view's left and top, over 200
		// ms; one instance is reused by every board icon.
		pressAnimation=new ScaleAnimation(1f, .9f, 1f, .9f, 50f, 50f);
		pressAnimation.setInterpolator(new LinearInterpolator());
		pressAnimation.setRepeatCount(0);
		pressAnimation.setDuration(200);
		// The game starts from onAnimationEnd, not from the click, so the press effect finishes
		// before the screen changes.
		pressAnimation.setAnimationListener(this);
		final Typeface tf=Typeface.createFromAsset(getAssets(),"vogueb.ttf");
		
		highScoresPrefs=getSharedPreferences("highScores",Context.MODE_PRIVATE);
		
		random=new Random();
		backButton=findViewById(R.id.back);
		menuButton=findViewById(R.id.menu);
		addBlockButton=findViewById(R.id.add_block);
		musicButton=findViewById(R.id.music);
		sfxButton=findViewById(R.id.fx);
		
		farmIcon=findViewById(R.id.farmico);
		farmIcon2=findViewById(R.id.farmico2);
		farmIcon3=findViewById(R.id.farmico3);
		jungleIcon=findViewById(R.id.jungleico);
		jungleIcon2=findViewById(R.id.jungleico2);
		jungleIcon3=findViewById(R.id.jungleico3);
		forestIcon=findViewById(R.id.forrestico);
		forestIcon2=findViewById(R.id.forrestico2);
		noneIcon=findViewById(R.id.noneico);
		farmIcon2Lock=findViewById(R.id.farmico2lock);
		farmIcon3Lock=findViewById(R.id.farmico3lock);
		jungleIcon2Lock=findViewById(R.id.jungleico2lock);
		jungleIcon3Lock=findViewById(R.id.jungleico3lock);
		forestIcon2Lock=findViewById(R.id.forrestico2lock);
		
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		farmIcon.setOnClickListener(this);
		farmIcon2.setOnClickListener(this);
		farmIcon3.setOnClickListener(this);
		jungleIcon.setOnClickListener(this);
		jungleIcon2.setOnClickListener(this);
		jungleIcon3.setOnClickListener(this);
		forestIcon.setOnClickListener(this);
		forestIcon2.setOnClickListener(this);
		noneIcon.setOnClickListener(this);
		farmIcon2Lock.setOnClickListener(this);
		farmIcon3Lock.setOnClickListener(this);
		jungleIcon2Lock.setOnClickListener(this);
		jungleIcon3Lock.setOnClickListener(this);
		forestIcon2Lock.setOnClickListener(this);
		coinsText=findViewById(R.id.menu_coins_tv);
		coinsText.setTypeface(tf);
		
		addBlockButton.setVisibility(View.GONE);
		// Runs before hideUnlockedLocks, so lock visibility reflects the purchase flag first and
		// then each stored unlock flag.
		applyFullVersion();
		
		addBlockButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		sfxButton.setOnClickListener(this);
		

		// The inherited preferences field is assigned here; onResume and onStart read it and rely
		// on this having run first.
		preferences = getSharedPreferences("settings",Context.MODE_PRIVATE);
		if(preferences.getBoolean("musicOnOff", true))
			musicButton.setImageResource(R.drawable.music_on_selector);
		else
			musicButton.setImageResource(R.drawable.music_off_selector);
		if(preferences.getBoolean("fxOnOff", true))
			sfxButton.setImageResource(R.drawable.button_sfx_on);
		else
			sfxButton.setImageResource(R.drawable.button_sfx_off);
		
			
		setupDrawerMenu();
		
		hideUnlockedLocks();
	}
    
    
   
	
	// With the full version every board lock is hidden
	private void hideLocksIfFull(boolean haveFull) {
		if(haveFull)
		{
			farmIcon2Lock.setVisibility(View.GONE);
			farmIcon3Lock.setVisibility(View.GONE);
			jungleIcon2Lock.setVisibility(View.GONE);
			jungleIcon3Lock.setVisibility(View.GONE);
			forestIcon2Lock.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Chooses the dialog by comparing price with the cached coins: with 10 coins a price of 10
	 * opens the confirm dialog and a price of 15 opens the collect dialog.
	 */
	private void showUnlockDialog(final int price)
	{
		final Dialog dialog;
		if(price>coins)
		{
			dialog=new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_collect);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			final Typeface tf=Typeface.createFromAsset(getAssets(),"vogueb.ttf");

			TextView dialogTitleTv=dialog.findViewById(R.id.dialog_collect_title_tv);
			dialogTitleTv.setText(getString(R.string.collect)+" "+price+" "+getString(R.string.collect_2));
			dialogTitleTv.setTypeface(tf);
			Button okBtn=dialog.findViewById(R.id.dialog_collect_ok_btn);
			okBtn.setTypeface(tf);
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		else
		{
			dialog=new Dialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_unlock_confirm);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			

			final Typeface tf=Typeface.createFromAsset(getAssets(),"vogueb.ttf");

			TextView dialogTitleTv=dialog.findViewById(R.id.dialog_unlock_title_tv);
			dialogTitleTv.setTypeface(tf);
	
			Button yesBtn=dialog.findViewById(R.id.dialog_unlock_yes_btn);
			yesBtn.setTypeface(tf);
			yesBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
					
					// Deducts from the cached total and writes it back in the same commit as the
					// unlock flag, so the balance and the unlock are saved together.
					coins-=price;
					SharedPreferences.Editor hPEdit=highScoresPrefs.edit();
					hPEdit.putInt("highScores", coins);
					// each board has its own unlock price
					switch(price)
					{
					
					// Maps the price back to a flag: 5 unlocks farmIcon2, 10 farmIcon3, 15
					// jungleIcon2, 20 jungleIcon3 and 25 forestIcon2; any other price sets no flag
					// but still spends the coins.
					case 5:
						hPEdit.putBoolean("unlocked_1",true);
						break;
					case 10:
						hPEdit.putBoolean("unlocked_2",true);
						break;
					case 15:
						hPEdit.putBoolean("unlocked_3",true);
						break;
					case 20:
						hPEdit.putBoolean("unlocked_4",true);
						break;
					case 25:
						hPEdit.putBoolean("unlocked_5",true);
						break;
					}
					hPEdit.commit();
					// Reloads the total from storage after the commit; for example, 12 coins minus
					// a price of 10 shows 2.
					coins=highScoresPrefs.getInt("highScores", 0);
					coinsText.setText(""+coins);
					// Re-applies every stored flag, so the lock that was just bought turns
					// invisible and stops opening the dialog.
					hideUnlockedLocks();
				}
			});
			
			Button noBtn=dialog.findViewById(R.id.dialog_unlock_no_btn);
			noBtn.setTypeface(tf);
			noBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			
			
		}
		dialog.show();
	}

	private void applyFullVersion() {
		hideLocksIfFull(purchasesPrefs.getBoolean("haveFull",false));

	}

	/**
	 * Uses INVISIBLE rather than GONE; either way, the lock's click branch in onClick only opens a
	 * dialog while the lock is VISIBLE.
	 */
	private void hideUnlockedLocks() {
		
		if(highScoresPrefs.getBoolean("unlocked_1", false))
			farmIcon2Lock.setVisibility(View.INVISIBLE);
		if(highScoresPrefs.getBoolean("unlocked_2", false))
			farmIcon3Lock.setVisibility(View.INVISIBLE);
		if(highScoresPrefs.getBoolean("unlocked_3", false))
			jungleIcon2Lock.setVisibility(View.INVISIBLE);
		if(highScoresPrefs.getBoolean("unlocked_4", false))
			jungleIcon3Lock.setVisibility(View.INVISIBLE);
		if(highScoresPrefs.getBoolean("unlocked_5", false))
			forestIcon2Lock.setVisibility(View.INVISIBLE);

		

	}



	/**
	 * Fires for whichever icon last started the shared animation and uses the board index recorded
	 * by onClick.
	 */
	public void onAnimationEnd(Animation animation) {

		gameIntent=new Intent(MenuActivity.this, MainActivity.class);
		switch(selectedBoard)
		{
		case 0:
			gameIntent.putExtra("board",0);
			break;
		case 1:
			gameIntent.putExtra("board",1);
			break;
		case 2:
			gameIntent.putExtra("board",2);
			break;
		case 3:
			gameIntent.putExtra("board",3);
			break;
		case 4:
			gameIntent.putExtra("board",4);
			break;
		case 5:
			gameIntent.putExtra("board",5);
			break;
		case 6:
			gameIntent.putExtra("board",6);
			break;
		case 7:
			gameIntent.putExtra("board",7);
			break;
		case 8:
			gameIntent.putExtra("board",8);
			break;
		default:
			// An index outside 0 to 8 launches nothing and leaves gameIntent null.
			return;

		}
		// random.nextInt(4) yields a set number from 0 to 3.
		gameIntent.putExtra("set", random.nextInt(4));
		startActivity(gameIntent);
		
	}



	public void onAnimationRepeat(Animation animation) {
		
	}


	@Override
	protected String getMarketUrl() {
		return getString(R.string.applib_app_market_uri);
	}



	public void onAnimationStart(Animation animation) {
		
	}


	
	/**
	 * Dispatches by view id; board icons animate and record an index, visible locks open the
	 * unlock dialog, and the toggles flip a settings flag and update their icons.
	 */
	public void onClick(View v) {
		super.onClick(v);
		purchasesPrefs.edit();
		
		final int id = v.getId();
		
		if (id == R.id.farmico) {
			farmIcon.startAnimation(pressAnimation);
			selectedBoard=0;
		
		
		} else if (id == R.id.farmico2) {
			farmIcon2.startAnimation(pressAnimation);
			selectedBoard=1;
			
		}else if (id == R.id.farmico2lock) {
			if(farmIcon2Lock.getVisibility()==View.VISIBLE)
				showUnlockDialog(5);
		}
		else if (id == R.id.farmico3) {
			farmIcon3.startAnimation(pressAnimation);
			selectedBoard=2;
			
		}
		else if (id == R.id.farmico3lock) {
			if(farmIcon3Lock.getVisibility()==View.VISIBLE)
				showUnlockDialog(10);
			
		}
		else if (id == R.id.jungleico) {
			jungleIcon.startAnimation(pressAnimation);
			selectedBoard=3;
		
		}
		else if (id == R.id.jungleico2) {
			jungleIcon2.startAnimation(pressAnimation);
			selectedBoard=4;
		
		}
		else if (id == R.id.jungleico2lock) {
			if(jungleIcon2Lock.getVisibility()==View.VISIBLE)
				showUnlockDialog(15);
			
		}
		else if (id == R.id.jungleico3) {
			jungleIcon3.startAnimation(pressAnimation);
			selectedBoard=5;
			
			
		}
		
		else if (id == R.id.jungleico3lock) {
			if(jungleIcon3Lock.getVisibility()==View.VISIBLE)
				showUnlockDialog(20);
			
		}
		else if (id == R.id.forrestico) {
			forestIcon.startAnimation(pressAnimation);
			selectedBoard=6;
			
		}
		else if (id == R.id.forrestico2) {
			forestIcon2.startAnimation(pressAnimation);
			selectedBoard=7;
			
		}
		else if (id == R.id.forrestico2lock) {
			if(forestIcon2Lock.getVisibility()==View.VISIBLE)
				showUnlockDialog(25);
			
		}
		else if (id == R.id.noneico) {
			noneIcon.startAnimation(pressAnimation);
			selectedBoard=8;
			
		}
		
		else if (id == R.id.back) {
			leavingGame=true;
			finish();
			
		}else if (id == R.id.menu) {
			// drawerLayout and drawerList come from the parent class and are prepared by
			// setupDrawerMenu in onCreate.
			drawerLayout.openDrawer(drawerList);
			
		}
		else if (id == R.id.music) {
			
			preferences = getSharedPreferences("settings",Context.MODE_PRIVATE);
			// Switching music off saves the flag and stops AudioService; switching it on saves the
			// flag and starts the service again.
			if(preferences.getBoolean("musicOnOff", true))
			{
					SharedPreferences.Editor editor = preferences.edit();
	                editor.putBoolean("musicOnOff", false);
	                editor.commit();
					musicButton.setImageResource(R.drawable.music_off_selector);
					 stopService(new Intent(getBaseContext(),AudioService.class));
			}
			else
			{
				SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("musicOnOff", true);
                editor.commit();
                musicButton.setImageResource(R.drawable.music_on_selector);
				startService(new Intent(getBaseContext(),AudioService.class));
				
			}
		}
		
		else if (id == R.id.fx) {
			
			preferences = getSharedPreferences("settings",Context.MODE_PRIVATE);
			
			
			// Only the flag and icon change here; no service is started or stopped for sound
			// effects.
			if(preferences.getBoolean("fxOnOff", true))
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
			
		}
		else if (id == R.id.add_block) {
			
		
			// Shows the all-unlocked dialog only when all five unlock flags are set; otherwise it
			// falls through to onRemoveAdsClicked.
			if(highScoresPrefs.getBoolean("unlocked_1", false)&&highScoresPrefs.getBoolean("unlocked_2", false)&&
					highScoresPrefs.getBoolean("unlocked_3", false)&&highScoresPrefs.getBoolean("unlocked_4", false)&&
					highScoresPrefs.getBoolean("unlocked_5", false))
			{
				showAllUnlockedDialog();
				}
			else
			{
				onRemoveAdsClicked();
			}
			return;
		}
		
		
	}
	
	
	
	
	
	
	
	@Override
    public void onBackPressed() {

		leavingGame=true;

	  super.onBackPressed();
    }
	
	 @Override
	 public void onResume() {
	        super.onResume();
			// Refreshes both toggle icons and the coin total whenever the menu returns to the
			// front, so values saved while another screen was shown are displayed.
			if(preferences.getBoolean("musicOnOff", true))
				musicButton.setImageResource(R.drawable.music_on_selector);
			else
				musicButton.setImageResource(R.drawable.music_off_selector);
			if(preferences.getBoolean("fxOnOff", true))
				sfxButton.setImageResource(R.drawable.button_sfx_on);
			else
				sfxButton.setImageResource(R.drawable.button_sfx_off);
			coins=highScoresPrefs.getInt("highScores", 0);
			coinsText.setText(""+coins);
			
	    }

    @Override
    public void onDestroy() {

	    super.onDestroy();
        // Releases the handle at most once by clearing the field afterwards; any failure is only
        // printed, so destroy still completes.
        if(resourceHandle!=null){
            try {
                resourceHandle.release();
                resourceHandle = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    public void onStart() {
	    // preferences has already been assigned in onCreate, which runs before onStart; the
	    // "tracking" flag defaults to enabled.
	    if(preferences.getBoolean("tracking", true))
		    AppUtils.setTrackingEnabled(this, true);
	    else
		    AppUtils.setTrackingEnabled(this, false);
	    super.onStart();
	    preferences = getSharedPreferences("settings",Context.MODE_PRIVATE);
	    // Restarts background music on every start while the music flag is on, including when
	    // returning from a game.
	    if (preferences.getBoolean("musicOnOff", true))
		    startService(new Intent(getBaseContext(),AudioService.class));
    }
	
	public void onStop() {
	    super.onStop();
		Log.d("Puzzle","on Stop");
		
	    // Stops the music only when no board was just launched and the player did not leave with
	    // back, for example when the app is sent to the background.
	    if(gameIntent==null && !leavingGame)
		{
	    	stopService(new Intent(getBaseContext(),AudioService.class));
			Log.d("Puzzle","Pausing....");
		}
	    // Cleared so a later stop without a new board launch still stops the music.
	    gameIntent = null;
	}
	
}
