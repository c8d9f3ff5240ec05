package com.bellemex.internal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adcontrol.ControlBridge;
import com.bellemex.adspace.bridge.LayoutBridge;
import com.bellemex.adspace.bridge.MediaSessionBridge;
import com.bellemex.bridge2.Defaults;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.internal.MessageBridge;
import com.bellemex.internal.browser.BrowserComponent;
import com.bellemex.internal.calendar.CalendarPlugin;
import com.bellemex.internal.camera.CameraController;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.interfaces.OnAdCloseListener;
import com.bellemex.internal.media2.AudioRpcController;
import com.bellemex.internal.media2.VideoRpcController;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.IconFactory;

/**
 * The class representing the modal view. It holds a web view and a close button
 * 
 */
@SuppressWarnings("FieldCanBeLocal")
public final class ModalAdView extends RelativeLayout
{

    /**
     * The web view in which the ad HTML will be loaded
     */
    private MraidWebView webView;

    /**
     * The close button of the view
     */
    private ImageButton closeButton;

    /**
     * Flag showing if the view is closable or not
     */
    private boolean closable = false;

    /**
     * The main interface between Javascript and Java
     */
    private BridgeValue bridge;

    /**
     * The listener that will respond to close events
     */
    private OnAdCloseListener adCloseListener;

    /**
     * The context object
     */
    private Context context;

    /**
     * The ad space configuration settings
     */
    private AdSpaceConfig adConfig;

    /**
     * The ad space this view belongs to
     */
    private AdSpace adSpace;

    /**
     * The ad space view controlling this ad
     */
    private AdSpaceView controller;

    /**
     * The main UI handler
     */
    private Handler handler;

    /**
     * Flag showing if the modal view is paused
     */
    private boolean paused = false;

    /**
     * Scroll change on the view that will trigger a web page viewable change event
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * @return the close button of the modal view
     */
    public ImageButton getCloseButton()
    {
        return this.closeButton;
    }

    /**
     * @return the web view located in the modal view
     */
    public MraidWebView getWSWebView()
    {
        return this.webView;
    }

    /**
     * The modal view constructor
     * 
     * @param adSpace
     *            the ad space object
     * @param controller
     *            the ad space view
     * @param context
     *            the parent application
     * @param adConfig
     *            the ad space configuration
     */
    public ModalAdView(AdSpace adSpace, AdSpaceView controller, Context context, AdSpaceConfig adConfig)
    {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
        this.adSpace = adSpace;
        this.controller = controller;
        initWebView();
        setCloseListener();
    }

    /**
     * Initialize objects responsible for the modal view: ImageButton and MRaidWebView. Also set the basic Bridge
     * elements required by all MRaid ads.
     * 
     */
    @SuppressWarnings("deprecation")
    private void initWebView()
    {

        handler = new Handler();
        // Full width. The height follows the web view content.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        createCloseButton();
        createWebView();

        // The close button is added before the web view, so the web view draws over it until
        // updateCloseButton brings the button to the front.
        addView(closeButton);
        addView(webView);

        createScrollListener();

        // The bridge wraps the web view. The objects and definitions registered on it are what the
        // ad's script can call.
        bridge = new BridgeValue(new WebViewRpcBridge(webView));
        bridge.registerObject("webview", webView);
        bridge.registerObject("adspace", adSpace);
        bridge.registerObject("adspaceController", controller);

        bridge.registerDefinition(VideoRpcController.createVideoDescriptor());
        bridge.registerDefinition(AudioRpcController.createAudioDescriptor());
        bridge.registerDefinition(Defaults.getBridgeDefinition());
        bridge.registerDefinition(CalendarPlugin.describe());
        bridge.registerDefinition(ControlBridge.getBridgeDefinition());
        bridge.registerDefinition(MediaSessionBridge.getBridgeDefinition());

        bridge.registerDefinition(CameraController.createCameraInterface());
        bridge.registerDefinition(LayoutBridge.getBridgeDefinition());
        bridge.registerDefinition(BrowserComponent.createDefinition());

        // Page script reaches the bridge through the global name "sdk".
        webView.addJavascriptInterface(new MessageBridge(bridge), "sdk");
    }

    private void createScrollListener()
    {
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged()
            {
                // The scroll listener can still fire after destroy() has nulled the web view.
                if (webView != null)
                {
                    setViewable(webView);
                }
            }
        };
    }

    /**
     * Creates the web view wrapper and assigns it an ID
     */
    private void createWebView()
    {
        webView = new MraidWebView(context, adConfig);
        webView.setId(1000034);
        LayoutParams webViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(webViewParams);
    }

    /**
     * Creates the button used to close the modal view
     * 
     */
    @SuppressWarnings("deprecation")
    private void createCloseButton()
    {
        closeButton = new ImageButton(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FileUtils.dpToPxCompat(context, 50), FileUtils.dpToPxCompat(context, 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButton.setLayoutParams(params);
        closeButton.setBackgroundDrawable(new BitmapDrawable(context.getResources(), IconFactory.loadBitmap("modalClose")));

        // The button starts GONE. updateCloseButton later switches only between VISIBLE and
        // INVISIBLE, so once updated the button keeps its layout space.
        closeButton.setVisibility(GONE);
    }

    /**
     * Set the close button listener so that a close action can be performed when the button is clicked
     */
    private void setCloseListener()
    {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without a listener a click does nothing.
                if (adCloseListener != null)
                {
                    adCloseListener.onAdClose();
                }
            }
        });
    }

    /**
     * Figure out if the ad is visible and notify it of the viewability state
     * 
     * @param webView
     *            the ad in question
     */
    private void setViewable(MraidWebView webView)
    {
        Rect rect = new Rect();
        getHitRect(rect);

        // getLocalVisibleRect overwrites the rect and returns true when any part of the web view
        // is on screen. The ad receives that result as its viewability.
        if (webView.getLocalVisibleRect(rect))
        {
            webView.setViewable(true);
        }
        else
        {
            webView.setViewable(false);
        }
    }

    /**
     * Updates the close button visibility and moves it on top z-index wise
     */
    public void updateCloseButton()
    {
        // The runnable runs on the handler's thread and reads closable when it runs, so a
        // setClosable made before then is applied.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (closable)
                {
                    closeButton.setVisibility(VISIBLE);
                    closeButton.bringToFront();
                }
                else
                {
                    closeButton.setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * Sets the layer type of the wrapped web view
     * 
     * @param layerType
     *            the new layer type
     * @param paint
     *            a Paint object used to composite the layer
     */
    public void setContentLayerType(int layerType, Paint paint)
    {
        if (webView != null)
        {
            webView.setLayerType(layerType, paint);
        }
    }

    /**
     * Pause the modal view (usually when the application pauses or the screen is locked)
     */
    public void pause()
    {
        // Repeated calls do nothing. The flag only changes while a web view exists, so after
        // destroy() it stays as it was.
        if (paused)
        {
            return;
        }
        if (webView != null)
        {
            paused = true;
        }
    }

    /**
     * Resume the modal view (usually when the application resumes from the background or the screen is unlocked)
     */
    public void resume()
    {
        // Mirrors pause(): repeated calls do nothing, and the flag only changes while a web view
        // exists.
        if (!paused)
        {
            return;
        }
        if (webView != null)
        {
            paused = false;
        }
    }

    /**
     * Destroy the modal view essentially pausing it and nulling all objects
     */
    public void destroy()
    {
        // Call this once. webView and bridge are null afterwards.
        webView.releaseResources();
        handler.removeCallbacksAndMessages(null);
        webView = null;
        closeButton.setBackgroundDrawable(null);
        pause();
        bridge.release();
        bridge = null;
    }

    /**
     * Fired when the modal ad is attached to a window
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so the tree observer holds no
        // listener while the view is detached.
        super.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * Called by the system on a configuration change (for example an orientation change)
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // After a rotation the new viewport is pushed to the ad through the bridge.
        LayoutBridge.sendViewport(bridge, adConfig.getViewport());
    }

    /**
     * Fired when the modal ad is detached from the window
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        super.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    public void setClosable(boolean closable)
    {
        // This only stores the flag. updateCloseButton applies it to the button.
        this.closable = closable;
    }

    /**
     * Set the ad onClose listener
     * 
     * @param adCloseListener
     *            the listener
     */
    public void setOnAdCloseListener(OnAdCloseListener adCloseListener)
    {
        this.adCloseListener = adCloseListener;
    }

}
