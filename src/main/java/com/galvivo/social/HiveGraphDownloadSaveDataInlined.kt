/*
 * Creates a new SaveDataDownload request on every call, by reflection on its no-argument
 * constructor, and returns it typed as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload

class HiveGraphDownloadSaveDataInlined : () -> ProtocolRequest {
  override fun invoke(): ProtocolRequest {
    return SaveDataDownload::class.java.newInstance()
  }
}
