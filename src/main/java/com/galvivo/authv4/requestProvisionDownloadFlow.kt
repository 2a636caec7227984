/*
 * Suspends on AuthV4Impl.requestProvisionDownload and returns its result unchanged.
 */
package com.galvivo.authv4

internal suspend fun requestProvisionDownloadFlow() = AuthV4Impl.requestProvisionDownload()
