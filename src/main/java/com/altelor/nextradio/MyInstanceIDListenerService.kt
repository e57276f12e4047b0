/*
 * Extends Leanplum's FCM listener service, overriding token refresh with an empty body that never
 * calls super.
 */
package com.altelor.nextradio

import com.leanplum.LeanplumPushFcmListenerService

class MyInstanceIDListenerService : LeanplumPushFcmListenerService() {

    override fun onTokenRefresh() {
    }

    companion object {

        private val TAG = "MyInstanceIDLS"
    }

}
