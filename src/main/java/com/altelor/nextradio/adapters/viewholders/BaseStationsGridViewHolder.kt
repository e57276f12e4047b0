/*
 * Fills a grid tile for one station with its logo, call letters and frequency, its slogan or call
 * letters as a title, its genre and a heart showing favorite state. bind stores the station and
 * reinstalls both click handlers each time the holder is reused. A tap on the tile toggles the
 * shared station's favorite flag, stores its public id in AppUsageProperties, repaints the heart,
 * reports the change through NextRadioAndroid and posts an event on the app bus. A tap on listen
 * forwards the station to the callback from setUpListener.
 */
package com.altelor.nextradio.adapters.viewholders

import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.altelor.core.objects.StationInfo
import com.altelor.core.util.StringUtil
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.data.StationElement
import com.altelor.nextradio.imageloaders.GlideImageWrapper
import com.altelor.nextradio.listeners.OnRecycleItemClickListener
import com.altelor.nextradio.ottos.NRGenreSelectedEvent
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppUsageProperties

class BaseStationsGridViewHolder(view: View) : BaseViewHolder<StationElement>(view) {

    private var stationInfo: StationInfo? = null

    private val freqTextView: TextView = view.findViewById(R.id.freqTextView)
    private val stationNameTextView: TextView = view.findViewById(R.id.stationNameTextView)
    private val genreTileTextView: TextView = view.findViewById(R.id.genreTileTextView)
    private val listenTextView: TextView = view.findViewById(R.id.listenTextView)
    private val imageStationLogo: ImageView = view.findViewById(R.id.imageStationLogo)
    private val heartImageView: AppCompatImageView = view.findViewById(R.id.heartImageView)
    private val clickableView: View = view.findViewById(R.id.clickableView)
    /**
     * Stays null until setUpListener is called, and listen taps are ignored until then because of
     * the safe call.
     */
    private var callBack: OnRecycleItemClickListener? = null

    override fun bind(element: StationElement) {
        super.bind(element)
        stationInfo = element.station
        setStationLogo()
        freqTextView.text = getCallLetters()
        stationNameTextView.text = getSlogan()
        genreTileTextView.text = stationInfo?.genre
        // The non-null assertion throws if the element carries no station.
        updateFavStations(stationInfo?.isFavorited!!)

        // Listeners are replaced on every bind, so a recycled holder acts on its current station.
        clickableView.setOnClickListener {
            //heart
            heart()
        }
        listenTextView.setOnClickListener {

            //listen
            callBack?.onListenClicked(stationInfo)
        }
    }

    fun setUpListener(callBack: OnRecycleItemClickListener?) {
        this.callBack = callBack
    }

    private fun getSlogan(): String {
        // A null or empty slogan falls back to the call letters, so the title is never blank when
        // call letters exist.
        return if (StringUtil.isNullOrEmpty(stationInfo?.slogan))
            stationInfo?.callLetters!!
        else stationInfo?.slogan!!
    }

    private fun getCallLetters(): String {
        // Call letters come first here, the reverse of the order in
        // BaseStationViewHolder.getStationName.
        return "${stationInfo?.callLetters} ${getFreq()}"
    }

    private fun getFreq(): String {
        return if (stationInfo?.isHdChannel!!) stationInfo?.frequencyMHzAndProgram()!!
        else stationInfo?.frequencyMHz()!!
    }

    private fun setStationLogo() {
        stationInfo?. let {
            if (StringUtil.isNullOrEmpty(it.imageURL)) {
                imageStationLogo.setImageResource(R.drawable.default_450)
            } else {
                GlideImageWrapper(itemView.context).display(imageStationLogo, stationInfo?.imageURL, false)
            }
        } ?: throw NullPointerException()

    }

    private fun updateFavStations(isFavd: Boolean) {
        if (isFavd) {
            heartImageView.setImageResource(R.drawable.ic_heart_blue)
        } else {
            heartImageView.setImageResource(R.drawable.ic_heart)
        }
    }

    private fun heart() {
        // Flips the flag on the StationInfo object itself, so anything else holding the same
        // object sees the change.
        val isFav = !stationInfo?.isFavorited!!
        stationInfo?.isFavorited = isFav
        AppUsageProperties.selectedFavId = stationInfo?.publicStationID ?: throw  java.lang.NullPointerException()
        updateFavStations(isFav)
        NextRadioAndroid.getInstance().updateFavoriteStatus(stationInfo, isFav)
        // Tells listeners (the add-favorites grid's save button) that the favorites selection changed.
        NextRadioApplication.postToBus(this, NRGenreSelectedEvent())
    }
}
