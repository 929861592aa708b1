/*
 * Loads remote images into ImageViews through the app's generated Glide API. Each helper prefers
 * RGB_565 decoding, which uses half the memory per pixel of ARGB_8888. Each one also shows a
 * loading placeholder while the image loads and a fallback drawable if loading fails. The helpers
 * differ only in target size and transformation: a fixed size with centerInside, or the view's
 * current size with a center crop, optionally with rounded corners, plus a cross-fade.
 */
package com.garvarex.saul.mundomanga4.lib.utils

import android.widget.ImageView

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.GlideApp

object ImageUtils {
    /**
     * Scales the image to fit inside width×height without cropping, and with no cross-fade
     * transition.
     */
    fun useGlideLarge(
            view: ImageView,
            url: String,
            width: Int,
            height: Int
    ) {
        GlideApp.with(view).load(url)
                .apply(
                        RequestOptions()
                                .override(
                                        width,
                                        height
                                )
                                .format(DecodeFormat.PREFER_RGB_565)
                )
                .centerInside()
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.uzumaki_black)
                .into(view)
    }

    /**
     * view.width and view.height are read when this is called, so they are 0 if the view has not
     * been laid out yet.
     */
    fun useGlideCenter(
            view: ImageView,
            url: String
    ) {
        GlideApp.with(view).load(url)
                .apply(
                        RequestOptions()
                                .override(
                                        view.width,
                                        view.height
                                )
                                .format(DecodeFormat.PREFER_RGB_565)
                )
                .transform(CenterCrop())
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.uzumaki_black)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(view)
    }

    /**
     * CenterCrop runs before RoundedCorners(10), so the corners are rounded on the already cropped
     * bitmap. The radius is 10 pixels.
     */
    fun useGlideCornerRound(
            view: ImageView,
            url: String
    ) {
        GlideApp.with(view).load(url)
                .apply(
                        RequestOptions()
                                .override(
                                        view.width,
                                        view.height
                                )
                                .format(DecodeFormat.PREFER_RGB_565)
                )
                .transform(CenterCrop(), RoundedCorners(10))
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.uzumaki_black)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(view)
    }
}
