package com.prilerex.hiveprotocol

/**
 * Holds one mutable string of hexadecimal digits per environment (real, sandbox, test, dev),
 * replaceable at runtime; dev is empty.
 */
object ActiveCcuHexUrl {

    var real: String = "68747470733a2f2f616e616c79746963732d6363752e7170796f752e636e"
    var sandbox: String = "68747470733a2f2f73616e64626f782d616e616c79746963732d6363752e7170796f752e636e"
    var test: String = "68747470733a2f2f746573742d616e616c79746963732d6363752e7170796f752e636e"
    var dev: String = ""
}
