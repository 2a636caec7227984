/*
 * Sends JavaScript console messages from a WebView to the debug log, with each message's text and
 * line number.
 */
package com.galvivo.social

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.galvivo.analytics.logger.LoggerImpl

internal class SocialWebChromeClient : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        super.onConsoleMessage(consoleMessage)

        LoggerImpl.d("SocialDialog consoleMessage message=" + consoleMessage.message() + " line=" + consoleMessage.lineNumber())

        // Returning true marks the message as handled by this client.
        return true
    }
}
