/*
 * Builds StartApp native ad preferences for a single ad, with automatic bitmap download and
 * primary image size 3.
 */
package com.garvarex.saul.mundomanga4.lib.utils

import com.startapp.sdk.ads.nativead.NativeAdPreferences

object AdUtils {
    fun initAd(): NativeAdPreferences {
        return NativeAdPreferences()
            .setAdsNumber(1)
            .setAutoBitmapDownload(true)
            .setPrimaryImageSize(3)
    }
}
