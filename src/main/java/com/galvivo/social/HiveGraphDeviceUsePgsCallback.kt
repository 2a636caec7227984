/*
 * For a finished DeviceUsePgs, gives the caller the response as a ResultAPI, the request itself,
 * and the response's usePgs flag and maxRetryPgs value.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.DeviceUsePgs
import com.galvivo.ResultAPI

internal class HiveGraphDeviceUsePgsCallback(
          val callback: (ResultAPI, DeviceUsePgs, Boolean, Int) -> Unit
) : (DeviceUsePgs) -> Unit {
  override fun invoke(request: DeviceUsePgs) {
    callback.invoke(with(HiveGraph) { request.response.toResultAPI() }, request, request.response.usePgs, request.response.maxRetryPgs)

  }
}
