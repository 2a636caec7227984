/*
 * Runs the AuthV4 setup sequence as a suspend extension on a CoroutineScope. It stops early if
 * legacy auth is already initialized or a setup is running, otherwise marks setup in progress and
 * wraps the caller's listener. The configuration XML is parsed first; only on success do
 * permission, metadata and agreement work start in parallel, and their results are checked in that
 * fixed order, any of which can end the flow. Integration and IDP requests then run concurrently,
 * integration is handled first, and sign-in type processing comes last.
 */
package com.galvivo.authv4

import android.util.Log
import com.prilerex.hivecore.Configuration
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.setupFlow(
    setupListener: AuthV4.AuthV4SetupListener?
) {
    var apiRequestTime = 0L

    val start = System.currentTimeMillis()

    if (AuthImpl.isInitialize()) {
        withContext(Dispatchers.Main) {
            // legacy auth is already initialized: notify the listener, then the flow stops
            reportAlreadyInitialized(listener = setupListener)
        }
        return
    }

    if (AuthV4Impl.isInProgressSetup) {
        withContext(Dispatchers.Main) {
            // setup is already in progress: notify the listener, then the flow stops
            reportSetupInProgress(listener = setupListener)
        }
        return
    }

    // The flag is set before the next suspension point, so a second call arriving meanwhile sees
    // it at the check above and returns; the parse-failure path clears it again.
    AuthV4Impl.isInProgressSetup = true

    val thisMethodName = LoggerImpl.getCallMethodName(2)
    AuthV4Impl.internalAuthV4SetupListener = MainLooperSetupListener(thisMethodName, setupListener)

    launch(AuthV4Impl.defaultDispatcher) {
        logVersionInfo()
    }

    val parseXmlFlow = async(AuthV4Impl.defaultDispatcher) {

        // xml parse flow
        val parseResult = ConfigurationImpl.parseXmlConfigurationFile()

        if (parseResult) {
            val ageGateU13 = Configuration.ageGateU13
            if (ageGateU13) {
                try {
                    LoggerImpl.i(AuthV4.TAG, "Saved AgeGateU13 : $ageGateU13")
                    ConfigurationImpl.setAgeGateU13(ageGateU13)
                } catch (e: Exception) {

                }
            }

        } else {
            // xml parse error flow
            withContext(Dispatchers.Main) {

                Log.e("Hive", "parse error - check configuration xml file")
                // The flag is cleared here so that a later setup call is not rejected as already
                // in progress.
                AuthV4Impl.isInProgressSetup = false
                setupListener?.onAuthV4Setup(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4InvalidConfigurationXml,
                        "parse error - check configuration xml file"
                    ),
                    false,
                    null,
                    null
                )
            }
        }

        parseResult
    }

    val parseResult = parseXmlFlow.await()
    // On failure the listener was already notified inside the async block, so the flow just
    // returns without starting any network work.
    if (!parseResult) return

    launch(AuthV4Impl.defaultDispatcher) { logAdvertisingId(setupListener) }

    AuthV4Impl.mainLooperHandler.post {
        // emulator check
        Android.isEmulator()
        AuthV4Impl.checkEmulator()
    }

    launch(AuthV4Impl.ioDispatcher) { requestProvisionDownloadFlow() }

    val checkPermissionFlow = async(Dispatchers.Main) { checkPermissionFlow() }
    val getMetaDataFlow = async(AuthV4Impl.ioDispatcher) { getMetaDataFlow() }
    val getAgreementFlow = async(AuthV4Impl.ioDispatcher) { getAgreementFlow() }

    var t = System.currentTimeMillis()

    checkPermissionFlow.await()

    val metaTriple = getMetaDataFlow.await()

    // Metadata is awaited before the agreement, so a blocked-country result ends the flow even
    // when the agreement request has already finished.
    if (!AuthV4Impl.processProvisionBlockedCountry(metaTriple)) return

    val agreementTriple = getAgreementFlow.await()

    if (!AuthV4Impl.processAgreementWithMaintenance(agreementTriple)) return

    // This covers the time from launching the three parallel tasks until both checks pass.
    apiRequestTime = System.currentTimeMillis() - t

    // ** ************************************************************
    // step 4. provision/integration v4 api call and process result.

    val integrationFlow = async(AuthV4Impl.ioDispatcher) { AuthV4Network.Provision.integration() }

    // ** ************************************************************
    // step 5. idp api call and process result.

    val idpFlow = async(AuthV4Impl.ioDispatcher) { AuthV4Network.idp() }

    // wait for integration response
    val integrationTriple = integrationFlow.await()
    AuthV4Impl.processProvisionIntegration(integrationTriple)

    launch(AuthV4Impl.defaultDispatcher) { callPromotionDownloadInfo() }

    t = System.currentTimeMillis()

    if (!AuthV4Impl.processProvisionIntegrationMaintenance(integrationTriple)) return

    // The time is added to the earlier window. If that window took 300 ms and this check took 50
    // ms, apiRequestTime is 350, and the flow-time log line reports end minus 350.
    apiRequestTime += (System.currentTimeMillis() - t)

    // wait for idp list response
    val idpTriple = idpFlow.await()
    AuthV4Impl.processGetIDPList(idpTriple)

    // ** ************************************************************
    // step 6. process signin type.

    AuthV4Impl.processSignInType()

    val end = System.currentTimeMillis() - start
    LoggerImpl.i(msg = "Setup flow ui delayed $apiRequestTime ms")
    LoggerImpl.i(msg = "Setup flow time is ${end - apiRequestTime} ms")
    LoggerImpl.i(msg = "Setup flow full completed in $end ms")
}
