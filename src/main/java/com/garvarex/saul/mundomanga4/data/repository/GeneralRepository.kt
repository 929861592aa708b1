/*
 * Wraps app-wide settings kept in GeneralPreferences and adds one Firestore read for general data.
 * Most methods are getter and setter pairs that pass values straight through. A few combine stored
 * fields: payment info exists only when both of its values are stored, special content follows the
 * general content flag, and the favorites sort order is split across two fields. The class holds
 * no state of its own beyond its two injected dependencies.
 */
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
        return generalPreferences.isUserPro
    }

    fun setUserIsPro(isPro: Boolean) {
        generalPreferences.setUserIsrPro(isPro)
    }

    fun shouldShowSearchTipDlg(): Boolean {
        return generalPreferences.showSearchTip
    }

    fun disableSearchTipDlgSeen() {
        generalPreferences.disableShowSearchTip()
    }

    /**
     * Builds PaymentInfo only when both values are stored. For example, a saved link with a null
     * price gives null, so partial data reads the same as no payment info.
     */
    fun getPaymentInfo(): PaymentInfo? {
        val payLink = generalPreferences.payLink
        val price = generalPreferences.price
        return if (payLink != null && price != null) {
            PaymentInfo(payLink, price)
        } else {
            null
        }
    }

    /**
     * Both values accept null, and storing null for either one makes getPaymentInfo return null
     * afterwards.
     */
    fun setPaymentInfo(payLink: String?, price: String?) {
        generalPreferences.payLink = payLink
        generalPreferences.price = price
    }


    fun getUserEmail(): String? {
        return generalPreferences.userEmail
    }

    fun setUserEmail(email: String?) {
        generalPreferences.userEmail = email
    }

    fun shouldShowContent(): Boolean {
        return generalPreferences.showContent
    }

    fun enableShowContent(enable: Boolean) {
        generalPreferences.showContent = enable
    }

    /**
     * Returns true when either flag is set, so turning on general content also reports special
     * content as shown, even if its own flag is off.
     */
    fun shouldShowSpecialContent(): Boolean {
        return generalPreferences.showContent || generalPreferences.showSpecialContent
    }

    /**
     * This only ever sets the flag to true, and this class has no way to clear it.
     */
    fun enableShowSpecialContent() {
        generalPreferences.showSpecialContent = true
    }

    fun getLastTimeTopMangasWereLoaded(): Long {
        return generalPreferences.lastTimeTopMangasWereLoaded
    }

    fun setLastTimeTopMangasWereLoaded(lastTimeTopMangasWereLoaded: Long) {
        generalPreferences.lastTimeTopMangasWereLoaded = lastTimeTopMangasWereLoaded
    }


    fun shouldShowFavRecommendationDlg(): Boolean {
        return generalPreferences.showRecommendationDlg
    }

    fun disableFavRecommendationDlg() {
        generalPreferences.disableRecommendationDlg()
    }

    fun setReadMode(readMode: Int) {
        generalPreferences.readMode = readMode
    }

    fun getReadMode(): Int {
        return generalPreferences.readMode
    }

    fun shouldShowQualityDlg(): Boolean {
        return generalPreferences.showQualityDlg
    }

    /**
     * This is a one-way switch, and shouldShowQualityDlg stays false from then on.
     */
    fun disableShowQualityDlg() {
        generalPreferences.showQualityDlg = false
    }

    fun shouldShowHighQualityImages(): Boolean {
        return generalPreferences.showHighQualityImages
    }

    fun setShowHighQualityImages(showHighQualityImages: Boolean) {
        generalPreferences.showHighQualityImages = showHighQualityImages
    }

    fun shouldShowDisclaimerDlg(): Boolean {
        return generalPreferences.showDisclaimerDlg
    }

    /**
     * This is a one-way switch that mirrors disableShowQualityDlg.
     */
    fun disableDisclaimerDlg() {
        generalPreferences.showDisclaimerDlg = false
    }

    fun getConsent(): Boolean {
        return generalPreferences.consent
    }

    fun setConsent(approved: Boolean) {
        generalPreferences.consent = approved
    }

    /**
     * Each read builds a new SortFavEntity from the two stored fields, so changing the returned
     * object saves nothing and the caller must assign a new one.
     */
    var sortPrefForFav: SortFavEntity
        get() = SortFavEntity(generalPreferences.sortFavOption, generalPreferences.sortFavDesc)
        set(sortOption) {
            // These are two separate preference writes, first the direction and then the sort key.
            generalPreferences.sortFavDesc = sortOption.desc
            generalPreferences.sortFavOption = sortOption.sortBy
        }

    fun getGeneralData(): Single<FSGeneral> {
        return fireStore.getGeneralData()
    }

}
