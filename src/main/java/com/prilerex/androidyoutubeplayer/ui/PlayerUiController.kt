/*
 * Declares the player UI controller; showUi returns a PlayerUiController, so calls can chain.
 */
package com.prilerex.androidyoutubeplayer.ui

interface PlayerUiController {
    fun showUi(show: Boolean?): PlayerUiController
}
