package com.prilerex.hiveprotocol

/**
 * Holds a hexadecimal-digit string for each environment as a var, so the value for real, sandbox,
 * test or dev can be replaced at runtime.
 */
object CustomerCenterHexUrl {

    var real: String = "68747470733a2f2f637573746f6d65722e7170796f752e636e2f696e7175697279"
    var sandbox: String = "68747470733a2f2f73616e64626f782d637573746f6d65722e7170796f752e636e2f696e7175697279"
    var test: String = "68747470733a2f2f746573742d637573746f6d65722e7170796f752e636e2f696e7175697279"
    var dev: String = "68747470733a2f2f6465762d637573746f6d65722e7170796f752e636e2f696e7175697279"

}
