/*
 * Answers connectivity questions from the active network reported by the system connectivity
 * service. Both public checks get that service through one shared lookup helper.
 */
package com.altelor.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtils {
    @JvmStatic
    fun isNetworkConnectionAvailable(context: Context?): Boolean {
        // A null context returns false before the service lookup is reached.
        if (context == null) {
            return false
        }
        val connectivityManager = getConnectivityManager(context)
        val activeNetwork = connectivityManager.activeNetworkInfo
        if (activeNetwork != null) {
            val state = activeNetwork.state
            // A network still in the CONNECTING state also counts, so this can return true before
            // the connection is complete.
            return (state == NetworkInfo.State.CONNECTED ||
                    state == NetworkInfo.State.CONNECTING)
        }
        return false
    }

    /**
     * Check if wifi is currently available.
     *
     * @param context Context
     * @return boolean
     */
    fun isWifiAvailable(context: Context?): Boolean {
        val connectivityManager = getConnectivityManager(context)
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Here only a fully connected network counts, and its type must also be Wi-Fi.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected
                && activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI)
    }

    /**
     * The cast is to a non-null type, so it throws if the lookup yields null.
     */
    private fun getConnectivityManager(context: Context?): ConnectivityManager {
        return context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
}
