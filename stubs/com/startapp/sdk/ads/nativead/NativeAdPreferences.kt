// Stand-in for the StartApp ads SDK (an ad service, not served here): what a native ad load asks for.
package com.startapp.sdk.ads.nativead

class NativeAdPreferences {
    internal var count = 1

    fun setAdsNumber(adsNumber: Int): NativeAdPreferences {
        count = adsNumber
        return this
    }

    /** The stand-in's ads always come with their bitmap. */
    fun setAutoBitmapDownload(autoBitmapDownload: Boolean): NativeAdPreferences = this

    /** The stand-in's bitmaps have a single size. */
    fun setPrimaryImageSize(primaryImageSize: Int): NativeAdPreferences = this
}
