/*
 * Shows a full-screen, non-cancelable splash window that can hide itself after a delay and reports
 * closing to a WSSplashListener. When autoDismiss is set, onStart schedules hideRunnable after
 * displayDuration, or after 3000 ms when that is 0, while scheduleHide posts the same runnable
 * after a fixed 3000 ms. cancelHide, dismissNow and dismissIfShowing remove the pending runnable.
 * dismiss posts onSplashClosing and detaching from the window posts onSplashClosed, and both read
 * the listener when they run.
 */
package com.bellemex.internal.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bellemex.internal.interfaces.WSSplashListener;

public final class SplashDialog extends Dialog {

	private Handler handler;
	private Runnable hideRunnable = new Runnable() {

		public void run() {
			// Exceptions from hiding or dismissing are ignored, so onSplashHidden still runs.
			try {
				hide();
				dismiss();
			} catch (final Exception e) {

			}
			onSplashHidden();
		}
	};
	/**
	 * 0 stands for the 3000 ms default applied in onStart: 0 becomes 3000, while 5000 stays 5000.
	 */
	private int displayDuration = 0;
	private boolean autoDismiss = false;
	private boolean dismissed = false;
	private WSSplashListener splashListener;

	public SplashDialog(final Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		initWindow();
	}

	private void initWindow() {
		handler = new Handler();
		this.setCancelable(false);
		final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(wmlp);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setWindowAnimation();
	}

	private void setWindowAnimation() {
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Toast;
	}

	private void onSplashHidden() {
	}

	public void scheduleHide() {
		handler.postDelayed(hideRunnable, 3000);
	}

	public void setDisplayDuration(final int displayDuration) {
		this.displayDuration = displayDuration;
	}

	public void setSplashListener(final WSSplashListener splashListener) {
		this.splashListener = splashListener;
	}

	public void setAutoDismiss(final boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public void cancelHide() {
		handler.removeCallbacks(hideRunnable);
	}

	public void setDismissed(final boolean dismissed) {
		this.dismissed = dismissed;
	}

	public void dismissNow() {
		handler.removeCallbacks(hideRunnable);
		dismiss();
	}

	public void dismissIfShowing() {
		// Runs if the dismissed flag is set or the dialog is showing; the listener is cleared
		// first, so the posted closing and closed callbacks find null and neither fires.
		if (isDismissed() || isShowing()) {
			handler.removeCallbacks(hideRunnable);
			setSplashListener(null);
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Posted, so onSplashClosing runs after super.dismiss has returned.
		handler.post(new Runnable() {

			public void run() {
				if (splashListener != null) {
					splashListener.onSplashClosing();
				}
			}
		});
		super.dismiss();
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public int getDisplayDuration() {
		return displayDuration;
	}

	@Override
	public void onDetachedFromWindow() {
		handler.post(new Runnable() {

			public void run() {
				if (splashListener != null) {
					splashListener.onSplashClosed();
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		setDisplayDuration(displayDuration == 0 ? 3000 : displayDuration);
		if (isAutoDismiss()) {
			handler.postDelayed(hideRunnable, getDisplayDuration());
		}
	}
	
	@Override
	public void setContentView(View view) {
		// Window features must be requested before content is set, so the request comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}
}
