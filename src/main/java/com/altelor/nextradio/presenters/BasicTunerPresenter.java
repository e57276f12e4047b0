package com.altelor.nextradio.presenters;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.ottos.NRRadioAction;
import com.altelor.nextradio.ottos.UpdateBasicTunerTitleEvent;
import com.altelor.nextradio.views.BasicTunerView;
import com.altelor.nextradio.widgetnotifications.RadioPlaybackStatus;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.CountryManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter for the basic tuner screen. The view is null between detachView and attachView, so
 * most view calls first check getIsViewAttached.
 */
public class BasicTunerPresenter {

    private BasicTunerView basicTunerView;

    private double freq;
    private int freqGroup = 0;
    private boolean validFreq = true;
    private double freqDiffrence;
    /**
     * Direction values carried by NRRadioAction for seek and tune.
     */
    private static int DOWN = -1;
    private static int UP = +1;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BasicTunerPresenter(BasicTunerView basicTunerView) {
        this.basicTunerView = basicTunerView;
    }

    public void attachView(BasicTunerView basicTunerView) {
        this.basicTunerView = basicTunerView;
    }

    /**
     * clear disposes the current subscriptions, but the composite can still take new ones if the
     * view is attached again.
     */
    public void detachView() {
        basicTunerView = null;
        compositeDisposable.clear();
    }

    private boolean getIsViewAttached() {
        return basicTunerView != null;
    }

    // These options will be for getFreqGroup function, so it know if freq is over the MAX freq.
    private static final double NINETY_EIGHT_FREQ = 98;
    /**
     * Band edges in MHz. The groups are 87.5–90, 90–94, 94–98, 98–102, 102–106 and 106–108, with
     * each lower edge inclusive.
     */
    private static final double NINETY_FOUR_FREQ = 94;
    private static final double NINETY_FREQ = 90;
    private static final double ONE_HUNDRED_EIGHT = 108;
    private static final double ONE_HUNDRED_TWO_FREQ = 102;
    private static final double ONE_HUNDRED_SIX = 106;
    private static final double EIGHTY_SEVEN_AND_A_HALF_FREQ = 87.5;

    // Countries edge cases.
    private static final String COLOMBIA = "CO";
    private static final String ISRAEL = "IL";

    /**
     * Set to true by any user action and never reset here. While streaming and still false,
     * updateFreq and newStationEvent leave the tuner display alone.
     */
    private boolean basicTunerCanBeUpdated = false;
    private boolean didUpdateUserPref = false;

    private void setBasicTunerCanBeUpdated(boolean basicTunerCanBeUpdated) {
        this.basicTunerCanBeUpdated = basicTunerCanBeUpdated;
    }

    private void updateUserPref() {
        if (getIsViewAttached()) {
            basicTunerView.updateUserPref();
        }
    }

    private void updateSeekChanges() {
        // First we want the basic tuner to be updatable, and second we want the user info to be updated,
        // since the user is making the choice.
        setBasicTunerCanBeUpdated(true);
        // The tuner must be flagged updatable before the preference write, and streaming mode and
        // the public station id are cleared before the radio action is posted.
        updateUserPref();
        UserState.getInstance().inStreamingMode = false;
        NextRadioApplication.getInstance().setPublicStationId(-1);
        UserState.getInstance().updateListenSource(7);
    }

    public void seekUpButtonPress() {
        updateSeekChanges();
        // Seek and tune differ only in the action code (4 for seek, 3 for tune) and the direction.
        final NRRadioAction nrRadioAction = new NRRadioAction() {
            {
                action = 4;
                direction = UP;
            }
        };
        NextRadioApplication.postStickyToBus(this, nrRadioAction);
        removeError();
    }

    public void seekDownButtonPress() {
        updateSeekChanges();
        final NRRadioAction nrRadioAction = new NRRadioAction() {
            {
                action = 4;
                direction = DOWN;
            }
        };
        NextRadioApplication.postStickyToBus(this, nrRadioAction);
        removeError();
    }

    public void tuneUpButtonPress() {
        updateSeekChanges();
        final NRRadioAction nrRadioAction = new NRRadioAction() {
            {
                action = 3;
                direction = UP;
            }
        };
        NextRadioApplication.postStickyToBus(this, nrRadioAction);
        removeError();
    }

    public void tuneDownButtonPress() {
        updateSeekChanges();
        final NRRadioAction nrRadioAction = new NRRadioAction() {
            {
                action = 3;
                direction = DOWN;
            }
        };
        NextRadioApplication.postStickyToBus(this, nrRadioAction);
        removeError();
    }

    private void removeError() {
        if (getIsViewAttached()) {
            basicTunerView.removeError();
        }
    }

    /**
     * An unknown station that is not yet a favorite opens the title dialog instead. Otherwise
     * isFav is the current state and gets flipped: false favorites, true unfavorites.
     */
    public void updateFavorite(final boolean isFav, final StationInfo stationInfo) {

        if (isStationUnknowAndNotFavorite(isFav, stationInfo)) {
            // So this case, they are clicking on a station that is unknown, dont do anything, but lead
            // them to the add title dialog.
            basicTunerView.displayFavoriteDialog();
        } else {
            if (isFav == false) {
                // they are trying to favorite this station.  Allow that.
                insertFavUpdatesInDatabase(true, stationInfo);
            } else {
                // now we can remove this station but we must make sure we get him out of the database
                insertFavUpdatesInDatabase(false, stationInfo);
            }
        }
    }

    private void insertFavUpdatesInDatabase(boolean isFavorited, final StationInfo stationInfo) {
        if (stationInfo != null) {
            // A station with no public id gets the negated frequency as its id, e.g. 98.1 MHz
            // gives -98100000. newStationEvent uses this to recognize such stations.
            if (stationInfo.publicStationID == 0) {
                stationInfo.publicStationID = -stationInfo.getFrequencyHz();
            }
            // Only true when isFavorited is false, so this clears call letters only when an
            // unknown station is unfavorited.
            if (isStationUnknowAndNotFavorite(isFavorited, stationInfo)) {
                // unknown stations that are not favorited get no call letters
                stationInfo.callLetters = "";
            }
            NextRadioAndroid.getInstance().updateFavoriteStatus(stationInfo, isFavorited);
            NextRadioAndroid.getInstance().updateStationInfoForBasicTunerFavorite(stationInfo);
        }
        // The icon is updated even when stationInfo is null.
        basicTunerView.updateFavIcon(isFavorited);

    }

    private boolean isStationUnknowAndNotFavorite(boolean isFav, StationInfo stationInfo) {
        // Station types 0 and 1 are the ones handled as unknown. A null station is never treated
        // as unknown.
        return (!isFav && (stationInfo != null) && (stationInfo.getStationType() == 1 || stationInfo.getStationType() == 0));
    }

    @SuppressWarnings("unused")
    public void addTitleToUnKnowStation(String titleString, final StationInfo stationInfo) {

        // Assign the call letters here; favoriting the station happens in insertFavUpdatesInDatabase()
        stationInfo.callLetters = titleString;
        stationInfo.isFavorited = true;
        stationInfo.isFavoritedFromSearch = true;

        // tell database to add the new title to the station if is in the database
        insertFavUpdatesInDatabase(true, stationInfo);
        if (titleString != null && !titleString.isEmpty()) {
            // tell basic tuner activity which UI to flip
            UpdateBasicTunerTitleEvent utEvent = new UpdateBasicTunerTitleEvent();
            utEvent.title = titleString;
            NextRadioApplication.postToBus(utEvent);
        }

    }

    /**
     * Returns 0 and shows an error outside 87.5–108. Otherwise it returns the band index 1 to 6,
     * e.g. 98.1 gives 4, and 108 itself gives 6.
     */
    private int getFreqGroup() {

        if (freq < EIGHTY_SEVEN_AND_A_HALF_FREQ || freq > ONE_HUNDRED_EIGHT) {
            if (getIsViewAttached()) {
                basicTunerView.displayError();
            }
            return 0;
        } else if (freq >= EIGHTY_SEVEN_AND_A_HALF_FREQ && freq < NINETY_FREQ) {
            return 1;
        } else if (freq >= NINETY_FREQ && freq < NINETY_FOUR_FREQ) {
            return 2;
        } else if (freq >= NINETY_FOUR_FREQ && freq < NINETY_EIGHT_FREQ) {
            return 3;
        } else if (freq >= NINETY_EIGHT_FREQ && freq < ONE_HUNDRED_TWO_FREQ) {
            return 4;
        } else if (freq >= ONE_HUNDRED_TWO_FREQ && freq < ONE_HUNDRED_SIX) {
            return 5;
        } else {
            return 6;
        }
    }

    @SuppressWarnings("unused")
    public void subscribeToRadioResult() {
        compositeDisposable.add(RadioPlaybackStatus.getInstance().subscribeToRelay()
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        freqHz -> {
                            // Only actions 3 and 1 move the display, and only in FM state. Hz are
                            // converted to MHz, e.g. 98100000 becomes "98.1", which must then pass
                            // the one-decimal check in updateFreq.
                            if (UserState.getInstance().isInFMState()) {
                                if (freqHz.action == 3 || freqHz.action == 1) {
                                    float frequency = ((float) (freqHz.frequencyHz) / 1000000);
                                    String freqStr = Float.toString(frequency);
                                    updateFreq(freqStr);
                                }
                            }
                        }));
    }

    public void startRadioFromEditText(String freq) {

        // Since this method is being used on editor listener we will make the user has
        // set the station he would like by doing this.
        setBasicTunerCanBeUpdated(true);
        updateFreq(freq);
        // validFreq comes from the updateFreq call just above, so an unparseable entry never
        // starts the radio.
        if (validFreq) {

            if (NextRadioApplication.getInstance().isHeadphonesPluggedIn()) {
                NextRadioApplication.getInstance().setPublicStationId(-1);
                startRadioStation();
            } else if (!NextRadioApplication.getInstance().isHeadphonesPluggedIn()) {
                if (getIsViewAttached()) {
                    basicTunerView.displayNoHeadPhoneMessage(this.freq);
                }
            }
        }
    }

    public void updateFreq(String basicTunerFreqString) {
        if (getIsViewAttached()) {
            if (UserState.getInstance().inStreamingMode && !basicTunerCanBeUpdated) {
                // we do nothing, we are listening to another station like history / streaming and the
                // basic tuner should not interfere, so we don't update the text fields or anything else.
                return;
            }
            basicTunerView.hideHint();
            // Accepts two or three digits, a dot and exactly one decimal, e.g. "98.1" or "101.5".
            // "98" and "98.10" are rejected.
            if (basicTunerFreqString.matches("\\d\\d\\d?\\.\\d")) {
                validFreq = true;
                setFreq(basicTunerFreqString);
                validFreq = freq >= EIGHTY_SEVEN_AND_A_HALF_FREQ && freq <= ONE_HUNDRED_EIGHT;
                // we need to update the user preferences, because we need to this change to stick whenever
                // this app is forefront
                updateUserPref();
            } else {

                // that means there was an error
                basicTunerView.displayError();
                validFreq = false;
            }
        }
    }

    private void startRadioStation() {
        if (getIsViewAttached()) {
            // Converts MHz to Hz, e.g. 98.1 becomes about 98100000. The int cast truncates any
            // fraction.
            double radioFreq = freq * 1e6;
            UserState.getInstance().updateListenSource(7);
            basicTunerView.startRadioIntentService((int) radioFreq);
        }
    }

    private void setFreq(String basicTunerFreqString) {
        try {
            if (getIsViewAttached()) {
                double basicTunerFreqDouble = Double.parseDouble(basicTunerFreqString);

                basicTunerView.updateEditTextView(basicTunerFreqString);
                basicTunerView.removeError();

                // Animation and leaving streaming mode only happen when the value changes, so
                // re-entering the same frequency does neither. freq starts at 0.
                if (basicTunerFreqDouble != freq) {
                    freq = basicTunerFreqDouble;
                    getFreqDifference();
                    basicTunerView.animateFreqLine(freqGroup, (float) freqDiffrence);

                    // we are now in basic tuner mode (validated freq)
                    UserState.getInstance().inStreamingMode = false;
                }
            }

        } catch (NumberFormatException e) {
            if (getIsViewAttached()) {
                basicTunerView.displayError();
            }
        }
    }

    /**
     * Gives the fraction of the way through the band, e.g. 98.1 in 98–102 is 0.1 / 4 = 0.025. This
     * is 0 at the lower edge and 1 at 108.
     */
    private double setFreqDiff(Double freqStart, Double freqEnd) {
        double startToFreq = freq - freqStart;
        double startToEndFreq = freqEnd - freqStart;
        return startToFreq / startToEndFreq;
    }

    private void getFreqDifference() {
        freqGroup = getFreqGroup();
        // Group 0 has no case, so freqDiffrence keeps its previous value for out-of-range input.
        switch (freqGroup) {
            case 1:
                freqDiffrence = setFreqDiff(EIGHTY_SEVEN_AND_A_HALF_FREQ, NINETY_FREQ);
                break;
            case 2:
                freqDiffrence = setFreqDiff(NINETY_FREQ, NINETY_FOUR_FREQ);
                break;
            case 3:
                freqDiffrence = setFreqDiff(NINETY_FOUR_FREQ, NINETY_EIGHT_FREQ);
                break;
            case 4:
                freqDiffrence = setFreqDiff(NINETY_EIGHT_FREQ, ONE_HUNDRED_TWO_FREQ);
                break;
            case 5:
                freqDiffrence = setFreqDiff(ONE_HUNDRED_TWO_FREQ, ONE_HUNDRED_SIX);
                break;
            case 6:
                freqDiffrence = setFreqDiff(ONE_HUNDRED_SIX, ONE_HUNDRED_EIGHT);
                break;
        }

    }

    /**
     * @param currentEvent event describing the newly tuned station.
     */
    @SuppressWarnings("unused")
    public void newStationEvent(final NextRadioEventInfo currentEvent) {

        // if the view is not attached don't do anything, screen is not active
        if (getIsViewAttached()) {
            // Station text is shown only for known station types, and only when the streaming
            // guard allows tuner updates. The slogan is appended only when it is non-empty.
            if (currentEvent.stationInfo.getStationType() != 1 && currentEvent.stationInfo.getStationType() != 0
                    && !(UserState.getInstance().inStreamingMode && !basicTunerCanBeUpdated)) {
                // This show station info if there is info to display about station
                basicTunerView.displayStationInfoTextView();
                String stationCallLetterAndSlogan;
                if (currentEvent.stationInfo.getSlogan() != null && !currentEvent.stationInfo.getSlogan().toString().isEmpty()) {
                    stationCallLetterAndSlogan = currentEvent.stationInfo.getCallLetters() + " - " + currentEvent.stationInfo.getSlogan();
                } else {
                    stationCallLetterAndSlogan = currentEvent.stationInfo.getCallLetters();
                }
                basicTunerView.showStationInfo(stationCallLetterAndSlogan);
            } else {
                // station is unknown or the basic tuner may not be updated, hide text view
                basicTunerView.hideStationInfoTextView();
            }
            // The application-wide station is replaced only when the tuner may be updated, using
            // the same guard as above.
            if (!(UserState.getInstance().inStreamingMode && !basicTunerCanBeUpdated)) {
                // lets update the Station info because this is a deliberate change by the user
                NextRadioApplication.getInstance().setPublicStationId(currentEvent.stationInfo.publicStationID);
                NextRadioApplication.getInstance().setStationInfo(currentEvent.stationInfo);
            }
            // Stations saved with a negated-frequency id and marked favorite show their user-given
            // title. This overrides the hide done above for unknown types.
            if (currentEvent.stationInfo.publicStationID == -currentEvent.stationInfo.getFrequencyHz() && currentEvent.stationInfo.isFavorited) {
                // unknown favorites show the title the user gave them
                basicTunerView.displayStationInfoTextView();
                String stationCallLetterAndSlogan;
                stationCallLetterAndSlogan = currentEvent.stationInfo.getCallLetters();
                basicTunerView.showStationInfo(stationCallLetterAndSlogan);
            }
            // always check the favorite status of each new station event.
            if (currentEvent.stationInfo != null) {
                basicTunerView.updateFavIcon(currentEvent.stationInfo.isFavorited);
            }
        }
    }

    /**
     * Function that make any necessary changes, changes that are country specific.
     */
    public void makeCountrySpecificChanges() {
        // The country lookup runs on the computation scheduler and the result is applied on the
        // main thread. detachView disposes it.
        compositeDisposable.add(
                Observable.fromCallable(() -> CountryManager.getInstance().getDeviceCountryCode())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                country -> setupButtonsFromCountry(country),
                                throwable -> setupButtonsFromCountry(null)));
    }

    @SuppressWarnings("WeakerAccess")
    final void setupButtonsFromCountry(String country) {
        // Seek buttons are hidden only for CO and IL. A null country leaves them visible.
        if (country != null && (country.equals(COLOMBIA) || country.equals(ISRAEL))) {
            // hide seek buttons
            if (getIsViewAttached()) {
                basicTunerView.hideSeekButtons();
            }
        }
    }
}
