// Stand-in for the StartApp ads SDK (an ad service, not served here): the SDK switches this app sets, doing nothing.
package com.startapp.sdk.adsbase

object StartAppSDK {
    @JvmStatic
    fun enableReturnAds(enabled: Boolean) {
    }
}
