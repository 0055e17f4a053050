package com.elvero.g1net.base.views.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Hashtable;

/**
 * A text view whose font is loaded from the app's assets (see LocaleUtils for the paths).
 */
public class MobiTextView extends AppCompatTextView {
    /**
     * Fonts already loaded, by asset path. Loading a font from the assets is slow, and the same
     * few fonts are set on every title.
     */
    private static final Hashtable<String, Typeface> sTypefaces = new Hashtable<String, Typeface>();

    public MobiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the font found at the given asset path.
     */
    public void setCustomFont(Context context, String assetPath) {
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                sTypefaces.put(assetPath, typeface);
            }
            setTypeface(typeface);
        }
    }
}
