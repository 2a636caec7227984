/*
 * Resets AuthV4 state after a sign-out attempt. If sign-out failed, every provider is logged out
 * directly. Then, whatever the result, the lifecycle reset runs, the property file is deleted, and
 * the setup flags, IdP list and in-memory state are cleared.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

internal class ResetSignOutListener : AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        if (result.isFailure) {
            AuthV4ProviderAdapter.allLogout(ResetLogoutListener())
        }

        HiveLifecycle.onReset()
        Property.INSTANCE.deletePropertyFile()

        AuthV4Impl.isSetup = false
        AuthV4Impl.isInProgressSetup = false
        AuthV4Impl.idpList.clear()

        AuthV4Impl.memoryReset()
    }
}
