/*
 * Exposes a single int resource id constant, adDialogThemeId, to other classes.
 */
package ad.bidmad.adapter;

public final class ThemeResources {
    public static final int adDialogThemeId = 2131821475;
}
