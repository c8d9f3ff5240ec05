/*
 * Shows web content in a full-window translucent dialog, either as an in-app browser or as a
 * holder for a view moved in from elsewhere. Browser mode builds a root layout with a web view, a
 * bottom control bar and a corner close button; loadUrl or loadUrlWithSize shows the dialog, loads
 * the page and applies the visibility flags set beforehand. Visibility and navigation updates are
 * posted through one Handler. Every close path (close buttons, back key, menu action) only calls
 * the DialogListener's close method, and the dialog does not dismiss itself from them. Attaching
 * to a window begins a ModalTracker modal and dismiss ends it unless events are suppressed.
 */
package com.bellemex.internal.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellemex.internal.ad.ModalTracker;
import com.bellemex.internal.interfaces.ModalViewEventListener;
import com.bellemex.internal.mraid.DialogListener;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.IconFactory;

import java.util.Arrays;

public final class BrowserDialog extends Dialog {
	
	/**
	 * Both flags are read only inside runnables posted by updateCloseButton and refreshControlBar,
	 * so they must be set before those posts run; loadUrl and loadUrlWithSize set the close flag
	 * themselves, while the control bar flag comes only from setControlBarVisible.
	 */
	private boolean closeButtonVisible = false;
	private boolean controlBarVisible = false;
	
	private Context context;
	/**
	 * When true, notifyShown and notifyDismissed skip ModalTracker but still call the event
	 * listener.
	 */
	private boolean suppressEvents = false;

	/**
	 * Close button to be injected over content views.
	 */
	private ImageButton closeButton;

	/**
	 * RelativeLayout child of the RootLayout, containing all the control bar components.
	 */
	private RelativeLayout controlBar;
	private ImageButton backButton;
	private ImageButton refreshButton;
	private ImageButton forwardButton;
	private ImageButton browserCloseButton;
	private ImageButton menuButton;
	private ProgressBar progressBar;

	/**
	 * Event listener for the modal view.
	 */
	private ModalViewEventListener eventListener;
	/**
	 * Receives every close request: both close buttons, the back key and the menu's
	 * open-in-browser action call its close method, and dismiss reports to it before and after the
	 * window goes.
	 */
	private DialogListener closeListener;
	private WebView webView;
	private RelativeLayout rootLayout;
	/**
	 * Bound to the looper of the thread that constructs the dialog; all posted UI work runs there,
	 * and release drops anything still queued.
	 */
	private Handler handler;


	public BrowserDialog(final Context context, final boolean isInterstitial) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		handler = new Handler();
		// Interstitial dialogs never build rootLayout, the web view or the control bar, so
		// loadUrl, loadUrlWithSize and the web view getters need a non-interstitial dialog;
		// showWithView builds its own container and close button and works in both modes.
		if(!isInterstitial)
		{
			initDialog();
		}
		else
		{
			setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Acts on the key release rather than the press, so one back tap asks the
					// listener to close once; returning true consumes every key the dialog
					// receives, so none reaches the default handling.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (closeListener != null) {
								closeListener.close();
							}
							break;
						}
					}
					return true;
				}
			});
		}
	}

	private void initDialog()
	{
		// createRootLayout resets this to false, so the dialog ends up non-cancelable and the back
		// key is left to the key listener from attachListeners.
		setCancelable(true);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// The views must exist before attachListeners, which sets click handlers on them.
		createRootLayout();
		attachListeners();
	}

	private void createRootLayout() {
		setCancelable(false);
		rootLayout = new RelativeLayout(context);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(p);
		createCloseButton();
		createControlBar();
		createWebView();
		// Child order sets drawing order: the web view, added last, draws on top, which is why
		// refreshControlBar and updateCloseButton call bringToFront when showing the bar or
		// button.
		rootLayout.addView(controlBar);
		rootLayout.addView(closeButton);
		rootLayout.addView(webView);
	}

	private void refreshControlBar()
	{
		// Posted, so it runs after the show and setContentView calls in loadUrl have returned,
		// reading controlBarVisible at that moment.
		handler.post(new Runnable() {

			public void run() {
				if(controlBarVisible)
				{
					controlBar.setVisibility(View.VISIBLE);
					updateNavigationButtons();
					controlBar.bringToFront();
				}
				else
				{
					// GONE rather than INVISIBLE also takes the bar out of layout.
					controlBar.setVisibility(View.GONE);
				}
			}
		});

	}

	private void createCloseButton() {
		closeButton = new ImageButton(context);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				FileUtils.dpToPxCompat(context, 50), FileUtils.dpToPxCompat(
						context, 50));
		// Pinned to the top-right corner at the size returned by FileUtils.dpToPxCompat for 50; it
		// starts INVISIBLE until updateCloseButton shows it.
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButton.setLayoutParams(p);
		closeButton.setBackgroundDrawable(new BitmapDrawable(context
				.getResources(), IconFactory.loadBitmap("modalClose")));
		closeButton.setVisibility(View.INVISIBLE);
	}

	private void createControlBar()
	{
		controlBar = new RelativeLayout(context);
		// This id is the anchor for the web view's ABOVE rule in createWebView.
		controlBar.setId(700100);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, FileUtils
				.dpToPxCompat(context, 44));
		// Spans the full width along the bottom, with the height FileUtils.dpToPxCompat gives for
		// 44.
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		controlBar.setLayoutParams(p);
		controlBar.setBackgroundDrawable(new BitmapDrawable(context
				.getResources(), IconFactory
				.loadBitmap("normalBrowserControlbarBackground")));

		// The children are chained by id: back at the left edge, forward RIGHT_OF back (700102),
		// refresh RIGHT_OF forward (700103), the progress bar RIGHT_OF refresh (700101); close
		// sits at the right edge and menu LEFT_OF close (700104). Left to right that reads back,
		// forward, refresh, spinner, then menu and close.
		controlBar.addView(createBackButton());
		controlBar.addView(createRefreshButton());
		controlBar.addView(createForwardButton());
		controlBar.addView(createProgressBar());
		controlBar.addView(createBrowserCloseButton());
		controlBar.addView(createMenuButton());
		// Starts INVISIBLE; refreshControlBar sets its final state after a URL is loaded.
		controlBar.setVisibility(View.INVISIBLE);
	}

	private ImageButton createBackButton()
	{
		backButton = new ImageButton(context);
		backButton.setId(700102);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(
						context, 60));
		p.setMargins(0, 0, 10, 0);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		backButton.setLayoutParams(p);
		backButton.setBackgroundDrawable(IconFactory
				.createStateDrawableFromNames(context, "normalBrowserBack",
						"pressedBrowserBack", "disabledBrowserBack"));
		return backButton;
	}

	private ImageButton createForwardButton()
	{
		forwardButton = new ImageButton(context);
		forwardButton.setId(700103);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(
						context, 60));
		p.setMargins(10, 0, 10, 0);
		p.addRule(RelativeLayout.RIGHT_OF, 700102);
		forwardButton.setLayoutParams(p);
		forwardButton.setBackgroundDrawable(IconFactory
				.createStateDrawableFromNames(context, "normalBrowserForward",
						"pressedBrowserForward", "disabledBrowserForward"));
		return forwardButton;
	}

	private ImageButton createBrowserCloseButton()
	{
		browserCloseButton = new ImageButton(context);
		browserCloseButton.setId(700104);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(
						context, 60));
		p.setMargins(10, 0, 10, 0);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		browserCloseButton.setLayoutParams(p);
		browserCloseButton.setBackgroundDrawable(IconFactory
				.createStateDrawableFromNames(context, "normalBrowserClose",
						"pressedBrowserClose", "disabledBrowserClose"));
		return browserCloseButton;
	}

	private ImageButton createMenuButton()
	{
		menuButton = new ImageButton(context);
		menuButton.setId(700105);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(
						context, 60));
		p.setMargins(10, 0, 10, 0);
		p.addRule(RelativeLayout.LEFT_OF, 700104);
		menuButton.setLayoutParams(p);
		menuButton.setBackgroundDrawable(IconFactory
				.createStateDrawableFromNames(context, "normalBrowserMenu",
						"pressedBrowserMenu", "disabledBrowserMenu"));
		return menuButton;
	}

	private ImageButton createRefreshButton()
	{
		refreshButton = new ImageButton(context);
		refreshButton.setId(700101);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(
						context, 60));
		p.setMargins(10, 0, 10, 0);
		p.addRule(RelativeLayout.RIGHT_OF, 700103);
		refreshButton.setLayoutParams(p);
		refreshButton.setBackgroundDrawable(IconFactory
				.createStateDrawableFromNames(context, "normalBrowserRefresh",
						"pressedBrowserRefresh", "disabledBrowserRefresh"));
		return refreshButton;
	}

	private ProgressBar createProgressBar()
	{
		// Uses the platform's default spinner style; onPageStarted and onPageFinished toggle its
		// visibility rather than setting a progress value.
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyle);
		progressBar.setId(700106);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				FileUtils.dpToPxCompat(context, 60), FileUtils.dpToPxCompat(
						context, 60));
		p.setMargins(10, 10, 10, 10);
		p.addRule(RelativeLayout.RIGHT_OF, 700101);
		progressBar.setLayoutParams(p);

		return progressBar;
	}

	private void attachListeners() {
		// showWithView later replaces closeButton with a new instance and gives that one its own
		// close handler.
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (closeListener != null) {
					closeListener.close();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Navigation runs on the handler's thread; updateNavigationButtons here gives an
				// immediate state, and onPageFinished updates it again once the page loads.
				handler.post(new Runnable() {

					public void run() {
						if (webView.canGoBack()) {
							webView.goBack();
							updateNavigationButtons();
						}
					}
				});
			}
		});
		forwardButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				handler.post(new Runnable() {

					public void run() {
						if (webView.canGoForward()) {
							webView.goForward();
							updateNavigationButtons();
						}
					}
				});
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				handler.post(new Runnable() {

					public void run() {
						// Reloading fires onPageStarted, which disables this button until
						// onPageFinished.
						webView.reload();
					}
				});
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				handler.post(new Runnable() {

					public void run() {
						// A fresh popup and list are built on every tap; the only entry, at
						// position 0, hands the current page to another app.
						LinearLayout linearLayout = new LinearLayout(context);
						linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

						linearLayout.setBackgroundColor(Color.GRAY);

						ListView choices = new ListView(context);
						String[] items = { "open in browser" };
						ArrayAdapter<?> adapter =  new MenuAdapter(context, android.R.layout.simple_list_item_1, items);
						choices.setAdapter(adapter);
						choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent,
									View itemClicked, int position, long id) {
								switch (position) {
								case 0:
									handler.post(new Runnable() {

										public void run() {
											// Opens the current URL with ACTION_VIEW, then asks
											// the close listener to close the dialog.
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
											context.startActivity(intent);
											if (closeListener != null) {
												closeListener.close();
											}
										}
									});
									break;
								}
							}
						});
						linearLayout.addView(choices);

						int[] XY = new int[2];
						menuButton.getLocationOnScreen(XY);

						PopupWindow pw = new PopupWindow(context);
						pw.setContentView(linearLayout);
						pw.setAnimationStyle(android.R.anim.slide_in_left);
						// The width 350 and the offset 60 are raw pixels, not scaled by density;
						// the popup's top-left is placed 60 pixels above the menu button's
						// top-left on screen.
						pw.setWidth(350);
						pw.setHeight(LayoutParams.WRAP_CONTENT);
						// Focusable so the popup takes key and touch input.
						pw.setFocusable(true);

						BitmapDrawable background = new BitmapDrawable();

						pw.setBackgroundDrawable(background);
						pw.showAtLocation(menuButton, Gravity.NO_GRAVITY, XY[0], XY[1]-60);
					}
				});

			}
		});
		browserCloseButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.close();
				}
			}
		});
		// Gives the browser mode the same back-on-release behaviour that the constructor sets for
		// interstitials.
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (closeListener != null) {
							closeListener.close();
						}
						break;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Internal utility method for creating a web view for the modal.
	 */
	@SuppressWarnings("deprecation")
	private void createWebView() {
		webView = new WebView(context);
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Sits above the control bar, anchored by its id 700100; loadUrlWithSize later swaps these
		// params out.
		p.addRule(RelativeLayout.ABOVE, 700100);
		webView.setLayoutParams(p);
		// JavaScript, DOM storage and geolocation are turned on for pages loaded here.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);

		webView.setWebChromeClient(new BrowserChromeClient());
		webView.setWebViewClient(new WebViewClient()
		{

			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				refreshButton.setEnabled(true);
				progressBar.setVisibility(View.INVISIBLE);
				updateNavigationButtons();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// While a page loads, refresh is disabled and the spinner shown; onPageFinished
				// reverses both and syncs back and forward with the new history.
				refreshButton.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
			}

			// http and https links load in this web view. Any other scheme goes to the system as
			// ACTION_VIEW, and a link no installed app handles is ignored. Returning true means the
			// WebView never loads a URL itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri webUri = Uri.parse(url);
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// the page stays as it is
					}
				}

				return true;
			}
		});
	}

	/**
	 * Called from onAttachedToWindow, so it runs each time the window attaches; notifyDismissed is
	 * its counterpart from dismiss, and the two keep ModalTracker's begin and end paired as long
	 * as suppressEvents stays unchanged.
	 */
	private void notifyShown() {
		if (!suppressEvents) {
			ModalTracker.getInstance().beginModal();
		}
		if (eventListener != null) {
			eventListener.onModalViewShown();
		}
	}

	private void notifyDismissed() {
		if (!suppressEvents) {
			ModalTracker.getInstance().endModal();
		}
		if (eventListener != null) {
			eventListener.onModalViewDismissed();
		}
	}

	private android.view.ViewGroup.LayoutParams createFullScreenParams() {
		return new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Reads the web view's history and changes views, so it must run on the UI thread; its callers
	 * are handler posts and WebViewClient callbacks.
	 */
	void updateNavigationButtons()
	{
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
	}

	/**
	 * Moves contentView out of its current parent into a new full-window container, leaving a
	 * snapshot image where it was, and adds a fresh close button on top; it does not touch
	 * rootLayout.
	 */
	public void showWithView(final View contentView, final RelativeLayout.LayoutParams params) {
		RelativeLayout r = new RelativeLayout(context);
		r.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		createCloseButton();
		closeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.close();
				}
			}
		});
		final ViewSnapshotHelper helper = new ViewSnapshotHelper();
		helper.transferWithSnapshot(contentView, r, context, params);
		// Added after the content so it draws above it; updateCloseButton then applies
		// closeButtonVisible, which the caller sets with setCloseButtonVisible beforehand.
		r.addView(closeButton);
		updateCloseButton();

		setContentView(r);
		r.requestLayout();

		show();
	}

	public void setEventListener(final ModalViewEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setCloseListener(final DialogListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Shows a fixed-size, non-scrolling page: for example width 320 and height 50 gives a web view
	 * of exactly 320 by 50 pixels at the top-left of rootLayout, since the new params drop the
	 * ABOVE rule.
	 */
	public void loadUrlWithSize(final String url, final int width, final int height, final boolean closeButtonVisible) {
		show();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes only ACTION_MOVE, so drags never reach the web view while taps and
				// presses still do.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		webView.loadUrl(url);
		setContentView(rootLayout);
		this.closeButtonVisible = closeButtonVisible;
		// After the content is set, the window is sized to full screen so rootLayout covers it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		updateCloseButton();
		refreshControlBar();
	}

	/**
	 * Same sequence as loadUrlWithSize, but keeps the web view's full-size params above the
	 * control bar and its normal scrolling and touch handling.
	 */
	public void loadUrl(final String url, final boolean closeButtonVisible) {
		show();
		webView.loadUrl(url);
		setContentView(rootLayout);
		this.closeButtonVisible = closeButtonVisible;
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		updateCloseButton();
		refreshControlBar();
	}

	public void setCloseButtonVisible(final boolean visible) {
		closeButtonVisible = visible;
	}


	/**
	 * Fills XY[0] and XY[1] with the web view's screen position; the array must have at least two
	 * elements.
	 */
	public void getWebViewLocation(final int[] XY) {
		webView.getLocationOnScreen(XY);
	}

	public void updateCloseButton() {
		// Posted, so visibility changes on the handler's thread after the caller's current work;
		// bringToFront is needed because the web view was added after the button in rootLayout.
		handler.post(new Runnable() {

			public void run() {
				if (closeButtonVisible) {
					closeButton.setVisibility(View.VISIBLE);
					closeButton.bringToFront();
				} else {
					closeButton.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public void setControlBarVisible(final boolean visible) {
		controlBarVisible = visible;
	}

	/**
	 * Returns 0 until the web view has been laid out.
	 */
	public int getWebViewWidth() {
		return webView.getWidth();
	}
	
	public void setSuppressEvents(final boolean suppress) {
		suppressEvents = suppress;
	}
	
	public int getWebViewHeight() {
		return webView.getHeight();
	}

	@Override
	public void dismiss() {
		// Listener order is onDialogClosed, then the window is dismissed, then onDismiss; without
		// a listener only the window goes. notifyDismissed follows either way.
		if(closeListener!=null)
		{
			closeListener.onDialogClosed(this);
			super.dismiss();
			closeListener.onDismiss(this);
		}
		else
		{
			super.dismiss();
		}
		
		notifyDismissed();
	}

	public void release() {
		// Drops queued visibility and navigation posts so none touches views after release, and
		// clears the listeners so the dismiss below takes the branch without callbacks;
		// ModalTracker is still ended unless events are suppressed.
		handler.removeCallbacksAndMessages(null);
		setOnDismissListener(null);
		closeListener = null;
		eventListener = null;
		if (webView != null) {
			// With the clients detached before the blank page loads, onPageStarted and
			// onPageFinished no longer touch the control bar.
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			webView.loadUrl("about:blank");
		}
		dismiss();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		notifyShown();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void show() {
		super.show();
	}


	/**
	 * Sets each row's text view to 60 pixels high and full width; rows whose text view has no
	 * layout params keep their default size.
	 */
	private class MenuAdapter extends ArrayAdapter<String> {
		public MenuAdapter(Context context, int textViewResourceId,
				String[] strings) {
			super(context, textViewResourceId, Arrays.asList(strings));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textview = view.findViewById(android.R.id.text1);

			android.view.ViewGroup.LayoutParams params = textview.getLayoutParams();
			if(params!=null)
			{
				params.height = 60;
				params.width = LayoutParams.MATCH_PARENT;
			}	

			return view;
		}
	}

	/**
	 * Passes progress on to the default client only; the spinner is driven by page start and
	 * finish instead.
	 */
	private class BrowserChromeClient extends WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}
	}
}
