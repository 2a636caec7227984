package com.prilerex.hiveprotocol

/**
 * Stores hexadecimal-digit strings for the real, sandbox, test and dev environments as mutable
 * vars, so any caller can swap one at runtime.
 */
object AdultConfirmHexUrl {

    var real: String = "68747470733a2f2f6164756c742d617574682e7170796f752e636e"
    var sandbox: String = "68747470733a2f2f73616e64626f782d6164756c742d617574682e7170796f752e636e"
    var test: String = "68747470733a2f2f746573742d6164756c742d617574682e636f6d3275732e6e6574"
    var dev: String = "68747470733a2f2f6465762d6164756c742d617574682e636f6d3275732e6e6574"
}
