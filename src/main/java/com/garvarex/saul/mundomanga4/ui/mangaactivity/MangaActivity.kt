/*
 * Shows one manga's chapter screen. It reads the MangaEntity passed in the intent, fills the
 * collapsing app bar with its cover and title, builds a row of chapter-number chips, and hands the
 * entity to MangaViewModel. User actions are forwarded to the view model: checking a chip, pulling
 * to refresh, scrolling to the bottom, pressing the favorite button and answering dialogs. Its
 * LiveData results come back through observers that fill the chapters adapter, drive the refresh
 * spinner, recolor the favorite button, open dialogs, load a native ad and log analytics. Checking
 * a chip is the central route, because the chip group's listener turns the checked chip's text
 * into a chapter request.
 */
package com.garvarex.saul.mundomanga4.ui.mangaactivity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.firebase.messaging.FirebaseMessaging
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.ChaptersNumbersSplitter
import com.garvarex.saul.mundomanga4.lib.MyAlertDialog
import com.garvarex.saul.mundomanga4.lib.MyConverter
import com.garvarex.saul.mundomanga4.lib.MyFirebaseMessagingService
import com.garvarex.saul.mundomanga4.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga4.lib.utils.AdUtils
import com.garvarex.saul.mundomanga4.lib.utils.ColorUtils
import com.garvarex.saul.mundomanga4.lib.utils.ImageUtils
import com.garvarex.saul.mundomanga4.lib.utils.LogEventUtils
import com.garvarex.saul.mundomanga4.lib.utils.common.EventObserver
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.mangaactivity.adapter.ChaptersAdapter
import com.garvarex.saul.mundomanga4.ui.mangaactivity.detailsmangaactivity.DetailsMangaActivity
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderActivity
import com.startapp.sdk.ads.nativead.StartAppNativeAd
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import kotlinx.android.synthetic.main.activity_manga.*

class MangaActivity : BaseActivity<MangaViewModel>() {

    private lateinit var chaptersAdapter: ChaptersAdapter
    // Created in setupView and kept so that initAd can later read the native ads it receives after
    // loading.
    private lateinit var mStartAppNativeAd: StartAppNativeAd

    companion object {
        const val INTENT_MANGA = "intent_manga"
    }

    override fun provideLayoutId(): Int = R.layout.activity_manga

    override fun injectDependencies(activityComponent: ActivityComponent) {
        activityComponent.inject(this)
    }

    override fun setupObservers() {
        super.setupObservers()
        viewModel.favButtonContent.observe(this, Observer {
            // The first value of the pair sets the text color and the second sets the background,
            // both resolved through ColorUtils.
            btnFav.setTextColor(ColorUtils.transformToColor(this, it.first))
            btnFav.setBackgroundColor(ColorUtils.transformToColor(this, it.second))
        })

        viewModel.selectLastChip.observe(this, EventObserver {
            if (it) {
                selectLastChip()
            }
        })

        viewModel.chapterChooserDlg.observe(this, EventObserver {
            showChapterDlg(it)
        })

        viewModel.progress.observe(this, Observer {
            srlChapters.isRefreshing = it
        })

        viewModel.chapters.observe(this, Observer {
            // Both parts of the emitted pair are passed straight to the adapter, which receives
            // each batch of chapters.
            chaptersAdapter.addItems(it.first, it.second)
        })

        viewModel.registerToFirebase.observe(this, Observer {
            // This subscribes on every emission, whatever value is carried.
            FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.TOPIC_MANGA_UPDATES)
        })

        viewModel.recommendationDlg.observe(this, EventObserver {
            if (it) {
                showFavDlg()
            }
        })

        viewModel.ad.observe(this, Observer {
            // An ad is requested only when the emitted flag is false.
            if (!it) {
                initAd()
            }
        })
        viewModel.logEvent.observe(this, Observer {
            // Only positive counts are logged, so a value of zero emits no analytics event.
            if(it > 0) {
                logEvent(it)
            }
        })
    }

    override fun setupView(savedInstanceState: Bundle?) {
        initToolbar()
        // Tapping a chapter opens ReaderActivity and passes the tapped item under INTENT_CHAPTER.
        chaptersAdapter = ChaptersAdapter(arrayListOf()) {
            val intent = Intent(this, ReaderActivity::class.java)
            intent.putExtra(ReaderActivity.INTENT_CHAPTER, it)
            startActivity(intent)
        }
        rvChapters.layoutManager = LinearLayoutManager(rvChapters.context)
        rvChapters.adapter = chaptersAdapter
        mStartAppNativeAd = StartAppNativeAd(this)

        setNested()
        setListeners()
        // Runs last, after the adapter exists, because it calls setMangaType on the adapter and
        // starts the view model with the manga.
        initAppbarValues()
    }

    private fun logEvent(chaptersAmount: Int) {
        val bundle = Bundle()
        bundle.putString("activity_fragment_name7", "MangaActivity")
        bundle.putInt(LogEventUtils.PARAM_CHAPTERS_AMOUNT, chaptersAmount)

        // The bundle carries a fixed screen name and the chapter count, logged under the event id
        // "7".
        LogEventUtils.logEvent(this, bundle, "7")
    }

    private fun initAd() {
        mStartAppNativeAd.loadAd(AdUtils.initAd(), object : AdEventListener {
            override fun onReceiveAd(ad: Ad) {
                val nativeAds = mStartAppNativeAd.nativeAds // get list of native ads
                // Only the first native ad is inserted. An empty or null list is routed to the
                // failure callback, which only logs it.
                if (nativeAds != null && nativeAds.size != 0) {
                    val nativeAd = nativeAds[0] // get first NativeAds object
                    chaptersAdapter.addAd(nativeAd)
                } else {
                    // ad returned but the list of native ads is empty
                    onFailedToReceiveAd(null)
                }
            }

            override fun onFailedToReceiveAd(ad: Ad?) {
                Log.d("ResultActivity", "onFailedToReceiveAd: ${ad?.errorMessage}")
            }

        })

    }

    private fun selectLastChip() {
        // This needs at least one chip in the group, because the last child's id is read directly.
        val id = chipGroup.getChildAt(chipGroup.childCount - 1).id
        val chip = findViewById<Chip>(id)

        // Posting defers the scroll until the chip has been laid out, so chip.right holds its real
        // position and the row scrolls to the end.
        horizontalSV.post {
            horizontalSV.smoothScrollTo(chip.right, 0)
        }

        // Checking the chip fires the group's OnCheckedChangeListener, which requests the chapters
        // for that chip's number.
        chipGroup.check(id)

    }

    private fun showChapterDlg(lastChapterSeen: Double) {
        val msg = getString(
            R.string.dlg_last_chapter_seen_msg,
            MyConverter.doubleToStringNoZeroDecimals(lastChapterSeen)
        )
        val dialog = MyAlertDialog(
            this,
            R.string.dlg_last_chapter_seen_title,
            msg
        )
        val posBtnTitle = getString(
            R.string.dlg_last_chapter_seen_btn_pos,
            MyConverter.doubleToStringNoZeroDecimals(lastChapterSeen)
        )
        // The positive button requests the last chapter seen, using the same text form a chip
        // would carry.
        dialog.setPosBtn(posBtnTitle, DialogInterface.OnClickListener { _, _ ->
            viewModel.onChipChapterSelected(
                MyConverter.doubleToStringNoZeroDecimals(
                    lastChapterSeen
                )
            )
        })
        // The negative button falls back to the last chip, which then loads through the chip
        // listener.
        dialog.setNegBtn(R.string.dlg_negative_text_no, DialogInterface.OnClickListener { _, _ ->
            selectLastChip()
        })
        dialog.show()
    }

    private fun initAppbarValues() {
        // This is a non-null cast, so the intent must carry a MangaEntity under INTENT_MANGA or
        // the screen fails here.
        val mangaEntity = intent.getSerializableExtra(INTENT_MANGA) as MangaEntity
        ImageUtils.useGlideCenter(ivCover, mangaEntity.featuredImageUrl)
        tvTitle.text = mangaEntity.title

        // chips from the first to the last chapter number
        setChipsList(mangaEntity.firstMangaChapterNumber, mangaEntity.lastMangaChapterNumber)

        viewModel.onMangaReceived(mangaEntity)
        chaptersAdapter.setMangaType(mangaEntity.type)

    }

    private fun setChipsList(firstChapterNumber: Double, lastChapterNumber: Double) {

        val chipsNumbers = ChaptersNumbersSplitter.getChapterNumbers(
            firstChapterNumber, lastChapterNumber
        )

        // One checkable chip is added per number returned by the splitter, and its label is
        // formatted the same way as the requests sent to the view model.
        for (i in chipsNumbers.indices) {
            val chip = Chip(this)
            chip.isCheckable = true
            chip.text = MyConverter.doubleToStringNoZeroDecimals(chipsNumbers[i])
            chipGroup.addView(chip)
        }

        // With single selection only one chip is checked at a time, so checkedChipId names a
        // single chip.
        chipGroup.isSingleSelection = true
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setListeners() {

        btnFav.setOnClickListener {
            viewModel.onFavoriteBtnPressed()
        }

        btnMore.setOnClickListener {
            // This re-reads the same extra, nullable here, and forwards it unchanged to the
            // details screen.
            val mangaEntity = intent.getSerializableExtra(INTENT_MANGA) as MangaEntity?
            val intent = Intent(this, DetailsMangaActivity::class.java)
            intent.putExtra(INTENT_MANGA, mangaEntity)
            startActivity(intent)
        }

        srlChapters.setOnRefreshListener {
            if (chaptersAdapter.size() == 0) {
                // if the adapter is empty, a fresh list is requested from the checked chip
                viewModel.onChipChapterSelected(getSelectedChapterFromChip(chipGroup.checkedChipId))
            } else {
                // if the adapter has data, the chapters around the first item are requested
                viewModel.onNextChaptersRequested(chaptersAdapter.firstItem().chapterNumber, true)
            }
        }

        chipGroup.setOnCheckedChangeListener { _, checkedId ->
            viewModel.onChipChapterSelected(getSelectedChapterFromChip(checkedId))
        }

        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            var isShow = true
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                // A y of zero gives 1 - 0 = 1, which keeps the overlay hidden. Worked example:
                // with a range of 400 and a y of -380, the fraction is -380 / 400 * -1 = 0.95, and
                // 1 - 0.95 = 0.05 is below 0.1, so the overlay gets alpha 0.5 once the bar is more
                // than 90% collapsed.
                val alpha =
                    if (1 - appBarLayout.y / appbar.totalScrollRange * -1 < 0.1)
                        0.5f else 0.0f

                ivAlpha.alpha = alpha

                //If the scroll range isn't known yet, take the current one
                if (scrollRange == -1) {
                    // The range is captured once at the first callback and reused after that.
                    scrollRange = appBarLayout.totalScrollRange
                }

                //If the scroll range plus the vertical offset equals zero
                //the collapsing toolbar is fully collapsed and the title text is applied,
                //otherwise the title is reset to blank

                if (scrollRange + verticalOffset == 0) {
                    collapsing.title = tvTitle.text.toString()
                    isShow = true

                } else if (isShow) {
                    // A single space is set rather than an empty string, so the collapsing layout
                    // shows nothing while the bar is expanded.
                    collapsing.title = " "
                    isShow = false


                }
            }
        })


    }

    private fun getSelectedChapterFromChip(checkedId: Int): String {
        var selectedChip: Chip
        // NO_ID is ChipGroup's "nothing checked" id, which can happen before any chip has been
        // selected.
        if (checkedId == View.NO_ID) {
            // no chip checked: the last chip is used
            selectedChip = chipGroup.getChildAt(chipGroup.childCount - 1) as Chip
        } else {
            selectedChip = chipGroup.findViewById<View>(checkedId) as Chip
        }
        // The chip's label is the chapter number string sent to onChipChapterSelected.
        val chapter = selectedChip.text.toString()
        Log.d("MangaActivity", "checked chip + $chapter")
        return chapter
    }

    private fun setNested() {
        nested.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            // on scroll change we are checking when users scroll to the bottom.
            val view = v.getChildAt(v.childCount - 1)
            // The last child's bottom edge is compared with the visible bottom edge. For example,
            // a bottom of 2000 with a height of 800 and a scrollY of 1200 gives 0, meaning the
            // view is exactly at the end.
            val diff = view.bottom - (v.height + v.scrollY)

            // Only an exact zero triggers loading, so a partial scroll near the end requests
            // nothing.
            if (diff == 0) {
                loadMore()
            }
        })
    }

    private fun loadMore() {
        // calling loadMore when the adapter is not empty
        if (chaptersAdapter.size() > 0) {
            // The next page is anchored on the adapter's last chapter number, so each bottom hit
            // continues from what is already shown.
            viewModel.onNextChaptersRequested(
                chaptersAdapter.lastItem().chapterNumber,
                false
            )
        }
    }

    override fun onResume() {
        // On every resume the adapter's current items are sent back, so the view model can update
        // pages seen after returning from the reader.
        viewModel.onUpdatePagesSeen(chaptersAdapter.getItems())
        super.onResume()

    }

    private fun showFavDlg() {
        val dialog = MyAlertDialog(
            this,
            R.string.dlg_favorite_mangas_title,
            R.string.dlg_favorite_mangas_msg
        )
        // Pressing OK reports that the recommendation was seen; there is no other button.
        dialog.setPosBtn(R.string.dlg_positive_text_ok, DialogInterface.OnClickListener { _, _ ->
            viewModel.onUserSawRecommendationDlg()
        })
        dialog.show()
    }

    override fun onSupportNavigateUp(): Boolean {
        //  on pressed back action
        onBackPressed()
        // The up arrow is handled by delegating to back navigation.
        return false
    }

}
