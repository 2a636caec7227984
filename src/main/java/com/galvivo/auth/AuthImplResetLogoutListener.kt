/*
 * Logout callback that resets the SDK whatever the logout result: it resets the lifecycle, deletes
 * the property file, clears the initialized flag and wipes in-memory auth state.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

class AuthImplResetLogoutListener : Auth.AuthLogoutListener {
    override fun onAuthLogout(result: ResultAPI) {
        HiveLifecycle.onReset()
        Property.INSTANCE.deletePropertyFile()
        AuthImpl.isInitialize = false
        AuthImpl.memoryReset()
    }
}
