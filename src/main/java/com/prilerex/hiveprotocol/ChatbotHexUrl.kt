package com.prilerex.hiveprotocol

/**
 * Holds per-environment hexadecimal-digit strings in mutable vars; only dev is left empty.
 */
object ChatbotHexUrl {

    var real: String = "68747470733a2f2f636861742d63732e7170796f752e636e"
    var sandbox: String = "68747470733a2f2f73616e64626f782d636861742d63732e7170796f752e636e"
    var test: String = "68747470733a2f2f746573742d636861742d63732e7170796f752e636e"
    var dev: String = ""
}
