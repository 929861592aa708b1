// Stand-in for the StartApp ads SDK (an ad service, not served here): what a native ad load asks for.
package com.startapp.sdk.ads.nativead

class NativeAdPreferences {
    private var count = 1
    private var autoDownload = false
    private var imageSize = 0

    fun setAdsNumber(adsNumber: Int): NativeAdPreferences {
        count = adsNumber
        return this
    }

    fun getAdsNumber(): Int = count

    fun setAutoBitmapDownload(autoBitmapDownload: Boolean): NativeAdPreferences {
        autoDownload = autoBitmapDownload
        return this
    }

    fun setPrimaryImageSize(primaryImageSize: Int): NativeAdPreferences {
        imageSize = primaryImageSize
        return this
    }
}
