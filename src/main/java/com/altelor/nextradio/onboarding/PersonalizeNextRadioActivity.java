/*
 * Hosts the personalization onboarding screen in a single PersonalizeNextRadioFragment_, which
 * onCreate places in the container under TAG. It first sets the screen orientation, registers
 * itself with PermissionUtil and records the onboarding analytics event. Callbacks arriving from
 * the detail pages, the location dialog and the permission helper are each relayed to that
 * fragment. To do this the activity looks the fragment up by TAG and calls its matching method.
 * Storage, audio and no-station callbacks are accepted but do nothing.
 */
package com.altelor.nextradio.onboarding;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.altelor.core.objects.Location;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.LocationDialogFragment;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.utils.NRUtils;
import com.altelor.utils.PermissionUtil;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_personalize_next_radio)
public class PersonalizeNextRadioActivity extends AppCompatActivity implements LocationDialogFragment.OnNoStationAvailListener, LocationDialogFragment.OnLocationNoticedListener, PermissionUtil.OnPermissionRequestListener, PersonalizeDetailFragment.PersonalizeDetailListener {

    /**
     * Used as the fragment tag as well, so every relay method finds the fragment added in onCreate
     * by this value.
     */
    private static final String TAG = "PersonalizeNextRadioAct";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NRUtils.setUpOrientation(this);
        // Registering here makes PermissionUtil report permission results back to this activity's
        // on*PermissionRequested methods.
        PermissionUtil.getInstance().setPermissionListener(this);
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingDiscoverViewed);
        PersonalizeNextRadioFragment personalizeNextRadioFragment = new PersonalizeNextRadioFragment_();
        // commitAllowingStateLoss lets the transaction run even after the activity state was
        // saved, and replace swaps out any fragment already in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, personalizeNextRadioFragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onNoStationFound() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil decides which of the on*PermissionRequested callbacks to call for this
        // result.
        try {
            PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this, true);
        } catch (NoSuchMethodError e) {
            // A NoSuchMethodError from the helper is printed and swallowed, so that permission
            // result is dropped and the activity does not crash.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationPermissionRequested(boolean accepted) {
        // The cast holds because onCreate adds a PersonalizeNextRadioFragment_ under TAG; the
        // relay depends on that fragment still being attached.
        PersonalizeNextRadioFragment_ personalizeNextRadioFragment = (PersonalizeNextRadioFragment_) getSupportFragmentManager().findFragmentByTag(TAG);
        personalizeNextRadioFragment.onLocationPermissionRequested(accepted);
    }

    @Override
    public void onStoragePermissionRequested(boolean accepted) {

    }

    @Override
    public void onAudioPermissionRequested(boolean accepted) {

    }

    @Override
    public void onAllowClicked() {
        PersonalizeNextRadioFragment_ personalizeNextRadioFragment = (PersonalizeNextRadioFragment_) getSupportFragmentManager().findFragmentByTag(TAG);
        personalizeNextRadioFragment.onAllowClicked();
    }

    @Override
    public void tryAgainClicked() {
        // The listener method name differs from the fragment's onTryAgainClicked, so the relay
        // maps one onto the other.
        PersonalizeNextRadioFragment_ personalizeNextRadioFragment = (PersonalizeNextRadioFragment_) getSupportFragmentManager().findFragmentByTag(TAG);
        personalizeNextRadioFragment.onTryAgainClicked();
    }

    @Override
    public void onLocationSelected(Location mCurrLoc) {
        PersonalizeNextRadioFragment_ personalizeNextRadioFragment = (PersonalizeNextRadioFragment_) getSupportFragmentManager().findFragmentByTag(TAG);
        personalizeNextRadioFragment.onLocationSelected(mCurrLoc);
    }
}
