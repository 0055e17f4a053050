/*
 * Holds styleable attribute tables for list and font resources. Each int[] array lists attribute
 * IDs in a fixed order. Each RecyclerView_* int is a position in the RecyclerView array, not an
 * attribute ID. A styled attribute lookup returns values in that same order, so these positions
 * read them back.
 */
package androidx.recyclerview;

public final class R$styleable
{
    public R$styleable() {
    }
    
    /**
     * These arrays are assigned once, in the static block below, and each array's order must match
     * the index constants that refer to it.
     */
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    public static final int[] RecyclerView;
    /**
     * Worked example: RecyclerView_layoutManager is 8, so it reads the ninth entry of
     * RecyclerView. RecyclerView_android_orientation is 0, so it reads the first entry. The twelve
     * positions 0 to 11 match the twelve entries of the array.
     */
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
    static {
        ColorStateListItem = new int[] { 16843173, 16843551, 2130968628 };
        FontFamily = new int[] { 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969044, 2130969053, 2130969054, 2130969055, 2130969770 };
        GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        GradientColorItem = new int[] { 16843173, 16844052 };
        // Changing the order or length of this array would shift every RecyclerView_* index above.
        RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969173, 2130969480, 2130969583, 2130969594 };
    }
}
