/*
 * Holds settable real, sandbox, test and dev URL strings, shared process-wide.
 */
package com.prilerex.hiveprotocol

object MembershipHexUrl {
    var real = ""
    var sandbox = ""
    var test = ""
    var dev = ""
}
