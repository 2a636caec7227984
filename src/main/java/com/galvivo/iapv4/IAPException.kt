/*
 * Wraps a ResultAPI in a throwable exception whose message comes from that result; the secondary
 * constructors build the ResultAPI from codes plus a message or cause.
 */
package com.galvivo.iapv4

import com.galvivo.ResultAPI

class IAPException @JvmOverloads constructor(result: ResultAPI, e: Exception? = null) : Exception(result.getMessage(), e) {
    /**
     * Only this module can reassign it, and doing so leaves the exception message set at
     * construction unchanged.
     */
    var iapResult: ResultAPI = result
        internal set

    constructor(
        resultCode: Int,
        code: ResultAPI.Code,
        resultMsg: String
    ) : this(ResultAPI(resultCode, code, resultMsg), null)

    /**
     * The cause's toString() becomes the result message.
     */
    constructor(
        resultCode: Int,
        code: ResultAPI.Code,
        e: Exception
    ) : this(ResultAPI(resultCode, code, e.toString()), e)

    constructor(
        resultCode: Int,
        code: ResultAPI.Code,
        resultMsg: String,
        e: Exception
    ) : this(ResultAPI(resultCode, code, resultMsg), e)
}
