package com.garvarex.saul.mundomanga4.lib

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AlertDialog

import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.lib.utils.GeneralUtils
import com.garvarex.saul.mundomanga4.lib.utils.TimeUtils

import java.util.concurrent.TimeUnit

/**
 * Asks the user to rate the app in the store once it has been used for a while: after
 * [LAUNCH_TIMES] launches or [INSTALL_DAYS] days since the first launch, whichever comes first.
 * "Rate" and "No, thanks" end the requests for good; "Later" stores nothing, so the dialog comes
 * back on the next launch that meets the condition.
 *
 * State lives in its own SharedPreferences file, apart from the app's "preferences".
 */
object RateThisApp {

    /**
     * Days since the first launch after which the dialog is shown.
     */
    const val INSTALL_DAYS = 7

    /**
     * Launches, counted by [onCreate], after which the dialog is shown.
     */
    const val LAUNCH_TIMES = 10

    private const val PREF_NAME = "rate_this_app"
    private const val KEY_INSTALL_DATE = "rta_install_date"
    private const val KEY_LAUNCH_TIMES = "rta_launch_times"
    private const val KEY_OPT_OUT = "rta_opt_out"

    /**
     * Call once per launch of the main screen. The first call stores the current time as the
     * install time; every call adds one launch.
     */
    fun onCreate(context: Context) {
        val prefs = getPreferences(context)
        val editor = prefs.edit()
        if (prefs.getLong(KEY_INSTALL_DATE, 0L) == 0L) {
            editor.putLong(KEY_INSTALL_DATE, TimeUtils.currentTime())
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1)
        editor.apply()
    }

    /**
     * Shows the dialog with the given theme when it is due and the user has not rated or refused
     * yet.
     */
    fun showRateDialogIfNeeded(context: Context, themeId: Int) {
        if (shouldShowRateDialog(context)) showRateDialog(context, themeId)
    }

    private fun shouldShowRateDialog(context: Context): Boolean {
        val prefs = getPreferences(context)
        if (prefs.getBoolean(KEY_OPT_OUT, false)) return false
        if (prefs.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES) return true
        // Without a stored install time (onCreate never called) the days condition cannot hold.
        val installDate = prefs.getLong(KEY_INSTALL_DATE, 0L)
        if (installDate == 0L) return false
        val elapsed = TimeUtils.currentTime() - installDate
        return elapsed >= TimeUnit.DAYS.toMillis(INSTALL_DAYS.toLong())
    }

    private fun showRateDialog(context: Context, themeId: Int) {
        AlertDialog.Builder(context, themeId)
            .setTitle(R.string.rta_dialog_title)
            .setMessage(R.string.rta_dialog_message)
            .setPositiveButton(R.string.rta_dialog_ok) { _, _ ->
                setOptOut(context)
                // goToPlayStore needs an Activity; from any other context it does nothing.
                GeneralUtils.goToPlayStore(context.packageName, context as? Activity)
            }
            // Later: nothing is stored, so the condition still holds on the next launch.
            .setNeutralButton(R.string.rta_dialog_cancel, null)
            .setNegativeButton(R.string.rta_dialog_no) { _, _ ->
                setOptOut(context)
            }
            .show()
    }

    private fun setOptOut(context: Context) {
        getPreferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply()
    }

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}
