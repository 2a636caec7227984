package com.prilerex.hiveprotocol

/**
 * Holds reassignable hexadecimal-digit strings for the real, sandbox, test and dev environments,
 * each non-empty.
 */
object IapV1HexUrl {

    var real: String = "68747470733a2f2f732e7170796f752e636e"

    var sandbox: String = "68747470733a2f2f73616e64626f782d732e636f6d3275732e6e6574"

    var test: String = "68747470733a2f2f6d6465762e636f6d3275732e6e6574"
    var dev: String = "68747470733a2f2f6465762d732e7170796f752e636e"
}
