package com.elvero.g1net.base.views.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Hashtable;

/**
 * A text view whose font is loaded from the app's assets (see LocaleUtils for the paths).
 */
public class MobiTextView extends AppCompatTextView {
    private final static String TAG = MobiTextView.class.getSimpleName();

    /**
     * Fonts already loaded, by asset path. Loading a font from the assets is slow, and the same
     * few fonts are set on every title.
     */
    private static final Hashtable<String, Typeface> sTypefaces = new Hashtable<String, Typeface>();

    public MobiTextView(Context context) {
        super(context);
    }

    public MobiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the font found at the given asset path. Returns false, and keeps the current font, when
     * the path is empty or the asset cannot be loaded.
     */
    public boolean setCustomFont(Context context, String assetPath) {
        Typeface typeface = getTypeface(context, assetPath);
        if (typeface == null) {
            return false;
        }
        setTypeface(typeface);
        return true;
    }

    private static Typeface getTypeface(Context context, String assetPath) {
        if (context == null || assetPath == null || assetPath.isEmpty()) {
            return null;
        }
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    sTypefaces.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    Log.d(TAG, "could not load font: " + assetPath, e);
                    return null;
                }
            }
            return typeface;
        }
    }
}
