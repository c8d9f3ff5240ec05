/*
 * A text view that styles itself as a centered header band, with the theme tab text and background
 * colors, a fixed height and padding, and shows the given text.
 */
package se.valreria.view.loading;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import se.valreria.R;

public class HeaderTextView extends TextView {
    public HeaderTextView(Context context, String headerText) {
        super(context);
        styleHeader();
        setText(headerText);
    }

    private void styleHeader() {
        Resources resources = getResources();
        // The height is 50dp and the padding 10sp, both converted to pixels and truncated by the
        // int cast. Because the padding uses sp, it grows with the font scale: at density 2 and
        // font scale 1 it is 20 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, resources.getDisplayMetrics());

        int color = resources.getColor(R.color.theme_tab_text);
        int backgroundColor = resources.getColor(R.color.theme_tab_bg);

        this.setHeight(height);
        // setTextSize with one argument uses sp units.
        this.setTextSize(16);
        this.setTextColor(color);
        this.setBackgroundColor(backgroundColor);
        this.setPadding(padding, padding, padding, padding);
        this.setGravity(Gravity.CENTER);
    }
}
