/*
 * Holds the state of the upgrade screen and asks GeneralRepository whether to hide the purchase
 * views or to load payment details. paymentInfo is the shared state: requestPayLink sets it, and
 * onMakePurchase emits a link only once it is non-null. onConfirmPurchase emits the stored user
 * email or an error message. All results go out through postValue on LiveData that the activity
 * observes.
 */
package com.garvarex.saul.mundomanga4.ui.pro

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.repository.GeneralRepository
import com.garvarex.saul.mundomanga4.lib.entities.PaymentInfo
import com.garvarex.saul.mundomanga4.lib.utils.common.Event
import com.garvarex.saul.mundomanga4.lib.utils.common.Resource
import com.garvarex.saul.mundomanga4.lib.utils.network.NetworkHelper
import com.garvarex.saul.mundomanga4.lib.utils.rx.SchedulerProvider
import com.garvarex.saul.mundomanga4.ui.base.BaseViewModel
import io.reactivex.disposables.CompositeDisposable

class BecomeProViewModel(schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable,
                networkHelper: NetworkHelper, private val generalRepository: GeneralRepository) : BaseViewModel(
    schedulerProvider, compositeDisposable, networkHelper){

    override fun onCreate() {
        checkUserAccountType()
    }

    /**
     * Stays null for pro users and when the repository returns no payment info; in both cases
     * onMakePurchase does nothing.
     */
    private var paymentInfo: PaymentInfo? = null
    private val _price = MutableLiveData<String>()
    val price : LiveData<String>
        get() = _price

    private val _enablePurchase = MutableLiveData<Boolean>()
    val enablePurchase : LiveData<Boolean>
        get() = _enablePurchase

    private val _hideView = MutableLiveData<Event<Boolean>>()
    val hideViews : LiveData<Event<Boolean>>
        get() = _hideView

    private val _makePurchase = MutableLiveData<String>()
    val makePurchase : LiveData<String>
        get() = _makePurchase

    private val _confirmPurchase = MutableLiveData<String>()
    val confirmPurchase : LiveData<String>
        get() = _confirmPurchase

    /**
     * A pro user gets a single hide event and no payment lookup.
     */
    private fun checkUserAccountType(){
        val isUserPro = generalRepository.isUserPro()
        if(!isUserPro){
            requestPayLink()
        }else _hideView.postValue(Event(true))
    }

    private fun requestPayLink(){
        paymentInfo = generalRepository.getPaymentInfo()
        // Missing info sends three signals together: purchase disabled, an error through the base
        // messageStringId, and N/A as the displayed price.
        if(paymentInfo == null){
            _enablePurchase.postValue(false)
            messageStringId.postValue(Resource.error(R.string.error_try_again_later))
            _price.postValue("N/A")
        }else _price.postValue(paymentInfo?.price)
    }

    fun onMakePurchase(){
        if(paymentInfo != null) _makePurchase.postValue(paymentInfo?.payLink)
    }

    /**
     * The email is read from the repository on each press, not cached.
     */
    fun onConfirmPurchase(){
        val userEmail = generalRepository.getUserEmail()
        if(userEmail != null) _confirmPurchase.postValue(userEmail)
        else messageStringId.postValue(Resource.error(R.string.pro_confirm_purchase_user_not_detected))
    }
}
