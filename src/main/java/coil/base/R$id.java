/*
 * Holds the integer view ID used to tag a view with the image loader's request manager.
 */
package coil.base;

public final class R$id
{
    public R$id() {
    }
    
    public static final int coil_request_manager = 2131362013;
}
