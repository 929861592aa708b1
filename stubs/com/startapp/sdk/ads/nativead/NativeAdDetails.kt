// Stand-in for the StartApp ads SDK (an ad service, not served here): one native ad's texts and image.
package com.startapp.sdk.ads.nativead

import android.graphics.Bitmap
import android.view.View

class NativeAdDetails(val title: String, val description: String, val imageBitmap: Bitmap) {

    /** Taps are not tracked here. */
    fun registerViewForInteraction(view: View) {
    }
}
