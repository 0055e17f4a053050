/*
 * Holds the same shared font and color attribute tables as the list library. It adds a one-entry
 * SwipeRefreshLayout table for the progress spinner background color.
 */
package androidx.swiperefreshlayout;

public final class R$styleable
{
    public R$styleable() {
    }
    
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    public static final int[] SwipeRefreshLayout;
    /**
     * This is index 0, the only slot of the one-element SwipeRefreshLayout array.
     */
    public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;
    
    static {
        ColorStateListItem = new int[] { 16843173, 16843551, 2130968628 };
        FontFamily = new int[] { 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969044, 2130969053, 2130969054, 2130969055, 2130969770 };
        GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        GradientColorItem = new int[] { 16843173, 16844052 };
        // This array has a single entry, so the only valid index into it is 0.
        SwipeRefreshLayout = new int[] { 2130969625 };
    }
}
