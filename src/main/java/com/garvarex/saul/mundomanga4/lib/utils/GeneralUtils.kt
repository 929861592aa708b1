/*
 * Wraps common Android actions in helpers that tolerate a null context or activity: toasts from a
 * string resource or from text, opening a mail composer, opening a link, and opening an app's
 * store page. Each launcher returns silently when the activity is null, then starts an implicit
 * Intent. When no app can handle it, the mail and link helpers show an error toast instead.
 * createEmailMessage builds the mailto URI string that sendMail parses.
 */
package com.garvarex.saul.mundomanga4.lib.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.garvarex.saul.mundomanga4.R

object GeneralUtils {
    @JvmOverloads
    fun showToast(
            context: Context?,
            idMsg: Int,
            duration: Int = Toast.LENGTH_SHORT
    ) {
        try {
            Toast.makeText(context, idMsg, duration).show()
        } catch (nullException: NullPointerException) {
            nullException.printStackTrace()
        }
    }

    fun showToast(
            context: Context?,
            msg: String,
            duration: Int = Toast.LENGTH_SHORT
    ) {
        try {
            Toast.makeText(context, msg, duration).show()
        } catch (nullException: NullPointerException) {
            nullException.printStackTrace()
        }
    }

    fun sendMail(
            activity: Activity?,
            emailMsg: String
    ) {
        if (activity == null)
            return

        try {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_SENDTO,
                            Uri.parse(emailMsg)
                    )
            )
        } catch (noAppException: ActivityNotFoundException) {
            showToast(activity, R.string.error_try_again_later)
        }
    }

    /**
     * Gives "mailto:<mailTo>?subject=Hi%20there&body=…" for subject "Hi there". Only subject and
     * body go through Uri.encode, so spaces or & in them cannot break the query, but mailTo is
     * inserted as it is.
     */
    fun createEmailMessage(
            mailTo: String,
            subject: String,
            msg: String
    ) = "mailto:$mailTo" +
            "?subject=" + Uri.encode(subject) +
            "&body=" + Uri.encode(msg)

    fun goToLink(
            activity: Activity?,
            link: String
    ) {
        if (activity == null)
            return

        try {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(link)
                    )
            )
        } catch (noAppException: ActivityNotFoundException) {
            showToast(activity, R.string.error_try_again_later)
        }
    }

    fun goToPlayStore(
            packageName: String,
            activity: Activity?
    ) {
        if (activity == null)
            return

        // Tries the market: scheme first. If no app handles it, it falls back to the Play Store
        // web page for the same package id.
        try {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                    )
            )
        } catch (noAppException: ActivityNotFoundException) {
            activity.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                    )
            )
        }
    }
}
