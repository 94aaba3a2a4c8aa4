/*
 * Reports whether a SplashAd loaded or failed; a failure also passes a SplashAdResult.
 */
package app.web.toolbar;

public interface SplashAdCallback {

	void onSplashLoaded(SplashAd splashAd);
	void onSplashFailed(SplashAd splashAd, SplashAdResult result);
}
