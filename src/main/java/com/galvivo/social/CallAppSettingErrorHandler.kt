/*
 * Handles a Throwable passed to it by printing its stack trace to standard error.
 */
package com.galvivo.social

internal object CallAppSettingErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
