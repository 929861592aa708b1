/*
 * Feeds a RecyclerView from one mixed list of MangaEntity items and native ad details, and picks a
 * card type for each item by its runtime class. addItems and addAd grow that shared list. The
 * scroll listener attached by addOnScrollListener asks for the next page through onLoadMore once
 * the end of the list is near. The isLoading flag blocks repeated requests until the caller calls
 * setLoaded, so every page load must be followed by that call.
 */
package com.garvarex.saul.mundomanga4.ui.resultsActivity.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.ViewHolderNativeAd
import com.garvarex.saul.mundomanga4.lib.ViewHolderResults
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.startapp.sdk.ads.nativead.NativeAdDetails

class ResultsAdapter(
        private val items: ArrayList<Any>,
        private val onLoadMore: (MangaEntity, Int) -> Unit,
        private val clickListener: (MangaEntity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set when onLoadMore fires, and cleared only by setLoaded.
     */
    private var isLoading: Boolean = false
    private val visibleThreshold: Int = 1
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0

    companion object {
        private const val LAYOUT_TYPE_MANGA = 1
        private const val LAYOUT_TYPE_AD = 0
    }

    fun setLoaded() {
        isLoading = false
    }

    fun addItems(newItems: ArrayList<Any>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun addAd(ad: NativeAdDetails) {
        // Places the ad four slots before the end but never before position 1; with 20 items it
        // goes at index 16, and with 3 items at index 1.
        val adIndex = Math.max(items.size - 4, 1)
        items.add(adIndex, ad)
        notifyDataSetChanged()
    }

    fun size() = items.size

    fun addOnScrollListener(recyclerView: RecyclerView) {
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
        recyclerView.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = linearLayoutManager!!.itemCount
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                // With 20 items and the last visible position at 19, 20 <= 19 + 1 holds and a load
                // starts; if the final item is an ad, no load is requested.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold && items[items.size - 1] is MangaEntity) {
                    // Passes the final manga and the current item count, which includes any ads.
                    onLoadMore(items[items.size - 1] as MangaEntity, items.size)
                    isLoading = true
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                LAYOUT_TYPE_AD -> ViewHolderNativeAd.from(parent, R.layout.card_view_native_ad_results)
                else -> ViewHolderResults.from(parent, clickListener)
            }

    override fun onBindViewHolder(mholder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == LAYOUT_TYPE_MANGA) {
            val vh = mholder as ViewHolderResults
            vh.bind(items[position] as MangaEntity)
        } else {
            val vh = mholder as ViewHolderNativeAd
            vh.bind(items[position] as NativeAdDetails)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any item that is not a MangaEntity counts as an ad, so onBindViewHolder casts it to
     * NativeAdDetails.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is MangaEntity -> LAYOUT_TYPE_MANGA
        else -> LAYOUT_TYPE_AD
    }

}
