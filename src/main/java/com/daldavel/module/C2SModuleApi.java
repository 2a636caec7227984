/*
 * Names the module calls as enum constants in nine groups: Social, Sns, legacy Inapp, InappV4,
 * Push, Promotion, HivePromotion, Tracking and Engagement.
 */
package com.daldavel.module;

/**
 * Identifies each module call whose result is reported to C2SModuleResultDelegate. Native code
 * receives the ordinal (C2SModuleResultDelegateJNI), so the order below is part of the contract
 * with the engine: grouped by module in the order C2SModule holds them. MAX is a sentinel that
 * sizes the completion handler queues and names no call.
 */
public enum C2SModuleApi {
	/**
	 * SocialInitialize has ordinal 0. Adding, removing or moving a constant shifts the ordinal of
	 * every constant after it.
	 */
	SocialInitialize,
	SocialInfo,
	SocialShow,
	SocialSetGameInfo,

	SnsConnect,
	SnsLogin,
	SnsLogout,
	SnsFriends,
	SnsMessage,
	SnsPost,
	SnsSession,
	SnsShow,
	SnsUser,
	SnsUnregister,
	SnsPGSLoginProc,

	InappPrepare,
	InappDescription,
	InappPurchase,
	InappFinish,
	InappRestore,
	InappRequestBalance,
	InappUpdated,

	/**
	 * InappV4 starts at ordinal 22, after the 4 Social, 11 Sns and 7 Inapp calls.
	 */
	InappV4Initialize,
	InappV4MarketConnect,
	InappV4ItemInfo,
	InappV4Purchase,
	InappV4TransactionFinish,
	InappV4Restore,
	InappV4RequestBalance,
	InappV4ChargeBalance,
	InappV4SelectMarket,
	InappV4GetSelectedMarket,

	PushDescription,
	PushRegister,
	PushUnregister,

	PromotionAcquisition,
	PromotionCompanion,
	PromotionGetBannerInfo,
	PromotionInfo,
	PromotionPlayback,
	PromotionShow,

	HivePromotionGetBannerInfo,
	HivePromotionGetOfferwallState,
	HivePromotionInfo,
	HivePromotionPlayback,
	HivePromotionShow,

	TrackingSendEvent,
	TrackingSetEnable,

	EngagementStart,
	EngagementEnd,
	EngagementConsumeCoupon,
	EngagementGameScheme,
	EngagementProcessScheme,

	/**
	 * MAX has ordinal 53, the count of the calls above it.
	 */
	MAX
}
