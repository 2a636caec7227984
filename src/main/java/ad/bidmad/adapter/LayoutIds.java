/*
 * Collects the reward screens' layout resource ids under short names, each one an alias of an
 * R.layout entry, so the screens never reference R directly.
 */
package ad.bidmad.adapter;

/**
 * Layouts of the Adop video reward screens (RewardAtomActivity) and of the reward end card
 * (RewardAdopCard).
 */
public final class LayoutIds {
    public static final int activityLandscape = R.layout.adop_reward_activity_landscape;
    public static final int activityPortrait = R.layout.adop_reward_activity_portrait;
    public static final int closeDialog = R.layout.adop_reward_close_dialog;
    public static final int endDialog = R.layout.adop_reward_end_dialog;
    public static final int rewardCard = R.layout.adop_reward_card;
}
