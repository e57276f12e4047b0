/*
 * Presenter for a basic FM tuner screen. It turns seek and tune presses into radio actions posted
 * on the event bus, parses typed frequencies, maps them onto a position on a segmented dial and
 * shows station and favorite changes in the attached view. updateFreq and setFreq write the
 * frequency state (freq, freqGroup, freqDifference, validFreq), which startRadioFromEditText and
 * the dial animation then read. While streaming, tuner display updates are skipped until a seek,
 * tune or typed frequency sets basicTunerCanBeUpdated, which then stays set. Subscriptions share
 * one CompositeDisposable, which detachView clears.
 */
package com.altelor.nextradio.presenters

import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.UserState
import com.altelor.nextradio.ottos.NRRadioAction
import com.altelor.nextradio.ottos.UpdateBasicTunerTitleEvent
import com.altelor.nextradio.views.BasicTunerView
import com.altelor.nextradio.widgetnotifications.RadioPlaybackStatus
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.deviceinfo.CountryManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The view is nullable and every view call is null-safe, so calls that arrive after detachView do
 * nothing.
 */
class BasicTunerPresenter(private var basicTunerView: BasicTunerView?) {

    /**
     * Current frequency in MHz, 0 until a frequency is first parsed; setFreq compares new input
     * against it.
     */
    private var freq: Double = 0.toDouble()
    /**
     * Fraction from 0 to 1 giving where freq sits inside its dial segment; it is passed to
     * animateFreqLine.
     */
    private var freqDifference: Double = 0.toDouble()
    /**
     * Dial segment index from 1 to 6, or 0 when freq is outside 87.5–108.
     */
    private var freqGroup: Int = 0
    /**
     * Set by updateFreq; startRadioFromEditText stops early when it is false.
     */
    private var validFreq : Boolean = true
    /**
     * Lets updateFreq and newStationEvent change the display while in streaming mode.
     */
    private var basicTunerCanBeUpdated = false

    private val compositeDisposable = CompositeDisposable()

    private val isViewAttached: Boolean
        get() = basicTunerView != null

    companion object{
        private const val DOWN = -1
        private const val UP = 1
        /**
         * Segment boundaries: 87.5, 90, 94, 98, 102, 106 and 108 bound six dial segments of
         * unequal width.
         */
        private const val EIGHTY_SEVEN_AND_A_HALF_FREQ = 87.5
        private const val NINETY_FREQ = 90.0
        private const val NINETY_FOUR_FREQ = 94.0
        private const val NINETY_EIGHT_FREQ = 98.0
        private const val ONE_HUNDRED_TWO_FREQ = 102.0
        private const val ONE_HUNDRED_SIX = 106.0
        private const val ONE_HUNDRED_EIGHT = 108.0

        /**
         * Compared with the code returned by CountryManager in setupButtonsFromCountry.
         */
        private const val COLOMBIA = "CO"
        private const val ISRAEL = "IL"
    }


    fun attachView(view: BasicTunerView) {
        basicTunerView = view
    }

    fun detachView() {
        basicTunerView = null
        // clear() disposes the current subscriptions but keeps the container usable, so the
        // presenter can be attached and subscribed again.
        compositeDisposable.clear()
    }

    /**
     * Lets the tuner display be updated even while in streaming mode.
     */
    private fun setBasicTunerCanBeUpdated(basicTunerCanBeUpdated: Boolean) {
        this.basicTunerCanBeUpdated = basicTunerCanBeUpdated
    }

    private fun updateUserPref(){
        if(isViewAttached){
            basicTunerView?.updateUserPref()
        }
    }

    /**
     * Shared first step of all four seek and tune presses: opens the streaming gate, leaves
     * streaming mode, resets the public station id to -1 and updates the listen source.
     */
    private fun updateSeekChanges(){
        setBasicTunerCanBeUpdated(true)
        updateUserPref()
        UserState.getInstance().setRadioStreamingMode(false)
        AppUsageProperties.getInstance().publicStationId = -1
        UserState.getInstance().updateListenSource(7)
    }

    fun seekUpButtonPress(){

        updateSeekChanges()

        // Posted sticky, so a subscriber that registers later still receives the last action; seek
        // presses use action 4 and tune presses use 3, with direction UP (1) or DOWN (-1).
        NextRadioApplication.postStickyToBus(this, object : NRRadioAction() {
            init {
                action = 4
                direction = UP
            }
        })

        removeError()
    }

    fun seekDownButtonPress(){

        updateSeekChanges()

        NextRadioApplication.postStickyToBus(this, object : NRRadioAction() {
            init {
                action = 4
                direction = DOWN
            }
        })

        removeError()
    }

    fun tuneUpButtonPress(){

        updateSeekChanges()

        NextRadioApplication.postStickyToBus(this, object : NRRadioAction() {
            init {
                action = 3
                direction = UP
            }
        })

        removeError()
    }

    fun tuneDownButtonPress(){

        updateSeekChanges()

        NextRadioApplication.postStickyToBus(this, object : NRRadioAction() {
            init {
                action = 3
                direction = DOWN
            }
        })

        removeError()
    }

    private fun removeError(){
        if(isViewAttached){
            basicTunerView?.removeError()
        }
    }

    /**
     * A not-yet-favorite station of type 0 or 1 opens a dialog instead of being written, and
     * addTitleToUnKnowStation completes it. Otherwise the state is toggled: not favorite becomes
     * favorite and favorite becomes unfavorite.
     */
    fun updateFavorite(isFavorite: Boolean, stationInfo: StationInfo) {
        if (isStationUnknownAndNotFavorite(isFavorite, stationInfo)) {
            basicTunerView?.displayFavoriteDialog()
        } else if (!isFavorite) {
            insertFavUpdatesInDatabase(true, stationInfo)
        } else {
            insertFavUpdatesInDatabase(false, stationInfo)
        }
    }

    private fun insertFavUpdatesInDatabase(isFavorited: Boolean, stationInfo: StationInfo?) {

        if (stationInfo != null) {
            // A station with no public id gets the negated frequency in Hz, e.g. 101.1 MHz gives
            // -101100000; newStationEvent recognises tuner favorites by this value.
            if (stationInfo.publicStationID == 0) {
                stationInfo.publicStationID = -stationInfo.frequencyHz
                stationInfo.isFavoruedFromBT = isFavorited
            }

            // Only reached when unfavoriting a station of type 0 or 1, which has its call letters
            // blanked before the write.
            if (isStationUnknownAndNotFavorite(isFavorited, stationInfo)) {
                stationInfo.callLetters = ""
            }

            NextRadioAndroid.getInstance().updateFavoriteStatus(stationInfo, isFavorited)

            NextRadioAndroid.getInstance().updateStationInfoForBasicTunerFavorite(stationInfo)
        }

        // The icon is updated even when stationInfo is null.
        basicTunerView?.updateFavIcon(isFavorited)

    }

    private fun isStationUnknownAndNotFavorite(isFavorite: Boolean, stationInfo: StationInfo?): Boolean {
        return !isFavorite && stationInfo != null && (stationInfo.stationType == 1 || stationInfo.stationType == 0)
    }

    /**
     * Sets both favorite flags before the write. The title event is posted only for a non-empty
     * name.
     */
    fun addTitleToUnKnowStation(frequencyName: String?, stationInfo: StationInfo) {
        stationInfo.callLetters = frequencyName
        stationInfo.isFavorited = true
        stationInfo.isFavoritedFromSearch = true

        insertFavUpdatesInDatabase(true, stationInfo)

        if (frequencyName != null && !frequencyName.isNullOrEmpty()) {
            val nRInfoEvent = UpdateBasicTunerTitleEvent()
            nRInfoEvent.title = frequencyName
            NextRadioApplication.postToBus(nRInfoEvent)
        }
    }

    /**
     * Has a side effect: an out-of-range freq shows the view's error. Example: 95.3 falls in [94,
     * 98) and gives group 3.
     */
    private fun getFreqGroup(): Int {

        return if (freq < EIGHTY_SEVEN_AND_A_HALF_FREQ || freq > ONE_HUNDRED_EIGHT) {
            if(isViewAttached){
                basicTunerView?.displayError()
            }
            0
        } else if (freq >= EIGHTY_SEVEN_AND_A_HALF_FREQ && freq < NINETY_FREQ) {
            1
        } else if (freq >= NINETY_FREQ && freq < NINETY_FOUR_FREQ) {
            2
        } else if (freq >= NINETY_FOUR_FREQ && freq < NINETY_EIGHT_FREQ) {
            3
        } else if (freq >= NINETY_EIGHT_FREQ && freq < ONE_HUNDRED_TWO_FREQ) {
            4
        } else if (freq >= ONE_HUNDRED_TWO_FREQ && freq < ONE_HUNDRED_SIX) {
            5
        } else {
            6
        }
    }

    fun subscribeToRadioResult() {

        // serialize() makes relay emissions arrive one at a time, and the handler runs on the main
        // thread.
        val subscribeToRelay = RadioPlaybackStatus.getInstance().subscribeToRelay()
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (UserState.getInstance().isInFMState
                            && (result.action == 3
                                    || result.action == 1)) {

                        // Converts Hz to an MHz string, e.g. 101100000 becomes "101.1", which
                        // matches updateFreq's pattern. Only actions 3 and 1 are handled, and only
                        // while in FM state.
                        updateFreq((result.frequencyHz.toFloat() / 1000000).toString() + "")

                    }
                }

        compositeDisposable.add(subscribeToRelay)
    }

    fun startRadioFromEditText(basicTunerFreq: String) {

        // Opening the gate first lets typed input pass the streaming check in updateFreq.
        setBasicTunerCanBeUpdated(true)

        updateFreq(basicTunerFreq)

        if(!validFreq){
            return
        }

        // Playback starts only with headphones plugged in; otherwise the view is told the
        // frequency it could not play.
        if (AppUsageProperties.getInstance().isHeadphonesPluggedIn) {
            AppUsageProperties.getInstance().publicStationId = -1
            startRadioStation()
        } else if (!AppUsageProperties.getInstance().isHeadphonesPluggedIn && isViewAttached) {
            basicTunerView?.displayNoHeadPhoneMessage(freq)
        }
    }

    fun updateFreq(basicTunerFreq: String) {

        if(!isViewAttached) return

        //while streaming, the tuner is only updated after the user asked for a tuner change
        if (UserState.getInstance().inStreamingMode && !basicTunerCanBeUpdated) {
            return
        }
        basicTunerView?.hideHint()

        // Accepts two or three digits, a dot and one digit, e.g. "98.7" or "101.1", and rejects
        // "98" or "98.75". "86.0" passes the pattern, but validFreq becomes false and getFreqGroup
        // shows an error.
        if(basicTunerFreq.matches("\\d\\d\\d?\\.\\d".toRegex())){
            setFreq(basicTunerFreq)
            validFreq = freq >= EIGHTY_SEVEN_AND_A_HALF_FREQ && freq <= ONE_HUNDRED_EIGHT
            updateUserPref()
        } else {
            basicTunerView?.displayError()
            validFreq = false
        }
    }

    private fun startRadioStation() {

        if(isViewAttached) {
            // MHz to Hz for the intent service; toInt() truncates toward zero.
            val freqDouble = 1000000 * freq

            UserState.getInstance().updateListenSource(7)

            basicTunerView?.startRadioIntentService(freqDouble.toInt())
        }
    }

    private fun setFreq(freq: String) {
        try {
            if (isViewAttached) {
                val freqTemp = java.lang.Double.parseDouble(freq)

                basicTunerView?.updateEditTextView(freq)

                basicTunerView?.removeError()

                // Regrouping, animation and leaving streaming mode happen only when the value
                // changed, so re-entering the same frequency does not animate the dial again.
                if (freqTemp != this.freq) {
                    this.freq = freqTemp
                    getFreqDifference()
                    basicTunerView?.animateFreqLine(freqGroup, freqDifference.toFloat())
                    UserState.getInstance().setRadioStreamingMode(false)
                }
            }
        } catch (e: NumberFormatException) {
            if (isViewAttached) {
                basicTunerView?.displayError()
            }
        }

    }


    private fun setFreqDiff(startPos: Double?, endPos: Double?): Double {
        // Linear position inside a segment: 95.0 in [94, 98] gives (95 - 94) / (98 - 94) = 0.25.
        return (freq - startPos!!) / (endPos!! - startPos)
    }

    private fun getFreqDifference() {
        freqGroup = getFreqGroup()

        // Group 0 matches no branch, so freqDifference keeps its previous value.
        when (freqGroup) {
            1 -> freqDifference = setFreqDiff(EIGHTY_SEVEN_AND_A_HALF_FREQ, NINETY_FREQ)

            2 -> freqDifference = setFreqDiff(NINETY_FREQ, NINETY_FOUR_FREQ)

            3 -> freqDifference  = setFreqDiff(NINETY_FOUR_FREQ, NINETY_EIGHT_FREQ)

            4 -> freqDifference  = setFreqDiff(NINETY_EIGHT_FREQ, ONE_HUNDRED_TWO_FREQ)

            5 -> freqDifference  = setFreqDiff(ONE_HUNDRED_TWO_FREQ, ONE_HUNDRED_SIX)

            6 -> freqDifference  = setFreqDiff(ONE_HUNDRED_SIX, ONE_HUNDRED_EIGHT)
        }

    }

    fun newStationEvent(currentEvent: NextRadioEventInfo) {

        if(!isViewAttached) return

        // Station text is hidden for stations of type 0 or 1, or while streaming with the gate
        // closed. Otherwise it shows "callLetters - slogan", or just the call letters when there
        // is no slogan.
        if(currentEvent.stationInfo.stationType == 1 ||
                currentEvent.stationInfo.stationType == 0 ||
                (UserState.getInstance().inStreamingMode && !basicTunerCanBeUpdated)){
            basicTunerView?.hideStationInfoTextView()
        } else {
            basicTunerView?.displayStationInfoTextView()

            val stationInfo: String = if (currentEvent.stationInfo.slogan != null && !currentEvent.stationInfo.slogan.toString().isEmpty()) {
                currentEvent.stationInfo.callLetters + " - " + currentEvent.stationInfo.slogan
            } else {
                currentEvent.stationInfo.callLetters
            }
            basicTunerView?.showStationInfo(stationInfo)
        }

        // The station is recorded as current only when not streaming or when the gate is open.
        if (!UserState.getInstance().inStreamingMode || basicTunerCanBeUpdated) {
            AppUsageProperties.getInstance().setPublicStationId(currentEvent.stationInfo.publicStationID)
            AppUsageProperties.getInstance().setStationInfo(currentEvent.stationInfo)
        }

        /** if favorited from BT, show the call letters */
        if (currentEvent.stationInfo.publicStationID == -currentEvent.stationInfo.frequencyHz
                && currentEvent.stationInfo.isFavorited) {
            basicTunerView?.displayStationInfoTextView()

            val favoriteCallLetters =  currentEvent.stationInfo.callLetters
            basicTunerView?.showStationInfo(favoriteCallLetters)
        }

        if(currentEvent.stationInfo != null){
            basicTunerView?.updateFavIcon(currentEvent.stationInfo.isFavorited)
        }
    }

    fun makeCountrySpecificChanges(){
        // The country lookup runs on the computation scheduler, and the result is applied on the
        // main thread.
        val subscription = Observable.fromCallable { CountryManager.getDeviceCountryCode() }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setupButtonsFromCountry(it)
                })


        compositeDisposable.add(subscription)
    }

    private fun setupButtonsFromCountry(country: String?) {
        // A null country or any code other than CO and IL leaves the seek buttons visible.
        when (country) {
            null -> return

            COLOMBIA,

            ISRAEL -> {
                if(isViewAttached){
                    basicTunerView?.hideSeekButtons()
                }
            }
        }
    }
}
