/*
 * Looks up a station row's text and image views once, when the holder is built, so subclasses can
 * fill them without repeated lookups. Clicks go only to the inner clickable view, and the station
 * label is built from the frequency followed by the call letters.
 */
package com.altelor.nextradio.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.R
import com.altelor.nextradio.data.StationElement
import com.altelor.nextradio.imageloaders.GlideImageWrapper

open class BaseStationViewHolder(convertView: View) : BaseViewHolder<StationElement>(convertView) {

    /**
     * Each lookup is cast to its widget type, so a layout lacking one of these ids, or using
     * another widget type for it, fails when the holder is created.
     */
    internal var artistNameTextView: TextView = convertView.findViewById<View>(R.id.txtName) as TextView
    internal var stationNameTextView: TextView = convertView.findViewById<View>(R.id.txtStationName) as TextView
    internal var songNameTextView: TextView = convertView.findViewById<View>(R.id.songName) as TextView
    internal var freqNameTextView: TextView = convertView.findViewById<View>(R.id.bt_freq_name) as TextView
    internal var gridImageView: ImageView = convertView.findViewById<View>(R.id.gridImage) as ImageView
    internal var imageViewGridFave: ImageView = convertView.findViewById<View>(R.id.imageViewGridFave) as ImageView
    internal var fmIndicatorIcon: ImageView = convertView.findViewById<View>(R.id.fmIndicatorIcon) as ImageView
    internal var stationBgImageView: ImageView = convertView.findViewById<View>(R.id.station_bg_imageView) as ImageView
    private val clickableView: View = convertView.findViewById(R.id.clickableView)

    internal var glideImageWrapper: GlideImageWrapper = GlideImageWrapper(itemView.context)

    /**
     * Routes the listener to the inner clickable view rather than the whole item view, so taps on
     * the rest of the row do nothing.
     */
    override fun setOnClickListener(listener: View.OnClickListener) {
        clickableView.setOnClickListener(listener)
    }

    internal fun getStationName(stationInfo: StationInfo): String {
        return getFrequency(stationInfo) + " " + stationInfo.callLetters
    }

    private fun getFrequency(stationInfo: StationInfo): String {
        // HD channels get the frequency-and-program form and other stations the plain frequency;
        // getStationName joins either with the call letters using one space.
        return if (stationInfo.isHdChannel) stationInfo.frequencyMHzAndProgram()
        else stationInfo.frequencyMHz()
    }
}
