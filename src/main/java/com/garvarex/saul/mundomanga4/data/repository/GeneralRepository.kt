package com.garvarex.saul.mundomanga4.data.repository

import com.garvarex.saul.mundomanga4.data.local.prefs.GeneralPreferences
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.data.remote.response.FSGeneral
import com.garvarex.saul.mundomanga4.lib.entities.PaymentInfo
import com.garvarex.saul.mundomanga4.ui.favoritefragment.utils.SortFavEntity
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GeneralRepository @Inject constructor(
    private val generalPreferences: GeneralPreferences,
    private val fireStore: FireStoreHelper
) {

    fun isUserPro(): Boolean {
        return generalPreferences.isUserPro()
    }

    fun setUserIsPro(isPro: Boolean) {
        generalPreferences.setUserIsrPro(isPro)
    }

    fun shouldShowSearchTipDlg(): Boolean {
        return generalPreferences.getShowSearchTip()
    }

    fun disableSearchTipDlgSeen() {
        generalPreferences.disableShowSearchTip()
    }

    fun getPaymentInfo(): PaymentInfo? {
        val payLink = generalPreferences.getPayLink()
        val price = generalPreferences.getPrice()
        // Payment info exists only when both the link and the price are stored; if either is
        // missing, this returns null.
        return if (payLink != null && price != null) {
            PaymentInfo(payLink, price)
        } else {
            null
        }
    }

    /**
     * Both values are written together so that getPaymentInfo reads a matching link and price.
     */
    fun setPaymentInfo(payLink: String?, price: String?) {
        generalPreferences.setPayLink(payLink)
        generalPreferences.setPrice(price)
    }


    fun getUserEmail(): String? {
        return generalPreferences.getUserEmail()
    }

    fun setUserEmail(email: String?) {
        generalPreferences.setUserEmail(email)
    }

    fun shouldShowContent(): Boolean {
        return generalPreferences.getShowContent()
    }

    fun enableShowContent(enable: Boolean) {
        generalPreferences.setShowContent(enable)
    }

    fun shouldShowSpecialContent(): Boolean {
        // Enabling general content also counts as enabling special content, so this is true
        // whenever either flag is set.
        return generalPreferences.getShowContent() || generalPreferences.getShowSpecialContent()
    }

    /**
     * This only ever sets the flag to true; nothing in this class clears it.
     */
    fun enableShowSpecialContent() {
        generalPreferences.setShowSpecialContent(true)
    }

    fun getLastTimeTopMangasWereLoaded(): Long {
        return generalPreferences.getLastTimeTopMangasWereLoaded()
    }

    fun setLastTimeTopMangasWereLoaded(lastTimeTopMangasWereLoaded: Long) {
        generalPreferences.setLastTimeTopMangasWereLoaded(lastTimeTopMangasWereLoaded)
    }


    fun shouldShowFavRecommendationDlg(): Boolean {
        return generalPreferences.getShowRecommendationDlg()
    }

    fun disableFavRecommendationDlg() {
        generalPreferences.disableRecommendationDlg()
    }

    fun setReadMode(readMode: Int) {
        generalPreferences.setReadMode(readMode)
    }

    fun getReadMode(): Int {
        return generalPreferences.getReadMode()
    }

    fun shouldShowQualityDlg(): Boolean {
        return generalPreferences.getShowQualityDlg()
    }

    fun disableShowQualityDlg() {
        generalPreferences.setShowQualityDlg(false)
    }

    fun shouldShowHighQualityImages(): Boolean {
        return generalPreferences.getShowHighQualityImages()
    }

    fun setShowHighQualityImages(showHighQualityImages: Boolean) {
        generalPreferences.setShowHighQualityImages(showHighQualityImages)
    }

    fun shouldShowDisclaimerDlg(): Boolean {
        return generalPreferences.getShowDisclaimerDlg()
    }

    fun disableDisclaimerDlg() {
        generalPreferences.setShowDisclaimerDlg(false)
    }

    fun getConsent(): Boolean {
        return generalPreferences.getConsent()
    }

    fun setConsent(approved: Boolean) {
        generalPreferences.setConsent(approved)
    }

    /**
     * The getter builds a new SortFavEntity from the two stored values on every read, so changing
     * the returned object does not persist. Assign the property to save.
     */
    var sortPrefForFav: SortFavEntity
        get() = SortFavEntity(generalPreferences.getSortFavOption(), generalPreferences.getSortFavDesc())
        set(sortOption) {
            generalPreferences.setSortFavDesc(sortOption.desc)
            generalPreferences.setSortFavOption(sortOption.sortBy)
        }

    fun getGeneralData(): Single<FSGeneral> {
        return fireStore.getGeneralData()
    }

}
