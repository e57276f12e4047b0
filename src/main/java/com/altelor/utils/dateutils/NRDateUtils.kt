/*
 * Date helpers that turn the device clock and fixed-pattern date strings into day, second and
 * minute counts, plus one that measures the device clock's offset from an NTP server. Parse
 * failures are caught and returned as zero instead of thrown.
 */
package com.altelor.utils.dateutils

import android.os.SystemClock
import com.altelor.sdk.androidSDK.ext.DateFormats
import com.altelor.utils.AppPreferences
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object NRDateUtils {


    @JvmStatic
    fun getCurrentDate(): String {
        // Formats today in the device's default time zone as eight digits: year, then month, then
        // day.
        val currentDate = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date())
        return currentDate
    }


    /**
     * Returns the device clock's offset from NTP time in whole seconds, positive when the device
     * runs behind, not the time itself; -1 means the request failed or the result formatted as the
     * epoch start.
     */
    fun getUtcTime(): Long {
        var timeInSeconds: Long = -1

        val sntpClient = SntpClient()

        if (sntpClient.requestTime(AppPreferences.getInstance().getNtpServer(), 30 * 1000)) {
            // Advances the NTP reading by the monotonic time elapsed since it was taken.
            val now = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference()

            val diff = (now - System.currentTimeMillis())

            timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff)

            val sdf = DateFormats.iso8601FormatUTC(Date(now))

            if (sdf == "1970-01-01 00:00:00") {
                timeInSeconds = -1
            }
        }

        return timeInSeconds
    }

    @JvmStatic
    fun calculateDays(date: String): Long {
        var days: Long = 0
        val oldSdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        try {
            val oldDate = oldSdf.parse(date)

            val currentTime = Date()

            days = (currentTime.time - oldDate.time) / (60 * 60 * 1000 * 24)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return days
    }


    private var simpleDateFormat: SimpleDateFormat? = null

    /**
     * Builds one default-locale formatter on first use and reuses it for every later getTimeDiff
     * call.
     */
    private fun getSimpleDateFormat(): SimpleDateFormat {
        if (simpleDateFormat == null) {
            simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        }
        return simpleDateFormat as SimpleDateFormat
    }

    @JvmStatic
    fun getTimeDiff(currentTime: String, oldTime: String): Long {
        var diff: Long = 0
        val sdf = getSimpleDateFormat()
        try {
            val date1 = sdf.parse(currentTime)
            val date2 = sdf.parse(oldTime)
            diff = (Math.abs(date1.time - date2.time)) / 1000
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return diff
    }


    /**
     * Returns only the minutes field of the time elapsed since endTime: 75 minutes elapsed gives
     * 15, and an endTime 75 minutes ahead gives -15; null, empty or unparsable input gives 0.
     */
    fun compareEndTime(endTime: String?): Int {
        var diffMinutes = 0
        if (endTime != null && endTime.isNotEmpty()) {
            val oldSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // Now is formatted as UTC and reparsed with the same parser as endTime, so both
            // strings are read in one zone.
            val currentTime = DateFormats.iso8601FormatUTC(currentDate.time)
            try {
                val oldDate = oldSdf.parse(endTime)
                val newDate = oldSdf.parse(currentTime)
                val itemEndTimeMillis = oldDate.time
                val currentTimeMillis = newDate.time
                val diffTime = currentTimeMillis - itemEndTimeMillis
                diffMinutes = (diffTime / (60 * 1000) % 60).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return diffMinutes
    }


    fun printDifference(startDate: Date, endDate: Date): Long {
        //milliseconds
        val different = endDate.time - startDate.time

        return TimeUnit.MILLISECONDS.toSeconds(different)
    }

}
