/*
 * One market refund entry; only state is a var, so holders can update it in place.
 */
package com.galvivo.ui.repayment.model

data class RepaymentItem(
    val refundIndex: Int,
    val marketId: Int,
    val marketName: String,
    val marketPid: String,
    val title: String,
    val displayPrice: String,
    val refundTime: String,

    var state: RepaymentState
)
