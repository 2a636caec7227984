/*
 * Adapts the whitelist-domain callback to a plain completion action, ignoring the code and
 * response and always running onFinish.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.GetWhiteListDomainByActiveUser

/**
 *  getWhitelistDomain 응답 이후 onFinish 를 호출하는 핸들러.
 *
 */
internal class WhitelistDomainHandler(
        private val onFinish: () -> Unit)
    : Function2<Int, GetWhiteListDomainByActiveUser, Unit> {
    override fun invoke(code: Int, getWhitelistDomain: GetWhiteListDomainByActiveUser) {
        onFinish.invoke()
    }
}
