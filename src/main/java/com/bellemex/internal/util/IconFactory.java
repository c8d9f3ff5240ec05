package com.bellemex.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's icons, read from the PNG file of the icon's name beside this class on the class path
 * (name.png). Each is a plain placeholder: one solid shape per kind of icon, in a colour that tells
 * its state apart.
 * <ul>
 * <li>close: a circle</li>
 * <li>play / forward: a right-pointing triangle</li>
 * <li>back: a left-pointing triangle</li>
 * <li>pause: a square</li>
 * <li>expand / maximize / refresh: a diamond</li>
 * <li>minimize / menu: a flat bar</li>
 * <li>bar backgrounds: a translucent dark rectangle filling the bitmap</li>
 * <li>anything else (a logo): a rounded rectangle</li>
 * </ul>
 * Names with the prefix "active" or "normal", "pressed", and "inactive" or "disabled" are white,
 * blue and grey; modalClose is dark grey.
 */
public class IconFactory {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Returns the icon for the given name, read once and then reused.
	 */
	public static synchronized Bitmap loadBitmap(String name) {
		Bitmap bitmap = cache.get(name);
		if (bitmap == null) {
			try (InputStream in = IconFactory.class.getResourceAsStream(name + ".png")) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				return null;
			}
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
}
