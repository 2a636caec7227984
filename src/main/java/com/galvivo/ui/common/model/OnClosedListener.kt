/*
 * A single callback, made when a HiveUi view has closed.
 */
package com.galvivo.ui.common.model

/**
 * Told when a HiveUi view is closed, by its close button, back or an unexpected teardown.
 */
interface OnClosedListener {
    fun onClosed()
}
