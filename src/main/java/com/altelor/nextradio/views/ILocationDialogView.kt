/*
 * Lists the calls a location-dialog presenter can make on its view: network and error messages,
 * manual and zip-code entry UI, progress and toast feedback, dismissal and keyboard closing.
 */
package com.altelor.nextradio.views

import android.support.annotation.StringRes
import com.altelor.core.objects.PostalCodeInfo

/**
 * @desc interface for the location dialog
 */
interface ILocationDialogView {
    fun showNetworkError(msg: String, btnText: String, tag: String?)

    fun showManualEntry()

    /**
     * Returns a String that the implementation supplies.
     */
    fun invalidLocationMessage(): String

    fun checkNetworkAndUpdateStations()

    fun isNetworkAvailable(): Boolean

    fun dismissDialog()

    fun getStringVal(@StringRes resId: Int): String

    fun displayNetworkDialog()

    fun closeKeyBoard()

    /**
     * The argument may be null, so implementations must handle a missing postal code.
     */
    fun updateRadioButton(postalCodeInfo: PostalCodeInfo?)

    fun updateZipCodeUi()

    fun showUpdating()

    fun showUpdatedToast()

    fun showErrorMessage(message: String)

    fun getStringArray(resourceId: Int): Array<String>

    fun whenNoStationAvailable()

    fun isLocationPermissionGranted(): Boolean

}
