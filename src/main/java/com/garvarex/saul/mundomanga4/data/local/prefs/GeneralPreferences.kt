/*
 * Declares the app's stored settings. The read-only flags change only through setUserIsrPro,
 * disableShowSearchTip and disableRecommendationDlg, while the var properties can be assigned
 * directly.
 */
package com.garvarex.saul.mundomanga4.data.local.prefs

interface GeneralPreferences {

    val isUserPro: Boolean
    val showSearchTip: Boolean
    val showRecommendationDlg: Boolean
    var consent: Boolean
    var showQualityDlg: Boolean
    var showDisclaimerDlg: Boolean
    var showHighQualityImages: Boolean
    var userEmail: String?
    var showContent: Boolean
    var showSpecialContent: Boolean
    var sortFavOption: Int
    var sortFavDesc: Boolean
    var payLink: String?
    var price: String?
    var lastTimeTopMangasWereLoaded: Long
    var readMode: Int

    fun setUserIsrPro(isPro: Boolean)
    fun disableShowSearchTip()
    fun disableRecommendationDlg()
}
