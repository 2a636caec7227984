/*
 * Aliases the R.id view ids used inside the LayoutIds layouts, grouped by the screen that holds
 * them: the video screen, its close dialog, the end dialog and the end card. Views are looked up
 * through these names, so a view renamed in a layout must be renamed here too. An id that is
 * absent from the layout being searched makes findViewById return null. Ids are global to R, so an
 * id listed under the wrong group still compiles.
 */
package ad.bidmad.adapter;

/**
 * Views of the layouts in LayoutIds.
 */
public final class ViewIds {
    // video screen
    public static final int rootLayout = R.id.adop_root_layout;
    public static final int bottomLayout = R.id.adop_bottom_layout;
    public static final int controlLayout = R.id.adop_control_layout;
    public static final int videoView = R.id.adop_video_view;
    public static final int adImage = R.id.adop_ad_image;
    public static final int adTitle = R.id.adop_ad_title;
    public static final int adDesc = R.id.adop_ad_desc;
    public static final int soundButton = R.id.adop_sound_button;
    public static final int countdownText = R.id.adop_countdown_text;
    public static final int linkButton = R.id.adop_link_button;
    public static final int closeButton = R.id.adop_close_button;
    public static final int privacyLayout = R.id.adop_privacy_layout;
    // close dialog
    public static final int dialogCloseButton = R.id.adop_dialog_close_button;
    public static final int dialogCancelButton = R.id.adop_dialog_cancel_button;
    // end dialog
    public static final int endImage = R.id.adop_end_image;
    public static final int endTitle = R.id.adop_end_title;
    public static final int endLinkButton = R.id.adop_end_link_button;
    public static final int endCloseButton = R.id.adop_end_close_button;
    // end card
    public static final int cardWebView = R.id.adop_card_web_view;
    public static final int cardCloseButton = R.id.adop_card_close_button;
    public static final int cardMainImage = R.id.adop_card_main_image;
    public static final int cardLogoImage = R.id.adop_card_logo_image;
}
