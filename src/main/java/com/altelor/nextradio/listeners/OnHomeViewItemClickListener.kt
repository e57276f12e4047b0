package com.altelor.nextradio.listeners

/**
 * HomeView On item Click Listener
 */
interface OnHomeViewItemClickListener {
    /**
     * Receives the state value for the home item that was clicked.
     */
    fun onHomeViewItemClicked(state: Int)
    fun displayHomeLocationDialog()
}
