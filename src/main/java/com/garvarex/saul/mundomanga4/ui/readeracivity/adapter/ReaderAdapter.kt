/*
 * Feeds a list of chapter page images mixed with native ads to a RecyclerView, or to a ViewPager2
 * through the same adapter, and turns scrolling into reading progress and load-more requests. Both
 * scroll hooks pass the last visible position to calculateProgress, which pushes the chapter
 * number, percentage, page counts and last page read to the ReaderCallback. A load-more request
 * sets isLoading, so no second request fires until the owner calls setLoaded, normally after
 * appending pages with addItems. addAd places ads just before the final entry.
 */
package com.garvarex.saul.mundomanga4.ui.readeracivity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.chrisbanes.photoview.PhotoView
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.ViewHolderNativeAd
import com.garvarex.saul.mundomanga4.lib.entities.ChapterReaderEntity
import com.garvarex.saul.mundomanga4.lib.utils.ImageUtils
import com.startapp.sdk.ads.nativead.NativeAdDetails

/**
 * The list is kept by reference, so items() returns the very list being rendered; any entry that
 * is not a ChapterReaderEntity is bound as a NativeAdDetails.
 */
class ReaderAdapter(private val items: ArrayList<Any>, private val callback: ReaderCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var currentChapter = 0.0
    private var isLoading = false
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * With a threshold of 1, loading starts once the last visible position reaches itemCount - 1;
     * for 20 items that is position 19.
     */
    private val visibleThreshold = 1
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    var isHighQuality = false
    /**
     * Changing these through setLayouts affects only view holders inflated afterwards.
     */
    private var layoutId = R.layout.card_view_reader
    private var adLayoutId = R.layout.card_view_reader_native_ad

    fun setLayouts(layoutId: Int, adLayoutId: Int) {
        this.layoutId = layoutId
        this.adLayoutId = adLayoutId
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener?) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun getCurrentChapter(): Double {
        return currentChapter
    }

    fun items(): ArrayList<Any> {
        return items
    }

    fun addItems(images: ArrayList<ChapterReaderEntity>) {
        items.addAll(images)
        notifyDataSetChanged()
    }

    fun addOnScrollListener(recyclerView: RecyclerView) {
        // The RecyclerView must already have a LinearLayoutManager, or this cast throws.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                // isLoading is set even when no listener is registered, so later requests still
                // wait for setLoaded.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (onLoadMoreListener != null) {
                        // The last entry is cast to a page; addAd inserts before the final slot,
                        // so it normally stays one.
                        onLoadMoreListener!!.onLoadMore(items[items.size - 1] as ChapterReaderEntity)
                    }
                    isLoading = true
                }
                val itemPos = linearLayoutManager.findLastVisibleItemPosition()
                if (itemPos == RecyclerView.NO_POSITION) return
                calculateProgress(itemPos)
                // The banner is requested only while the final list entry is not the last visible
                // item.
                callback.showBannerAd(lastVisibleItem != items.size - 1)
            }
        })
    }

    /**
     * Unlike the scroll variant, this triggers only when the selected page is exactly the last
     * entry, and it expects a listener to be set.
     */
    fun addOnScrollViewPagerListener(viewPager: ViewPager2) {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                calculateProgress(position)
                if (!isLoading) {
                    if (position == items.size - 1) {
                        val item = items[items.size - 1] as ChapterReaderEntity
                        isLoading = true
                        onLoadMoreListener!!.onLoadMore(item)
                    }
                }
            }
        })
    }

    private fun calculateProgress(itemPos: Int) {
        // Ads are skipped, so the reported progress stays at the last page seen.
        if (getItemViewType(itemPos) != VIEW_TYPE_IMAGE) return
        val item = items[itemPos] as ChapterReaderEntity
        currentChapter = item.chapterNumber
        // Dividing as a float keeps the fraction; pos 5 of 20 images gives 0.25 * 100 = 25, where
        // integer division would give 0.
        val progress = ((item.pos / item.totalImages.toFloat()) * 100).toInt()
        callback.onLastPageReadChange(item)
        callback.onProgressChange(progress)
        callback.onTitleChange(item.chapterNumber)
        callback.onProgressPagesChange(item.pos, item.totalImages)
    }

    fun addAd(ad: NativeAdDetails) {
        // Index size - 1 puts the ad before the current last page; on an empty list the index is
        // -1 and ArrayList.add throws.
        items.add(items.size - 1, ad)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_IMAGE, VIEW_TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                ViewHolderReader(view)
            }
            VIEW_TYPE_AD -> ViewHolderNativeAd.from(parent, adLayoutId)
            else -> ViewHolderReader(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        }
    }

    override fun onBindViewHolder(mholder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_IMAGE -> (mholder as ViewHolderReader)
            .bind(items[position] as ChapterReaderEntity)
            VIEW_TYPE_AD -> (mholder as ViewHolderNativeAd)
            .bind(items[position] as NativeAdDetails)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Type comes only from the entry's class, so ads and pages can sit anywhere in the list.
        return when (items[position]) {
            is ChapterReaderEntity -> {
                VIEW_TYPE_IMAGE
            }
            else -> {
                VIEW_TYPE_AD
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolderReader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The click listener is attached once per holder, since it does not depend on the
            // bound page.
            itemView.findViewById<PhotoView>(R.id.ivReader).setOnClickListener { callback.onClickImage() }
        }

        /**
         * isHighQuality is read at bind time, so toggling it only changes pages bound afterwards,
         * which get the 2000 by 6000 arguments instead of 700 by 1200.
         */
        fun bind(image: ChapterReaderEntity) = if (isHighQuality) {
            ImageUtils.useGlideLarge(
                itemView.findViewById<PhotoView>(R.id.ivReader),
                image.imageUrl, 2000, 6000)
        } else {
            ImageUtils.useGlideLarge(
                itemView.findViewById<PhotoView>(R.id.ivReader),
                image.imageUrl, 700, 1200)
        }
    }

    /**
     * Without this call after new items arrive, neither scroll hook requests more.
     */
    fun setLoaded() {
        isLoading = false
    }

    interface OnLoadMoreListener {
        fun onLoadMore(chapter: ChapterReaderEntity)
    }

    interface ReaderCallback {
        fun onClickImage()
        fun onTitleChange(chapterNumber: Double)
        fun onLastPageReadChange(chapter: ChapterReaderEntity)
        fun onProgressChange(progress: Int)
        fun showBannerAd(show: Boolean)
        fun onProgressPagesChange(currentPage: Int, totalPages: Int)
    }

    companion object {
        private const val VIEW_TYPE_IMAGE = 0
        private const val VIEW_TYPE_LOADING = 1
        private const val VIEW_TYPE_AD = 2
    }
}
