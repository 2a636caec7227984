/*
 * Sends a coupon code to the server through UserEngagementNetwork and reports the outcome to an
 * optional listener. consume() starts the request. Its callback handles two cases. If the request
 * failed, the listener gets a network ResultAPI and no result code. Otherwise it gets a default
 * ResultAPI, the server's numeric code mapped to CouponConsumeResult, and the server's message.
 */
package com.galvivo.userengagement

import android.util.SparseArray
import com.prilerex.hiveprotocol.userengagement.ConsumeCoupon
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class UserEngagementCoupon(
        private val couponCode: String,
        private val listener: CouponListener?) {

    enum class PlatformType(val value: String) {
        NONE(""),
        K("k"),
        H("h")
    }

    /**
     * Numeric result codes returned by the server for a consume request; each constant's value is
     * the code it is looked up by.
     */
    enum class CouponConsumeResult(val value: Int) {
        Success(100),
        InvalidParameter(200),
        AccountLimit(202),
        GroupLimit(203),
        MissingAppID(204),
        CouponLength(300),
        NoMatching(301),
        Unregistered(302),
        Using(303),
        Used(304),
        QuantitiesExcess(305),
        Expiration(306),
        AUSystemError(307),
        ExistingUserOnly(308),
        NewbieOnly(309),
        TargetNotFound(310),
        AllPaymentFailed(400),
        SomePaymentFailed(401),
        DBError(500),
        NetworkError(501);

        companion object {
            /**
             * Built once from all constants, keyed by value, so a server code is looked up without
             * scanning values().
             */
            private val sparseArray = SparseArray<CouponConsumeResult>().apply {
                values().forEach { put(it.value, it) }
            }

            fun getCouponConsumeResult(value: Int): CouponConsumeResult {
                val result = sparseArray.get(value)
                // A code not in the table, such as 999, maps to NetworkError instead of null, so
                // the success path always passes a non-null constant.
                return result ?: CouponConsumeResult.NetworkError
            }
        }
    }


    interface CouponListener {
        fun onCouponConsume(result: ResultAPI, resultCode: CouponConsumeResult?, resultMessage: String)
    }

    fun consume() {
        UserEngagementNetwork.consumeCoupon(couponCode) { consumeCoupon: ConsumeCoupon ->
            if (consumeCoupon.response.result.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[Coupon::consume] request failed")
                val errorResult = ResultAPI(
                        ResultAPI.NETWORK,
                        ResultAPI.Code.UserEngagementResponseFail,
                        "request failed : $consumeCoupon")
                listener?.onCouponConsume(errorResult, null, errorResult.toString())
            } else {
                listener?.onCouponConsume(ResultAPI(), CouponConsumeResult.getCouponConsumeResult(consumeCoupon.response.code), consumeCoupon.response.msg)
            }
        }
    }
}
