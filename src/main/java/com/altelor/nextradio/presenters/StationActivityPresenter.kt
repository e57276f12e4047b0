/*
 * Station-screen helpers with no state of their own. One sorts a station list and saves its
 * favorite frequencies as a comma-separated string. The other resets flags and refreshes location
 * settings when the screen resumes.
 */
package com.altelor.nextradio.presenters

import android.app.Activity
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.ottos.NRStationListEvent
import com.altelor.nextradio.services.RadioAdapterService
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.PermissionUtil
import java.util.Collections

object StationActivityPresenter {
    fun loadCvsData(stationListEvent: NRStationListEvent) {
        if (stationListEvent.stationList != null && stationListEvent.stationList.size > 0) {
            val stationList = stationListEvent.stationList
            // Sorts the event's list in place by frequency, so saved favorites come out in
            // ascending order.
            Collections.sort(stationList) { o1, o2 -> Integer.compare(o1.frequencyHz, o2.frequencyHz) }

            val saveStationValues = StringBuilder()
            var saveStationFreq: StringBuilder? = saveStationValues

            for (station in stationListEvent.stationList) {
                if (station.isFavorited) {
                    //Appending station frequency
                    saveStationFreq!!.append(station.frequencyHz).append(",")
                }
            }

            // Removes the trailing comma. With favorites at 88100000 and 101500000 Hz, the saved
            // value is "88100000,101500000"; with no favorites, an empty string is saved.
            if (saveStationFreq!!.length > 0) {

                saveStationFreq = StringBuilder(saveStationFreq.substring(0, saveStationFreq.length - 1))
            }

            val csvSavedStationVal = saveStationFreq.toString()
            AppPreferences.getInstance().saveCsvFavStation(csvSavedStationVal)
        }

    }

    fun onResumeUpdates(context : Activity) {
        RadioAdapterService.isPermissionRevoked = false
        ReportingTracker.stopVisualReport = false
        val preference = AppPreferences.getInstance()
        val savedSeekState = preference.seekByFavState
        // Writes back the seek-by-favorite state it has just read, unchanged.
        AppPreferences.getInstance().saveSeekByFavState(savedSeekState)
        NextRadioSDKWrapperProvider.getInstance().setLocationUpdateInterval(true)
        // A pending skip flag is used up on this resume and suppresses the audio permission prompt
        // once; otherwise the prompt is shown only when isMotoM and isDeviceCompatible are both
        // true.
        if (PermissionUtil.getInstance().doNotRefreshIfPermissionDenied){
            PermissionUtil.getInstance().doNotRefreshIfPermissionDenied = false
        }
        else if (AppUsageProperties.getInstance().isMotoM && AppPreferences.getInstance().isDeviceCompatible){
            PermissionUtil.getInstance().displayAudioPermission(context)
        }
        NextRadioSDKWrapperProvider.getInstance().updateLocationCountryCode()
    }
}
