/*
 * Shows a chapter's images either as a vertical scrolling list or as right-to-left horizontal
 * pages, with the RecyclerView and the ViewPager2 both attached to one ReaderAdapter. setupView
 * builds that adapter, hands the chapter from the launching intent to the view model and wires
 * both views. Observers on view-model LiveData then add images and ads, choose which view is
 * visible, swap item layouts and show or hide the control overlay. The adapter reports back
 * through ReaderCallback to update the title, seekbar and page counter, and through
 * OnLoadMoreListener to request the next chapter.
 */
package com.garvarex.saul.mundomanga4.ui.readeracivity

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.MyAlertDialog
import com.garvarex.saul.mundomanga4.lib.MyConverter
import com.garvarex.saul.mundomanga4.lib.entities.ChapterReaderEntity
import com.garvarex.saul.mundomanga4.lib.utils.AdUtils
import com.garvarex.saul.mundomanga4.lib.utils.GeneralUtils
import com.garvarex.saul.mundomanga4.lib.utils.LogEventUtils
import com.garvarex.saul.mundomanga4.lib.utils.common.EventObserver
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.readeracivity.adapter.ReaderAdapter
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.nativead.NativeAdDetails
import com.startapp.sdk.ads.nativead.StartAppNativeAd
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

import java.util.ArrayList

class ReaderActivity : BaseActivity<ReaderViewModel>(), ReaderAdapter.ReaderCallback {

    companion object {
        const val INTENT_CHAPTER = "intent_chapter"
        const val INTENT_CHAPTER_FROM_NOTIFICATION = "intent_chapter_from_notification"
    }

    /**
     * Created only when viewModel.ad emits false and otherwise stays null, so every showAd and
     * save/restore call is null-safe and does nothing when no interstitial was loaded.
     */
    private var interstitialAd: StartAppAd? = null
    private lateinit var readerAdapter: ReaderAdapter
    /**
     * Assigned at the start of setupView; loadNativeAd reads it, so a native-ad load must not
     * start before setupView has run.
     */
    private lateinit var mStartAppNativeAd: StartAppNativeAd

    override fun provideLayoutId(): Int {
        return R.layout.activity_reader
    }

    override fun injectDependencies(activityComponent: ActivityComponent) {
        activityComponent.inject(this)
    }

    override fun setupObservers() {
        super.setupObservers()
        // Each batch is appended after the items the adapter already holds rather than replacing
        // them, and setLoaded follows every batch.
        viewModel.chapterImages.observe(this, {
            readerAdapter.addItems(it)
            readerAdapter.setLoaded()
        })

        // True shows the ViewPager2 and hides the RecyclerView, false the reverse. Because both
        // views share the adapter, only the card and native-ad card layouts change between page
        // and list variants.
        viewModel.useViewPager.observe(this, {
            findViewById<ViewPager2>(R.id.viewPager).isVisible = it
            findViewById<RecyclerView>(R.id.rvImage).isGone = it
            if (it) {
                readerAdapter.setLayouts(
                    R.layout.card_view_reader_viewpager,
                    R.layout.card_view_reader_native_ad_viewpager
                )
            } else {
                readerAdapter.setLayouts(
                    R.layout.card_view_reader,
                    R.layout.card_view_reader_native_ad
                )
            }
        })

        // The dialog appears only on true, and only the OK button reports back to the view model.
        viewModel.qualityDlg.observe(this, {
            if (it) {
                val dlg =
                    MyAlertDialog(
                        this,
                        R.string.quality_dlg_title,
                        R.string.quality_dlg_msg
                    )
                dlg.setPosBtn(
                    R.string.dlg_positive_text_ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            viewModel.onQualityDlgAccepted()
                        }
                    })
                dlg.show()
            }
        })
        // recreate() rebuilds the activity, so setupView runs again with a new adapter and
        // onDestroy sees isFinishing false.
        viewModel.recreate.observe(this, EventObserver {
            if (it) recreate()
        })
        viewModel.ad.observe(this, {
            // False means an interstitial is wanted, and it is loaded in video mode here so it can
            // be shown later from the up button or from onDestroy.
            if (!it) {
                interstitialAd = StartAppAd(this)
                interstitialAd?.loadAd(StartAppAd.AdMode.VIDEO)
            }
        })
        viewModel.nativeAd.observe(this, {
            // False triggers one native ad load, and its first result is inserted into the
            // adapter.
            if (!it) loadNativeAd()
        })

        viewModel.controlViewsVisibility.observe(this, {
            if (it) showControlViews() else hideControlViews()
        })

        viewModel.logEvent.observe(this, {
            if (it) logEvent()
        })
    }


    /**
     * initAdapter must run first because the list, the pager and the chapterImages observer all
     * use readerAdapter.
     */
    override fun setupView(savedInstanceState: Bundle?) {
        mStartAppNativeAd = StartAppNativeAd(this)
        initAdapter()
        setImagesUrls()
        setUpRecycler()
        setUpViewpager()
        setUpListeners()

    }

    private fun initAdapter() {
        readerAdapter =
            ReaderAdapter(
                ArrayList(),
                this
            )

        // When the adapter asks for more, a toast is shown and the view model receives the
        // ChapterReaderEntity the adapter passed in, so it can load the chapter that follows.
        readerAdapter.setOnLoadMoreListener(object : ReaderAdapter.OnLoadMoreListener {
            override fun onLoadMore(chapterReader: ChapterReaderEntity) {
                GeneralUtils.showToast(
                    applicationContext, R.string.loading_chapter
                )
                viewModel.onNextChapterRequest(chapterReader)
            }
        })
        // The starting quality comes from the view model, and the settings dialog can change it
        // later.
        readerAdapter.isHighQuality = viewModel.isHighQualitySelected()
    }

    private fun setImagesUrls() {
        // Either extra may be absent, which the nullable casts allow; both are passed on and the
        // view model decides which one to use.
        val chapter = intent.getSerializableExtra(INTENT_CHAPTER) as MangaChapterEntity?
        val chapterFromNotification = intent
            .getSerializableExtra(INTENT_CHAPTER_FROM_NOTIFICATION) as MangaChapterEntity?
        viewModel.onChapterReceived(chapter, chapterFromNotification)
    }

    private fun setUpRecycler() {
        val layoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.rvImage)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = readerAdapter
        readerAdapter.addOnScrollListener(findViewById(R.id.rvImage))
    }

    private fun setUpViewpager() {
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        // RTL layout direction makes the horizontal page order run right to left.
        viewPager.layoutDirection = View.LAYOUT_DIRECTION_RTL
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.adapter = readerAdapter
        readerAdapter.addOnScrollViewPagerListener(findViewById(R.id.viewPager))
    }

    private fun setUpListeners() {
        findViewById<AppCompatSeekBar>(R.id.seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // onProgressChange sets the progress from code, which also fires this callback
                    // with fromUser false; without this return the seekbar would scroll the reader
                    // back in a loop.
                    if (!fromUser) return
                    var count = 0
                    var first = 0
                    // Finds the adapter position of the first image of the current chapter. Native
                    // ads are skipped because casting them to ChapterReaderEntity would throw, and
                    // the chapter's images are taken to follow that position for totalImages
                    // items.
                    for (i in 0 until readerAdapter.items().size) {
                        //ignore Ads
                        if (readerAdapter.items()[i] !is NativeAdDetails) {
                            val entity = readerAdapter.items()[i] as ChapterReaderEntity
                            if (entity.chapterNumber == readerAdapter.getCurrentChapter()) {
                                first = i
                                count = entity.totalImages
                                break
                            }
                        }
                    }
                    // Maps 0..100 onto the chapter's images. Example: first 10, count 21, progress
                    // 50 gives 50*20/100 = 10, so move = 20; progress 100 gives 30, the chapter's
                    // last image.
                    val move = (progress * (count - 1) / 100f).toInt() + first
                    // The visible view is the one that gets moved: the pager animates to the page,
                    // while the list jumps without animation.
                    if (findViewById<ViewPager2>(R.id.viewPager).isVisible) {
                        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(
                            move,
                            true
                        )
                    } else {
                        findViewById<RecyclerView>(R.id.rvImage).scrollToPosition(move)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}

            })
    }

    /**
     * Tapping an image only notifies the view model, which answers through controlVisibility and
     * the show or hide methods.
     */
    override fun onClickImage() {
        viewModel.onControlViewsVisibilityPressed()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after onCreate has finished, so the views and adapter already exist when the view
        // model reacts.
        viewModel.onPostCreate()
    }

    private fun hideControlViews() {
        supportActionBar?.hide()
        findViewById<ConstraintLayout>(R.id.fullscreenContentControls).isVisible = false
        // Defaults to true when ad has not emitted yet, which hides the banner; the banner is
        // shown only once ad is known to be false.
        val showAd = viewModel.ad.value ?: true
        findViewById<Banner>(R.id.banner).isGone = showAd

        //Fullscreen support
        findViewById<ViewPager2>(R.id.viewPager).systemUiVisibility =
            ((View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    // Hide the nav bar and status bar
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    ) //END Fullscreen support
        // The same immersive flags are set on the list too, since either view may be the visible
        // one.
        findViewById<RecyclerView>(R.id.rvImage).systemUiVisibility =
            ((View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    // Hide the nav bar and status bar
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    ) //END Fullscreen support
    }

    // Shows the system bars by removing all the flags
    // except for the ones that make the content appear under the system bars.
    private fun showControlViews() {
        findViewById<ViewPager2>(R.id.viewPager)
            .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        findViewById<RecyclerView>(R.id.rvImage)
            .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // The banner is always hidden while the controls are shown; showBannerAd does nothing
        // until the overlay is GONE again.
        findViewById<Banner>(R.id.banner).isVisible = false


        supportActionBar?.show()
        findViewById<ConstraintLayout>(R.id.fullscreenContentControls).isVisible = true
    }

    override fun onTitleChange(chapterNumber: Double) {
        // The chapter number arrives as a Double and is formatted by MyConverter before it goes
        // into the title string.
        title = getString(
            R.string.card_chapter_number,
            MyConverter.doubleToStringNoZeroDecimals(chapterNumber)
        )
    }

    override fun onProgressChange(progress: Int) {
        // Setting progress from code calls the seekbar listener with fromUser false, which it
        // ignores.
        findViewById<AppCompatSeekBar>(R.id.seekbar).progress = progress
    }

    override fun onProgressPagesChange(currentPage: Int, totalPages: Int) {
        findViewById<TextView>(R.id.tvPages).text =
            getString(R.string.chip_pages_seen, currentPage, totalPages)
    }

    override fun onLastPageReadChange(chapterReader: ChapterReaderEntity) {
        viewModel.onLastPageReadChange(chapterReader)
    }

    override fun showBannerAd(show: Boolean) {
        val conLayout = findViewById<ConstraintLayout>(R.id.fullscreenContentControls)
        // Only acts in fullscreen mode, when the control overlay is GONE. Unlike hideControlViews,
        // a missing ad value defaults to false here, so the show flag decides the banner's
        // visibility.
        if (conLayout.visibility == View.GONE) {
            val showAd = viewModel.ad.value ?: false
            if (showAd) {
                findViewById<Banner>(R.id.banner).isGone = true
            } else {
                findViewById<Banner>(R.id.banner).isGone = !show
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_reader, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.action_reader_settings -> showSettingsDialog()
            // The up button shows the interstitial if one was loaded, and super then performs the
            // normal handling.
            item.itemId == android.R.id.home -> interstitialAd?.showAd()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadNativeAd() {
        mStartAppNativeAd.loadAd(
            AdUtils.initAd(),
            object : AdEventListener {
                override fun onReceiveAd(ad: Ad) {
                    // A received result with no native ads takes the failure path, which only
                    // logs. Otherwise only the first ad is added to the adapter.
                    if (mStartAppNativeAd.nativeAds == null || mStartAppNativeAd.nativeAds.size == 0) {
                        onFailedToReceiveAd(null)
                    } else {
                        readerAdapter.addAd(mStartAppNativeAd.nativeAds[0])
                    }
                }

                override fun onFailedToReceiveAd(ad: Ad?) {
                    Log.d("ResultActivity", "onFailedToReceiveAd: ${ad?.errorMessage}")
                }
            }
        )
    }

    private fun showSettingsDialog() {
        val builder = MaterialAlertDialogBuilder(this, R.style.AlertDialogMaterialTheme)
        val view =
            LayoutInflater.from(this)
                .inflate(R.layout.alert_dlg_reader_settings, null)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radiogroup)
        val swImproveImg = view.findViewById<SwitchCompat>(R.id.swImproveImg)
        // getCheckedRadioButtonId must return the id of a RadioButton in this layout, or
        // findViewById returns null and this line throws.
        view.findViewById<RadioButton>(viewModel.getCheckedRadioButtonId()).isChecked = true
        swImproveImg.isChecked = readerAdapter.isHighQuality
        // Nothing is written until the positive button is pressed, so cancel leaves both the
        // quality and the reading mode unchanged.
        builder.setPositiveButton(R.string.reader_dlg_btn_possitive,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    readerAdapter.isHighQuality = swImproveImg.isChecked
                    viewModel.onQualityChanged(swImproveImg.isChecked)
                    viewModel.onReadSettingsDialogConfirmed(radioGroup.checkedRadioButtonId)
                    // A full rebind makes already shown images reload in the newly chosen quality.
                    readerAdapter.notifyDataSetChanged()
                    dialog?.cancel()
                }
            })
        builder.setNegativeButton(R.string.reader_dlg_btn_cancel, null)
        builder.setView(view)
        builder.show()
    }

    private fun logEvent() {
        val bundle = Bundle()
        // The event carries this class's simple name under its own key.
        bundle.putString("activity_fragment_name8", javaClass.simpleName)
        LogEventUtils.logEvent(this, bundle, "8")
    }

    override fun onPause() {
        // The view model is told before the activity's own pause handling runs.
        viewModel.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Only when the reader is left, not on a rotation or the recreate() from the view model.
        if (isFinishing) interstitialAd?.showAd()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The interstitial keeps its state in the activity's bundle so it survives a configuration
        // change.
        interstitialAd?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        interstitialAd?.onRestoreInstanceState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }
}
