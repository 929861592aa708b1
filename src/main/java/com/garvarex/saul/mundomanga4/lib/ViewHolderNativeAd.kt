/*
 * Holds one native ad row in a RecyclerView. from inflates the caller's layout into the parent
 * without attaching it. bind copies the ad's icon, title and description into that layout and
 * registers its card view with the ad, which hands interaction on that view to the ad SDK.
 */
package com.garvarex.saul.mundomanga4.lib

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.garvarex.saul.mundomanga4.R
import com.startapp.sdk.ads.nativead.NativeAdDetails

/**
 * RecyclerView ViewHolder for native ads.
 */
class ViewHolderNativeAd private constructor(parent: ViewGroup, layout: Int) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {

    /**
     * The layout given to from must contain ivIcon, tvTitle, tvDescription and cardView; otherwise
     * findViewById returns null and these calls fail.
     */
    fun bind(ad: NativeAdDetails) {
        itemView.findViewById<ImageView>(R.id.ivIcon).setImageBitmap(ad.imageBitmap)
        itemView.findViewById<TextView>(R.id.tvTitle).text = ad.title
        itemView.findViewById<TextView>(R.id.tvDescription).text = ad.description
        ad.registerViewForInteraction(itemView.findViewById<CardView>(R.id.cardView))
    }

    companion object {
        fun from(parent: ViewGroup, layout: Int): ViewHolderNativeAd {
            return ViewHolderNativeAd(parent, layout)
        }
    }
}
