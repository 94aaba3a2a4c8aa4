/*
 * Adds a bottom navigation bar to the splash ad's web view screen, with back, forward, reload,
 * open-in-browser and done controls. The constructor lets the superclass build the web view, close
 * button and root layout. setupToolbar then hides the close button, pins the bar to the bottom and
 * draws a 1 dp divider above it. Both page progress and URL loads call updateNavigationButtons,
 * which fades and disables back or forward whenever the web view has no history in that direction.
 * The history, reload and open handlers do nothing while the inherited web view is null.
 */
package app.web.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ads.banner.AdOptions;
import ads.banner.AdSettings;
import ads.banner.IconAssets;

public class WebToolbar extends SplashAd {


    /**
     * Horizontal bar that holds all the controls; createToolbarLayout builds it and setupToolbar
     * adds it to the root layout.
     */
    private LinearLayout toolbarLayout;
    /**
     * Kept as fields, unlike the other buttons, so updateNavigationButtons can fade and disable
     * them; they stay null until createToolbarLayout runs, which that method checks for.
     */
    private ImageButton backButton;
    private ImageButton forwardButton;

    public WebToolbar(Context context, AdSettings settings, SplashAdCallback callback, AdOptions options) {
        super(context, settings, callback, options);
        // setupToolbar uses webView, closeButton, layout and context directly, so the superclass
        // constructor must have set them before this call.
        setupToolbar();
    }

    /**
     * Called for each URL the web view is asked to load; it refreshes the history buttons and
     * returns false, so the URL is not reported as handled here.
     */
    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        updateNavigationButtons();

        return false;
    }

    private void createToolbarLayout() {


        toolbarLayout = new LinearLayout ( context);
        // setupToolbar's divider uses a RelativeLayout.ABOVE rule that refers to this id, so
        // changing one requires changing the other.
        toolbarLayout.setId(101010101);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.setBackgroundColor( Color.parseColor("#FFFFFF"));


        // Full width and 40 dp high, anchored to the parent's bottom; setupToolbar pads the web
        // view by 41 dp to leave room for this bar plus the 1 dp divider.
        RelativeLayout.LayoutParams linLayoutParam = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.FILL_PARENT,  dpToPx(40));
        linLayoutParam.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);

        toolbarLayout.setLayoutParams(linLayoutParam);


        // One params object is shared by all four icon buttons, each a 40 dp square that matches
        // the bar height.
        LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams ( dpToPx(40), dpToPx(40));


        ShapeDrawable normalShapeDrawable = new ShapeDrawable( new RectShape());
        // Fully transparent, so unpressed buttons show the white bar behind them.
        normalShapeDrawable.getPaint().setColor( Color.parseColor( "#00000000"));


        ShapeDrawable pressedShapeDrawable = new ShapeDrawable( new RectShape());
        // Translucent tint shown only while a button is pressed.
        pressedShapeDrawable.getPaint().setColor( Color.parseColor( "#330099FF"));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed entry goes first because a StateListDrawable uses the first matching entry,
        // and the empty state set added next matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
        stateListDrawable.addState(new int[]{}, normalShapeDrawable);

        /*
         * back
         */
        backButton = new ImageButton ( context);
        backButton.setScaleType( ImageView.ScaleType.FIT_CENTER);

        backButton.setPadding(0, 0, 0, 0);
        backButton.setImageBitmap( IconAssets.getBackIcon());

        // newDrawable gives each button its own drawable instance from the shared state, since one
        // drawable can be the background of only one view.
        setButtonBackground(backButton, stateListDrawable.getConstantState().newDrawable());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The click is ignored while the web view is null or has no back history.
                if (WebToolbar.this.webView != null) {
                    if (WebToolbar.this.webView.canGoBack()) {
                        WebToolbar.this.webView.goBack();
                    }
                }
            }
        });

        /*
         * forward
         */
        forwardButton = new ImageButton ( context);
        forwardButton.setScaleType( ImageView.ScaleType.FIT_CENTER);

        forwardButton.setPadding(0, 0, 0, 0);
        forwardButton.setImageBitmap( IconAssets.getForwardIcon());

        setButtonBackground(forwardButton, stateListDrawable.getConstantState().newDrawable());

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (WebToolbar.this.webView != null) {
                    if (WebToolbar.this.webView.canGoForward()) {
                        WebToolbar.this.webView.goForward();
                    }
                }
            }
        });

        /*
         * reload
         */
        final ImageButton reloadButton = new ImageButton ( context);
        reloadButton.setScaleType( ImageView.ScaleType.FIT_CENTER);

        reloadButton.setPadding(0, 0, 0, 0);
        reloadButton.setImageBitmap( IconAssets.getReloadIcon());

        setButtonBackground(reloadButton, stateListDrawable.getConstantState().newDrawable());

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (WebToolbar.this.webView != null) {
                    WebToolbar.this.webView.reload();
                }
            }
        });

        /*
         * open in browser
         */
        final ImageButton openButton = new ImageButton ( context);
        openButton.setScaleType( ImageView.ScaleType.FIT_CENTER);

        openButton.setPadding(0, 0, 0, 0);
        openButton.setImageBitmap( IconAssets.getOpenInBrowserIcon());

        setButtonBackground(openButton, stateListDrawable.getConstantState().newDrawable());

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Opens the current page URL in an external viewer and then closes this screen;
                // the context must be an Activity, or the cast throws ClassCastException.
                if (WebToolbar.this.webView != null) {
                    final Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse( WebToolbar.this.webView.getUrl()));
                    ((Activity) WebToolbar.this.context)
                            .startActivityForResult(browserIntent, 1111);

                    WebToolbar.this.dismiss();
                }
            }
        });



        /*
         * spacer
         */
        final View spacerView = new View ( context);
        spacerView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        // Zero width with weight 1 makes the spacer take all the width left after the fixed
        // buttons, which pushes the done button to the right edge.
        final LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams(0, dpToPx(40));
        spacerLayoutParams.weight = 1;


        /**
         * done
         */
        Button doneButton = new Button ( context);
        doneButton.setText("Gotowe");
        doneButton.setTextColor( Color.parseColor("#303030"));
        doneButton.setTextSize( 20);
        doneButton.setGravity( Gravity.CENTER);


        setButtonBackground(doneButton, stateListDrawable.getConstantState().newDrawable());

        // At 100 dp it is wider than the icon buttons, to fit its text.
        final LinearLayout.LayoutParams doneLayoutParams = new LinearLayout.LayoutParams(dpToPx(100), dpToPx(40));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only closes the screen; unlike the other handlers it does not touch the web
                // view.
                WebToolbar.this.dismiss();
            }
        });

        // The add order sets the left-to-right order: the four icon buttons, then the spacer, then
        // the done button.
        toolbarLayout.addView(backButton, imageButtonLayoutParams);
        toolbarLayout.addView(forwardButton, imageButtonLayoutParams);
        toolbarLayout.addView(reloadButton, imageButtonLayoutParams);
        toolbarLayout.addView(openButton, imageButtonLayoutParams);
        toolbarLayout.addView(spacerView, spacerLayoutParams);
        toolbarLayout.addView(doneButton, doneLayoutParams);


    }

    private void updateNavigationButtons() {
        // Does nothing until the web view and both buttons exist, which is true only after
        // createToolbarLayout has run.
        if (WebToolbar.this.webView != null && WebToolbar.this.backButton != null && WebToolbar.this.forwardButton != null) {


            if (!WebToolbar.this.webView.canGoBack()) {

                // Fades the back button to 30 % opacity; every call restarts the animation, so
                // repeated calls replay the fade even when the state has not changed.
                AlphaAnimation animation = new AlphaAnimation(1.0f, /* fromAlpha */
                        0.3f
                        /* toAlpha */);

                // Without fill-after the view would jump back to full opacity when the animation
                // ends.
                animation.setFillAfter(true);

                WebToolbar.this.backButton.startAnimation(animation);

                // Disabling is what stops clicks; the alpha animation only changes how the button
                // looks.
                WebToolbar.this.backButton.setEnabled(false);
            } else {
                AlphaAnimation animation = new AlphaAnimation(0.3f, /* fromAlpha */
                        1.0f
                        /* toAlpha */);
                animation.setFillAfter(true);

                WebToolbar.this.backButton.startAnimation(animation);

                WebToolbar.this.backButton.setEnabled(true);
            }
            // Applies the same rule to the forward button, based on forward history.
            if (!WebToolbar.this.webView.canGoForward()) {
                WebToolbar.this.forwardButton.setEnabled(false);

                AlphaAnimation animation = new AlphaAnimation(1.0f, /* fromAlpha */
                        0.3f
                        /* toAlpha */);

                animation.setFillAfter(true);

                WebToolbar.this.forwardButton.startAnimation(animation);

            } else {
                AlphaAnimation animation = new AlphaAnimation(0.3f, /* fromAlpha */
                        1.0f
                        /* toAlpha */);
                animation.setFillAfter(true);
                WebToolbar.this.forwardButton.startAnimation(animation);

                WebToolbar.this.forwardButton.setEnabled(true);
            }
        }

    }


    private WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView webView,
                                          final int newProgress) {
                // Progress events arrive repeatedly during each page load, so the buttons also
                // follow history moves that shouldOverrideUrl does not see, such as the goBack and
                // goForward calls made by the buttons.
                WebToolbar.this.updateNavigationButtons();

                super.onProgressChanged(webView, newProgress);

            }
        };
    }

    private void setupToolbar() {


        // The progress listener is installed before the buttons exist; the null check in
        // updateNavigationButtons covers callbacks that arrive in between.
        webView.setWebChromeClient(createWebChromeClient());
        // Hidden; the bar's done button dismisses the screen instead.
        closeButton.setVisibility(View.GONE);
        createToolbarLayout();
        View upperLine = new View ( context);
        upperLine.setBackgroundColor( Color.parseColor("#DDDDDD"));


        RelativeLayout.LayoutParams upperLineLayoutParams = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.FILL_PARENT,  dpToPx(1));
        // Places the 1 dp divider directly above the view that has the toolbar's id.
        upperLineLayoutParams.addRule( RelativeLayout.ABOVE, 101010101);

        // Bottom padding of 41 dp equals the 40 dp bar plus the 1 dp divider, so page content is
        // not drawn under them.
        webView.setPadding( 0, 0, 0, dpToPx( 41));

        // The bottom-align and ABOVE rules take effect only if layout is a RelativeLayout.
        layout.addView( upperLine, upperLineLayoutParams);
        layout.addView( toolbarLayout);

    }
}
