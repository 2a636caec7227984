/*
 * Assembles a multi-line block of core, protocol and SDK version strings and writes it to the info
 * log under the Hive tag.
 */
package com.galvivo.authv4

import com.galvivo.analytics.logger.LoggerImpl

internal fun logVersionInfo() {
    var versionInfo = "\n"
    versionInfo += "\n=== Hive Core Version ===\n"
    versionInfo += "Hive Core = " + "16.0.5" + "\n"
    versionInfo += "Hive Protocol = " + "16.0.5" + "\n"

    versionInfo += "\n=== SDK Version ===\n"
    versionInfo += "\n"
    versionInfo += "Hive SDK = " + com.galvivo.Configuration.hiveSDKVersion
    val referenceSDKVersion = com.galvivo.Configuration.referenceSDKVersion
    // An empty reference version adds no extra line.
    if (referenceSDKVersion.isNotEmpty()) {
        versionInfo += "\n$referenceSDKVersion"
    }
    versionInfo += "\n"
    LoggerImpl.i("Hive", versionInfo)
}
