/*
 * Takes the UTC time read for the daily update. Unless the value is -1, it saves today's date,
 * which stops the stations screen from reading it again that day, and sends the offset given at
 * construction to the SDK.
 */
package com.altelor.nextradio.activities

import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import com.altelor.utils.dateutils.NRDateUtils

import io.reactivex.functions.Consumer

class UtcTimeUpdateConsumer(private val offSet: Long) : Consumer<Long> {

    override fun accept(time: Long?) {
        // A null time gets the same handling as a valid one; only -1 skips both the save and the
        // report.
        time?.let {
            // -1 is skipped
            if (time != -1L) {
                AppPreferences.getInstance().saveUtcDateTime(NRDateUtils.getCurrentDate())
                //push last offset
                NextRadioAndroid.getInstance().recordUtcOffset(offSet.toString())
            }
        }?: run {
            AppPreferences.getInstance().saveUtcDateTime(NRDateUtils.getCurrentDate())
            //push last offset
            NextRadioAndroid.getInstance().recordUtcOffset(offSet.toString())
        }
    }
}
