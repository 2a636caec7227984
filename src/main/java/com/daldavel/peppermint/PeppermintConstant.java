package com.daldavel.peppermint;

import com.galvivo.social.SocialKeys;

/**
 * Keys that the Peppermint hub shares with the social layer.
 */
public class PeppermintConstant {
	/** Property key of the Play Games player id last sent to the hub (SocialKeys.PGS_PLAYERID). */
	public static final String PEPPERMINT_DATA_PGS_PLAYERID = SocialKeys.INSTANCE.getPGS_PLAYERID();
}
