/*
 * Implements GeneralPreferences on one injected SharedPreferences, mapping each property to a
 * string key from the companion object. Getters read straight from prefs with a default for each
 * key, so nothing is cached and the next read sees any change to the same preferences file.
 * Setters and the disable methods open an editor, write one key and call apply(). That updates the
 * in-memory values at once and saves to disk in the background. No call order is required, because
 * a key never written just yields its default.
 */
package com.garvarex.saul.mundomanga4.data.local.prefs

import android.content.SharedPreferences

import javax.inject.Singleton

@Singleton
class GeneralPreferencesImpl(private val prefs: SharedPreferences) :
    GeneralPreferences {

    /**
     * Keys stored in the preferences file. Renaming one strands values saved under the old name,
     * and its getter then falls back to the default.
     */
    companion object {
        const val SHOW_SEARCH_TIP_DLG = "show_search_tip_dlg"
        const val SHOW_QUALITY_DLG = "show_quality_dlg"
        const val SHOW_FAVORITE_MANGAS_ADVANTAGE_DLG =
            "show_favorite_mangas_advantage_dlg"
        const val USER_EMAIL = "user_email"
        const val CONTENT_MUST_BE_SHOWN = "content_must_be_shown"
        const val SPECIAL_CONTENT_MUST_BE_SHOWN =
            "special_content_must_be_shown"
        const val SORT_FAV_OPTION = "sort_fav_option"
        const val SORT_FAV_DESC = "sort_fav_desc"
        const val SHOW_CONSENT_DLG = "show_consent_dlg"
        const val SHOW_DISCLAIMER_DLG = "show_disclaimer_dlg"
        const val SHOW_HIGH_QUALITY_IMAGES = "show_high_quality_images"
        const val ENABLE_PRO_USER = "enable_pro_user"
        const val PAYMENT_PAY_LINK = "payment_pay_link"
        const val PAYMENT_PRICE = "payment_price"
        const val LAST_TIME_TOP_MANGAS_WERE_LOADED =
            "last_time_top_mangas_were_loaded"
        const val READ_MODE = "read_mode"
    }

    /**
     * Defaults to false, so a fresh install reads as not pro until setUserIsrPro(true) is stored.
     */
    override val isUserPro: Boolean
        get() = prefs.getBoolean(ENABLE_PRO_USER, false)

    override fun setUserIsrPro(isPro: Boolean) {
        prefs.edit().putBoolean(ENABLE_PRO_USER, isPro).apply()
    }

    override var userEmail: String?
        get() = prefs.getString(USER_EMAIL, null)
        set(value) {
            // Passing null to putString removes the key, after which the getter returns its null
            // default again.
            prefs.edit().putString(USER_EMAIL, value).apply()
        }

    /**
     * Defaults to true, so the tip shows until disableShowSearchTip stores false. No member of
     * this class writes true back.
     */
    override val showSearchTip: Boolean
        get() = prefs.getBoolean(SHOW_SEARCH_TIP_DLG, true)

    override fun disableShowSearchTip() {
        prefs.edit().putBoolean(SHOW_SEARCH_TIP_DLG, false).apply()
    }

    override var payLink: String?
        get() = prefs.getString(PAYMENT_PAY_LINK, null)
        set(value) {
            prefs.edit().putString(PAYMENT_PAY_LINK, value).apply()
        }

    override var price: String?
        get() = prefs.getString(PAYMENT_PRICE, null)
        set(value) {
            prefs.edit().putString(PAYMENT_PRICE, value).apply()
        }

    override var showContent: Boolean
        get() = prefs.getBoolean(CONTENT_MUST_BE_SHOWN, false)
        set(value) {
            prefs.edit().putBoolean(CONTENT_MUST_BE_SHOWN, value).apply()
        }

    override var showSpecialContent: Boolean
        get() = prefs.getBoolean(SPECIAL_CONTENT_MUST_BE_SHOWN, false)
        set(value) {
            prefs.edit().putBoolean(SPECIAL_CONTENT_MUST_BE_SHOWN, value)
                .apply()
        }

    /**
     * Reads 0L until a value is written. The unit is whatever callers pass in.
     */
    override var lastTimeTopMangasWereLoaded: Long
        get() = prefs.getLong(LAST_TIME_TOP_MANGAS_WERE_LOADED, 0L)
        set(value) {
            prefs.edit().putLong(LAST_TIME_TOP_MANGAS_WERE_LOADED, value)
                .apply()
        }

    /**
     * Follows the same show-until-disabled pattern as showSearchTip, under the
     * favorite-mangas-advantage key.
     */
    override val showRecommendationDlg: Boolean
        get() = prefs.getBoolean(SHOW_FAVORITE_MANGAS_ADVANTAGE_DLG, true)

    override fun disableRecommendationDlg() {
        prefs.edit()
            .putBoolean(SHOW_FAVORITE_MANGAS_ADVANTAGE_DLG, false).apply()
    }

    /**
     * Defaults to 0. Any Int is stored as given, with no range check here.
     */
    override var readMode: Int
        get() = prefs.getInt(READ_MODE, 0)
        set(value) {
            prefs.edit().putInt(READ_MODE, value).apply()
        }

    override var showQualityDlg: Boolean
        get() = prefs.getBoolean(SHOW_QUALITY_DLG, true)
        set(value) {
            prefs.edit().putBoolean(SHOW_QUALITY_DLG, value).apply()
        }

    override var showHighQualityImages: Boolean
        get() = prefs.getBoolean(SHOW_HIGH_QUALITY_IMAGES, false)
        set(value) {
            prefs.edit().putBoolean(SHOW_HIGH_QUALITY_IMAGES, value).apply()
        }

    override var showDisclaimerDlg: Boolean
        get() = prefs.getBoolean(SHOW_DISCLAIMER_DLG, true)
        set(value) {
            prefs.edit().putBoolean(SHOW_DISCLAIMER_DLG, value).apply()
        }

    /**
     * Stored under the SHOW_CONSENT_DLG key and defaults to false, so consent reads as not given
     * until true is written.
     */
    override var consent: Boolean
        get() = prefs.getBoolean(SHOW_CONSENT_DLG, false)
        set(value) {
            prefs.edit().putBoolean(SHOW_CONSENT_DLG, value).apply()
        }

    /**
     * Defaults to true when nothing is stored, unlike the false defaults of most other boolean
     * flags here.
     */
    override var sortFavDesc: Boolean
        get() = prefs.getBoolean(SORT_FAV_DESC, true)
        set(value) {
            prefs.edit().putBoolean(SORT_FAV_DESC, value).apply()
        }

    override var sortFavOption: Int
        get() = prefs.getInt(SORT_FAV_OPTION, 0)
        set(value) {
            prefs.edit().putInt(SORT_FAV_OPTION, value).apply()
        }
}
