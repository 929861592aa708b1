/*
 * Shows the upgrade screen and turns BecomeProViewModel's LiveData into view changes and dialogs.
 * Button clicks go to the view model, which answers through makePurchase and confirmPurchase. The
 * observers then open a pay dialog with the returned link, or an email-entry dialog with the
 * user's account email. hideViews swaps the purchase controls for the already-active texts, and
 * observers are registered after super.setupObservers().
 */
package com.garvarex.saul.mundomanga4.ui.pro

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.MyAlertDialog
import com.garvarex.saul.mundomanga4.lib.utils.GeneralUtils
import com.garvarex.saul.mundomanga4.lib.utils.common.EventObserver
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_become_pro.*

class BecomeProActivity: BaseActivity<BecomeProViewModel>(){

    override fun provideLayoutId(): Int = R.layout.activity_become_pro

    override fun injectDependencies(activityComponent: ActivityComponent) = activityComponent.inject(this)

    // Only click listeners are wired here; all screen content arrives later through the observers.
    override fun setupView(savedInstanceState: Bundle?) {
        setListeners()
    }

    override fun setupObservers() {
        super.setupObservers()
        setObservers()
    }

    private fun setObservers(){

        // price is an amount string, or the literal N/A when payment info could not be loaded, and
        // fills the pro_payment_amount format.
        viewModel.price.observe(this, Observer { price ->
            btnBuy.text = getString(R.string.pro_payment_amount, price)
        })

        // The Boolean inside the Event is not read; only the arrival of the event matters.
        viewModel.hideViews.observe(this, EventObserver {
            hideViews()
        })

        // Only false acts, disabling the buy button and removing the confirm button; true leaves
        // the views unchanged.
        viewModel.enablePurchase.observe(this, Observer {isEnable ->
            if(!isEnable){
                btnBuy.isEnabled = false
                btnConfirmPurchase.visibility = View.GONE
            }
        })

        // The view model posts a link only once payment info has loaded, so this dialog follows a
        // btnBuy click only in that case.
        viewModel.makePurchase.observe(this, Observer {payLink ->
            showPurchaseDlg(payLink)
        })

        viewModel.confirmPurchase.observe(this, Observer { email ->
            showCustomDialog(email)
        })

    }

    private fun hideViews(){
        tvOnePayment.visibility = View.GONE
        btnBuy.visibility = View.GONE
        btnConfirmPurchase.visibility = View.GONE
        tvIntro.setText(R.string.pro_active_intro)
        tvQuestion.setText(R.string.pro_active_question)
    }

    private fun setListeners(){

        btnBuy.setOnClickListener {
            viewModel.onMakePurchase()
        }

        btnConfirmPurchase.setOnClickListener {
            viewModel.onConfirmPurchase()
        }
    }

    // Only the positive button acts, handing payLink to GeneralUtils.goToLink; the negative button
    // has no listener.
    private fun showPurchaseDlg(payLink: String){
        val alertDlg = MyAlertDialog(this, R.string.dlg_become_pro_title, R.string.dlg_pay_msg)
        alertDlg.setPosBtn(R.string.dlg_pay_pos, object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, i: Int) {
                GeneralUtils.goToLink(this@BecomeProActivity, payLink)
            }
        })
        alertDlg.setNegBtn(R.string.reader_dlg_btn_cancel, null)
        alertDlg.show()
    }

    // The positive button builds an email to the contact address whose body holds both the address
    // typed into etEmail and the account email passed in here.
    private fun showCustomDialog(emailMundoManga: String){
        val dlgBuilder =
            MaterialAlertDialogBuilder(this, R.style.AlertDialogMaterialTheme)


        val view = LayoutInflater.from(this).inflate(R.layout.alert_dlg_confirm_purchase, null)

        dlgBuilder.setPositiveButton(R.string.pro_send_email, object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, i: Int) {
                // etEmail is looked up on the inflated dialog view, since it is not part of the
                // activity layout.
                val email = view.findViewById<TextInputEditText>(R.id.etEmail).text.toString()
                if(email.isNullOrBlank()){
                    GeneralUtils.showToast(this@BecomeProActivity, R.string.error_invalid_email)
                }else {
                    val toEmail = getString(R.string.email_contact)
                    val subject = getString(R.string.pro_confirm_purchase)
                    val body = getString(R.string.pro_send_email_body, email, emailMundoManga)
                    val message = GeneralUtils.createEmailMessage(toEmail, subject, body)
                    GeneralUtils.sendMail(this@BecomeProActivity, message)
                    di.cancel()
                }
            }
        })
        dlgBuilder.setNegativeButton(R.string.reader_dlg_btn_cancel, null)

        dlgBuilder.setView(view)
        dlgBuilder.show()

    }


}
