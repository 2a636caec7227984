package com.prilerex.hiveprotocol

/**
 * Keeps one mutable hexadecimal-digit string for each of real, sandbox, test and dev; all four are
 * non-empty, so every environment has a value.
 */
object ChinaMarketCallbackUrlHexUrl {

    var real: String = "68747470733a2f2f686976656961702e7170796f752e636e2f6170695f76342f63616c6c6261636b"
    var sandbox: String = "68747470733a2f2f73616e64626f782d686976656961702e7170796f752e636e2f6170695f76342f63616c6c6261636b"
    var test: String = "68747470733a2f2f746573742d686976656961702e636f6d3275732e6e65742f6170695f76342f63616c6c6261636b"
    var dev: String = "68747470733a2f2f6465762d686976656961702e7170796f752e636e2f6170695f76342f63616c6c6261636b"
}
