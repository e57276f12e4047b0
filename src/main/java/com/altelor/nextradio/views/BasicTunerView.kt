/*
 * Declares the calls a tuner screen must support: favorite and error display, station info text,
 * hint and seek-button hiding, frequency-line animation, the no-headphone message and the
 * frequency edit text. Implementations supply the behavior.
 */
package com.altelor.nextradio.views

interface BasicTunerView {
    fun displayFavoriteDialog()

    fun displayStationInfoTextView()

    fun hideStationInfoTextView()

    fun updateFavIcon(isFav: Boolean)

    fun startRadioIntentService(freq: Int)

    fun showStationInfo(stationName: String)

    fun updateUserPref()

    fun displayError()

    fun removeError()

    fun hideHint()

    fun animateFreqLine(group: Int, percentage: Float)

    fun displayNoHeadPhoneMessage(freq: Double)

    fun updateEditTextView(freq: String)

    fun hideSeekButtons()
}
