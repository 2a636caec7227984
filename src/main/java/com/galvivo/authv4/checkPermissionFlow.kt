/*
 * Suspends on AuthV4Impl.checkPermission and returns its Boolean result unchanged.
 */
package com.galvivo.authv4

internal suspend fun checkPermissionFlow(): Boolean = AuthV4Impl.checkPermission()
