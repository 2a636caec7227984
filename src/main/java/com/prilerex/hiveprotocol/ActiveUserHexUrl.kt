package com.prilerex.hiveprotocol

/**
 * Keeps a hexadecimal-digit string for each of the real, sandbox, test and dev environments in
 * vars that callers may reassign at runtime.
 */
object ActiveUserHexUrl {

    var real: String = "68747470733a2f2f616374697665757365722e7170796f752e636e"
    var sandbox: String = "68747470733a2f2f73616e64626f782d616374697665757365722e7170796f752e636e"
    var test: String = "68747470733a2f2f746573742d616374697665757365722e7170796f752e636e"
    var dev: String = "68747470733a2f2f6465762d616374697665757365722e7170796f752e636e"

}
