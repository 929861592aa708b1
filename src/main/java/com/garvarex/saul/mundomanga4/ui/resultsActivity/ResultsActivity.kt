/*
 * Shows manga results for either a search request or a genre passed in the launch intent.
 * setupView builds the list adapter, the native-ad loader and the RecyclerView, then starts the
 * first request through the view model. The adapter reports scroll-driven paging back to
 * viewModel.onLoadMore and opens MangaActivity for a tapped item. Observers turn view-model
 * LiveData into UI: each delivered page is appended and followed by an ad request, error ids
 * become toasts or inline text, and an ad flag decides whether a native ad is loaded into the
 * list.
 */
package com.garvarex.saul.mundomanga4.ui.resultsActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.entities.SearchMangaRequestEntity
import com.garvarex.saul.mundomanga4.lib.utils.AdUtils
import com.garvarex.saul.mundomanga4.lib.utils.GeneralUtils
import com.garvarex.saul.mundomanga4.lib.utils.LogEventUtils
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import com.garvarex.saul.mundomanga4.ui.resultsActivity.adapter.ResultsAdapter
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.nativead.StartAppNativeAd
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

class ResultsActivity : BaseActivity<ResultsViewModel>() {

    /**
     * Created in setupView; the observers, onError and the ad callback all depend on it.
     */
    private lateinit var resultsAdapter: ResultsAdapter
    /**
     * Created in setupView and reused by every initAd call.
     */
    private lateinit var mStartAppNativeAd: StartAppNativeAd

    override fun injectDependencies(activityComponent: ActivityComponent) {
        activityComponent.inject(this)
    }

    override fun setupObservers() {
        super.setupObservers()

        viewModel.progress.observe(this, Observer { progress ->
            findViewById<ProgressBar>(R.id.progressBar).visibility = if (progress) View.VISIBLE else View.GONE
            // Starting a new load clears any earlier inline error.
            if (progress) findViewById<TextView>(R.id.tvError).visibility = View.GONE
        })

        viewModel.textError.observe(this, Observer { textError ->
            onError(textError)
        })

        viewModel.mangas.observe(this, Observer { mangas ->
            resultsAdapter.setLoaded()
            resultsAdapter.addItems(mangas)
            viewModel.onRequestAds()
        })

        viewModel.title.observe(this, Observer { title ->
            setTitle(title)
        })

        // Only a false value loads a native ad into the list.
        viewModel.ad.observe(this, Observer { showBanner ->
            if (!showBanner) initAd()
        })

        viewModel.logEventForGenres.observe(this, Observer { size ->
            logEvent(size, false)
        })

        viewModel.logEventForSearch.observe(this, Observer { size ->
            logEvent(size, true)
        })

        // True hides the banner view; false shows it.
        viewModel.banner.observe(this, Observer { showNativeAd ->
            findViewById<Banner>(R.id.banner).visibility = if (showNativeAd) View.GONE else View.VISIBLE
        })
    }

    override fun provideLayoutId(): Int {
        return R.layout.activity_results
    }

    override fun setupView(savedInstanceState: Bundle?) {
        // The first callback forwards a manga and its position so the view model can fetch the
        // next page; the second opens MangaActivity with the tapped entity as an extra.
        resultsAdapter =
                ResultsAdapter(ArrayList(), { manga, position ->
                    viewModel.onLoadMore(
                        manga,
                        position
                    )
                }, { mangaEntity ->
                    val intent = Intent(this, MangaActivity::class.java).apply {
                        putExtra(MangaActivity.INTENT_MANGA, mangaEntity)
                    }
                    startActivity(intent)
                })
        val rvResults = findViewById<RecyclerView>(R.id.rvResults)
        rvResults.layoutManager = LinearLayoutManager(rvResults.context)
        rvResults.setHasFixedSize(true)
        rvResults.adapter = resultsAdapter
        mStartAppNativeAd = StartAppNativeAd(this)
        // Called last so the adapter and ad loader already exist when results arrive.
        initRequest()
    }

    /**
     * With results on screen, a not-found error is reported as "no more results" and other errors
     * as a toast; with an empty list the message is shown inline instead.
     */
    private fun onError(errorMsgId: Int) {
        if (resultsAdapter.size() > 0 && errorMsgId == R.string.error_search_match_not_found) {
            GeneralUtils.showToast(this, R.string.error_no_more_results)
        } else if (resultsAdapter.size() > 0) {
            GeneralUtils.showToast(this, errorMsgId)
        } else {
            val tvError = findViewById<TextView>(R.id.tvError)
            tvError.visibility = View.VISIBLE
            tvError.setText(errorMsgId)
        }
    }

    private fun initRequest() {
        // Both arguments may be null: the request when the extra is absent, the genre when no
        // genre string was sent.
        viewModel.onSearch(getMangaRequest(), intent.getStringExtra(INTENT_GENRE))
        resultsAdapter.addOnScrollListener(findViewById<RecyclerView>(R.id.rvResults))
    }

    private fun getMangaRequest(): SearchMangaRequestEntity? {
        // The nullable cast gives null rather than throwing when the activity was not launched
        // with a request.
        return intent.getSerializableExtra(
            INTENT_COMES_FROM_SEARCH_ACTIVITY
        ) as SearchMangaRequestEntity?
    }

    /**
     * Search events get tag "6" with the search result count; genre events get tag "5" with the
     * genre result count.
     */
    private fun logEvent(size: Int, forSearch: Boolean) {
        val bundle = Bundle().apply {
            if (forSearch) {
                putString("activity_fragment_name6", INTENT_COMES_FROM_SEARCH_ACTIVITY)
                putInt(LogEventUtils.PARAM_CUSTOM_SEARCH_AMOUNT, size)
            } else {
                putString("activity_fragment_name5", "Genres")
                putInt(LogEventUtils.PARAM_MANGAS_BY_GENRE_AMOUNT, size)
            }
        }

        if (forSearch) {
            LogEventUtils.logEvent(this, bundle, "6")
        } else {
            LogEventUtils.logEvent(this, bundle, "5")
        }
    }

    private fun initAd() {
        mStartAppNativeAd.loadAd(AdUtils.initAd(), object : AdEventListener {
            override fun onReceiveAd(ad: Ad) {
                // Only the first native ad is inserted; a missing or empty list goes through the
                // failure path, which only logs.
                val nativeAds = mStartAppNativeAd.nativeAds // get NativeAds list
                if (nativeAds == null || nativeAds.isEmpty()) {
                    onFailedToReceiveAd(null)
                } else resultsAdapter.addAd(nativeAds[0])
            }

            override fun onFailedToReceiveAd(ad: Ad?) {
                Log.d("ResultActivity", "onFailedToReceiveAd: ${ad?.errorMessage}")
            }
        })
    }

    companion object {
        /**
         * This key also serves as the screen-name value in search analytics events.
         */
        const val INTENT_COMES_FROM_SEARCH_ACTIVITY = "SearchActivity"
        const val INTENT_GENRE = "genre"
    }
}
