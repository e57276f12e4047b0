/*
 * Drives a location dialog. At construction it loads parallel country arrays from the view, and a
 * spinner then sets the selected country index. Either a GPS check or a typed postal code can lead
 * to a station request. A typed code is trimmed, its spaces are encoded, and it is sent with the
 * selected country prefix to the SDK wrapper, registering the device first if needed; the shared
 * listener then compares the returned country with that prefix. Confirming a location stores it
 * and sets stationsRequested, which onStationsUpdated uses to decide when a station list closes
 * the dialog. All subscriptions share one CompositeDisposable that tearDown clears.
 */
package com.altelor.nextradio.presenters

import android.view.View
import android.widget.AdapterView
import com.altelor.core.interfaces.IPostalCodeInfoListener
import com.altelor.core.objects.Location
import com.altelor.core.objects.PostalCodeInfo
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.R
import com.altelor.nextradio.fragments.LocationDialogFragment
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.ottos.NRStationListEvent
import com.altelor.nextradio.views.ILocationDialogPresenter
import com.altelor.nextradio.views.ILocationDialogView
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.LocationUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LocationDialogPresenter(private val locationView: ILocationDialogView) : ILocationDialogPresenter {

    /**
     * Holds every Rx subscription so refreshLocation and tearDown can cancel pending work with
     * clear(), which still allows later adds.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Stays null until the postal-code listener first fires, so cityAndStateRadioBtnSelected
     * expects a lookup to have completed before it runs.
     */
    private var selectedCountryCode: String? = null
    private var selectedCountryIndex: Int = 0
    /**
     * The three arrays are read as parallel lists indexed by selectedCountryIndex: the prefix goes
     * to the lookup, the name into error text, and the value to the SDK as a country code.
     */
    lateinit var countryPrefix: Array<String>
    lateinit var countryNames: Array<String>
    lateinit var countryValues: Array<String>

    /**
     * Set when a station request is issued and cleared once a non-empty list arrives; while it is
     * false, onStationsUpdated ignores the no-stations and list cases.
     */
    private var stationsRequested:Boolean = false

    private val postalCodeListener = object: IPostalCodeInfoListener{
        override fun onPostalCodeInfoReceived(postalCodeInfo: PostalCodeInfo?) {
            // The index is read when the response arrives, so a spinner change made during the
            // lookup applies to the check.
            val postalPrefix = countryPrefix[selectedCountryIndex]
            selectedCountryCode = countryValues[selectedCountryIndex]

            // A null result or a missing country is passed on to the view; only a country that
            // differs from the selected prefix counts as a mismatch.
            if (postalCodeInfo?.country == null || postalCodeInfo.country == postalPrefix) {
                locationView.updateRadioButton(postalCodeInfo)
            } else {
                var countryLookUpStr = getStringVal(R.string.acquirelocationactivity_country_lookup_error)
                // Puts the selected country name in place of the ^1 placeholder in the localized
                // message.
                countryLookUpStr =
                        countryLookUpStr.replace("^1", countryNames[selectedCountryIndex], false)
                locationView.showErrorMessage(countryLookUpStr)
            }
        }

        override fun onNetworkUnavailable() {
            // Rechecks connectivity: if the network is actually up, the failure is reported as an
            // invalid location instead.
            if (!locationView.isNetworkAvailable()) {
                locationView.showNetworkError(getStringVal(R.string.network_unavailable), getStringVal(R.string.try_again),null)
            } else {
                val invalidLocationMsg = locationView.invalidLocationMessage()
                locationView.showErrorMessage(invalidLocationMsg)
            }
        }

        override fun onInvalidZip() {
            val invalidLocationMsg = locationView.invalidLocationMessage()
            locationView.showErrorMessage(invalidLocationMsg)
        }
    }

    /**
     * The arrays must be loaded before any listener callback or selection indexes into them.
     */
    init {
        setUpDefaultValues()
    }

    private fun setUpDefaultValues() {
        countryPrefix = locationView.getStringArray(R.array.country_select_array_prefix)
        countryNames = locationView.getStringArray(R.array.country_select_array)
        countryValues = locationView.getStringArray(R.array.country_select_array_iso_code)
        // Points OTHER_POSITION at the last country entry, replacing its default of 7; it lives in
        // the companion, so every instance shares it.
        OTHER_POSITION = countryNames.size - 1

    }

    override fun cityAndStateRadioBtnSelected(mCurrLoc: Location?, postalCodeVal: String) {
        // Only a non-empty code chosen by an earlier lookup is pushed to the SDK.
        if (selectedCountryCode!!.length != 0) {
            NextRadioAndroid.getInstance().setCountryCode(selectedCountryCode)
        }

        locationView.showUpdating()
        // Marks the request so the station result that follows the new location is handled by
        // onStationsUpdated.
        stationsRequested = true
        NextRadioSDKWrapperProvider.getInstance().location = mCurrLoc
        AppPreferences.getInstance().saveZipCodeLocation(mCurrLoc)
        AnalyticHelper.getInstance().recordAnalyticsProperties("type","Zip", AnalyticEvents.LOCATION_SHARED)
        AppPreferences.getInstance().savePostalCode(postalCodeVal)
        locationView.closeKeyBoard()
    }

    override fun refreshLocation(mDoRefresh: Boolean){
        if (mDoRefresh) {
            // Drops any pending check so repeated refreshes do not overlap.
            compositeDisposable.clear()
            // Checks GPS on an io thread and handles the answer on the main thread.
            compositeDisposable.add(Observable.fromCallable {
               (LocationUtil.isGpsEnabled(null))
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .debounce(1000L,TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe({
                        // Requests stations only when GPS is on and location permission is
                        // granted; otherwise the user is sent to manual entry.
                        result -> if (result && locationView.isLocationPermissionGranted()){
                                stationsRequested = true
                                callRequestForStations()
                            }else
                            locationView.showManualEntry()
                    },{
                        // Errors are only logged and leave the dialog as it is.
                        throwable -> throwable.printStackTrace()
                    })
            )
        }
    }


    override fun callRequestForStations(){
        //Without network: show network dialog on compatible devices, else show error
        if (!locationView.isNetworkAvailable()) {
            if (AppPreferences.getInstance().isDeviceCompatible){
                locationView.displayNetworkDialog()
            }else {
                locationView.showNetworkError(getStringVal(R.string.network_unavailable), getStringVal(R.string.ok), null)
            }
        } else {//Make sure we are registered with REST before making station call
               // registerDevice emits a Boolean: true leads to a station request, false to a retry
               // prompt, and an error closes the dialog.
               compositeDisposable.add(NextRadioAndroid.getInstance().registerDevice()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { locationView.showUpdating() }
                    .subscribe({
                        //If true call request for Stations
                        boolean ->
                                       if (boolean) {
                                            NextRadioSDKWrapperProvider.getInstance().requestStations(true)
                                        } else {
                                            locationView.showNetworkError(getStringVal(R.string.network_unavailable), getStringVal(R.string.try_again), null)
                                        }
                    }, {
                        error ->
                        error.printStackTrace()
                        locationView.dismissDialog()
                    })
                )
        }
    }

    private fun getStringVal(stringId:Int) = locationView.getStringVal(stringId)


    override fun findZipCode(zipCodeVal: String) {
        // Inputs shorter than 3 characters are ignored with no feedback; the length is checked
        // before trimming, so surrounding spaces count toward it.
        if (zipCodeVal.length < MINIMUM_ZIP_CODE_LENGTH) {
           return
        }
        val status = locationView.isNetworkAvailable()
        // When offline on a compatible device with headphones plugged in, the network dialog is
        // shown; any other offline case goes through the listener's network branch, which rechecks
        // connectivity.
        if (!status && AppPreferences.getInstance().isDeviceCompatible && AppUsageProperties.getInstance().isHeadphonesPluggedIn){
            locationView.displayNetworkDialog()
            return
        }
        else if (!status) {
            postalCodeListener.onNetworkUnavailable()
           return
        }

        locationView.updateZipCodeUi()

        val zipCode: String
        // Trims characters with codes at or below space from both ends: the first pass moves start
        // to the first visible character, then st moves back to the last. Example: "  12 34 "
        // gives start 2 and st 6, so "12 34"; an all-blank input leaves start past st and yields
        // an empty string.
        var st = zipCodeVal.length - 1
        var start = 0
        var startFound = false
        while (start <= st) {
            val index = if (!startFound) start else st
            val match = zipCodeVal[index].toInt() <= ' '.toInt()
            if (!startFound) {
                if (!match) {
                    startFound = true
                } else {
                    start++
                }
            } else {
                if (!match) {
                    break
                }
                st--
            }
        }
        // Inner spaces become %20, so the example above is sent as "12%2034".
        zipCode = zipCodeVal.subSequence(start, st + 1).toString().replace(" ", "%20", false)
        locationView.closeKeyBoard()

        val sdk = NextRadioSDKWrapperProvider.getInstance()

        // When already registered the lookup goes out at once; otherwise registration runs first,
        // and the lookup follows only on success, with a false result giving no feedback.
        if (NextRadioAndroid.getInstance().isFullyRegistered){
            sdk.requestPostalCodeInfo(zipCode, countryPrefix[selectedCountryIndex], postalCodeListener)
        }

        else{
            compositeDisposable.add(NextRadioAndroid.getInstance().registerDevice()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe ( {
                        success -> if(success)
                                sdk.requestPostalCodeInfo(zipCode, countryPrefix[selectedCountryIndex], postalCodeListener)

                    },{

                        error -> error.printStackTrace()
                        // A registration error shows the stream-only message instead of a lookup
                        // result.
                        locationView.showErrorMessage(getStringVal(R.string.no_station_available_stream_only))}
                    ))
            }
    }

    /**
     * Error code 5 and a non-empty list are handled only while a request is pending; codes 1 and 2
     * open manual entry in every case, and code 3 rechecks the network only when offline.
     */
    override fun onStationsUpdated(stations: NRStationListEvent?, isOldFlow: Boolean, mListener: LocationDialogFragment.OnLocationDialogListener?) {
        if (stationsRequested && stations != null && stations.errorCode == 5) {
            //NO STATIONS AVAILABLE

            if (!isOldFlow)
            {
                locationView.whenNoStationAvailable()
                locationView.dismissDialog()
            }else{
                locationView.displayNetworkDialog()
            }

        } else if (stationsRequested && stations?.stationList != null && stations.stationList.size > 0) {
            // The toast appears only for lists fetched from the network.
            if (stations.updatedFromNetwork) {
                locationView.showUpdatedToast()
            }

            // Clearing the flag keeps later list updates from closing the dialog again.
            stationsRequested = false

            if(mListener != null)
            {
                mListener.onLocationStationsLoaded()
            }
            locationView.dismissDialog()
            } else if (stations != null && stations.errorCode == 2 || stations != null && stations.errorCode == 1) {
            locationView.showManualEntry()
        } else if (stations != null && stations.errorCode == 3 && !locationView.isNetworkAvailable()) {
            locationView.checkNetworkAndUpdateStations()
        }
    }

    /**
     * Stores the spinner position as the index into the three country arrays; the next lookup
     * response reads it.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
        selectedCountryIndex = pos
    }

    override fun countryCodeIndex(): Int {
        return selectedCountryIndex
    }

    override fun tearDown() {
        compositeDisposable.clear()
    }


    companion object {
        var OTHER_POSITION = 7


        private val MINIMUM_ZIP_CODE_LENGTH = 3
    }


}
