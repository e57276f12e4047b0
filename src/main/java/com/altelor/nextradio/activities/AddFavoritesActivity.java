/*
 * Hosts the genre-selection fragment used to pick favorite stations, either as a first-run
 * onboarding step or when opened later. The launching intent sets the static first-run flag. That
 * flag decides how the save button, the pending-favorites event and the open-tuner event leave the
 * screen: first runs finish station selection through ActivityHelper, while other runs just finish
 * or return a result. Bus events are received only between onResume and onPause.
 */
package com.altelor.nextradio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Button;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.SelectGenreGridFragment;
import com.altelor.nextradio.fragments.SelectGenreGridFragment_;
import com.altelor.nextradio.listeners.BackPressedInterceptor;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NROpenTunerEvent;
import com.altelor.nextradio.ottos.NRSavePendingFavoritesEvent;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.NRUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_add_favorites)
public class AddFavoritesActivity extends BaseActivity implements SelectGenreGridFragment.OnGenreSelectListener {

    public static final String ISFROMFAV = "add favorite";
    /**
     * Static, so every instance shares it; it is set from the launch intent and cleared in
     * onDestroy.
     */
    public static boolean isFirstRun;
    private static final String ADD_FAVORITE_TAG = "add favorite";
    public boolean isViewFavourited;
    public boolean isFromFavFragment;

    private FragmentManager fragmentManager;

    @ViewById(R.id.buttonSave)
    public Button buttonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NRUtils.setUpOrientation(this);
        // Only a fresh start with no saved state adds the fragment; on recreation the fragment
        // manager restores the existing one, and adding again would stack a duplicate.
        boolean fragmentDoesNotAlreadyExists = false;
        if (getIntent().getExtras() != null) {
            // Both flags keep their previous values when the intent has no extras; for isFirstRun
            // that is the shared static value.
            isFirstRun = getIntent().getExtras().getBoolean("isFirstRun", false);
            isFromFavFragment = getIntent().getBooleanExtra(ISFROMFAV, false);
        }
        if (null == savedInstanceState) {
            fragmentDoesNotAlreadyExists = true;
        }
        fragmentManager = getSupportFragmentManager();
        if (fragmentDoesNotAlreadyExists) {
            createGenreFragment();
        }
    }

    private void createGenreFragment() {
        SelectGenreGridFragment fragment = new SelectGenreGridFragment_();
        fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
    }

    @Background
    protected void doSDKInitInBackground() {
        if (AppPreferences.getInstance().getRadioSourceName().isEmpty())
            AppPreferences.getInstance().saveRadioSourceName(AdapterListing.getFMRadioImplementationString(this));
        ((NextRadioApplication) getApplicationContext()).initSDK(AppPreferences.getInstance().getRadioSourceName());
    }

    @Override
    public void onResume() {
        super.onResume();
        NextRadioApplication.registerWithBus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NextRadioApplication.unregisterWithBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFirstRun = false;
    }

    @Click(R.id.buttonSave)
    public void openNextPage() {
        // Unlike onSavePendingFavorites, the save button also records welcome-complete analytics
        // and the onboarding attribute on first runs.
        AppPreferences.getInstance().saveFavActState(true);
        if (isFirstRun) {
            AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.WELCOME_COMPLETE);
            AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.ON_BOARDING_COMPLETE, true);
            ActivityHelper.finishUpStationSelection(this,false,false);
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavePendingFavorites(NRSavePendingFavoritesEvent e) {
        AppPreferences.getInstance().saveFavActState(true);
        if (isFirstRun) {
            ActivityHelper.finishUpStationSelection(this,false,false);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result closes this screen once onboarding is recorded as finished, whatever
        // the request or result code.
        if (AppPreferences.getInstance().isOnBoardingFlowFinished()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment implementing BackPressedInterceptor gets the first chance; default back
        // handling runs only when it returns false.
        if (fragment != null && fragment instanceof BackPressedInterceptor) {
            boolean backPressedHandled = ((BackPressedInterceptor) fragment).onInterceptBackPressed();
            if (!backPressedHandled) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NROpenTuner(NROpenTunerEvent NROpenTunerEvent) {
        // On a first run, station selection is finished with its last flag set to true. Otherwise
        // the caller receives RESULT_OK with SHOW_BASIC_TUNER set to true.
        if (isFirstRun) {
            ActivityHelper.finishUpStationSelection(this,false,true);
        } else {
            Intent data = new Intent();
            data.putExtra(ActivityHelper.SHOW_BASIC_TUNER, true);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onEnableSaveButton(boolean enable) {
        if (enable) {
            buttonSave.setTextColor(getResources().getColor(R.color.blue_3));
            buttonSave.setEnabled(true);
        } else {
            // The disabled look keeps the red, green and blue of blue_3 but sets alpha to 64 of
            // 255, about 25% opacity.
            int intColor = getResources().getColor(R.color.blue_3);
            int red = Color.red(intColor);
            int blue = Color.blue(intColor);
            int green = Color.green(intColor);
            buttonSave.setTextColor(Color.argb(64, red, green, blue));
            buttonSave.setEnabled(false);
        }
    }
}
