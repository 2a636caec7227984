/*
 * Declares a MenuItem menu shown against an anchor View; the add and remove calls return a
 * YouTubePlayerMenu, so they can chain.
 */
package com.prilerex.androidyoutubeplayer.ui.menu

import android.view.MenuItem
import android.view.View

interface YouTubePlayerMenu {
    fun addItem(menuItem: MenuItem): YouTubePlayerMenu
    fun removeItem(itemIndex: Int): YouTubePlayerMenu
    fun removeItem(menuItem: MenuItem): YouTubePlayerMenu
    fun show(anchorView: View)
    fun dismiss()
}
