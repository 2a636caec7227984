/*
 * Wraps ConfigurationImpl.getProvidersFromHiveConfig as a no-argument function returning
 * JSONObject.
 */
package com.galvivo.configuration

import org.json.JSONObject

private object ProvidersFromHiveConfig : () -> JSONObject {
    override fun invoke() = ConfigurationImpl.getProvidersFromHiveConfig()
}
