/*
 * Declares how the location dialog hands user input (list selection, city/state choice, zip code
 * lookup, refresh) to its presenter, and how station results come back.
 */
package com.altelor.nextradio.views

import android.view.View
import android.widget.AdapterView
import com.altelor.core.objects.Location
import com.altelor.nextradio.fragments.LocationDialogFragment
import com.altelor.nextradio.ottos.NRStationListEvent

/**
 * @desc presenter specification for Location dialog
 */
interface ILocationDialogPresenter {

    fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long)

    fun cityAndStateRadioBtnSelected(mCurrLoc: Location?, postalCodeVal: String)

    fun findZipCode(zipCodeVal: String)

    fun refreshLocation(mDoRefresh: Boolean)

    /**
     * Both the stations event and the listener are nullable, so implementations must handle either
     * one being absent.
     */
    fun onStationsUpdated(stations: NRStationListEvent?, isOldFlow: Boolean, mListener: LocationDialogFragment.OnLocationDialogListener?)

    /**
     * Returns an index, which suggests a position within a country list.
     */
    fun countryCodeIndex(): Int

    fun callRequestForStations()

    fun tearDown()
}
