/*
 * Holds settable real, sandbox, test and dev URL strings, shared process-wide.
 */
package com.prilerex.hiveprotocol

object LebiApiV1HexUrl {
    var real = ""
    var sandbox = ""
    var test = ""
    var dev = ""
}
