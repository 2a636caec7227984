package com.prilerex.hiveprotocol

/**
 * Holds mutable per-environment hexadecimal-digit strings; only real and test have content, while
 * sandbox and dev are empty.
 */
object CommunityWebHexUrl {

    var real: String = "68747470733a2f2f636f6d6d756e6974792e636f6d3275732e636f6d"
    var sandbox: String = ""
    var test: String = "68747470733a2f2f746573742d636f6d6d756e6974792e636f6d3275732e636f6d"
    var dev: String = ""
}
