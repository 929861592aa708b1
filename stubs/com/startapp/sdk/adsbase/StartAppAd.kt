// Stand-in for the StartApp ads SDK (an ad service, not served here): an interstitial that never shows anything.
package com.startapp.sdk.adsbase

import android.content.Context
import android.os.Bundle

class StartAppAd(context: Context) {

    enum class AdMode { VIDEO }

    fun loadAd(mode: AdMode) {
    }

    /** Nothing is shown, so this answers false. */
    fun showAd(): Boolean = false

    fun onSaveInstanceState(outState: Bundle) {
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {
    }

    companion object {
        @JvmStatic
        fun disableSplash() {
        }
    }
}
