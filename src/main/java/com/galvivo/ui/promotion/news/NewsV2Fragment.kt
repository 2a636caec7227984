/*
 * Base fragment that sends the system back action to an overridable onBackPressed, through a
 * callback registered with the host activity. The callback starts disabled, so a subclass must
 * enable backPressedCallback before onBackPressed runs.
 */
package com.galvivo.ui.promotion.news

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.prilerex.hivecore.Logger

abstract class NewsV2Fragment : Fragment() {

    lateinit var backPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        retainInstance = true

        backPressedCallback = object: OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }

        try {
            // The callback is tied to the activity's lifecycle, so it is removed when the activity
            // is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(requireActivity(), backPressedCallback)
        } catch (e: Exception) {
            Logger.w("NewsV2Fragment requireActivity is null \ne: ${e.message}")
        }
    }

    open fun onBackPressed() {}
}
