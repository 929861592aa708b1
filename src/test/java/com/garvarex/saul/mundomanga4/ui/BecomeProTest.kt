/*
 * Drives the Become Pro screen under Robolectric and checks what it shows and which intents it
 * starts. Each test resets the app host first. open then writes the pay link, the price and the
 * stored e-mail into the app's shared preferences and only then launches the activity, so the
 * screen finds them as it starts. Clicks go through click, which idles the main looper so that
 * dialogs, toasts and started intents are in place before the assertions. Dialogs are awaited and
 * pressed through AccountSteps.
 */
package com.garvarex.saul.mundomanga4.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.garvarex.saul.mundomanga4.AppHost
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.ui.AccountSteps.member
import com.garvarex.saul.mundomanga4.ui.AccountSteps.message
import com.garvarex.saul.mundomanga4.ui.AccountSteps.nextStarted
import com.garvarex.saul.mundomanga4.ui.AccountSteps.press
import com.garvarex.saul.mundomanga4.ui.AccountSteps.string
import com.garvarex.saul.mundomanga4.ui.AccountSteps.text
import com.garvarex.saul.mundomanga4.ui.AccountSteps.toast
import com.garvarex.saul.mundomanga4.ui.AccountSteps.waitFor
import com.garvarex.saul.mundomanga4.ui.AccountSteps.waitForDialog
import com.garvarex.saul.mundomanga4.ui.pro.BecomeProActivity
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BecomeProTest {
    /**
     * The ACTION_VIEW intent started after the buy dialog must carry exactly this string as its
     * data.
     */
    private val payLink = "https://pay.example.com/pro"

    @Before
    fun setUp() = AppHost.reset()

    /** Become Pro as Main opens it, with the payment info Main stores when asked. */
    private fun open(paymentInfo: Boolean = true, email: String? = null): BecomeProActivity {
        val edit = AppHost.prefs().edit()
        // With paymentInfo false neither key is written, and noPaymentInfoDisablesBuying depends
        // on both keys being absent.
        if (paymentInfo) edit.putString("payment_pay_link", payLink).putString("payment_price", "5 USD")
        // A null e-mail passed to putString removes the key, so open() leaves user_email unset.
        // commit writes synchronously, so the values are stored before launch.
        edit.putString("user_email", email).commit()
        return AppHost.launch(Intent(AppHost.app, BecomeProActivity::class.java))
    }

    private fun BecomeProActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        AppHost.idle()
    }

    private fun BecomeProActivity.shown(id: Int) = findViewById<View>(id).isShown

    @Test
    fun buyOpensThePayLink() {
        val pro = open()
        // The price reaches the button text asynchronously, so the test waits for "5 USD"
        // formatted into the amount string before it clicks.
        waitFor("price") { text(pro, R.id.btnBuy) == string(R.string.pro_payment_amount, "5 USD") }
        pro.click(R.id.btnBuy)
        val dlg = waitForDialog()
        assertEquals(string(R.string.dlg_pay_msg), dlg.message())
        dlg.press()
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(payLink, intent.dataString)
    }

    @Test
    fun confirmPurchaseMailsTheTypedEmail() {
        val pro = open(email = "reader@example.com")
        pro.click(R.id.btnConfirmPurchase)
        // Pressing the dialog without typing an address is refused with the invalid-email toast,
        // and nothing is started.
        waitForDialog().press()
        assertEquals(string(R.string.error_invalid_email), toast())
        assertNull(nextStarted())

        // In the second round the test types a payer address. The body must name the typed address
        // first and the stored one second, and the subject and body must each be URI-encoded after
        // the contact address.
        pro.click(R.id.btnConfirmPurchase)
        val dlg = waitForDialog()
        dlg.findViewById<EditText>(R.id.etEmail)!!.setText("payer@example.com")
        dlg.press()
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        val body = string(R.string.pro_send_email_body, "payer@example.com", "reader@example.com")
        assertEquals("mailto:${string(R.string.email_contact)}?subject=${Uri.encode(string(R.string.pro_confirm_purchase))}&body=${Uri.encode(body)}",
            intent.dataString)
    }

    @Test
    fun confirmPurchaseWithoutStoredEmailAsksToSignIn() {
        // No e-mail is stored here, so the click gives only the not-detected toast and no dialog.
        val pro = open()
        pro.click(R.id.btnConfirmPurchase)
        waitFor("toast") { toast() == string(R.string.pro_confirm_purchase_user_not_detected) }
        assertNull(AccountSteps.dialog())
    }

    @Test
    fun noPaymentInfoDisablesBuying() {
        val pro = open(paymentInfo = false)
        // Without payment info the button shows N/A, stays disabled, the confirm button is hidden
        // and the try-again toast is shown.
        waitFor("N/A") { text(pro, R.id.btnBuy) == string(R.string.pro_payment_amount, "N/A") }
        assertFalse(pro.findViewById<View>(R.id.btnBuy).isEnabled)
        assertFalse(pro.shown(R.id.btnConfirmPurchase))
        assertEquals(string(R.string.error_try_again_later), toast())
    }

    @Test
    fun proUserSeesProTexts() {
        // Settings is opened first, and the test waits until it shows the Pro status. Only after
        // that is Become Pro opened, and it must then show the active texts and hide the buying
        // views.
        member("pro@example.com", verified = true, paid = true)
        val settings = AppHost.launch<SettingsActivity>(Intent(AppHost.app, SettingsActivity::class.java))
        waitFor("pro status") { text(settings, R.id.tvAccountStatus) == string(R.string.user_status_pro) }
        val pro = open()
        waitFor("pro texts") { text(pro, R.id.tvIntro) == string(R.string.pro_active_intro) }
        assertEquals(string(R.string.pro_active_question), text(pro, R.id.tvQuestion))
        assertFalse(pro.shown(R.id.btnBuy))
        assertFalse(pro.shown(R.id.btnConfirmPurchase))
        assertFalse(pro.shown(R.id.tvOnePayment))
    }
}
