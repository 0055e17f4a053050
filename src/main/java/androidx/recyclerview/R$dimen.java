/*
 * Holds integer dimension resource IDs for the fast-scroll thickness, margin and minimum range.
 */
package androidx.recyclerview;

public final class R$dimen
{
    public R$dimen() {
    }
    
    public static final int fastscroll_default_thickness = 2131165482;
    public static final int fastscroll_margin = 2131165483;
    public static final int fastscroll_minimum_range = 2131165484;
}
