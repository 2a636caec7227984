/*
 * Writes an info log for the get-agreement setup step, then suspends on the provision network call
 * and returns its result triple.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.GetAgreement
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal suspend fun getAgreementFlow(): Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
    LoggerImpl.i(AuthV4.TAG, "[Setup. provision/get-agreement 통신]")

    // The ResultAPI comes back alongside the payload, so callers read the outcome from the triple.
    return AuthV4Network.Provision.getAgreement()
}
