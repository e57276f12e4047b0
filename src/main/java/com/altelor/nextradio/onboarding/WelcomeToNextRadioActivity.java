/*
 * Shows the onboarding welcome screen, labels its two main buttons from application-wide text with
 * a localized fallback, and sends each button to the next onboarding step. When the activity is
 * created it prepares the SDK: it saves a radio source if none is stored yet, initializes the SDK
 * with the saved name, and subscribes to device registration. That subscription is kept in
 * disposable so onDestroy can cancel it. Every button handler records an analytics event before it
 * navigates.
 */
package com.altelor.nextradio.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.AlertDialogUtil;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.NRUtils;
import com.altelor.utils.NetworkUtils;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_welcome_to_next_radio)
public class WelcomeToNextRadioActivity extends AppCompatActivity {

    @ViewById(R.id.welcomeNextRadioListenButton)
    Button welcomeNextRadioListenButton;

    @ViewById(R.id.welcomeNextRadioPersonalizeButton)
    Button welcomeNextRadioPersonalizeButton;


    /**
     * Holds the registration subscription started in doSDKInitInBackground; disposing it in
     * onDestroy stops the result callbacks from running after the activity is gone.
     */
    Disposable disposable;

    @AfterViews
    public void afterViews(){
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingWelcomeViewed);
        // Only the default English text "LISTEN NOW" is replaced by the string resource so it can
        // be localized; any other configured text is shown as it is. The personalize button below
        // follows the same rule.
        if(NextRadioApplication.listenButtonText.equals("LISTEN NOW")){
            welcomeNextRadioListenButton.setText(getResources().getString(R.string.onboarding_listen_now));
        } else {
            welcomeNextRadioListenButton.setText(NextRadioApplication.listenButtonText);
        }
        if(NextRadioApplication.findStationsText.equals("FIND MY STATIONS")){
            welcomeNextRadioPersonalizeButton.setText(getResources().getString(R.string.onboarding_personalize));
        } else {
            welcomeNextRadioPersonalizeButton.setText(NextRadioApplication.findStationsText);
        }
    }

    @Click(R.id.welcomeNextRadioListenButton)
    public void onListenNowButtonClicked(){
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingListenNowButton);
        // When online, completion is recorded and the user goes straight to station selection with
        // both flags false. When offline, a compatible device can still play through the basic
        // tuner; otherwise only a connection alert is shown and the user stays here.
        if(NetworkUtils.isNetworkConnectionAvailable(this)){
            AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingListenNowComplete);
            ActivityHelper.finishUpStationSelection(this, false, false);
        } else {
            if (AppPreferences.getInstance().isDeviceCompatible()) {
                ActivityHelper.navigateToBasicTuner(this);
            } else {
                AlertDialogUtil.INSTANCE.showAlertMessage(this, getString(R.string.cannot_connect_to), getString(R.string.please_check_your_connection));
            }
        }
    }

    @Click(R.id.welcomeNextRadioPersonalizeButton)
    public void onPersonalizeButtonClicked(){
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingDiscoverButton);
        Intent whatIsIntent = new Intent(WelcomeToNextRadioActivity.this, PersonalizeNextRadioActivity_.class);
        startActivity(whatIsIntent);
        // Finishing removes the welcome screen from the back stack, so pressing back on the
        // personalize screen does not return here.
        this.finish();
    }

    @Click(R.id.welcomeNextRadioDiscoverButton)
    public void onWhatIsNextRadioButtonClicked(){
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingSlidesButton);
        // Unlike the other two buttons, this one does not finish the welcome screen.
        ActivityHelper.navigateToSlides(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes only a subscription that exists and is still active.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NRUtils.setUpOrientation(this);

        doSDKInitInBackground();
    }

    //SDK init in background done here
    public void doSDKInitInBackground() {

        // A radio source is chosen only when none has been saved, so an earlier saved choice is
        // never overwritten.
        if(AppPreferences.getInstance().getRadioSourceName().isEmpty()) {

            AppPreferences.getInstance().saveRadioSourceName(AdapterListing.getFMRadioImplementationString(this));
        }

        ((NextRadioApplication) getApplicationContext()).initSDK(AppPreferences.getInstance().getRadioSourceName());

        // The registration result is only logged, and an error only prints its stack trace;
        // neither reaches the user.
        disposable = NextRadioAndroid.getInstance().registerDevice()
                .subscribe(aBoolean -> Log.d("Register", "accept: " + aBoolean), throwable -> throwable.printStackTrace());

    }

}
