package com.prilerex.hiveprotocol

/**
 * Keeps one mutable hexadecimal-digit string per environment, with real, sandbox, test and dev all
 * non-empty.
 */
object AuthV4HexUrl {

    var real: String = "68747470733a2f2f617574682e7170796f752e636e"
    var sandbox: String = "68747470733a2f2f73616e64626f782d617574682e7170796f752e636e"
    var test: String = "68747470733a2f2f746573742d617574682e7170796f752e636e"
    var dev: String = "68747470733a2f2f6465762d617574682e7170796f752e636e"
}
