package se.valreria.v2.font;

import android.content.Context;
import android.graphics.Typeface;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import java.util.Hashtable;

/**
 * Keeps one Typeface per style number, so a font that loads successfully is read from assets only
 * once.
 */
class FontCache {

    /**
     * Each Hashtable call is synchronized, but the get-then-put is not. Two concurrent misses can
     * both load the file, and the last put stays.
     */
    private static Hashtable<Integer, Typeface> cache = new Hashtable<Integer, Typeface>();

    public static Typeface getTypeface(int style, Context context) {
        Typeface typeface = cache.get(style);

        if(typeface == null) {
            try {
                // Styles 1 to 5 pick specific files. Any other number, including 0, gets the
                // default font.
                switch (style) {
                    case 1:
                        typeface = TypefaceUtils.load(context.getAssets(), "fonts/HelveticaNeue-Thin.ttf");
                        break;
                    case 2:
                        typeface = TypefaceUtils.load(context.getAssets(), "fonts/Oswald-Regular.ttf");
                        break;
                    case 3:
                        typeface = TypefaceUtils.load(context.getAssets(), "fonts/Oswald-Light.ttf");
                        break;
                    case 4:
                        typeface = TypefaceUtils.load(context.getAssets(), "fonts/Oswald-Bold.ttf");
                        break;
                    case 5:
                        typeface = TypefaceUtils.load(context.getAssets(), "fonts/Yellowtail-Regular.otf");
                        break;
                    default:
                        typeface = TypefaceUtils.load(context.getAssets(), "fonts/HelveticaNeue.ttf");
                        break;
                }
            }
            catch (Exception e) {
                // A failed load is returned uncached so it is retried next time
                return typeface;
            }

            // Reached only when no exception was thrown. Hashtable rejects a null value with a
            // NullPointerException.
            cache.put(style, typeface);
        }

        return typeface;
    }
}
