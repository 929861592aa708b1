/*
 * Robolectric tests drive the main activity through drawer items, the search menu item and the
 * dialogs it may show at start-up, and check which fragment, intent, toast or dialog results. Each
 * test starts from AppHost.reset, seeds general data and a sign-in state through BrowseData, then
 * launches the activity one or more times. Intents are read back through the application shadow's
 * nextStartedActivity, which hands out each started intent once. So every launch is asserted
 * before the next one, and null means nothing new was started. Dialog titles come from the newest
 * dialog's view tree, and buttons are pressed followed by an idle step.
 */
package com.garvarex.saul.mundomanga4.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.BrowseData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.ui.favoritefragment.FavoriteFragment
import com.garvarex.saul.mundomanga4.ui.genresfragment.GenresFragment
import com.garvarex.saul.mundomanga4.ui.homefragment.HomeFragment
import com.garvarex.saul.mundomanga4.ui.latestfragment.LatestFragment
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import com.garvarex.saul.mundomanga4.ui.pro.BecomeProActivity
import com.garvarex.saul.mundomanga4.ui.searchactivity.SearchActivity
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * A getter, not a stored value, so each read gets the shadow of the current application after
     * the reset.
     */
    private val started get() = shadowOf(AppHost.app)
    /**
     * The toast text every refused drawer item must produce.
     */
    private val tryAgain = "Ocurrió un error, inténtalo más tarde"

    @Before
    fun setUp() = AppHost.reset()

    /**
     * Returns the fragment the drawer item put on screen; the intent-starting items are called
     * only for their side effects.
     */
    private fun select(main: MainActivity, id: Int) = BrowseData.drawer(main, id)

    /**
     * Takes the first text in the newest dialog's decor view as its title, and gives null when no
     * dialog has been shown.
     */
    private fun dialogTitle(): String? = AppHost.latestDialog()?.let { AppHost.texts(it.window!!.decorView).firstOrNull() }

    private fun press(button: Int) {
        (AppHost.latestDialog() as AlertDialog).getButton(button).performClick()
        // Idling runs the work the click posted, such as starting an intent or writing
        // preferences, before the caller asserts on it.
        AppHost.idle()
    }

    @Test
    fun drawerShowsEachFragmentAndFreeUserWithoutContentIsRefused() {
        BrowseData.general()
        // No content and no consent is the gated case that the refusals below depend on.
        BrowseData.signedIn(content = false, consent = false)
        val main = BrowseData.startMain()
        for ((id, fragment) in listOf(
            R.id.nav_favorites to FavoriteFragment::class.java, R.id.nav_latest to LatestFragment::class.java,
            R.id.nav_genres to GenresFragment::class.java, R.id.nav_home to HomeFragment::class.java
        )) {
            // Each of the four navigation items must swap in its own fragment class.
            assertEquals(fragment, select(main, id)!!.javaClass)
        }
        for (id in listOf(R.id.nav_become_pro, R.id.nav_settings, R.id.nav_discord)) {
            // The count is taken before each click, so a toast left over from the previous item
            // cannot satisfy the check.
            val toasts = ShadowToast.shownToastCount()
            select(main, id)
            // A refused item must start nothing and must add exactly one toast with the retry
            // text.
            assertNull(started.nextStartedActivity)
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals(tryAgain, ShadowToast.getTextOfLatestToast())
        }
        shadowOf(main).clickMenuItem(R.id.action_search)
        // The menu click posts its work, so the test idles before checking that nothing was
        // started.
        AppHost.idle()
        assertNull(started.nextStartedActivity)

        // The mail item is not gated: it opens a SENDTO intent even for this user.
        select(main, R.id.nav_email)
        val mail = started.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.startsWith("mailto:mundomanga@example.com?subject=Contacto%20MundoManga"))

        // For a free user, asking for a manga shows the pro dialog instead of sending mail.
        select(main, R.id.nav_ask_for_manga)
        assertNull(started.nextStartedActivity)
        assertEquals("Hazte Pro", dialogTitle())
    }

    @Test
    fun withContentGatedItemsOpenAndProUserAsksForMangaByMail() {
        BrowseData.general()
        // A pro user with the default content and consent flags, for whom all gated items open.
        BrowseData.signedIn(pro = true)
        val main = BrowseData.startMain()
        select(main, R.id.nav_become_pro)
        assertEquals(BecomeProActivity::class.java.name, started.nextStartedActivity.component!!.className)
        select(main, R.id.nav_settings)
        assertEquals(SettingsActivity::class.java.name, started.nextStartedActivity.component!!.className)
        select(main, R.id.nav_discord)
        // The chat item opens its invite link as the intent's data URI.
        assertEquals("https://discord.gg/example", started.nextStartedActivity.dataString)
        shadowOf(main).clickMenuItem(R.id.action_search)
        AppHost.idle()
        assertEquals(SearchActivity::class.java.name, started.nextStartedActivity.component!!.className)
        select(main, R.id.nav_ask_for_manga)
        val mail = started.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Uri.encode turns the spaces into %20, matching how the account line appears inside the
        // mailto string.
        assertTrue(mail.dataString!!.contains(Uri.encode("Mi cuenta: reader@example.com.")))
    }

    @Test
    fun disclaimerShowsUntilAccepted() {
        BrowseData.general()
        BrowseData.signedIn()
        // Setting the flag to true forces the disclaimer on the next start.
        AppHost.prefs().edit().putBoolean("show_disclaimer_dlg", true).commit()
        BrowseData.startMain()
        assertEquals("Aviso", dialogTitle())
        press(DialogInterface.BUTTON_POSITIVE)
        // A second start after accepting shows no dialog, so accepting persisted the choice.
        BrowseData.startMain()
        assertNull(AppHost.latestDialog())
    }

    @Test
    fun generalDataShowsItsDialogAndStoresPayment() {
        // General data is not seeded here, because each case below seeds its own fields.
        BrowseData.signedIn()
        // Each case pairs field overrides with the expected dialog title; the last field of each
        // case is the message that the dialog body must show.
        val cases = listOf(
            arrayOf("latestVersion" to 26, "msgNewFeatures" to "Novedades") to "Nueva versión disponible",
            arrayOf("packageName" to "com.other.manga", "msgNewFeatures" to "Nos mudamos") to "La app se ha mudado",
            arrayOf("mangasRemovedForever" to true, "msgMangasRemovedForever" to "Quitamos") to "Mangas eliminados",
            arrayOf("appRemovedForEver" to true, "msgAppRemovedForEver" to "Adiós") to "La app ya no está disponible"
        )
        for ((fields, title) in cases) {
            BrowseData.general(*fields)
            BrowseData.startMain()
            // The title is waited for, not read once; the title is also passed as the failure
            // message.
            assertTrue(title, AppHost.until { dialogTitle() == title })
            assertTrue(AppHost.texts(AppHost.latestDialog()!!.window!!.decorView).contains(fields.last().second))
            // The two removal dialogs hide the positive button, so there is nothing to press.
            if (title == "Mangas eliminados" || title == "La app ya no está disponible") {
                assertFalse((AppHost.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).isShown)
            } else {
                press(DialogInterface.BUTTON_POSITIVE)
                // The store link uses the packageName override when a case gives one, so the moved
                // case expects com.other.manga; the other cases fall back to the app's own
                // package.
                val pkg = fields.toMap()["packageName"] ?: BrowseData.PACKAGE
                assertEquals("market://details?id=$pkg", started.nextStartedActivity.dataString)
            }
            // Dismissed so that this dialog does not remain open when the next case launches.
            AppHost.latestDialog()?.dismiss()
        }
        // After all cases, the content flag, pay link and price from the general data are stored
        // in preferences.
        assertFalse(AppHost.prefs().getBoolean("content_must_be_shown", true))
        assertEquals("https://pay.example.com", AppHost.prefs().getString("payment_pay_link", null))
        assertEquals("3 USD", AppHost.prefs().getString("payment_price", null))
    }

    @Test
    fun rateDialogFromItsThresholdUntilRatedOrRefused() {
        BrowseData.general()
        BrowseData.signedIn()
        // The rate state lives in its own preferences file; mode 0 is MODE_PRIVATE.
        val rate = AppHost.app.getSharedPreferences("rate_this_app", 0)
        // With 8 stored launches, the next start shows no dialog and the one after shows it, so
        // the launch threshold falls between those two starts.
        rate.edit().putInt("rta_launch_times", 8).commit()
        BrowseData.startMain()
        assertNull(AppHost.latestDialog())
        BrowseData.startMain()
        assertEquals("Califica la app", dialogTitle())
        // Neutral postpones: the dialog comes back on the next start.
        press(DialogInterface.BUTTON_NEUTRAL)
        BrowseData.startMain()
        assertEquals("Califica la app", dialogTitle())
        // Rating opens the store page, and from then on no dialog appears.
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=${BrowseData.PACKAGE}", started.nextStartedActivity.dataString)
        BrowseData.startMain()
        assertNull(AppHost.latestDialog())

        // Clearing drops the launch count and the earlier answer; an install date eight days back
        // is enough to show the dialog on the first start.
        rate.edit().clear().putLong("rta_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).commit()
        BrowseData.startMain()
        assertEquals("Califica la app", dialogTitle())
        // Refusing also stops further prompts.
        press(DialogInterface.BUTTON_NEGATIVE)
        BrowseData.startMain()
        assertNull(AppHost.latestDialog())
    }
}
