package com.prilerex.hiveprotocol

/**
 * Holds mutable per-environment strings of hexadecimal digits; the test and dev entries contain
 * the identical string, so reading either gives the same value.
 */
object AnalyticsHexUrl {

    var real: String = "68747470733a2f2f616e616c79746963732d6c6f672e77697468686976652e636f6d"
    var sandbox: String = "68747470733a2f2f73616e64626f782d616e616c79746963732d6c6f672e77697468686976652e636f6d"
    var test: String = "68747470733a2f2f746573742d616e616c79746963732d6c6f672e77697468686976652e636f6d"
    var dev: String = "68747470733a2f2f746573742d616e616c79746963732d6c6f672e77697468686976652e636f6d"

}
