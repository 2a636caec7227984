/*
 * Holds int ids for a banner layout, its close view and its label.
 */
package ad.bidmad.adapter;

public final class ResourceIds {
    public static final int bannerLayoutId = 2131231143;
    public static final int bannerCloseId = R.id.banner_close;
    public static final int bannerLabelId = R.id.label;
}
