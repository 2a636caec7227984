/*
 * The three states of a refunded item on the repayment screen.
 */
package com.galvivo.ui.repayment.model

/**
 * Where one refunded item stands: still to buy back, not buyable here, or bought back.
 */
enum class RepaymentState {
    Require,
    Impossible,
    Complete
}
