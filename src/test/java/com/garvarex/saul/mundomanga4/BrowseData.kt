package com.garvarex.saul.mundomanga4

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.shadows.ShadowToast

/** Browsing test data written through the Firestore stand-in's API, and ways to act on the app's views. */
object BrowseData {
    const val PACKAGE = "com.garvarex.saul.mundomanga4"

    fun db(): FirebaseFirestore = FirebaseFirestore.getInstance()

    /** Writes a manga with every field MangaEntity reads (plus `hot`, which the hot query filters on). */
    fun manga(
        id: String, title: String = id, views: Long = 10, lastUpdated: Long = 1_600_000_000,
        genres: List<String> = listOf("Acción"), status: String = "En emisión",
        keynames: List<String> = listOf(id), hot: Boolean = false
    ) {
        db().collection("mangas").document(id).set(mangaFields(id, title, views, lastUpdated, genres, status, keynames, hot))
    }

    fun mangaFields(
        id: String, title: String = id, views: Long = 10, lastUpdated: Long = 1_600_000_000,
        genres: List<String> = listOf("Acción"), status: String = "En emisión",
        keynames: List<String> = listOf(id), hot: Boolean = false
    ): Map<String, Any> = mapOf(
                "title" to title, "otherNames" to "$title alt", "coverUrl" to "https://example.com/$id.jpg",
                "authorsList" to listOf("Autor"), "genresList" to genres, "keynamesList" to keynames,
                "sinopsis" to "Sinopsis de $title", "status" to status, "releaseDate" to "2020", "type" to "Manga",
                "views" to views, "lastUpdated" to Timestamp(lastUpdated, 0), "lastChapterNumber" to 12.0,
                "firstMangaChapterNumber" to 1.0, "lastMangaChapterNumber" to 12.0, "hot" to hot
            )

    /** `general/content`; [extra] overrides or adds fields. */
    fun general(vararg extra: Pair<String, Any>) {
        db().collection("general").document("content").set(
            mapOf(
                "packageName" to PACKAGE, "latestVersion" to 25, "payLink" to "https://pay.example.com",
                "price" to "3 USD", "showContent_v_25" to true,
                "lastTimeTopMangasWereUpdated" to Timestamp(1_600_000_000, 0)
            ) + extra
        )
    }

    /** What login and the earlier screens leave stored: the e-mail, content flag, consent, disclaimer seen. */
    fun signedIn(content: Boolean = true, consent: Boolean = true, pro: Boolean = false) {
        AppHost.prefs().edit().putString("user_email", "reader@example.com")
            .putBoolean("content_must_be_shown", content).putBoolean("show_consent_dlg", consent)
            .putBoolean("show_disclaimer_dlg", false).putBoolean("enable_pro_user", pro).commit()
    }

    /** Splash from the launcher, then the Main it opens. */
    fun startMain(): MainActivity {
        AppHost.launch<android.app.Activity>(AppHost.launcherIntent())
        return AppHost.next<MainActivity>()!!
    }

    /** Taps a drawer item and returns the fragment the nav host then shows. */
    fun drawer(main: MainActivity, id: Int): Fragment? {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        AppHost.idle()
        return shown(main)
    }

    /** Presses Back and returns the fragment the nav host then shows. */
    fun back(main: MainActivity): Fragment? {
        main.onBackPressed()
        AppHost.idle()
        return shown(main)
    }

    private fun shown(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    fun toasted(text: String): Boolean = ShadowToast.showedToast(text)

    /** Each row's title (or a header's text), bound in holders of its own so the list does not move. */
    @Suppress("UNCHECKED_CAST")
    fun titles(rv: RecyclerView): List<String> {
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            val row = adapter.createViewHolder(rv, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
            (row.findViewById<TextView>(R.id.tvTitle) ?: row.findViewById(R.id.tvCategory)).text.toString()
        }
    }

    /** Scrolls the list to [position] and lays it out, as the user's scroll would. */
    fun scrollTo(rv: RecyclerView, position: Int) {
        rv.scrollToPosition(position)
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        AppHost.idle()
    }

    fun click(rv: RecyclerView, position: Int) {
        scrollTo(rv, position)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppHost.idle()
    }

    /** A pull on the refresh layout, as the user's gesture ends it. */
    fun pull(srl: SwipeRefreshLayout) {
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
