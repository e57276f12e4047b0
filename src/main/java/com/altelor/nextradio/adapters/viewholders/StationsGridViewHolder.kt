/*
 * Fills a station grid cell after the base bind has run: the favourite mark, the headphone
 * indicator, the text lines and the images. Images load through glideImageWrapper with a tracking
 * payload built from the element and station ids. Both the element's image and the station's own
 * image are added as URLs, into the grid image and the blurred background.
 */
package com.altelor.nextradio.adapters.viewholders

import android.view.View
import com.altelor.core.objects.ActionPayload
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.data.StationElement

class StationsGridViewHolder(convertView: View) : BaseStationViewHolder(convertView) {

    override fun bind(stationElement: StationElement) {
        super.bind(stationElement)

        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        imageViewGridFave.visibility = (if (stationElement.station.isFavorited) View.VISIBLE else View.INVISIBLE)

        // The visibility comes straight from the element, and the icon resource is set only when
        // it is visible.
        fmIndicatorIcon.visibility = stationElement.headPhoneVisibility
        if (stationElement.headPhoneVisibility == View.VISIBLE) {
            fmIndicatorIcon.setImageResource(stationElement.headPhoneResource)
        }

        val imageURL = stationElement.imageURL
        val thumbImageURL = stationElement.station.imageURL
        val payload = ActionPayload(stationElement.trackingID, stationElement.teID, "-1", "-1", stationElement.station.publicStationID)
        payload.setTrackingDetails(stationElement.title, 0, ReportingTracker.stopVisualReport, ReportingTracker.SOURCE_GRID)
        payload.setStreamingReportTypes(stationElement.type, stationElement.market, 0)
        // The element is marked as tracked before the image display starts.
        stationElement.triggeredTracking = true
        displayImageView(payload, imageURL, thumbImageURL)

        // An empty or null title falls back to the station's call letters.
        val nonEmptySongName = if (stationElement.title != null && !stationElement.title.isEmpty())
            stationElement.title
        else
            stationElement.station.callLetters

        songNameTextView.text = nonEmptySongName

        // A null or empty artist name falls back to the station's headline text.
        if (!isArtistNameEmpty(stationElement.artistName)) {
            artistNameTextView.text = stationElement.artistName
        } else {
            artistNameTextView.text = stationElement.station.headlineText
        }

        stationNameTextView.text = getStationName(stationElement.station)
    }

    private fun isArtistNameEmpty(artistName: String?): Boolean {
        return artistName == null || artistName.isEmpty()
    }

    /**
     * The element image URL is added before the station image URL.
     */
    private fun displayImageView(payload: ActionPayload, imageURL: String?, stationImageURL: String?) {
        glideImageWrapper
                .setUpTracking(payload)
                .addImageURL(imageURL)
                .addImageURL(stationImageURL)
                .display(gridImageView)
                .display(gridImageView, false)
                .display(stationBgImageView, true)
    }
}
