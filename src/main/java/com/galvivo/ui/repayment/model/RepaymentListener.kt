/*
 * Callbacks from the repayment screen to its caller, one for each user action or the screen
 * ending.
 */
package com.galvivo.ui.repayment.model

/**
 * What the repayment screen reports back: an item to buy back, the start-game button, the screen
 * closing, and the customer-support inquiry button with its URL.
 */
interface RepaymentListener {
    fun onRepayment(item: RepaymentItem)
    fun onStartGame()
    fun onDestroy()
    fun onInquiry(url: String)
}
