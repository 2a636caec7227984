/*
 * Completes a sign-in after a maintenance notice is handled: the notice's own result is ignored,
 * and the stored player and sign-in result are published to AuthV4Impl and passed to the listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

class SignInMaintenanceListener(
        private val playerInfo: AuthV4.PlayerInfo?,
        private val resultApi: ResultAPI,
        private val apiName: String,
        private val listener: AuthV4.AuthV4SignInListener
) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.playerInfo = playerInfo
        AuthV4Impl.onSignInFinish(resultApi, playerInfo, apiName, listener)
    }
}
