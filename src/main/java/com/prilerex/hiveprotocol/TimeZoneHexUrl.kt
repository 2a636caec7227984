/*
 * Holds hex-encoded base URL strings as mutable fields, one per environment: real, sandbox and
 * test.
 */
package com.prilerex.hiveprotocol

object TimeZoneHexUrl {
    var real = "68747470733a2f2f74696d657a6f6e652e7170796f752e636e"
    var sandbox = "68747470733a2f2f73616e64626f782d74696d657a6f6e652e7170796f752e636e"
    var test = "68747470733a2f2f746573742d74696d657a6f6e652e7170796f752e636e"
    var dev = ""
}
