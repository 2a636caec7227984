/*
 * Holds two property key names, for the selected market and for purchase transaction info, and the
 * string values of three market types.
 */
package com.galvivo.iapv2

import com.galvivo.IAP

object IAPV2Keys {
    val SELECTED_MARKET_VALUE_APPLE_APPSTORE = IAP.IAPType.APPLE_APPSTORE.stringValue
    val SELECTED_MARKET_VALUE_GOOGLE_PLAYSTORE = IAP.IAPType.GOOGLE_PLAYSTORE.stringValue
    val SELECTED_MARKET_VALUE_HIVE_LEBI = IAP.IAPType.HIVE_LEBI.stringValue
    const val SELECTED_MARKET_PROPERTY = "iap.selected_market"
    const val PURCHASE_TRANSACTION_INFO_PROPERTY = "iap.purchase_transaction_info"
}
