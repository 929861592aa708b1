/*
 * Shows a three-column grid of manga genres, each tile pairing a cover image URL with a localized
 * title, and opens ResultsActivity for the tapped genre. setupView creates the adapter with an
 * empty list and wires the grid, so nothing shows until the view model's createGenres LiveData
 * emits. Each emission triggers createGenres, which builds a fixed list of 38 GenreEntity items
 * and hands it to the adapter, and then logEvent, which records an analytics event. genresAdapter
 * is assigned only in setupView, so the observer must not fire before setupView has run, or the
 * lateinit access throws.
 */
package com.garvarex.saul.mundomanga4.ui.genresfragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.FragmentComponent
import com.garvarex.saul.mundomanga4.lib.entities.GenreEntity
import com.garvarex.saul.mundomanga4.lib.utils.LogEventUtils
import com.garvarex.saul.mundomanga4.ui.base.BaseFragment
import com.garvarex.saul.mundomanga4.ui.genresfragment.adapter.GenresAdapter
import com.garvarex.saul.mundomanga4.ui.resultsActivity.ResultsActivity

/**
 * Typed on GenreViewModel so that the inherited viewModel exposes the createGenres LiveData that
 * setupObservers watches.
 */
class GenresFragment : BaseFragment<GenreViewModel>(){

    /**
     * Assigned in setupView and read in createGenres, so createGenres fails with
     * UninitializedPropertyAccessException if it runs before setupView.
     */
    private lateinit var genresAdapter: GenresAdapter

    override fun injectDependencies(fragmentComponent: FragmentComponent) {
        fragmentComponent.inject(this)
    }

    /**
     * The adapter starts with an empty list and takes a click lambda that receives the tapped
     * GenreEntity as it; the grid stays empty until createGenres replaces the list.
     */
    override fun setupView(view: View) {
        genresAdapter = GenresAdapter(arrayListOf()) {
            val intent = Intent(context, ResultsActivity::class.java)
            // genreName comes from getString, so the value sent under INTENT_GENRE is the title in
            // the device language, not a fixed identifier.
            intent.putExtra(ResultsActivity.INTENT_GENRE, it.genreName)
            // Starts a new ResultsActivity for every tap, so repeated taps each open another
            // results screen.
            startActivity(intent)
        }
        view.findViewById<RecyclerView>(R.id.rvGenres).apply {
            // Three columns: the 38 genres fill 12 full rows plus a last row of 2 tiles, since 38
            // = 12 × 3 + 2.
            this.layoutManager = GridLayoutManager(context, 3)
            // Tells RecyclerView that changes to its items do not change its own size, so updating
            // the list does not force the RecyclerView itself to be laid out again.
            this.setHasFixedSize(true)
            this.adapter = genresAdapter
        }
    }

    override fun setupObservers() {
        // Keeps whatever observers the base class sets up before adding the genre observer.
        super.setupObservers()
        // The emitted value is ignored; any emission is only a trigger. Each repeated emission
        // rebuilds the full list and logs the event again, so two emissions log two events. The
        // fragment is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.createGenres.observe(this, Observer{
            createGenres()
            logEvent()
        })
    }

    /**
     * Sends a Bundle whose only parameter is the runtime simple class name, which is
     * "GenresFragment" here because this@GenresFragment::class gives the runtime class of the
     * instance.
     */
    private fun logEvent() {
        val eventParams = Bundle().apply {
            putString("activity_fragment_name4", this@GenresFragment::class.java.simpleName)
        }
        // activity is passed as it stands and can be null if the fragment is detached; the "4"
        // label and the key suffix are passed through unchanged.
        LogEventUtils.logEvent(activity,eventParams,"4")
    }

    /**
     * Builds a fresh list on every call, so calling it again replaces the content rather than
     * appending to it. The order of the add calls is the grid order: the first entry is the
     * top-left tile at position 0. Each title comes from getString, which needs the fragment to be
     * attached to a context and throws IllegalStateException otherwise.
     */
    private fun createGenres() {
        val items = arrayListOf<GenreEntity>()
        // Each GenreEntity takes the image URL first and the localized title second. That title is
        // both what the tile shows and what the click handler sends to ResultsActivity.
        items.add(
            GenreEntity(
                "https://picfiles.alphacoders.com/151/thumb-151653.jpg",
                getString(R.string.chip_action_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201610/201610310800021627.jpg",
                getString(R.string.chip_martial_arts_title)
            )
        )
        items.add(
            GenreEntity(
                "https://i.pinimg.com/originals/35/ba/ee/35baeeaffffb789e7d3cc3fc2eb3c7f4.jpg",
                getString(R.string.chip_adventure_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201809/201809111145046206.jpg",
                getString(R.string.chip_boys_love_title)
            )
        )
        items.add(
            GenreEntity(
                "https://cdn.novelupdates.com/images/2020/01/newgate_v2c.jpg",
                getString(R.string.chip_science_fiction_title)
            )
        )
        items.add(
            GenreEntity(
                "https://i.pinimg.com/originals/bd/10/93/bd1093a18946bb03d19a5e4adf3636b6.png",
                getString(R.string.chip_comedy_title)
            )
        )
        items.add(
            GenreEntity(
                "https://comicvine1.cbsistatic.com/uploads/scale_small/6/67663/5318541-04.jpg",
                getString(R.string.chip_drama_title)
            )
        )
        items.add(
            GenreEntity(
                "https://i.pinimg.com/originals/5b/6f/bd/5b6fbde00cda5745d73ad09bc485077d.jpg",
                getString(R.string.chip_ecchi_title)
            )
        )
        items.add(
            GenreEntity(
                "https://d28hgpri8am2if.cloudfront.net/book_images/onix/cvr9781421593432/nisekoi-false-love-vol-23-9781421593432_hr.jpg",
                getString(R.string.chip_scholar_title)
            )
        )
        items.add(
            GenreEntity(
                "https://i1.whakoom.com/large/24/12/cdb1015ed0dd470391a8ea1fe69cb534.jpg",
                getString(R.string.chip_demons_title)
            )
        )
        // Position 10, so with three columns it is the middle tile of the fourth row (10 / 3 = 3
        // rows before it, 10 % 3 = 1).
        items.add(
            GenreEntity(
                "https://stat.ameba.jp/user_images/20180825/01/sampleuser/72/8c/j/o0685108014253854227.jpg",
                getString(R.string.chip_sports_title)
            )
        )
        items.add(
            GenreEntity(
                "https://otakuteca.com/images/books/cover/5ce59574832ac.jpg",
                getString(R.string.chip_gender_bender_title)
            )
        )
        items.add(
            GenreEntity(
                "https://vignette.wikia.nocookie.net/isekai-maou-to-shoukan-shoujo-dorei-majutstu/images/a/ac/BD_Volume_1.jpg/revision/latest?cb=20180922155246",
                getString(R.string.chip_harem_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201508/201508270657109418.jpg",
                getString(R.string.chip_historic_title)
            )
        )
        items.add(
            GenreEntity(
                "https://pm1.narvii.com/6685/8f50bba69a2753aad355f8b512955fa8d5483ec4_hq.jpg",
                getString(R.string.chip_horror_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201508/201508270831543651.jpg",
                getString(R.string.chip_josei_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201508/201508270652124796.jpg",
                getString(R.string.chip_mature_title)
            )
        )
        items.add(
            GenreEntity(
                "https://i.pinimg.com/474x/ca/9b/9e/ca9b9eb3efa11dd81c60d535ffa26b71.jpg",
                getString(R.string.chip_magic_title)
            )
        )
        items.add(
            GenreEntity(
                "https://mangadex.org/images/manga/23036.jpg",
                getString(R.string.chip_mecha_title)
            )
        )
        items.add(
            GenreEntity(
                "https://i.gr-assets.com/images/S/compressed.photo.goodreads.com/books/1548546035l/43715067._SX318_.jpg",
                getString(R.string.chip_military_title)
            )
        )
        items.add(
            GenreEntity(
                "https://i.pinimg.com/564x/3c/cf/8c/3ccf8c12c1294beaa5fff249318a85dc.jpg",
                getString(R.string.chip_mistery_title)
            )
        )
        // Position 21, the first tile of the eighth row; entries keep their place in the grid only
        // as long as the add calls above them keep their order.
        items.add(
            GenreEntity(
                "https://chicagocrusader.com/wp-content/uploads/sites/2/2019/03/Made-in-Abyss.jpg",
                getString(R.string.chip_psicologic_title)
            )
        )
        items.add(
            GenreEntity(
                "https://c9.ninemanga.com/es_manga/pic3/4/21572/533404/5dc126b503e374b0e08231344a7f493f.jpg",
                getString(R.string.chip_reincarnation_title)
            )
        )
        items.add(
            GenreEntity(
                "https://4.bp.blogspot.com/-CfEboSJpUHI/Wn5rBsZJjqI/AAAAAAAALk0/Ye9BbVSF2l04yb25vgxBTGG6MJTBk1jQQCK4BGAYYCw/s1600/ReLife-Japanese-Volume-7-Cover.jpg",
                getString(R.string.chip_slides_of_life_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201709/201709071000039181.jpg",
                getString(R.string.chip_romance_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201807/201807200545095828.jpg",
                getString(R.string.chip_samurai_title)
            )
        )
        items.add(
            GenreEntity(
                "https://images-na.ssl-images-amazon.com/images/S/cmx-images-prod/Item/242873/DIG060060._SX1600_QL80_TTD_.jpg",
                getString(R.string.chip_seinen_title)
            )
        )
        items.add(
            GenreEntity(
                "https://vignette.wikia.nocookie.net/akatsukinoyona/images/8/8e/Volumen_9.png/revision/latest?cb=20150919023137&path-prefix=es",
                getString(R.string.chip_shoujo_title)
            )
        )
        items.add(
            GenreEntity(
                "https://www.animefagos.com/wp-content/uploads/2016/04/kobayashisan-cover-2.jpg",
                getString(R.string.chip_shoujoai_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201508/201508270817546748.jpg",
                getString(R.string.chip_shounen_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201508/201508270713353996.jpg",
                getString(R.string.chip_super_natural_title)
            )
        )
        items.add(
            GenreEntity(
                "https://vignette.wikia.nocookie.net/berserk/images/2/26/Manga_V1_Cover.png/revision/latest?cb=20170513170600",
                getString(R.string.chip_tragedy_title)
            )
        )
        items.add(
            GenreEntity(
                "https://img.mghubcdn.com/file/imghub/aka-akatoretachi-no-monogatari/1/2.jpg",
                getString(R.string.chip_vampires_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201811/201811052300098733.jpg",
                getString(R.string.chip_webcomic_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201801/201801120045207666.jpg",
                getString(R.string.chip_yaoi_title)
            )
        )
        items.add(
            GenreEntity(
                "https://na3.taadd.com/es_manga/logo/201709/201709070745065216.jpg",
                getString(R.string.chip_yaoi_soft_title)
            )
        )
        // Position 36, the first tile of the last row.
        items.add(
            GenreEntity(
                "https://i.imgur.com/QXirDQW.jpg",
                getString(R.string.chip_yuri_title)
            )
        )
        // Position 37, the last tile; it shares the final row only with the previous entry because
        // 38 leaves a remainder of 2 across three columns.
        items.add(
            GenreEntity(
                "https://pm1.narvii.com/6787/3078cfe65a628908bc73de96f1a99d4acc4f8deav2_hq.jpg",
                getString(R.string.chip_yuri_soft_title)
            )
        )

        // Called once after all 38 entries are built, so the adapter receives the complete list in
        // one call rather than item by item.
        genresAdapter.setNewList(items)
    }

    /**
     * The layout given here must contain a RecyclerView with id rvGenres, because setupView looks
     * it up by that id and configures it without a null check.
     */
    override fun provideLayoutId(): Int = R.layout.fragment_genres

}
