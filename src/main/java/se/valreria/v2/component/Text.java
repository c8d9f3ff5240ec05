package se.valreria.v2.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import se.valreria.R;
import se.valreria.v2.font.FontUtils;

/**
 * Text
 *
 * Simple extension of TextView to provide style tag.
 */
public class Text extends TextView {
    private int styleId = 0;

    public Text(Context context) {
        super(context);
        this.applyAttributes(null, 0);
    }

    public Text(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(attrs, 0);
    }

    public Text(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(attrs, defStyle);
    }

    /**
     * Reads attribute 0 of the Text styleable as the style id. If it is absent, styleId stays 0,
     * which FontCache maps to its default font.
     */
    private void applyAttributes(AttributeSet attrs, int defStyle) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.Text, defStyle, 0);

        this.styleId = styledAttributes.getInt(0, this.styleId);

        // Recycled as soon as the one value is read, since setFont does not need it.
        styledAttributes.recycle();

        FontUtils.setFont(getContext(), this, this.styleId);
    }
}
