package com.garvarex.saul.mundomanga4.lib.utils.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Asks the system ConnectivityManager on every call, so the answer follows connection changes.
 */
class NetworkHelperImpl(private val context: Context) : NetworkHelper {

    /**
     * True only while there is an active network that is connected. A missing
     * ConnectivityManager or no active network counts as offline.
     */
    @Suppress("DEPRECATION")
    override fun isNetworkConnected(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected ?: false
    }
}
