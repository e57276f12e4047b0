/*
 * Fills a grid cell for this layout with the favourite mark, the headphone indicator, the
 * frequency and a name. It sets a fixed bb_background drawable as the grid image instead of
 * loading one, and no tracking payload is built.
 */
package com.altelor.nextradio.adapters.viewholders

import android.view.View
import com.altelor.nextradio.R
import com.altelor.nextradio.data.StationElement

class StationsGridViewHolderWithBt(convertView: View) : BaseStationViewHolder(convertView) {

    override fun bind(stationElement: StationElement) {
        super.bind(stationElement)

        imageViewGridFave.visibility = (if (stationElement.station.isFavorited) View.VISIBLE else View.INVISIBLE)

        fmIndicatorIcon.visibility = stationElement.headPhoneVisibility
        if (stationElement.headPhoneVisibility == View.VISIBLE) {
            fmIndicatorIcon.setImageResource(stationElement.headPhoneResource)
        }

        freqNameTextView.text = stationElement.station.frequencyMHz()

        gridImageView.setImageResource(R.drawable.bb_background)

        // The title is used when it is non-empty; otherwise the call letters are shown.
        val nonEmptySongName = if (stationElement.title != null && !stationElement.title.isEmpty())
            stationElement.title
        else
            stationElement.station.callLetters

        stationNameTextView.text = nonEmptySongName
    }


}
