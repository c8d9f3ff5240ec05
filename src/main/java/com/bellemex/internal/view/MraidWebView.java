/*
 * Hosts ad markup in a WebView and, when the view is marked MRAID compliant, drives an
 * MraidController for it. Each page start that is not about:blank creates a fresh controller, and
 * the matching page finish sends supports, screen size and max size to the page before calling
 * ready. Pixel sizes and positions are converted to dp and passed to page JavaScript as JSON
 * strings through runJavascript, which posts onto the view's handler. Clicked links are routed to
 * calendar events, external activities, or a modal browser whose shown and dismissed events are
 * relayed to the modal listener. releaseResources tears all of this down and marks the view
 * destroyed.
 */
package com.bellemex.internal.view;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellemex.AdSpace;
import com.bellemex.internal.browser.BrowserBase;
import com.bellemex.internal.browser.BrowserException;
import com.bellemex.internal.browser.BrowserFactory;
import com.bellemex.internal.browser.BrowserStateListener;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.interfaces.WSWebViewEventListener;
import com.bellemex.internal.mraid.MraidController;
import com.bellemex.internal.mraid.MraidController.Coordinate;
import com.bellemex.internal.mraid.MraidController.Dimension;
import com.bellemex.internal.mraid.MraidController.Frame;
import com.bellemex.internal.mraid.MraidController.PlacementType;
import com.bellemex.internal.mraid.MraidController.Size;
import com.bellemex.internal.mraid.MraidController.UrlState;
import com.bellemex.internal.mraid.MraidController.ViewState;
import com.bellemex.internal.permission.AndroidMFineLocationPermissionRequest;
import com.bellemex.internal.permission.ResultListener;
import com.bellemex.internal.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public final class MraidWebView extends WebView {
    private Context context;
    private ModalViewEventListener modalListener;
    private WSWebViewEventListener wsEventListener;
    private BrowserBase modalView;
    private MraidController mraid;
    private AdSpaceConfig deviceInfo;
    /**
     * Layout size in pixels from the last setSize call; getAdSize falls back to it when the ad
     * space reports zero.
     */
    private int width, height;
    /**
     * Passed to setInitialScale. It stays 0 until setSizeWithScale sets it, and setSize reuses the
     * last value.
     */
    private int scale;
    /**
     * mraidCompliant gates controller creation, the page-finish setup, and the size, position and
     * max-size updates. modalChildShowing is set when a link opens the modal browser.
     */
    private boolean mraidCompliant = false, modalChildShowing = false;
    /**
     * URL of the most recently started page; about:blank skips the MRAID setup in both page
     * callbacks.
     */
    private String currentUrl = null;
    /**
     * Created in setupWebView with the constructing thread's Looper, so every post runs on that
     * thread. Construction must therefore happen on a thread that has a Looper.
     */
    private Handler handler;
    private boolean destroyed = false;

    public MraidWebView(Context context, AttributeSet attrs, 
    		int defStyleAttr, AdSpaceConfig deviceInfo) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // deviceInfo is stored before setupWebView because the page callbacks read it.
        this.deviceInfo = deviceInfo;
        setupWebView();
    }


    public MraidWebView(Context context, AdSpaceConfig deviceInfo) {
    	this(context,null,0, deviceInfo);
    }




    /**
     * Moves y below the status bar. For example, an ad at screen y 300 with a 75 px status bar
     * reports y 225.
     */
    private int[] getAdLocation(AdSpace adSpace) {
        int[] location = { 0, 0 };
        adSpace.getLocationOnScreen(location);
        location[1] -= deviceInfo.getStatusBarHeight();
        return location;
    }


    private void notifyCalendarClicked(String startTimeSeconds, String endTimeSeconds) {
        if (wsEventListener != null) {
            wsEventListener.onCalendarAdClicked(startTimeSeconds, endTimeSeconds);
        }
    }


    /**
     * An ad space that is not yet laid out reports 0, so the last size set on this view is used in
     * its place.
     */
    private int[] getAdSize(AdSpace adSpace) {
        int[] size = { 0, 0 };
        size[0] = adSpace.getWidth();
        size[1] = adSpace.getHeight();
        if (size[0] == 0) {
            size[0] = width;
        }
        if (size[1] == 0) {
            size[1] = height;
        }
        return size;
    }

    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void configureLayer() {
    }
    
    
    private void notifyUrlLoaded() {
        if (wsEventListener != null) {
            wsEventListener.onUrlFullyLoaded();
        }
    }

    
    /**
     * A transparent background lets the host show through around the ad. JavaScript must be
     * enabled for runJavascript and the page's own mraid calls. Media may play without a user
     * gesture. resumeTimers affects every WebView in the process, not only this one.
     */
    protected void setupWebView() {
    	handler = new Handler();
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.getSettings().setLoadWithOverviewMode(true);  
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setDomStorageEnabled(true);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        
        configureLayer();
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new AdWebViewClient());
        setWebChromeClient(new AdWebChromeClient());
        resumeTimers();
        // Consuming long clicks suppresses the WebView's default long-press handling, such as text
        // selection.
        setOnLongClickListener(new BlockLongClickListener());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    
    /**
     * Holds the clicked URL until the modal browser reports it is ready, then loads it. Shown and
     * dismissed events are posted to the handler before reaching the modal listener.
     */
    private class ModalListener implements BrowserStateListener {
        private String url;


        ModalListener(String url) {
            this.url = url;
        }


        @Override
        public void onBrowserReady() {
            // modalView is the browser created in shouldOverrideUrlLoading just before this
            // listener was attached to it.
            modalView.launchUrl(url);
        }


        @Override
        public void onBrowserError(BrowserException browserException) {
        }


        @Override
        public void onBrowserShown() {
        	 handler.post(new Runnable() {
                 @Override
                 public void run() {
                     modalListener.onModalViewShown();
                 }
             });
        }


        @Override
        public void onBrowserDismissed() {
        	handler.post(new Runnable() {
                @Override
                public void run() {
                    modalListener.onModalViewDismissed();
                }
            });
        }
    }


    
    /**
     * Requires layout params to be set on this view already, since getLayoutParams returns null
     * before that. The previously stored scale is reapplied.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = this.width;
        layoutParams.height = this.height;
        setLayoutParams(layoutParams);
        setInitialScale(this.scale);
    }


    public void setSizeWithScale(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = this.width;
        layoutParams.height = this.height;
        setLayoutParams(layoutParams);
        setInitialScale(this.scale);
    }

   
    public void setState(ViewState state) {
        if (this.mraid != null) {
            this.mraid.setState(state);
        }
    }


    /**
     * Posting makes the script run on the handler's thread whatever thread calls this. Loading a
     * javascript: URL runs the script in the current page.
     */
    public synchronized void runJavascript(final String javascript) {
    	handler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:" + javascript);
            }
        });
    }

    
    /**
     * Forwards the error message and action to the controller's error event; does nothing before a
     * controller exists.
     */
    public void fireMraidEvent(String errorMessage, String action) {
        if (this.mraid != null) {
            this.mraid.fireErrorEvent(errorMessage, action);
        }
    }


    public void setViewable(boolean viewable) {
        if (this.mraid != null) {
            this.mraid.setViewable(Boolean.valueOf(viewable));
        }
    }


    /**
     * Uses the usable width and the screen height minus the status bar. For example, a 1920 px
     * screen with a 75 px status bar sends 1845 px before dp conversion. Both values are sent as
     * strings inside a quoted JSON literal.
     */
    public void updateMaxSize() {
        try {
            JSONObject maxSize = new JSONObject();
            int screenWidth = deviceInfo.getUsableWidth();
            int screenHeight = deviceInfo.getScreenHeight() - deviceInfo.getStatusBarHeight();
            maxSize.put(MraidController.sizeFieldName(Size.WIDTH),
                    String.valueOf(FileUtils.pxToDp(screenWidth,context)));
            maxSize.put(MraidController.sizeFieldName(Size.HEIGHT),
                    String.valueOf(FileUtils.pxToDp(screenHeight, context)));
            runJavascript("mraid.setMaxSize('" + maxSize.toString() + "');");
        } catch (Exception e) {
        }
    }


    public void updateSize() {
        // Sends the stored pixel width and height as they are, without dp conversion.
        if (this.mraidCompliant) {
            this.mraid.fireSizeChangeEvent(width, height);
        }
    }


    public boolean isModalChildViewShowing() {
        return modalChildShowing;
    }


    public void resetFlags() {
        mraidCompliant = false;
        modalChildShowing = false;
    }


    public void closeMraid() {
        if (mraid != null) {
            mraid.resetOrientation();
        }
    }


    /**
     * Steps run in this order: close the modal browser, stop loading, cancel queued JavaScript
     * posts, then detach both clients so no further page callbacks reach the fields nulled below.
     * Loading about:blank afterwards clears the page without running the MRAID page setup.
     */
    public void releaseResources() {
        if (modalView != null) {
            modalView.close();
        }
        
        this.stopLoading();
        handler.removeCallbacksAndMessages(null);
        setWebViewClient(null);
        setWebChromeClient(null);
        this.wsEventListener = null;
        this.modalListener = null;
        loadUrl("about:blank");
        context = null;
        deviceInfo = null;
        mraid = null;
        destroyed = true;
    }


    public boolean isDestroyed() {
        return destroyed;
    }


    /**
     * Unlike the getters below, this has no fallback, so a controller must exist, meaning a
     * compliant page has started.
     */
    public List<NameValuePair> getMraidExpandProperties() {
        return mraid.getExpandProperties();
    }


    /**
     * These getters return defaults when no controller exists: NONE, INLINE, LOADING and an empty
     * version string.
     */
    public UrlState getMraidExpandState() {
        UrlState urlState = UrlState.NONE;
        if (mraid != null) {
            urlState = mraid.getUrlState();
        }
        return urlState;
    }


    public PlacementType getMraidPlacementType() {
        PlacementType placementType = PlacementType.INLINE;
        if (mraid != null) {
            placementType = mraid.getPlacement();
        }
        return placementType;
    }


    public ViewState getMraidState() {
        ViewState viewState = ViewState.LOADING;
        if (mraid != null) {
            viewState = mraid.getState();
        }
        return viewState;
    }


    public String getSupportedMraidVersion() {
        String version = "";
        if (mraid != null) {
            version = mraid.getVersion();
        }
        return version;
    }


    public MraidController getWSMraid() {
        return mraid;
    }


    public int getWSWebViewHeight() {
        return height;
    }


    public int getWSWebViewWidth() {
        return width;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mraidCompliant) {
            updateMaxSize();
        }
    }

    
    public void setModalChildViewShowing(boolean showing) {
        modalChildShowing = showing;
    }


    public void setModalViewEventListener(ModalViewEventListener listener) {
        modalListener = listener;
    }


    public void setMraidCompliancy(boolean compliant) {
        mraidCompliant = compliant;
    }


    /**
     * The frame is in dp, with y measured below the status bar. It is sent to
     * mraid.setCurrentPosition using the Frame field names.
     */
    public void setMraidCurrentPosition(AdSpace adSpace) {
        if (mraidCompliant) {
            try {
                JSONObject position = new JSONObject();
                int[] location = { 0, 0 };
                int[] size = { 0, 0 };

                location = getAdLocation(adSpace);
                size = getAdSize(adSpace);

                position.put(MraidController.frameFieldName(Frame.X),
                        String.valueOf(FileUtils.pxToDp(location[0], context)));
                position.put(MraidController.frameFieldName(Frame.Y),
                        String.valueOf(FileUtils.pxToDp(location[1], context)));
                position.put(MraidController.frameFieldName(Frame.WIDTH),
                        String.valueOf(FileUtils.pxToDp(size[0], context)));
                position.put(MraidController.frameFieldName(Frame.HEIGHT),
                        String.valueOf(FileUtils.pxToDp(size[1], context)));

                this.runJavascript("mraid.setCurrentPosition('" + position.toString()	+ "');");
            } catch (Exception e) {
            }
        }
    }


    /**
     * Same measurement as the current position, but keyed by the Coordinate field names and sent
     * to mraid.setDefaultPosition.
     */
    public void setMraidDefaultPosition(AdSpace adSpace) {
        if (mraidCompliant) {
            try {
                JSONObject position = new JSONObject();
                int[] location = { 0, 0 };
                int[] size = { 0, 0 };

                location = getAdLocation(adSpace);
                size = getAdSize(adSpace);

                position.put(MraidController.coordinateFieldName(Coordinate.X), String.valueOf(FileUtils.pxToDp(location[0], context)));
                position.put(MraidController.coordinateFieldName(Coordinate.Y), String.valueOf(FileUtils.pxToDp(location[1], context)));
                position.put(MraidController.coordinateFieldName(Coordinate.WIDTH), String.valueOf(FileUtils.pxToDp(size[0], context)));
                position.put(MraidController.coordinateFieldName(Coordinate.HEIGHT), String.valueOf(FileUtils.pxToDp(size[1], context)));

                this.runJavascript("mraid.setDefaultPosition('" + position.toString() + "');");
            } catch (Exception e) {
            }
        }
    }


    /**
     * Requires a controller, like getMraidExpandProperties.
     */
    public void setMraidExpandProperties(String properties) {
        mraid.setExpandProperties(properties);
    }


    public void setMraidExpandState(UrlState urlState) {
        if (mraid != null) {
            mraid.setUrlState(urlState);
        }
    }


    public void setMraidPlacementType(PlacementType placementType) {
        if (this.mraid != null) {
            this.mraid.setPlacement(placementType);
        }
    }


    public void setWSWebViewEventListener(WSWebViewEventListener listener) {
        this.wsEventListener = listener;
    }
    
    
    private class AdWebViewClient extends WebViewClient {
        /**
         * Only an openInBrowser query value of "true", in any case, opens the raw URI with
         * ACTION_VIEW. Any other value leaves the URL to later handlers.
         */
        private boolean handleIntentUrl(String url) {
            boolean result = false;
            Uri uri = Uri.parse(url);
            if ((uri.getQueryParameter("openInBrowser") != null) &&
                (uri.getQueryParameter("openInBrowser").equalsIgnoreCase("TRUE"))) {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(i);
                    result = true;
            }
            
            return result;
        }


        private boolean handleCalendarUrl(String url) {
            boolean result = false;
            if (url.contains("/*SDK Calendar ")) {
                int calendarTextStart = url.lastIndexOf("/*SDK Calendar");
                String seconds = url.substring(calendarTextStart);
                seconds = seconds.replace("/*SDK Calendar ", "");
                seconds = seconds.replace("*/", "");
                String[] timeArray = seconds.split(" ");
                if (timeArray.length == 2) {
                    notifyCalendarClicked(timeArray[0], timeArray[1]);
                }

                result = true;
            }
            
            return result;
        }


        /**
         * Any scheme that does not start with "http" first gets ACTION_VIEW. Later checks replace
         * that intent: tel and telprompt dial, sms opens SENDTO, and mailto builds an email SEND
         * with the address as recipient and empty subject and body.
         */
        private boolean handleExternalUrl(String url) {
            boolean result = false;
            Uri uri = Uri.parse(url);
            Intent intent = null;
            if ((!uri.getScheme().startsWith("http")) && (!uri.getScheme().equals("https"))) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
            }
            if ((url.startsWith("tel:")) || (url.startsWith("telprompt:"))) {
                intent = new Intent(Intent.ACTION_DIAL, uri);
            }
            if (url.startsWith("sms:")) {
                intent = new Intent(Intent.ACTION_SENDTO, uri);
            }
            if (url.startsWith("mailto:")) {
                String mailTo = url.replaceFirst("mailto:", "");
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");

                if (mailTo != null) {
                    String[] email = { mailTo };
                    intent.putExtra(Intent.EXTRA_EMAIL, email);
                }

                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
            }
            if (intent != null) {
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Returning false when no activity accepts the intent lets
                    // shouldOverrideUrlLoading try the remaining handlers.
                    return result;
                }
            }
            
            result = (intent != null);
            return result;
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            // Calendar markers in subresource loads are also reported; the handled result is not
            // used here.
            handleCalendarUrl(url);
            super.onLoadResource(view, url);
        }


        @Override
        public void onPageFinished(WebView view, final String url) {
            // Setup runs in this order: supports, then screen size using the full screen, then max
            // size using usable space, then ready. This queues the size scripts before ready is
            // called. The URL-loaded notice fires for every page except about:blank, compliant or
            // not.
            if ((currentUrl == null) || (!currentUrl.equalsIgnoreCase("about:blank"))) {
                if (mraidCompliant) {
                    try {
                        mraid.updateSupports();
                    } catch (NullPointerException npe) {
                         npe.printStackTrace();
                    }
                    
                    try {
                        JSONObject screenSize = new JSONObject();
                        int screenWidth = deviceInfo.getScreenWidth();
                        int screenHeight = deviceInfo.getScreenHeight();
                        screenSize.put(MraidController.dimensionName(Dimension.WIDTH), String.valueOf(FileUtils.pxToDp(screenWidth, context)));
                        screenSize.put(MraidController.dimensionName(Dimension.HEIGHT), String.valueOf(FileUtils.pxToDp(screenHeight, context)));
                        runJavascript("mraid.setScreenSize('" + screenSize.toString() + "');");
                    } catch (Exception e) {
                    }
                    updateMaxSize();
                    mraid.ready();
                }

                notifyUrlLoaded();
            }
        }


        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // Each compliant page start replaces any earlier controller with a new one bound to
            // this view.
            currentUrl = url;
            if ((currentUrl == null) || (!currentUrl.equalsIgnoreCase("about:blank"))) {
                if (mraidCompliant) {
                    mraid = new MraidController(context, MraidWebView.this);
                }
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself. That happens for undecodable
            // URLs, links marked internalNavigation=true, and unmatched links when no modal
            // listener is set. Calendar and external checks use the decoded URL, while the
            // openInBrowser check parses the raw one.
            boolean canHandle = false;
            if (url != null) {
                String decodedUrl;
                try {
                    decodedUrl = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    return canHandle;
                }
                
                boolean internal = decodedUrl.contains("internalNavigation=true");
                if (handleCalendarUrl(decodedUrl)) {
                    canHandle = true;
                } else {
                    if (!internal) {
                        if (handleExternalUrl(decodedUrl)) {
                            canHandle = true;
                        } else if (handleIntentUrl(url)) {
                            canHandle = true;
                        } else if (modalListener != null) {
                            setModalChildViewShowing(true);
                            // The browser loads the URL only once it calls onBrowserReady on the
                            // listener attached here.
                            modalView = BrowserFactory.create(context);
                            modalView.setListener(new ModalListener(url));
                            canHandle = true;
                        }
                    }
                }
            }
            
            return canHandle;
        }
    }

    
    private class AdWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        	// From Android M on, fine location is requested at runtime. Geolocation is granted to
        	// the origin only for request code 2 when the first result is granted. Earlier
        	// versions always allow it. The last invoke argument false means the decision is not
        	// retained for later prompts.
        	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        	AndroidMFineLocationPermissionRequest.ensurePermission(context, new ResultListener() {
					@Override
					public void onRequestPermissionsResult(int requestCode,
							String[] permissions, int[] grantResults) {
						if (requestCode == 2 && grantResults.length > 0) {
							int permissionCheck = grantResults[0];
							PackageManager packageManager = context.getPackageManager();
							//check if permission was granted.
							if (permissionCheck == packageManager.PERMISSION_GRANTED) {
								callback.invoke(origin, true, false);
								return;
							}
						}
						callback.invoke(origin, false, false);
					}
					
				}, true);
        	} else {
        		callback.invoke(origin, true, false);
        	}
        }
    }
    
    
    /**
     * Consumes every long click so it never reaches the WebView's default handling.
     */
    private class BlockLongClickListener implements OnLongClickListener {
    	@Override
    	public boolean onLongClick (View v) {
    		return true;
    	}
    }

}
