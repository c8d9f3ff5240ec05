/*
 * Builds a splash dialog around the ad view switcher and drives it through its life.
 * createAdDialog sizes the switcher and the ad view, loads the ad HTML, and returns the dialog
 * still marked dismissed; the dialog is shown only when the web view reports the page fully
 * loaded. While the splash is closing and once it has closed, the splash listener sends position
 * and lifecycle notifications; on close it also detaches the switcher and asks the controller to
 * set up its views again.
 */
package com.bellemex.view2;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bellemex.AdResponse;
import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.model.ViewRect;
import com.bellemex.internal.interfaces.WSSplashListener;
import com.bellemex.internal.interfaces.WSWebViewEventListener;
import com.bellemex.internal.layout.Geometry;
import com.bellemex.internal.mraid.MraidController;
import com.bellemex.internal.view.ModalAdView;
import com.bellemex.internal.view.SplashDialog;

public class AdViewBuilder {

    private SplashDialog adDialog;
    private final AdSpaceView controller;
    private final ViewSwitcher viewSwitcher;

    public AdViewBuilder(AdSpaceView controller, ViewSwitcher viewSwitcher) {
        this.controller = controller;
        this.viewSwitcher = viewSwitcher;
    }
    public SplashDialog createAdDialog(){
        controller.removeSwitcher(viewSwitcher);
        adDialog = new SplashDialog(controller.getContext());
        AdResponse response = controller.getState().getAdSpaceResponse();
        // Auto-dismiss is on only when the response has no content.
        adDialog.setAutoDismiss(!response.hasContent());

        // The update frequency is scaled by 1000, so 30 becomes 30000.
        adDialog.setDisplayDuration(response.getUpdateFrequency() * 1000);
        adDialog.setSplashListener(new SplashEventListener(controller));
        // The dialog stays marked dismissed until onUrlFullyLoaded shows it and clears the flag.
        adDialog.setDismissed(true);
        // The default height string must parse as an integer, or NumberFormatException ends the
        // build.
        int defaultHeight = Integer.parseInt(controller.getState().getScriptEngine().getDefaultHeight());
        // One params object, full parent width and default height, is set on both the switcher and
        // the ad view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);

        viewSwitcher.setLayoutParams(layoutParams);
        ModalAdView splashAdView = controller.getCurrentAdView();
        splashAdView.setLayoutParams(layoutParams);
        splashAdView.getWSWebView().setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Relative URLs in the HTML resolve against the base URL, and about:blank is the history
        // URL.
        splashAdView.getWSWebView().loadDataWithBaseURL("http://engine.adserver.example", controller.getState().getHtml(), "text/html", "utf-8", "about:blank");
        Geometry geometry = controller.getState().getGeometry();
        controller.applyGeometry(geometry);
        controller.requestLayoutAll();
        controller.notifyAdShowing();
        // Arguments go offset X, offset Y, then layout Y before layout X; the other notify calls
        // here keep the same order.
        controller.notifyResize(geometry.getOffsetX(),geometry.getOffsetY(),controller.getState().getAdSpaceLayout().getY(),controller.getState().getAdSpaceLayout().getX());
        // A view that still has a parent cannot be added to another, so setContentView would throw
        // without this step.
        removeFromParent();
        adDialog.setContentView(viewSwitcher);
        WebViewEventListener webViewEventListener = new WebViewEventListener();
        splashAdView.getWSWebView().setWSWebViewEventListener(webViewEventListener);
        splashAdView.getWSWebView().setModalViewEventListener(controller.createModalListener());
        return adDialog;
    }
    /**
     * Detaches the switcher from the ViewGroup that holds it; does nothing when it has no parent.
     */
    protected void removeFromParent() {
        if (viewSwitcher.getParent() != null) {
            ((ViewGroup) viewSwitcher.getParent()).removeView(viewSwitcher);
        }
    }
    /**
     * Non-static, so it reads the builder's current adDialog field when the event arrives.
     */
    private class WebViewEventListener implements WSWebViewEventListener {

        @Override
        public void onUrlFullyLoaded() {
            // adDialog is null until createAdDialog runs, so an earlier load event is ignored.
            if (adDialog != null) {
                try {
                    ModalAdView modalAdView = controller.getCurrentAdView();
                    modalAdView.getWSWebView().setMraidPlacementType(MraidController.PlacementType.INTERSTITIAL);
                    // From Lollipop on, the content layer type is set to none before the dialog is
                    // shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        modalAdView.setContentLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    // Showing comes before clearing the dismissed flag and before the size and
                    // position updates that follow.
                    adDialog.show();
                    adDialog.setDismissed(false);
                    controller.applySizeFromConfig();
                    Geometry geometry = controller.getState().getGeometry();
                    ViewRect rect = controller.getState().getAdSpaceLayout();
                    controller.notifyAdMoved(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
                    controller.notifyAdHiding();
                    // MRAID positions are set and the size updated only when both the web view's
                    // MRAID object and the controller's MRAID controller exist.
                    if (modalAdView.getWSWebView().getWSMraid() != null && controller.getMraidController() != null) {
                        modalAdView.getWSWebView().setMraidCurrentPosition(controller.getAdSpace());
                        modalAdView.getWSWebView().setMraidDefaultPosition(controller.getAdSpace());
                        modalAdView.getWSWebView().updateSize();
                    }

                } catch (Exception ex) {}
            }
        }

        @Override
        public void onCalendarAdClicked(String title, String description) {
            controller.addCalendarEvents(title, description);
        }


    }
    /**
     * Uses its own controller field, which createAdDialog sets to the same controller.
     */
    private class SplashEventListener implements WSSplashListener {
        private AdSpaceView controller;
        public SplashEventListener(AdSpaceView controller) {
            this.controller = controller;
        }
        @Override
        public void onSplashClosed() {
            Geometry geometry = controller.getState().getGeometry();
            ViewRect rect = controller.getState().getAdSpaceLayout();
            controller.notifyAdPlacement(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());
            controller.notifyAdClosed();
            controller.notifyAdDismissed();
            // Detaches the switcher from the dialog's content before setupViews is called.
            removeFromParent();
            controller.setupViews();
        }

        @Override
        public void onSplashClosing() {

            // Runs started, then opened, then the layout notification with the current geometry
            // and layout.
            controller.notifyAdStarted();
            controller.notifyAdOpened();
            Geometry geometry = controller.getState().getGeometry();
            ViewRect rect = controller.getState().getAdSpaceLayout();
            controller.notifyAdLayout(geometry.getOffsetX(), geometry.getOffsetY(), rect.getY(), rect.getX());

        }
    }
}
