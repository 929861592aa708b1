// Stand-in for the StartApp ads SDK (an ad service, not served here): native ads made locally, no network.
package com.startapp.sdk.ads.nativead

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

class StartAppNativeAd(context: Context) : Ad() {

    private val loaded = ArrayList<NativeAdDetails>()

    /** The ads of the last load (as many as its preferences asked for), as a new list. */
    val nativeAds: ArrayList<NativeAdDetails>
        get() = ArrayList(loaded)

    /**
     * Makes the ads at once, then answers on the main looper: onReceiveAd, or onFailedToReceiveAd
     * when the preferences asked for none.
     */
    fun loadAd(preferences: NativeAdPreferences, listener: AdEventListener?): Boolean {
        loaded.clear()
        for (n in 1..preferences.count) {
            loaded.add(
                NativeAdDetails(
                    "Anuncio $n",
                    "Texto del anuncio $n",
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                )
            )
        }
        errorMessage = if (loaded.isEmpty()) "No ads requested" else null
        if (listener != null) {
            Handler(Looper.getMainLooper()).post {
                if (loaded.isEmpty()) {
                    listener.onFailedToReceiveAd(this@StartAppNativeAd)
                } else {
                    listener.onReceiveAd(this@StartAppNativeAd)
                }
            }
        }
        return true
    }
}
