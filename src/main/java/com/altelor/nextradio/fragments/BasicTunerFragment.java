/*
 * Drives a radio tuner screen: the user types a frequency, seeks or tunes with buttons, or marks
 * the current station as a favorite, and a marker slides across a seven-line dial to show where
 * the frequency falls. The fragment is the view half of a presenter pair: clicks and typed text go
 * to the presenter, and the presenter calls back through the view methods to update text, errors,
 * the favorite icon and the dial. attachView and onDestroyView bracket its life, setting and
 * clearing a shared tuner-mode flag, the ad banner, the event bus registration and the presenter
 * link. Tuning actions first check that headphones are plugged in.
 */
package com.altelor.nextradio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.activities.NavigationBaseActivity;
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.ottos.NRStationListenEvent;
import com.altelor.nextradio.presenters.BasicTunerPresenter;
import com.altelor.nextradio.views.BasicTunerView;
import com.altelor.nextradio.widgetnotifications.RadioPlaybackStatus;
import com.altelor.nextradio.widgets.BasicTunerEditText;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.HeadsetHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_basic_tuner)
public class BasicTunerFragment extends BaseFragment implements BasicTunerView, BasicTunerEditText.EditTextImeBackListener {

    /**
     * Created in onCreate, so it already exists when afterViews runs and calls into it.
     */
    private BasicTunerPresenter presenter;
    /**
     * Holds at most one live radio-status subscription; radioResult disposes the old one before
     * making a new one, and onDestroyView disposes it.
     */
    private Disposable radioResultDisposable;
    /**
     * View tags stored on favImageView by updateFavIcon; updateFavorite reads the tag back to
     * learn the current favorite state.
     */
    private static final String UN_FAV = "UN_FAV";
    private static final String FAV = "FAV";

    private static final String TAG = BasicTunerFragment.class.getSimpleName();
    @ViewById
    ImageView favImageView;
    @ViewById
    TextView basicTunerErrorTextView;
    @ViewById
    ImageView basicTunerSeekUpButton;
    @ViewById
    ImageView basicTunerSeekDownButton;
    @ViewById
    ImageView basicTunerTuneUpButton;
    @ViewById
    ImageView basicTunerTuneDownButton;
    @ViewById
    FrameLayout basicTunerDial;
    @ViewById
    BasicTunerEditText basicTunerFreqTextInputEditText;
    @ViewById
    TextInputLayout basicTunerFreqTextInputLayout;
    @ViewById
    TextView basicTunerStationInfo;
    @ViewById
    View basicTunerEditTextLine;
    @ViewById
    ImageView basicTunerFreq;
    @ViewById
    View basicTunerStartLine;
    @ViewById
    View basicTunerSecondLine;
    @ViewById
    View basicTunerThirdLine;
    @ViewById
    View basicTunerFourthLine;
    @ViewById
    View basicTunerFifthLine;
    @ViewById
    View basicTunerSixthLine;
    @ViewById
    View basicTunerEndLine;

    @AfterViews
    void afterViews() {
        // Runs before the listeners below are wired, so any country-specific layout changes are in
        // place first.
        presenter.makeCountrySpecificChanges();
        basicTunerDial.setOnClickListener(v -> basicTunerFreqTextInputEditText.requestFocus());

        basicTunerFreqTextInputEditText.setmOnImeBack(this);

        // Sync the dial with the current station once the dial lines have been laid out
        basicTunerStartLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Reads the current station from the application rather than from arguments, so
                // the dial reflects whatever is already playing.
                StationInfo freqMZ = NextRadioApplication.getInstance().getStationInfo();
                if (freqMZ != null) {
                    presenter.updateFreq(freqMZ.frequencyMHz());
                    if (NextRadioApplication.getInstance().getEventInfo() != null)
                        presenter.newStationEvent(NextRadioApplication.getInstance().getEventInfo());
                }
                // The listener removes itself after its first run, so the sync happens once, after
                // the dial lines have real X positions for animateFreqLine to use.
                if (basicTunerStartLine != null)
                    basicTunerStartLine.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // attachView runs before onEnterPressed, so the focus listener exists before any editor
        // action can clear focus.
        attachView();
        onEnterPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BasicTunerPresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what attachView set, in roughly reverse order, so the shared flag, bus
        // registration and presenter link never outlive the view.
        UserState.getInstance().inBasicTunerMode = false;
        NextRadioApplication.unregisterWithBus(this);
        updateBanner(false);
        presenter.detachView();
        if (radioResultDisposable != null) {
            radioResultDisposable.dispose();
            radioResultDisposable = null;
        }
        dismissKeyboard();
    }

    private void attachView() {
        UserState.getInstance().inBasicTunerMode = true;
        updateBanner(true);
        presenter.attachView(this);
        presenter.subscribeToRadioResult();
        showCurosorWhenFocus();
        NextRadioApplication.registerWithBus(this);
    }

    @Click(R.id.basic_tuner_seek_up_button)
    void seekUpButtonPress() {
        if (isHeadSetAvailable()) {
            presenter.seekUpButtonPress();
        }
    }

    @Click(R.id.basic_tuner_seek_down_button)
    void seekDownButtonPress() {
        if (isHeadSetAvailable()) {
            presenter.seekDownButtonPress();
        }
    }

    @Click(R.id.basic_tuner_tune_up_button)
    void tuneUpButtonPress() {
        if (isHeadSetAvailable()) {
            presenter.tuneUpButtonPress();
        }
    }

    @Click(R.id.basic_tuner_tune_down_button)
    void tuneDownButtonPress() {
        if (isHeadSetAvailable()) {
            presenter.tuneDownButtonPress();
        }
    }

    @Click(R.id.fav_imageView)
    void updateFavorite() {
        // Compares against FAV, so a UN_FAV tag leads the presenter to treat the station as not
        // yet favorited.
        boolean isFavorited = favImageView.getTag().equals(FAV);
        StationInfo stationInfo = NextRadioApplication.getInstance().getStationInfo();
        presenter.updateFavorite(isFavorited, stationInfo);
    }

    @Override
    public void displayFavoriteDialog() {
        displayDialog();
    }

    /**
     * With hideAd true, ads are hidden only on screens shorter than 900 pixels; for example a
     * 1920-pixel screen skips the change, an 800-pixel one hides them. With hideAd false,
     * deviceHeight stays 0, so the banner is always restored.
     */
    private void updateBanner(boolean hideAd) {
        int deviceHeight = 0;
        if (hideAd) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            deviceHeight = displayMetrics.heightPixels;
        }
        if (deviceHeight < 900) {
            ((NavigationBaseActivity) getActivity()).setHideAds(hideAd);
            ((NavigationBaseActivity) getActivity()).updateBanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag here as well as in onDestroyView.
        UserState.getInstance().inBasicTunerMode = false;
    }

    /**
     * Sticky, so the last station event is delivered as soon as the fragment registers, on the
     * main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceived(final NRStationListenEvent event) {
        // Ignores events until the edit text holds a frequency, so station details are not shown
        // over an empty field.
        if (isAdded() && event != null && event.currentEvent != null && !basicTunerFreqTextInputEditText.getText().toString().isEmpty()) {
            presenter.newStationEvent(event.currentEvent);
        }
    }

    public void radioResult(final NRRadioResult result) {
        if (isAdded()) {
            if (radioResultDisposable != null)
                radioResultDisposable.dispose();
            // Any earlier subscription is disposed first so only one listener updates the
            // frequency; the result is observed on the main thread because the presenter updates
            // views.
            radioResultDisposable = RadioPlaybackStatus.getInstance().subscribeToRelay().serialize().observeOn(AndroidSchedulers.mainThread()).subscribe(radioResult -> {
                if (UserState.getInstance().isInFMState() && (result.action == 3 || result.action == 1)) {
                    // Converts hertz to megahertz; for example 101100000 Hz becomes 101.1 and is
                    // passed to the presenter as the string "101.1".
                    float newFreq = result.frequencyHz / 1000000f;
                    presenter.updateFreq(Float.toString(newFreq));
                }
            });
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(basicTunerFreqTextInputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The cursor starts hidden and is shown only when the field gains focus while headphones are
     * present.
     */
    private void showCurosorWhenFocus() {
        if (isAdded()) {
            basicTunerFreqTextInputEditText.setCursorVisible(false);
            try {
                if (basicTunerFreqTextInputEditText != null) {
                    basicTunerFreqTextInputEditText.setOnFocusChangeListener((v, hasFocus) -> {
                        // On any focus change the floating hint and the error text are hidden
                        // first.
                        if (basicTunerFreqTextInputLayout != null)
                            basicTunerFreqTextInputLayout.setHintEnabled(false);
                        if (basicTunerErrorTextView != null)
                            basicTunerErrorTextView.setVisibility(View.GONE);
                        if (!hasFocus) {
                            // Losing focus greys the underline, hides the cursor and fades the
                            // dial back in.
                            editTextFocusChanged(R.color.basic_tuner_hint_gray, false, true);
                        } else if (isHeadSetAvailable()) {
                            editTextFocusChanged(R.color.nextradio_blue, true, false);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has side effects when it returns false: clears focus from the frequency field and shows the
     * headset warning, so callers need only skip their action.
     */
    private boolean isHeadSetAvailable() {
        boolean available = false;
        if (NextRadioApplication.getInstance().isHeadphonesPluggedIn()) {
            available = true;
        } else {
            if (basicTunerFreqTextInputEditText != null)
                basicTunerFreqTextInputEditText.clearFocus();
            HeadsetHelper.getInstance().showWarning(getActivity(), false);
        }
        return available;
    }

    /**
     * The updateDial flag is passed straight to updateDialView: true fades the dial in, false
     * fades it out while the user types.
     */
    private void editTextFocusChanged(int color, boolean cursorVisible, boolean updateDial) {
        if (cursorVisible) {
            showKeyboard();
        }
        if (basicTunerEditTextLine != null)
            basicTunerEditTextLine.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
        if (basicTunerFreqTextInputEditText != null)
            basicTunerFreqTextInputEditText.setCursorVisible(cursorVisible);
        updateDialView(updateDial);
    }

    private void onEnterPressed() {
        // Every editor action hides the cursor and drops focus; only IME_ACTION_DONE submits the
        // text, dismisses the keyboard and reports the event as handled.
        basicTunerFreqTextInputEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            v.setCursorVisible(false);
            v.clearFocus();
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                basicTunerFreqTextInputLayout.setErrorEnabled(false);
                basicTunerFreqTextInputEditText.setCursorVisible(false);
                presenter.startRadioFromEditText(v.getText().toString());
                dismissKeyboard();
                handled = true;
            }
            return handled;
        });
    }

    @Override
    public void removeError() {
        // Does nothing unless an error is showing, so repeated calls leave the underline color
        // alone.
        if (basicTunerFreqTextInputLayout.isErrorEnabled()) {
            basicTunerFreqTextInputLayout.setErrorEnabled(false);
            basicTunerErrorTextView.setVisibility(View.GONE);
            basicTunerEditTextLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.basic_tuner_hint_gray));
        }
    }

    @Override
    public void showStationInfo(String stationName) {
        // Posted with runOnUiThread so the presenter can call it from a thread other than the main
        // one.
        getActivity().runOnUiThread(() -> basicTunerStationInfo.setText(stationName));
    }

    @Override
    public void hideStationInfoTextView() {
        basicTunerStationInfo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void displayStationInfoTextView() {
        basicTunerStationInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSeekButtons() {
        basicTunerSeekDownButton.setVisibility(View.INVISIBLE);
        basicTunerSeekUpButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The group picks the dial line the marker starts from and the next line it moves toward;
     * percentage is how far between them, and the move is animated over one second.
     */
    @Override
    public void animateFreqLine(int group, float percentage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                View lineToStartAt = getDialLine(group);
                View lineToEndAt = getDialLine(group + 1);
                float endPointX = getEndPointX(group, lineToEndAt);
                float linePoint = getLinePoint(lineToStartAt.getX(), endPointX, percentage);
                basicTunerFreq.animate().x(linePoint).setDuration(1000).start();
            });
        }
    }

    /**
     * Offsets by half the marker width so the marker's center lands on the point; for example
     * start 100, end 300, percentage 0.25 and width 20 give 100 + 50 - 10 = 140. The halving is
     * integer division.
     */
    private float getLinePoint(float startPointX, float endPointX, float percentage) {
        float lineDifference = endPointX - startPointX;
        float endMark = percentage * lineDifference;
        float endWithBasicTunerFreqDialExtraSpaceOffset = endMark - (basicTunerFreq.getWidth() / 2);
        return startPointX + endWithBasicTunerFreqDialExtraSpaceOffset;
    }

    private float getEndPointX(int group, View lineToEndAt) {
        // Group 6 ends at the midpoint between the sixth and end lines instead of at the next
        // line's X.
        return group == 6 ? (basicTunerEndLine.getX() + basicTunerSixthLine.getX()) / 2 : lineToEndAt.getX();
    }

    /**
     * Maps groups 1 to 7 to the start line, the five middle lines and the end line; any other
     * value falls back to the start line.
     */
    private View getDialLine(int group) {
        View lineToStartAt;
        switch (group) {
            case 1:
                lineToStartAt = basicTunerStartLine;
                break;
            case 2:
                lineToStartAt = basicTunerSecondLine;
                break;
            case 3:
                lineToStartAt = basicTunerThirdLine;
                break;
            case 4:
                lineToStartAt = basicTunerFourthLine;
                break;
            case 5:
                lineToStartAt = basicTunerFifthLine;
                break;
            case 6:
                lineToStartAt = basicTunerSixthLine;
                break;
            case 7:
                lineToStartAt = basicTunerEndLine;
                break;
            default:
                lineToStartAt = basicTunerStartLine;
                break;
        }
        return lineToStartAt;
    }

    @Override
    public void updateEditTextView(String freq) {
        // Shows the favorite icon as well, since it only makes sense once a frequency is
        // displayed.
        favImageView.setVisibility(View.VISIBLE);
        basicTunerFreqTextInputEditText.setText(freq);
    }

    @Override
    public void displayNoHeadPhoneMessage(double freq) {
        NRRadioAvailabilityEvent nrRadioAvailabilityEvent = new NRRadioAvailabilityEvent();
        nrRadioAvailabilityEvent.status = 0;
        // Converts megahertz to hertz for the empty station; the int cast drops any fraction, so
        // 101.1 becomes 101100000.
        double updatedFreq = freq * 1000000;
        nrRadioAvailabilityEvent.stationInfo = NextRadioAndroid.getInstance().generateEmptyStation((int) updatedFreq, 0);
        HeadsetHelper.getInstance().displayHeadPhoneWarning(getActivity(), nrRadioAvailabilityEvent);
    }

    @Override
    public void updateFavIcon(boolean isFavorited) {
        if (isFavorited) {
            favImageView.setTag(FAV);
            favImageView.setImageResource(R.drawable.ic_favorite_blue);
        } else {
            favImageView.setTag(UN_FAV);
            favImageView.setImageResource(R.drawable.ic_favorite_white);
        }
    }

    @Override
    public void updateUserPref() {
        // Clears the user-priority preference only when it is set, leaving an already false value
        // untouched.
        if (AppPreferences.getInstance().getUserPriority()) {
            AppPreferences.getInstance().setUserPriority(false);
        }
    }

    @Override
    public void displayError() {
        // Error state turns the underline red and swaps the station info for the error text;
        // removeError undoes it.
        basicTunerFreqTextInputLayout.setErrorEnabled(true);
        basicTunerEditTextLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red_5));
        basicTunerStationInfo.setVisibility(View.INVISIBLE);
        basicTunerErrorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startRadioIntentService(int freq) {
        getActivity().startService(RadioAdapterIntentBuilder.setFreq(getActivity(), freq));
    }

    @Override
    public void hideHint() {
        if (basicTunerFreqTextInputLayout != null) {
            basicTunerFreqTextInputLayout.setHintEnabled(false);
        }
    }

    /**
     * Maps the flag to full or zero alpha, faded in over 500 ms; the null check covers calls made
     * after the views are gone.
     */
    private void updateDialView(Boolean show) {
        int alpha;
        if(show){
            alpha = 1;
        }else{
            alpha = 0;
        }
        if(basicTunerDial != null){
            basicTunerDial.animate().alpha(alpha).setDuration(500).start();
        }
    }

    @Override
    public void onImeBack(BasicTunerEditText ctrl, String text) {
        // Pressing back while the keyboard is up drops focus, so the focus listener hides the
        // cursor and shows the dial again.
        basicTunerFreqTextInputEditText.clearFocus();
    }

    public interface BasicTunerController {
        void showBasicTunerFromDialog();
    }

    private void displayDialog() {
        BasicTunerFavoriteAlertDialog dialog = new BasicTunerFavoriteAlertDialog();
        // When the dialog closes, the entered name and the current station go to the presenter so
        // a station without a name can be given a title.
        dialog.setOnCloseListener(frequencyName -> presenter.addTitleToUnKnowStation(frequencyName, NextRadioApplication.getInstance().getStationInfo()));
        dialog.show(getActivity().getFragmentManager(), BasicTunerFavoriteAlertDialog.class.getSimpleName());
    }
}
