package com.altelor.nextradio.controller

import android.content.Context

/*
* Abstract class for controllers that will display a particular type of notification
* (i.e. plain text, image, link, video)
* */

abstract class NotificationController(val context: Context) {

    /**
     * Posts the notification, or silently does nothing when the payload has no text.
     */
    abstract fun displayNotification()

    companion object {
        /*
    *  The ID of the notification. Used to replace duplicate notifications
    * */
        const val DEFAULT_ID = 0
    }

}
