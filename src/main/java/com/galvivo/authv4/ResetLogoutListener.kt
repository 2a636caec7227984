/*
 * Provider logout callback that ignores its result; ResetSignOutListener passes it to allLogout.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class ResetLogoutListener : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        // 로그아웃 결과는 사용하지 않습니다.
    }
}
