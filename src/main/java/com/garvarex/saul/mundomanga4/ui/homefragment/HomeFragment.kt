/*
 * Builds the home screen: a three-column grid of hot mangas, a pager of top mangas with dot
 * indicators, pull-to-refresh, an optional native ad card and a consent dialog. setupView creates
 * both adapters, attaches them to their views, wires the refresh gesture and asks the view model
 * for an ad. The LiveData observers then push in new lists, the refresh spinner state and the
 * pager page, and act on flags that load the ad, log an event or open the dialog. A tap in either
 * list opens MangaActivity with the chosen manga as an extra. Because the adapters are lateinit, a
 * list observer that fires before setupView has assigned them throws.
 */
package com.garvarex.saul.mundomanga4.ui.homefragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.FragmentComponent
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.AdUtils
import com.garvarex.saul.mundomanga4.lib.utils.LogEventUtils
import com.garvarex.saul.mundomanga4.ui.base.BaseFragment
import com.garvarex.saul.mundomanga4.ui.homefragment.adapter.FeaturedPagerAdapter
import com.garvarex.saul.mundomanga4.ui.homefragment.adapter.MangaAdapter
import com.garvarex.saul.mundomanga4.ui.mangaactivity.MangaActivity
import com.startapp.sdk.ads.nativead.NativeAdDetails
import com.startapp.sdk.ads.nativead.StartAppNativeAd
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : BaseFragment<HomeViewModel>() {
    private lateinit var hotMangaAdapter: MangaAdapter
    private lateinit var topMangasAdapter: FeaturedPagerAdapter
    private lateinit var mStartAppNativeAd: StartAppNativeAd

    override fun injectDependencies(fragmentComponent: FragmentComponent) {
        fragmentComponent.inject(this)
    }

    override fun setupObservers() {
        super.setupObservers()
        setObservers()
    }

    private fun setObservers() {
        viewModel.apply {
            progress.observe(this@HomeFragment) {
                requireView().srlMangas.isRefreshing = it
            }

            hotMangas.observe(this@HomeFragment) {
                hotMangaAdapter.setNewList(it)
            }

            topMangas.observe(this@HomeFragment) {
                topMangasAdapter.setNewList(it)
            }

            // timer emits a page index; passing true scrolls the pager to it with animation, which
            // gives the top-manga pager its automatic paging.
            timer.observe(this@HomeFragment) {
                requireView().viewPager.setCurrentItem(it, true)
            }

            // The ad is fetched only when the flag is false; true leaves the card as the layout
            // defines it.
            ad.observe(this@HomeFragment) {
                if (!it) {
                    initAd()
                }
            }

            logEvent.observe(this@HomeFragment) {
                if (it) {
                    logEvent()
                }
            }

            consentDlg.observe(this@HomeFragment) {
                if (it) {
                    showConsentDlg()
                }
            }

        }
    }

    private fun logEvent() {
        val bundle = Bundle()
        // The event carries this class's simple name under a fixed key and is sent with the event
        // id "1".
        bundle.putString("activity_fragment_name1", javaClass.simpleName)
        LogEventUtils.logEvent(
            activity,
            bundle,
            "1"
        )
    }

    override fun setupView(view: View) {
        hotMangaAdapter = MangaAdapter(arrayListOf()) { manga ->
            val intent = Intent(context, MangaActivity::class.java)
            intent.putExtra(MangaActivity.INTENT_MANGA, manga)
            startActivity(intent)
        }
        // Fixed size tells RecyclerView that changes to the items never change its own size, so it
        // can skip re-measuring itself when the list is refreshed.
        requireView().rvManga.setHasFixedSize(true)
        requireView().rvManga.layoutManager = GridLayoutManager(context, 3)
        requireView().rvManga.adapter = hotMangaAdapter

        topMangasAdapter = FeaturedPagerAdapter(arrayListOf()) {
            val intent = Intent(context, MangaActivity::class.java)
            intent.putExtra(MangaActivity.INTENT_MANGA, it)
            startActivity(intent)
        }
        requireView().viewPager.adapter = topMangasAdapter
        requireView().tabDots.setupWithViewPager(requireView().viewPager)

        // The answer comes back through the ad LiveData, whose observer decides whether initAd
        // runs.
        viewModel.onRequestAd()

        setListeners()
    }

    private fun setListeners() {
        requireView().srlMangas.setOnRefreshListener {
            viewModel.onRequestMangas()
        }
    }

    // Nothing loads while the fragment has no context. mStartAppNativeAd is assigned before loadAd
    // so that the callback can read its results.
    private fun initAd() {
        //Initialize the nativeAd Object
        context?.let {
            mStartAppNativeAd = StartAppNativeAd(it)
            val nativeAdPreferences = AdUtils.initAd()
            //Call to load Ad
            mStartAppNativeAd.loadAd(nativeAdPreferences, object : AdEventListener {
                override fun onReceiveAd(ad: Ad) {
                    //get the list of ads
                    val nativeAds = mStartAppNativeAd.nativeAds

                    // Only the first ad is shown. A null or empty result is handled like a
                    // failure, which hides the card.
                    if (nativeAds != null && nativeAds.isNotEmpty()) {
                        //render the first ad
                        displayAd(nativeAds[0])
                    } else {
                        onFailedToReceiveAd(null)
                    }
                }

                override fun onFailedToReceiveAd(ad: Ad?) {
                    // The answer may come after the fragment's view is gone.
                    view?.cardView?.visibility = View.GONE
                }
            })
        }

    }

    private fun displayAd(ad: NativeAdDetails) {
        // The ad may arrive after the fragment's view is gone; it is then dropped.
        if (view == null) return
        requireView().cardView.visibility = View.VISIBLE

        requireView().cardView.ivIcon.setImageBitmap(ad.imageBitmap)
        requireView().cardView.tvTitle.text = ad.title
        requireView().cardView.tvDescription.text = ad.description

        // Hands the card to the ad object so that the SDK can follow taps and views on it.
        ad.registerViewForInteraction(requireView().cardView)
    }

    private fun showConsentDlg() {
        MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogMaterialTheme).apply {
            // Inflated with no parent because the dialog supplies the container through setView.
            val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_dlg_consent, null)

            // The consent text is read when the button is pressed, so it is whatever the user
            // typed at that moment, passed on as is.
            setPositiveButton(R.string.dlg_consent_pos) { dialog, _ ->
                val consent = dialogView.findViewById<TextInputEditText>(R.id.etConsent).text.toString()
                viewModel.onConsentPressed(consent)
                dialog.cancel()
            }

            // With a null listener the cancel button only closes the dialog; the view model is not
            // told.
            setNegativeButton(R.string.reader_dlg_btn_cancel, null)

            setView(dialogView)
            show()
        }
    }

    override fun provideLayoutId(): Int {
        return R.layout.fragment_home
    }

}
