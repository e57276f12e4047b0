/*
 * Binds a station grid cell the same way as the blurred variant: favourite mark, headphone
 * indicator, a tracking payload, and title and artist text with fallbacks. The difference is that
 * images load only into gridImageView, and no background image is set. The element is flagged as
 * tracked before the image request starts.
 */
package com.altelor.nextradio.adapters.viewholders

import android.view.View
import com.altelor.core.objects.ActionPayload
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.data.StationElement

class StationsGridViewHolderWithNoBlur(convertView: View) : BaseStationViewHolder(convertView) {

    override fun bind(stationElement: StationElement) {
        super.bind(stationElement)

        imageViewGridFave.visibility = (if (stationElement.station.isFavorited) View.VISIBLE else View.INVISIBLE)

        fmIndicatorIcon.visibility = stationElement.headPhoneVisibility
        if (stationElement.headPhoneVisibility == View.VISIBLE) {
            fmIndicatorIcon.setImageResource(stationElement.headPhoneResource)
        }

        val imageURL = stationElement.imageURL
        val thumbImageURL = stationElement.station.imageURL
        val payload = ActionPayload(stationElement.trackingID, stationElement.teID, "-1", "-1", stationElement.station.publicStationID)
        payload.setTrackingDetails(stationElement.title, 0, ReportingTracker.stopVisualReport, ReportingTracker.SOURCE_GRID)
        payload.setStreamingReportTypes(stationElement.type, stationElement.market, 0)
        stationElement.triggeredTracking = true
        displayImageView(payload, imageURL, thumbImageURL)

        // A null or empty title becomes the station's call letters.
        val nonEmptySongName = if (stationElement.title != null && !stationElement.title.isEmpty())
            stationElement.title
        else
            stationElement.station.callLetters

        songNameTextView.text = nonEmptySongName

        stationNameTextView.text = getStationName(stationElement.station)

        // When there is no artist name, the station's headline text is shown instead.
        if (!isArtistNameEmpty(stationElement.artistName)) {
            artistNameTextView.text = stationElement.artistName
        } else {
            artistNameTextView.text = stationElement.station.headlineText
        }
    }

    private fun isArtistNameEmpty(artistName: String?): Boolean {
        return artistName == null || artistName.isEmpty()
    }

    /**
     * The element image URL is added ahead of the station image URL, and both are shown in
     * gridImageView through a single display call.
     */
    private fun displayImageView(payload: ActionPayload, imageURL: String, stationImageURL: String) {
        glideImageWrapper
                .setUpTracking(payload)
                .addImageURL(imageURL)
                .addImageURL(stationImageURL)
                .display(gridImageView, false)
    }
}
