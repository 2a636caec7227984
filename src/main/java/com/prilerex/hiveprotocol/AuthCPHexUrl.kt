package com.prilerex.hiveprotocol

/**
 * Holds one reassignable hexadecimal-digit string for each environment: real, sandbox, test and
 * dev.
 */
object AuthCPHexUrl {

    var real: String = "68747470733a2f2f6175746863702e7170796f752e636e"
    var sandbox: String = "68747470733a2f2f73616e64626f782d6175746863702e7170796f752e636e"
    var test: String = "68747470733a2f2f746573742d6175746863702e7170796f752e636e"
    var dev: String = "68747470733a2f2f6465762d6175746863702e7170796f752e636e"
}
