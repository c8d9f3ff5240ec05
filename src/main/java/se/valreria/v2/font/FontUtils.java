package se.valreria.v2.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class FontUtils {

    /**
     * One span covers the whole text. With inclusive-inclusive, text inserted at either end also
     * takes the typeface.
     */
    public static SpannableStringBuilder spannable(Context context, int fontStyle, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(text);

        builder.setSpan(new CalligraphyTypefaceSpan(FontCache.getTypeface(fontStyle, context)), 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    public static void setFont(Context context, TextView textView, int style) {
        Typeface typeface = FontCache.getTypeface(style, context);
        textView.setTypeface(typeface, Typeface.NORMAL);
        // ORs in the subpixel flag and keeps the flags already set.
        textView.setPaintFlags(textView.getPaintFlags()| Paint.SUBPIXEL_TEXT_FLAG);
    }

    // Walks the tab strip and applies the font to every tab's text view
    public static void applyFontToTabs(TabLayout layout, Context context, int fontStyle) {
        // Assumes the first child of TabLayout is the strip with one container per tab. Only
        // direct TextView children of each container get the font, and only tabs that exist at
        // call time.
        ViewGroup tabs = (ViewGroup) layout.getChildAt(0);

        for (int i = 0, count = tabs.getChildCount(); i < count; i++) {
            ViewGroup tabContainer = (ViewGroup) tabs.getChildAt(i);

            for (int j = 0; j < tabContainer.getChildCount(); j++) {
                View tabChild = tabContainer.getChildAt(j);

                if (tabChild instanceof TextView) {
                    FontUtils.setFont(context, (TextView) tabChild, fontStyle);
                }
            }
        }
    }
}
