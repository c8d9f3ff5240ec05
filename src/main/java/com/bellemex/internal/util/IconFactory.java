package com.bellemex.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's icons. The SDK ships no image resources, so each icon is a plain placeholder drawn in
 * code: one solid shape per kind of icon, in a colour that tells its state apart.
 * <ul>
 * <li>close: a circle</li>
 * <li>play: a right-pointing triangle</li>
 * <li>pause: a square</li>
 * <li>expand / maximize: a diamond</li>
 * <li>minimize: a flat bar</li>
 * <li>bar backgrounds: a translucent dark rectangle filling the bitmap</li>
 * <li>anything else (a logo): a rounded rectangle</li>
 * </ul>
 * Names with the prefix "active", "pressed" or "inactive" are drawn white, blue and grey.
 */
public class IconFactory {

	private static final int SIZE = 64;

	private static final int COLOR_ACTIVE = 0xFFFFFFFF;
	private static final int COLOR_PRESSED = 0xFF3D8FE0;
	private static final int COLOR_INACTIVE = 0xFF8A8A8A;
	private static final int COLOR_MODAL = 0xFF404040;
	private static final int COLOR_BAR = 0xB0000000;

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Returns the icon for the given name, drawn once and then reused.
	 */
	public static synchronized Bitmap loadBitmap(String name) {
		Bitmap bitmap = cache.get(name);
		if (bitmap == null) {
			bitmap = drawIcon(name);
			cache.put(name, bitmap);
		}
		return bitmap;
	}

	/**
	 * A button background with the pressed icon while pressed, the inactive icon while disabled and
	 * the active icon otherwise.
	 */
	public static StateListDrawable createStateDrawableFromNames(Context context, String active,
			String pressed, String inactive) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(context.getResources(), loadBitmap(pressed)));
		drawable.addState(new int[] { -android.R.attr.state_enabled },
				new BitmapDrawable(context.getResources(), loadBitmap(inactive)));
		drawable.addState(new int[] {}, new BitmapDrawable(context.getResources(), loadBitmap(active)));
		return drawable;
	}

	private static Bitmap drawIcon(String name) {
		String key = name == null ? "" : name.toLowerCase(Locale.US);
		int color = COLOR_ACTIVE;
		if (key.startsWith("inactive")) {
			color = COLOR_INACTIVE;
			key = key.substring("inactive".length());
		} else if (key.startsWith("pressed")) {
			color = COLOR_PRESSED;
			key = key.substring("pressed".length());
		} else if (key.startsWith("active")) {
			key = key.substring("active".length());
		} else if (key.startsWith("modal")) {
			color = COLOR_MODAL;
		}

		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		float s = SIZE;
		float m = s / 4f;
		if (key.contains("bar") || key.contains("background")) {
			paint.setColor(COLOR_BAR);
			canvas.drawRect(0, 0, s, s, paint);
		} else if (key.contains("close")) {
			canvas.drawCircle(s / 2f, s / 2f, s / 2f - m / 2f, paint);
		} else if (key.contains("play")) {
			Path path = new Path();
			path.moveTo(m, m / 2f);
			path.lineTo(s - m / 2f, s / 2f);
			path.lineTo(m, s - m / 2f);
			path.close();
			canvas.drawPath(path, paint);
		} else if (key.contains("pause")) {
			canvas.drawRect(m, m, s - m, s - m, paint);
		} else if (key.contains("expand") || key.contains("maximize")) {
			Path path = new Path();
			path.moveTo(s / 2f, m / 2f);
			path.lineTo(s - m / 2f, s / 2f);
			path.lineTo(s / 2f, s - m / 2f);
			path.lineTo(m / 2f, s / 2f);
			path.close();
			canvas.drawPath(path, paint);
		} else if (key.contains("minimize")) {
			canvas.drawRect(m / 2f, s / 2f - m / 2f, s - m / 2f, s / 2f + m / 2f, paint);
		} else {
			canvas.drawRoundRect(new RectF(m / 2f, m, s - m / 2f, s - m), m / 2f, m / 2f, paint);
		}
		return bitmap;
	}
}
