package com.altelor.nextradio.listeners

/**
 * Activity On WelcomePage Is clicked Listener
 */
interface OnWelComeClickListener {
    /**
     * Raised when location is chosen on a welcome page; WelcomeActivity handles it.
     */
    fun onLocationSelected()
}
