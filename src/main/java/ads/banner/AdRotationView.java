package ads.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.URI;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import dalvavel.ads.thread.AdLoaderThread;
import app.config.AppUtils;
import app.web.toolbar.SplashAd;
import app.web.toolbar.SplashAdCallback;
import app.web.toolbar.SplashAdResult;
import app.web.toolbar.WebToolbar;

/**
 * Ad view used for creating ads banner.
 */
public class AdRotationView extends RelativeLayout
{
    /** The current content AdView object. */
    private View currentView;

    /** The current content AdSettings object */
    private AdSettings currentAd;

    /** The next AdView object */
    private View nextView;

    /** The next AdSettings object */
    private AdSettings nextAd;

    /** The current splash SplashAd object */
    private SplashAd currentSplash;

    /** The next splash SplashAd object */
    private SplashAd nextSplash;

    /** The current interstitial ad */
    private InterstitialAd currentInterstitial;

    /** The next interstitial ad */
    private InterstitialAd nextInterstitial;

    /** Layout parameters used to add the currentView */
    private RelativeLayout.LayoutParams adLayoutParams;

    private AdOptions config;

    /** Counter that is increased by each request of the ad */
    private int adShowCounter;

    private Dialog landingDialog;
    /** Timer that runs while waiting for an ad after an error */
    private Timer errorTimer;
    private boolean isDestroyed = false;
    private String animationType = "defaultAnimation";
    private String adType = "BANNER";
    private int delayTimeOverride = -1;
    private LandingMode forceLandingHtml = LandingMode.SHOW_DEFAULT;
    private WebView landingWebView;
    private int intervalTimeOverride = -1;
    private int showTimeOverride = -1;
    private int pendingPageLoads;
    private WebView htmlView;
    private String clickQuery;
    private WebView contentWebView;
    private boolean adLoaded = false;
    private boolean showRequested = false;

    public AdRotationView(Context context, String zoneUrl, AdEventListener adSize)
    {
    	this(context, zoneUrl, adSize, false, false, false, false);

    }

    /**
     * Ad view used for creating ads banner.
     */
    public AdRotationView(Context context, String zoneUrl, AdEventListener adSize, boolean persistent, boolean closeable, boolean debug, boolean testMode)
    {
    	super(context);

    	this.config = new AdOptions(zoneUrl, adSize, persistent, closeable, debug, testMode);

    	initialize();
    }

    private void scheduleRepeat(final AdSettings ad, final int repeat)
    {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (!isDestroyed)
                {
                    // A repeat count of -1 keeps the current ad
                    if (repeat != -1)
                    {
                        if (repeat > 0)
                        {
                            scheduleRepeat(ad, repeat - 1);
                        }
                        else
                        {
                            // Start new ads
                            initialize();
                        }
                    }
                }
            }
        }, (getIntervalTime() + getShowTime() + getDelayTime()) * 1000);
    }

   
    private void cleanUpCurrentAd()
    {
        // Dereference previous ad views to allow the garbage collector to free them.
        if (currentAd != null)
        {
            if (currentAd.isDebug()) Log.i("Brightad", "adView class: " + currentView);
        }
        if (currentView != null)
        {
            removeView(currentView);
            if (currentView instanceof AdView)
            {
            	if (currentAd != null)
            	{
                	if (currentAd.isDebug()) Log.i("Brightad", "Destroy admob");
            	}
                ViewParent parent = currentView.getParent();
                if (parent != null && parent instanceof ViewGroup)
                {
                    ViewGroup vg = (ViewGroup)parent;
                    vg.removeView(currentView);
                }
                ((AdView)currentView).pause();
                currentView.destroyDrawingCache();
                ((AdView)currentView).removeAllViews();
                ((AdView)currentView).destroy();
            }
            currentView = null;
        }
        currentView = nextView;
        nextView = null;
        currentAd = nextAd;
        nextAd = null;
        currentSplash = nextSplash;
        nextSplash = null;
        currentInterstitial = nextInterstitial;
        nextInterstitial = null;
    }

    private void initialize()
    {
        adLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

        showRequested = true;
        requestNewAd();
    }

    private void requestNewAd()
    {
        if (config.isDebug()) Log.i("Brightad", "Start create brightad ad and adView");

        AdLoaderThread adThread = new AdLoaderThread(getContext(), config, forceLandingHtml)
			{
        		@Override
        		public void onSplashCreated(SplashAd splashAd)
        		{
        			super.onSplashCreated(splashAd);
        			if (!isDestroyed)
        			{
        				nextView = null;
        				nextSplash = splashAd;
        				adLoaded = true;
        				if (config.isDebug()) Log.i("Brightad", "isRequestShowAd: " + showRequested);
        				if (showRequested)((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showAd();
								
							}
						});
        			}

        		}
        		@Override
        		public void onInterstitialCreated(InterstitialAd interstitialAd)
        		{
        			super.onInterstitialCreated(interstitialAd);
        			if (!isDestroyed)
        			{
        				nextInterstitial = interstitialAd;
        				adLoaded = true;
        				if (config.isDebug()) Log.i("Brightad", "isRequestShowAd: " + showRequested);
        				if (showRequested)((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showAd();
								
							}
						});
        			}
        		}
        		@Override
        		public void onSettingsReady(AdSettings adSettings)
                {
                	super.onSettingsReady(adSettings);
        			nextAd = adSettings;
                }
                @Override
                public void onAdViewCreated(View view)
                {
                	super.onAdViewCreated(view);
                    if (!isDestroyed)
                    {
                    	nextView = view;
        				adLoaded = true;
        				if (config.isDebug()) Log.i("Brightad", "isRequestShowAd: " + showRequested);
        				if (showRequested)((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showAd();
								
							}
						});                    	
                    }
                }
                @Override
                public void onAppInBackground() {
                	super.onAppInBackground();
            		Timer t = new Timer();
            		t.schedule(new TimerTask() {

            			@Override
            			public void run() {
            				((Activity)getContext()).runOnUiThread(new Runnable() {

            					@Override
            					public void run() {
            	    	    		if (!isDestroyed) requestNewAd();

            					}
            				});
            			}
            		}, 30 * 1000);
                }

                @Override
                public void onParseError()
                {
                	super.onParseError();
            		Timer t = new Timer();
            		t.schedule(new TimerTask() {

            			@Override
            			public void run() {
            				((Activity)getContext()).runOnUiThread(new Runnable() {

            					@Override
            					public void run() {
            	    	    		if (!isDestroyed) requestNewAd();

            					}
            				});
            			}
            		}, 30 * 1000);
                }
            };
            new Thread(adThread).start();
    }

    private void hideAd()
    {
        // Hide the ad and start the delay timer
        if (currentView != null)
        {
            currentView.setVisibility(View.GONE);
        }
        startDelayTimer();
    }

    private void showAd() 
    {
    	
    	if (config.isDebug()) Log.i("Brightad", "Request show ad");
    	if (nextView == null)
    	{
    		if (nextSplash != null)
    		{
            	if (config.isDebug()) Log.i("Brightad", "Request splash screen ad");
                if (errorTimer == null)
                {
                    showRequested = false;
                    adLoaded = false;
                    adShowCounter = 0;

                    cleanUpCurrentAd();
                    prepareWebView();

                	hideAd();
                }
                else
                {
                    errorTimer.cancel();
                    errorTimer = null;
                    dismissCurrentAd();
                }    			
    		}
    		else if (nextInterstitial != null)
    		{
            	if (config.isDebug()) Log.i("Brightad", "Request interstitial ad");
                if (errorTimer == null)
                {
                    showRequested = false;
                    adLoaded = false;
                    adShowCounter = 0;

                    cleanUpCurrentAd();
                    prepareWebView();

                	hideAd();
                }
                else
                {
                    errorTimer.cancel();
                    errorTimer = null;
                    dismissCurrentAd();
                }    			
    		}
    		else
    		{
        		showRequested = true;
    		}
    	}
    	else
    	{
        	if (config.isDebug()) Log.i("Brightad", "Request normal ad");

            if (errorTimer == null)
            {
                showRequested = false;
                adLoaded = false;
                adShowCounter = 0;

                cleanUpCurrentAd();
                prepareWebView();

                if (adType.equals("DRAWER")){
                    showHtmlAd();
                } else
                {
	                if (currentView != null)
	                {
	                    if (currentAd != null)
	                    {
	                        if (currentAd.getProvider() != AdSettings.PROVIDER_HIDDEN)
	                        {
	                            addView(currentView, adLayoutParams);
	                        }
	                    }
	                    hideAd();
		                if (currentAd != null)
		                {
		                    if (currentAd.getProvider() == AdSettings.PROVIDER_HOUSE)
		                    {
		                        setClickHandler();
		                    }
		                }
	                }
                }
            }
            else
            {
                errorTimer.cancel();
                errorTimer = null;
                dismissCurrentAd();
            }
    	}

    }

    private String getCookie()
    {
        SharedPreferences sharedPref = getContext().getSharedPreferences("dalvavelCookie", Context.MODE_PRIVATE);
        return sharedPref.getString("cookie", "");
    }

    private void prepareWebView()
	{
		if (contentWebView == null)
		{
			contentWebView = new WebView(getContext());
		}
		contentWebView.addJavascriptInterface(new HtmlOutputBridge(), "HTMLOUT");
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(new HtmlPageClient());
		if (currentAd != null)
		{
			if (!isDestroyed)
			{
				contentWebView.loadDataWithBaseURL(null, currentAd.getHtml(), "text/html", "utf-8", null);
			}
		}
	}

    private void reportClick()
    {
        // Sends the click url in a separate thread
        new Thread()
        {
            public void run()
            {
                try
                {
                	if (currentAd != null)
                	{
                        if (currentAd.isDebug()) Log.i("BrightadClick", "Sending click url: " + currentAd.getClickUrl() + "&" + clickQuery);
                	}

                    HttpClient httpClient = new DefaultHttpClient();

                    HttpGet httpGet = new HttpGet();
                    httpGet.addHeader("Cookie", getCookie());
                    httpGet.setURI(new URI(currentAd.getClickUrl() + "&" + clickQuery));
                    httpClient.execute(httpGet);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends hits to the hit url in a separate thread.
     */
	private void reportImpression() {
		new Thread() {
			public void run() {
				try {
					if (isAppInForeground(getContext())) {

						HttpClient httpClient = new DefaultHttpClient();

						HttpGet httpGet = new HttpGet();
	                    httpGet.addHeader("Cookie", getCookie());
	                    if (config.isDebug()) Log.i("Brightad", "Sending cookie"); 
						httpGet.setURI(new URI(currentAd.getHitUrl()));
						httpClient.execute(httpGet);
						if (config.isDebug()) Log.i("BrightadClick", "Sending hit: " + currentAd.getHitUrl());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

    private void dismissCurrentAd()
    {
        if (currentView == null && currentSplash != null)
        {
            currentSplash.dismiss();
            currentSplash = null;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                        startIntervalTimer();
                }
            }, 500);
        }
        else if (currentView == null && currentInterstitial != null)
        {
    		currentInterstitial = null;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                        startIntervalTimer();
                }
            }, 500);
        }
        else if (currentView != null)
        {
        Animation.AnimationListener listener = new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            { }


            public void onAnimationRepeat(Animation animation)
            { }

            public void onAnimationEnd(Animation animation)
            {
                if (currentAd != null)
                {
                    if (currentAd.isDebug()) Log.i("Brightad", "Animation finished, hiding ad banner.");
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Hide the ad (kept for a repeat), then start the interval timer
                        if (currentView != null)
                        {
                            currentView.setVisibility(View.GONE);
                        }
                        startIntervalTimer();
                    }
                };
                mainHandler.post(myRunnable);
            }
        };

        Animation animation;
        if (animationType.equals("defaultAnimation") || animationType.equals("alpha"))
        {
            animation = new AlphaAnimation(1, 0);
            animation.setAnimationListener(listener);
            animation.setDuration(3000);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        else if (animationType.equals("translate"))
        {
            animation = new TranslateAnimation(0, 0, 0, currentView.getHeight() * 2);
            animation.setAnimationListener(listener);
            animation.setDuration(3000);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        else
        {
            animation = new AlphaAnimation(1, 0);
            animation.setAnimationListener(listener);
            animation.setDuration(3000);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        currentView.startAnimation(animation);
        }
    }

    private void setClickHandler() {
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				reportClick();

		    	if (config.isDebug()) Log.i("Brightad - redirect", currentAd.getLandingUrl());

		        int mode = currentAd.getLandingType();
		        if (!forceLandingHtml.equals(LandingMode.SHOW_DEFAULT))
		        {
		            mode =  forceLandingHtml.getValue();
		        }
		        // 3: toolbar page, 1: dialog with a web view, otherwise the browser
		        if (mode == LandingMode.SHOW_INSIDE_APP_BROWSER.getValue())
                {
                	SplashAdCallback callback = new SplashAdCallback() {
            			@Override
            			public void onSplashFailed(SplashAd splashAd, SplashAdResult result) {
            				if (config.isDebug()) Log.i("Brightad", "Landing page failed: " + result);
            				
            			}
						
						@Override
						public void onSplashLoaded(SplashAd splashAd) {
							splashAd.show();
						}
					};
                	WebToolbar toolbar = new WebToolbar(getContext(), currentAd, callback, config); 
                	toolbar.loadAd();
                } else if (mode == LandingMode.SHOW_INSIDE_APP.getValue()) {
	    			try 
					{
	    				if (landingDialog == null)
	    				{
							landingDialog = new Dialog(getContext());
							landingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    				}
    			        FrameLayout fl = new FrameLayout(getContext());
    			        final RelativeLayout container = new RelativeLayout(getContext());
    			        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    			        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    			        
    			        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    			        
    			    	LinearLayout.LayoutParams lparams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    			    	lparams.gravity = Gravity.CENTER;

    					ImageView imageView = new ImageView(getContext());
    					imageView.setId(102);
    					imageView.setImageBitmap(((ImageAdView)currentView).getPreloadingBitmap());
    					imageView.setLayoutParams(lparams);
    					
    			        Button btn_close = new Button(getContext());
    			        
    			        btn_close.setBackgroundColor(Color.parseColor("#70000000"));
    			        btn_close.setTextColor(Color.parseColor("#ffffff"));
    			        
    			        btn_close.setHeight(50);
    			        btn_close.setWidth(50);
    			        btn_close.setText("X");
    					btn_close.setOnClickListener(new OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							landingDialog.cancel();
    							
    						}
    					});
    	
    					if (landingWebView != null)
    					{
    						destroyWebView(landingWebView);
    					}
						landingWebView = new WebView(getContext());

    					landingWebView.setId(101);
    			        landingWebView.getSettings().setJavaScriptEnabled(true);
    			        landingWebView.setWebViewClient(new WebViewClient() {
    	                    public void onPageFinished(WebView view, String url)
    	                    {
        	                    pendingPageLoads--;
    	                        if (pendingPageLoads == 0)
    	                        {
    	                            container.removeView(imageView);
    	                        }
    	                        super.onPageFinished(view, url);
    	                    }

    	                    public void onPageStarted(WebView view, String url, Bitmap favicon)
    	                    {
    	                        pendingPageLoads = Math.max(pendingPageLoads, 1);
    	                        super.onPageStarted(view, url, favicon);
    	                    }

    	                    public boolean shouldOverrideUrlLoading(WebView view, String url)
    	                    {
        	                    pendingPageLoads += 1;
    	                        if (url.contains("target=_blank"))
    	                        {
    	                            Intent intent = new Intent(Intent.ACTION_VIEW);
    	                            intent.setData(Uri.parse(url));
    	                            view.getContext().startActivity(intent);
    	                            return true;
    	                        }
    	                        view.loadUrl(url);
    	                        return true;
    	                    }
    	                });
    			        
						landingWebView.loadUrl(currentAd.getLandingUrl());
							
					    
					    container.addView(imageView, 0);
					    if (landingWebView.getParent() != null)
				        {
				        	if (landingWebView.getParent() instanceof ViewGroup)
				        	{
				        		ViewGroup vg = (ViewGroup)landingWebView.getParent();
				        		vg.removeView(landingWebView);
				        	}
				        }
					    container.addView(landingWebView, 1);
					    container.addView(btn_close, 2, params);
					    fl.addView(container, containerParams);
					    
					    landingDialog.setContentView(fl);
					    landingDialog.show();
					    
			            imageView.setVisibility(View.VISIBLE);
    				} 
					catch (Exception e) 
					{
						e.printStackTrace();
					} 
                } else 
                {
                	String url = currentAd.getLandingUrl(); 
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);   
                }
			}
		});

	}

    private void fadeInAd()
    {
        Animation animation;

        if (currentView == null && currentSplash != null)
        {
            if (isAppInForeground(getContext()))
            {
                currentSplash.show();
            }
        }
        else if (currentView != null)
        {
	        if (animationType.equals("defaultAnimation") || animationType.equals("alpha"))
	        {
	            animation = new AlphaAnimation(0, 1);
	            animation.setDuration(3000);
	            animation.setInterpolator(new AccelerateDecelerateInterpolator());
	        }
	        else if (animationType.equals("translate"))
	        {
	            animation = new TranslateAnimation(0, 0, currentView.getHeight() * 2, 0);
	            animation.setDuration(3000);
	            animation.setInterpolator(new AccelerateDecelerateInterpolator());
	        }
	        else
	        {
	            animation = new AlphaAnimation(0, 1);
	            animation.setDuration(3000);
	            animation.setInterpolator(new AccelerateDecelerateInterpolator());
	        }
	
	        currentView.startAnimation(animation);
        }
    }

    private void showHtmlAd()
    {
        reportImpression();
        // Landing type 2 shows the landing page inside this view
    	if (currentAd.getLandingType() == 2)
    	{
    		try
    		{
    			if (htmlView == null) htmlView = new WebView(getContext());

    			htmlView.setWebViewClient(new WebViewClient()
    			{    	        
    		        public boolean shouldOverrideUrlLoading(WebView view, String url)
    		        {
    		            if (config.isDebug()) Log.i("Page start", "on page start");

    		            if (url.contains("target=_blank"))
    		            {
    		                Intent intent = new Intent(Intent.ACTION_VIEW);
    		                intent.setData(Uri.parse(url));
    		                view.getContext().startActivity(intent); 
    		                return true;
    		            }
    		            view.loadUrl(url);
    		            return true;
    		        }
    			});
    			htmlView.getSettings().setJavaScriptEnabled(true);
    			htmlView.loadUrl(currentAd.getLandingUrl());
    			if (htmlView.getParent() == null) addView(htmlView);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (!isDestroyed)
                        scheduleRepeat(currentAd, currentAd.getRepeatCount());
                    }
                }, (getIntervalTime() + getShowTime() + getDelayTime()) * 1000);
    		} 
    		catch (Exception e) 
    		{
				e.printStackTrace();
			}
    	}
    	else
    	{
            addView(currentView, adLayoutParams);
	        setClickHandler();

	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable()
	        {
	            public void run()
	            {
	                if (!isDestroyed)
	                {
	                    scheduleRepeat(currentAd, currentAd.getRepeatCount());
	                }
	            }
	        }, (getIntervalTime() + getShowTime() + getDelayTime()) * 1000);
    	}
    }

    /**
     * Sets up a timer that waits the ad's error timeout in minutes. After the time runs out the error timer ends and the current ad is dismissed.
     */
    private void startErrorTimer()
    {
        if (currentAd.getErrorTimeout() != -1)
        {
	        if (config.isDebug())  Log.i("Brightad", "Start count time in case error");
	        
	        showRequested = true;
	        errorTimer = new Timer();
	        errorTimer.schedule(new TimerTask()
	        {
	            @Override
	            public void run()
	            {
	                ((Activity)getContext()).runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
	                        if (config.isDebug()) Log.i("Brightad", "Run after in case error timer end");
	                        showRequested = true;
	                        errorTimer = null;
	                        dismissCurrentAd();
	                    }
	                });
	            }
	        }, currentAd.getErrorTimeout() * 60 * 1000);
        }
    }


    private void startDelayTimer()
    {
    	if (config.isDebug()) Log.i("Brightad", "Start delay timer");

    	int delay = 0;
        if (currentAd != null)
        {
        	if (getDelayTime() > 0)
        	{
            	delay = getDelayTime();
        	}
        }
    	
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (!isDestroyed)
                {
            	    if (config.isDebug()) Log.i("Brightad", "Run after delay");
    	
            	    // Report the ad impression
            	    reportImpression();
    	
    	            if (currentAd != null && getShowTime() != 0)
    	            {
    	                if (currentView != null && currentAd.getStatus() != 0)
    	                {
    		                if (currentAd.getProvider() == AdSettings.PROVIDER_ADMOB && currentView instanceof AdView)
    		                {
    		                	if (currentAd.getAdUnitId() != null)
    		                	{
    			                	if (currentAd != null)
    			                	{
    					                if (currentAd.isDebug()) Log.i("Brightad", "Request admob");
    			                	}
    			                	
    		                		currentView.setVisibility(View.VISIBLE);
    		                        Animation alphaAnimation = new AlphaAnimation(0, 1);
    		                        alphaAnimation.setDuration(1);
    		                        currentView.startAnimation(alphaAnimation);

    		                        AdRequest.Builder builder = new AdRequest.Builder();
    		                        if (config.isTestMode())
    		                        {
    		                            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
    		                            builder.addTestDevice("6E8C53F908608537F3A67E1A65B8C30E");
    		                            builder.addTestDevice("44F2F42743939F98822CCF12F6BA631B");
    		                        }
    		                        AdRequest adRequest = builder.build();
        	                        if (((AdView)currentView).getAdSize() == null)
        	                        {
        	                            ((AdView)currentView).setAdSize(config.getSizeConfig().getAdSize());
        	                        }
        	                        else
        	                        {
        	                        	if (currentAd != null)
        	                        	{
        	                        		if (currentAd.isDebug()) Log.i("View", "Admob size " + ((AdView)currentView).getAdSize());
        	                        	}
        	                        }
    		                		((AdView)currentView).loadAd(adRequest);
    		                	}
    		                	else
    		                	{
    		                		((Activity)getContext()).runOnUiThread(new Runnable()
    		                        {
    		                            public void run()
    		                            {
    		                            	requestNewAd();	                        
    		                            }
    		                        });

    		                	}
    		                }
    		                else if (currentAd.getProvider() == AdSettings.PROVIDER_HOUSE)
    		                {
    			                if (currentAd != null)
    			                {
    					            if (currentAd.isDebug()) Log.i("Brightad", "Show brightad ad");
    			                }

    		                	currentView.setVisibility(View.VISIBLE);
    		                    fadeInAd();

    		                }
    		                else
    		                {
                        		((Activity)getContext()).runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
        	    	    	    		requestNewAd();	         
                                    }
                                });

    		                }
    	                }
    	                else if (currentSplash != null  && currentAd.getStatus() != 0)
    	                {
    	                    if (isAppInForeground(getContext()))
    	                    {
    				            if (currentAd != null)
    				            {
    						        if (currentAd.isDebug()) Log.i("Brightad", "Show Brightad Splash Screen");
    				            }
        	            	    currentSplash.show();
    	                    }
    				        else
    				        {
    				            if (currentAd != null)
    				            {
    						        if (currentAd.isDebug()) Log.i("BrightadSDK", "App in Background. Splash Screen not show.");
    				            }
    				        }
    	                }
    	                else if (currentInterstitial != null && currentAd.getStatus() != 0)
    	                {
    	                    if (isAppInForeground(getContext()))
    	                    {
    	                    	 if (currentInterstitial.isLoaded())
    	                         {
    	                             currentInterstitial.show();
    	                         }
    	                         else
    	                         {
    	                         	currentInterstitial.setAdListener(new AdListener() {});
    	                         }
    	                    }
    	                }
    	            }
                    startShowTimer();
                    if (currentAd != null)
                    {
                    	if (getShowTime() != 0 && currentAd.getStatus() != 0)
                    	{
            				startPreloadTimer();
                    	}
                    }
                }
            }
        }, delay * 1000);
    }

    /**
     * Timer in between ads request
     */
    private void startIntervalTimer()
    {

        int delay = 0;
        if (currentAd != null)
        {
        	if (getIntervalTime() > 0)
        	{
            	delay = getIntervalTime();
        	}
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (!isDestroyed)
                {
                    adShowCounter++;

                    if (config.isDebug()) Log.i("Brightad", "Run after interval, adShowCounter = " + adShowCounter);

            		if ((currentAd != null && currentAd.getRepeatCount() == -1) || (currentAd != null && currentAd.getRepeatCount() >= adShowCounter))
            		{
            			hideAd(); 
            		}
            		else
            		{
            			
            			if (currentAd != null)
                    	{
            				showAd();
                    	}
            		}
                }
            }
        }, delay * 1000);
    }

    private void startPreloadTimer()
    {
		if ((currentAd != null && currentAd.getRepeatCount() != -1) && (currentAd != null && currentAd.getRepeatCount() <= adShowCounter))
		{
	        if (config.isDebug()) Log.i("Brightad", "Start preload next ad timer");

	        int delay = 0;
	        
	        if (currentAd != null)
	        {
	        	delay = getShowTime() - 15;
	        	if (delay <= 0)
	        	{
	        		delay = (int)Math.round((getShowTime() * 0.8));
	        	}
	        }


	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable()
	        {
	            public void run()
	            { 
	                if (!isDestroyed)
	                {
	                    requestNewAd();
	                }
	            }
	        }, delay * 1000);
		}

    }

    private void startShowTimer()
    {
        if (config.isDebug()) Log.i("Brightad", "Start show timer");
        int delay = 0;
        if (currentAd != null)
        {
        	if (getShowTime() > 0)
        	{
            	delay = getShowTime();
        	}
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (!isDestroyed)
                {
                    if (config.isDebug()) Log.i("Brightad", "Run after show");

        			if ((currentAd!=null) && (getShowTime()!=0) && (currentAd.getStatus()!=0) )
        			{
	                	if((nextView != null || nextSplash != null || nextInterstitial != null) && adLoaded)
	                    {
	                		if (currentAd.getProvider() == AdSettings.PROVIDER_ADMOB && currentView != null)
	                		{
		                		currentView.setVisibility(View.GONE);
		                        Animation alphaAnimation = new AlphaAnimation(1, 0);
		                        alphaAnimation.setDuration(1);
		                        currentView.startAnimation(alphaAnimation);

	                            startIntervalTimer();
	                		}
	                		else
	                		{
	                			dismissCurrentAd();
	                		}
	                    }
	                    else if (adLoaded)
	                    {
	                    	showRequested = true;
	                        requestNewAd();
	                    }
	                    else if (!adLoaded)
	                    {
	                        startErrorTimer();
	                    }
        			}


                }
            }
        }, delay * 1000);
    }

    public void destroy()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (!isDestroyed)
                {
			          isDestroyed = true;
			
			          destroyWebView(htmlView);
			          destroyWebView(landingWebView);
			          destroyWebView(contentWebView);
			          
			          if (landingDialog != null)
			          {
			        	  landingDialog.dismiss();
			          }
			          
			          if (currentView == null && currentSplash != null)
			          {
			              currentSplash.dismiss();
			              currentSplash = null;
			          }
			          removeAllViews();

			          if(getParent() != null && getParent() instanceof ViewGroup)
			          {
			        	  ViewGroup vg = (ViewGroup)getParent();
			        	  vg.removeView(AdRotationView.this); 
			          }
			          
			          if (currentView != null)
			          {
			              if (currentView instanceof AdView) 
			              {
			            	if (currentAd != null)
			            	{
			                	if (currentAd.isDebug()) Log.i("Brightad", "Destroy admob");
			            	}
			                ViewParent parent = currentView.getParent();
			                if (parent != null && parent instanceof ViewGroup)
			                {
			                    ViewGroup vg = (ViewGroup)parent;
			                    vg.removeView(currentView);
			                }
			                ((AdView)currentView).pause();
			                currentView.destroyDrawingCache();
			                ((AdView)currentView).removeAllViews();
			                ((AdView)currentView).destroy();
			              }
			          }
			          if (nextView != null)
			          {
			              if (nextView instanceof AdView) 
			              {
			            	if (currentAd != null)
			            	{
			                	if (currentAd.isDebug()) Log.i("Brightad", "Destroy admob");
			            	}
			                ViewParent parent = nextView.getParent();
			                if (parent != null && parent instanceof ViewGroup)
			                {
			                  ViewGroup vg = (ViewGroup)parent;
			                  vg.removeView(nextView);
			                }
			
			                ((AdView)nextView).pause();
			                nextView.destroyDrawingCache();
			                ((AdView)nextView).removeAllViews();
			                ((AdView)nextView).destroy();
			              }
			          }
			          nextView = null;
			          nextAd = null;
			          currentView = null;
			          currentAd = null;
                }
            }
        };
        mainHandler.post(myRunnable);
    }
    
    private class HtmlOutputBridge
	{
        /** The body of the ad's html is the query its click report carries. */
        @JavascriptInterface
        public void processHTML(String html)
        {
            clickQuery = html.trim();
        }
    }

    private class HtmlPageClient extends WebViewClient
	{


		public void onPageFinished(WebView view, String url)
		{
			config.isDebug();

			view.loadUrl("javascript:HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML)");
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{

			return false;
		}
		
		
	}
    
    private boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
		if (runningProcesses == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (RunningAppProcessInfo runningProcess : runningProcesses) {
			if (runningProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
					runningProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
    
   
    private void destroyWebView(WebView webView)
	{
		 if(webView != null)
		 {
		     try
			 {
				 webView.stopLoading();
				 webView.clearView();
			     webView.clearCache(true);
			     webView.clearHistory();
			     webView.loadUrl("about:blank");
			     webView.freeMemory();
			     if (webView.getParent() != null)
			     {
				     if (webView.getParent() instanceof ViewGroup)
				     {
	
				    	 final ViewGroup vg = (ViewGroup)webView.getParent();
				    	 vg.removeView(webView);
				     }
			     }
			     webView.destroy();
		     }
			 catch (NullPointerException e)
			 { }
	     }
		
	}

    public void refresh()
    {
		if (AppUtils.isOnline(getContext()))
		{

              if (config.isDebug()) Log.i("Brightad", "manual refresh started");
              initialize();
		}
    }
    
    @Override
    protected void onDetachedFromWindow() 
    {
		destroy();
    	super.onDetachedFromWindow();
    }


	/**
     * Gets the delay before an ad is shown (in seconds).
	 * @return Returns the delay before an ad is shown (in seconds)
	 */
	public int getDelayTime() {
		if (delayTimeOverride != -1)
		{
			return delayTimeOverride;
		}
		else
		{
			if (currentAd != null)
			{
				return currentAd.getDelayTime();
			}
			else
			{
				return 0;
			}
		}
	}
	
	public LandingMode getForceLandingHtml()
	{
		return forceLandingHtml;
	}

	public int getIntervalTime() {
		if (intervalTimeOverride != -1)
		{
			return intervalTimeOverride;
		}
		else
		{
			if (currentAd != null)
			{
				return currentAd.getIntervalTime();
			}
			else
			{
				return 0;
			}
		}
	}

	public int getShowTime() {
		if (showTimeOverride != -1)
		{
			return showTimeOverride;
		}
		else
		{
			if (currentAd != null)
			{
				return currentAd.getShowTime();
			}
			else
			{
				return 0;
			}
		}
	}

	public void setAdType(String adType)
	{
		this.adType = adType;
	}
    public void setAnimationType(String animationType)
	{
        this.animationType = animationType;
	}

	public void setDelayTime(int delayTime)
	{
		this.delayTimeOverride = delayTime;
	}

	public void setForceLandingHtml(LandingMode mode)
	{
		forceLandingHtml = mode;
	}


	public void setIntervalTime(int intervalTime)
	{
		this.intervalTimeOverride = intervalTime;
	}


	public void setShowTime(int showTime)
	{
		this.showTimeOverride = showTime;
	}
	
	
}
