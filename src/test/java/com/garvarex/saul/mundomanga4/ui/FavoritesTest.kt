/*
 * Checks the Favorites page that Main opens from its drawer. setUp seeds the general data and a
 * signed-in user. Tests then put favourite rows straight into the local favourites DAO and the
 * matching mangas through BrowseData before starting Main. pages checks the paging: twelve titles
 * first, then fourteen after a scroll to the last loaded item. The sort order is picked in the
 * action_sort dialog and must still be in force after a new launch of Main.
 */
package com.garvarex.saul.mundomanga4.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import com.google.firebase.firestore.Source
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @Before
    fun setUp() {
        AppHost.reset()
        BrowseData.general()
        BrowseData.signedIn()
    }

    private fun favorites(main: MainActivity): View = BrowseData.drawer(main, R.id.nav_favorites)!!.requireView()

    /**
     * The zero padding gives "Fav 01" to "Fav 14", so sorting by name matches sorting by number.
     */
    private fun name(i: Int) = "Fav %02d".format(i)

    /**
     * The first page fills the screen's two rows, so the second follows at once; past the end of
     * those twelve, a scroll brings the last two.
     */
    private fun pages(rv: RecyclerView, order: List<Int>) {
        assertTrue(AppHost.until { rv.adapter!!.itemCount == 12 })
        assertEquals(order.take(12).map(::name), BrowseData.titles(rv))
        // Scrolling to index 11, the last of the twelve, is what must bring the final two.
        BrowseData.scrollTo(rv, 11)
        assertTrue(AppHost.until { rv.adapter!!.itemCount == 14 })
        assertEquals(order.map(::name), BrowseData.titles(rv))
    }

    @Test
    fun favouritesComeSixAtATimeInEachSortOrderRememberedAcrossLaunches() {
        // Because 5 and 14 share no factor, i*5 % 14 runs through 0..13 once, so every lastRead
        // from 1 to 14 appears exactly once and time ordering has no ties. For example, i=14 gives
        // 1, i=3 gives 2 and i=11 gives 14.
        val lastRead = (1..14).associateWith { (it * 5 % 14 + 1).toLong() }
        val dao = AppHost.app.applicationComponent.getDatabase().getMangaFavoriteDAO()
        for (i in 1..14) BrowseData.manga("f%02d".format(i), name(i))
        // The "other" row differs in its false second argument, and its lastRead of 99 would put
        // it first by time. No expected list contains Fav 00, so such a row must not be shown.
        BrowseData.manga("other", "Fav 00")
        val rows = (1..14).map { MangaFavoriteEntity("f%02d".format(it), true, 3.0, lastRead[it]!!) } +
            MangaFavoriteEntity("other", false, 3.0, 99)
        // subscribeOn(io) with blockingGet waits until the rows are written before Main starts.
        dao.insertAll(rows).subscribeOn(Schedulers.io()).blockingGet()

        val main = BrowseData.startMain()
        val rv = favorites(main).findViewById<RecyclerView>(R.id.rvFavorites)
        // The default order is newest read first, so byTime starts with Fav 11 (lastRead 14) and
        // ends with Fav 14 (lastRead 1).
        val byTime = (1..14).sortedByDescending { lastRead[it] }
        pages(rv, byTime)
        // Dialog items 1, 2 and 3 are expected to give name ascending, time ascending and name
        // descending. Item 0 is never clicked; the first pages() call covers the default.
        for ((option, order) in listOf(1 to (1..14).toList(), 2 to byTime.reversed(), 3 to (14 downTo 1).toList())) {
            shadowOf(main).clickMenuItem(R.id.action_sort)
            AppHost.idle()
            (AppHost.latestDialog() as AlertDialog).listView.performItemClick(null, option, option.toLong())
            pages(rv, order)
        }

        // The second launch must come up sorted by name descending (option 3), and the dialog must
        // show item 3 as checked.
        val again = BrowseData.startMain()
        pages(favorites(again).findViewById(R.id.rvFavorites), (14 downTo 1).toList())
        shadowOf(again).clickMenuItem(R.id.action_sort)
        AppHost.idle()
        assertEquals(3, (AppHost.latestDialog() as AlertDialog).listView.checkedItemPosition)
    }

    @Test
    fun noFavouritesShowsItsText() {
        val error = favorites(BrowseData.startMain()).findViewById<TextView>(R.id.tvError)
        // With no favourite rows, the error text becomes visible instead of a list.
        assertTrue(AppHost.until { error.visibility == View.VISIBLE })
        assertEquals("No tienes mangas favoritos", error.text.toString())
    }

    /** Fav 01 and Fav 02, the later one read last. */
    private fun twoFavourites() {
        for (i in 1..2) BrowseData.manga("f0$i", name(i))
        AppHost.app.applicationComponent.getDatabase().getMangaFavoriteDAO()
            .insertAll((1..2).map { MangaFavoriteEntity("f0$it", true, 3.0, it.toLong()) }).subscribeOn(Schedulers.io()).blockingGet()
    }

    @Test
    fun aFailedPageIsAskedAgainByAPull() {
        twoFavourites()
        val real = AppHost.app.applicationComponent.getFireStore()
        var offline = true
        // The delegate fails getMangasByIds while offline is set and passes everything else to the
        // real helper. The flag is read on each call, so clearing it affects the next request.
        AppHost.mangasThrough(object : FireStoreHelper by real {
            override fun getMangasByIds(idsArray: List<String>, source: Source) =
                if (offline) Single.error(IOException("offline")) else real.getMangasByIds(idsArray, source)
        })
        val view = favorites(BrowseData.startMain())
        assertTrue(AppHost.until { ShadowToast.getTextOfLatestToast() == "Ocurrió un error, inténtalo más tarde" })
        offline = false
        // After the error toast, the pull is the only thing that asks for the page again, and it
        // must bring both favourites.
        BrowseData.pull(view.findViewById(R.id.srlFavorite))
        val rv = view.findViewById<RecyclerView>(R.id.rvFavorites)
        assertTrue(AppHost.until { rv.adapter!!.itemCount == 2 })
    }

    @Test
    fun backFromGenresShowsTheSameFavouritesOnce() {
        twoFavourites()
        val main = BrowseData.startMain()
        val rv = favorites(main).findViewById<RecyclerView>(R.id.rvFavorites)
        assertTrue(AppHost.until { rv.adapter!!.itemCount == 2 })
        BrowseData.drawer(main, R.id.nav_genres)
        // After going to Genres and back, the restored page must list Fav 02 then Fav 01, exactly
        // once each.
        assertEquals(listOf(name(2), name(1)), BrowseData.titles(BrowseData.back(main)!!.requireView().findViewById(R.id.rvFavorites)))
    }
}
