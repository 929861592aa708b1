package com.garvarex.saul.mundomanga4.lib.utils.network

/**
 * Tells the view models whether a request can reach the network before they make it.
 */
interface NetworkHelper {
    fun isNetworkConnected(): Boolean
}
