/*
 * Shows a VideoPlayerView in a full-screen black dialog and, while system auto-rotate is on, turns
 * the content by accelerometer readings instead of letting the activity rotate. The constructor
 * locks the activity to its current orientation through OrientationHelper and records the locked
 * value; the first window focus moves the video view into the container, registers the sensor and
 * calls onReady. onSensorChanged flips the rotated flag and calls rotateView, which sets the
 * container's angle and lets applyDimensions swap width and height. onStop unregisters the sensor,
 * restores the activity's orientation and calls onDismissed.
 */
package com.bellemex.internal.media2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FullscreenDialog extends Dialog implements SensorEventListener {

	public interface FullscreenListener {

		void onDismissed(boolean next);

		void onReady();
	}

	RelativeLayout container;

	boolean dismissed = false;
	private int screenWidth;
	private int screenHeight;

	private VideoPlayerView videoView;

	private SensorManager sensorManager = null;

	private boolean initialized = false;

	private boolean autoRotate = true;

	private boolean rotated;

	private int orientation;

	private Context context;

	private FullscreenListener listener;

	/**
	 * context must be an Activity, because the constructor and onStop both cast it.
	 */
	public FullscreenDialog(Context context, VideoPlayerView videoView, boolean fullscreen, VideoPlayerView.PlayerEventListener eventListener, RpcDispatcher engine, FullscreenListener listener) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		this.videoView = videoView;

		videoView.setVideoHeight(0);

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		orientation = OrientationHelper.lockOrientation((Activity) context);

		int autoRotateSetting = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

		// Auto-rotate counts as on only when the setting is 1; a missing setting reads as 0, so
		// the sensor is then never registered.
		autoRotate = autoRotateSetting == 1 ? true : false;

		// Starts true for any locked value other than PORTRAIT; in the landscape branch of
		// onSensorChanged a sideways tilt then acts at once and clears it.
		rotated = orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		this.context = context;
		this.listener = listener;

		container = new RelativeLayout(context);

		container.setBackgroundColor(Color.GREEN);

		container.setBackgroundColor(Color.BLACK);

		this.setContentView(container);

	}

	private void updateScreenSize() {
		Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		disp.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;
	}

	/**
	 * true sizes the container to the screen; false sizes it height by width and shifts it by half
	 * the difference so that, turned 90 degrees about its centre, it sits on the screen's centre.
	 * For a 1080 by 1920 screen the container becomes 1920 by 1080 with translation -420, 420.
	 */
	private void applyDimensions(boolean landscape) {
		if (landscape) {
			container.setTranslationX(0);
			container.setTranslationY(0);
			if (videoView != null) {
				videoView.fitVideoSize(screenWidth, screenHeight);
				videoView.requestLayout();
			}
			container.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
		} else {
			container.setTranslationX((screenWidth - screenHeight) / 2);
			container.setTranslationY((screenHeight - screenWidth) / 2);
			if (videoView != null) {
				videoView.fitVideoSize(screenHeight, screenWidth);
				videoView.requestLayout();
			}
			container.setLayoutParams(new FrameLayout.LayoutParams(screenHeight, screenWidth));
		}
	}

	// Rotates the content relative to the locked activity orientation.
	@SuppressLint("NewApi")
	private void rotateView(boolean landscape, boolean left) {

		// landscape is the wanted content orientation and left the tilt direction; with a PORTRAIT
		// lock a left landscape tilt gives -90 degrees and swapped sizes. Locks other than
		// PORTRAIT, LANDSCAPE and REVERSE_LANDSCAPE match no branch and only request layout.
		if (landscape) {
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				if (left) {
					container.setRotation(-90);
				} else {
					container.setRotation(90);
				}
				applyDimensions(false);
			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					if (left) {
						container.setRotation(180);
					} else {
						container.setRotation(0);
					}
				} else {
					if (left) {
						container.setRotation(0);
					} else {
						container.setRotation(180);
					}
				}
				applyDimensions(true);
			}
		} else {
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

				if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					if (left) {
						container.setRotation(-90);
					} else {
						container.setRotation(90);
					}
				} else {
					if (left) {
						container.setRotation(90);
					} else {
						container.setRotation(-90);
					}
				}

				applyDimensions(false);

			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				if (left) {
					container.setRotation(180);
				} else {
					container.setRotation(0);
				}

				applyDimensions(true);
			}

		}
		container.requestLayout();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			if (y < 0) {
				y *= -1;
			}
			if (x < 0) {
				x *= -1;
			}

			// diff is the gap between |x| and |y| in m/s²; below 4 nothing happens, so x 7, y 2
			// (diff 5) turns the content, while x 5, y 3 (diff 2) near a diagonal does not.
			float diff = x - y;

			if (diff < 0) {
				diff *= -1;
			}

			// Only react once the device is clearly tilted towards one axis.
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				if (!(diff < 4)) {
					if (x > y) {
						// The flag makes each change fire once: with a PORTRAIT lock it is set on
						// a sideways tilt and cleared on an upright one.
						if (rotated == false) {
							rotated = true;

							// The sign of the raw reading, lost to the absolute values above,
							// picks the direction: negative x means left.
							if (event.values[0] < 0) {
								rotateView(true, true);
							} else {
								rotateView(true, false);
							}
						}
					} else {
						if (rotated) {

							rotated = false;

							if (event.values[1] < 0) {
								rotateView(false, true);
							} else {
								rotateView(false, false);
							}
						}
					}
				}
			} else {
				if (!(diff < 4)) {
					if (x > y) {
						if (rotated) {

							rotated = false;

							if (event.values[0] < 0) {
								rotateView(true, true);
							} else {
								rotateView(true, false);
							}
						}
					} else {
						if (rotated == false) {
							rotated = true;

							if (event.values[1] < 0) {
								// With a landscape lock the y sign maps the other way, negative y
								// giving left false.
								rotateView(false, false);
							} else {
								rotateView(false, true);
							}
						}
					}
				}
			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		this.getWindow().setBackgroundDrawableResource(android.R.color.black);
	}

	@Override
	protected void onStop() {
		if (autoRotate) {
			sensorManager.unregisterListener(this);
		}

		// Restores whatever the latest lockOrientation call saved, since that value is held in one
		// static field.
		OrientationHelper.restoreOrientation((Activity) context);

		listener.onDismissed(dismissed);

		super.onStop();
	}

	/**
	 * Runs on every focus change: the screen size and close listener are refreshed each time,
	 * while moving the view, registering the sensor and calling onReady happen only on the first
	 * call.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		updateScreenSize();

		isShowing();

		videoView.setDialogCloseListener(new VideoPlayerView.DialogCloseListener() {

			@Override
			public void onClose() {
				videoView.fitVideoSize(screenWidth, screenHeight);
			}
		});

		try {
			if (initialized == false) {
				initialized = true;

				// The view must leave its old parent before addView, which otherwise throws
				// IllegalStateException; that exception is caught and printed below.
				ViewGroup parent = (ViewGroup) videoView.getParent();
				if (parent != null) {
					parent.removeView(videoView);
				}

				container.addView(videoView);
				videoView.initViews();
				if (autoRotate) {
					sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

				}

				listener.onReady();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

}
