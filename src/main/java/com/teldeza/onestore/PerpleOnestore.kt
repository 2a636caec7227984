/*
 * Creates the billing for the given activity on construction and exposes that one instance
 * unchanged.
 */
package com.teldeza.onestore

import android.app.Activity

/**
 * The game side's ONE store: holds its billing.
 */
class PerpleOnestore(activity: Activity) {
    val mPerpleOnestoreBilling = PerpleOnestoreBilling(activity)
}
