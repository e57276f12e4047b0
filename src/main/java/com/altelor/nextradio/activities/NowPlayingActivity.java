/*
 * Hosts the now-playing screen. On a fresh start it places a NowPlayingFragment_ in the fragment
 * container and raises the live guide update flag, but an instance recreated from saved state
 * finishes at once. As IDisplaySettings, a settings request ends the activity with RESULT_OK, and
 * closing the FM-only or Wi-Fi dialog takes that same path. Intents that carry a usable "what"
 * extra start an event lookup, and the event's actions are then opened through the SDK. Back
 * presses are ignored while a registered OnBackPressedCheck reports an open bottom sheet.
 */
package com.altelor.nextradio.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;

import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.NowPlayingFragment_;
import com.altelor.nextradio.fragments.SettingsAlertDialog;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.nextradio.views.IDisplaySettings;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.NRUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_now_playing)
public class NowPlayingActivity extends BaseActivity implements IDisplaySettings {

    private static final String TAG = "NowPlayingActivity";

    @ViewById
    public Toolbar toolbar;

    private OnBackPressedCheck onBackPressedCheck;

    @Override
    public void displaySettingsFragment() {
        // RESULT_OK lets the starting activity tell this exit apart from a back press, which
        // returns RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void displayFMOnlyDialog() {
        // A failure in the string lookup or in showing the dialog is only printed, so no dialog
        // appears and the activity stays open.
        try {
            String title = getString(R.string.alert_fm_only);
            String message = getString(R.string.alert_fm_only_message);
            displayDialog(title, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void displayStreamWifiDialog() {
        try {
            String title = getString(R.string.alert_wifi_only);
            String message = getString(R.string.alert_wifi_onlymessage);
            displayDialog(title, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopNowPlayingBar() {
        // An instance initializer in the anonymous subclass sets action to 2 while the object is
        // built, before it is posted.
        NRRadioResult nrRadioResult = new NRRadioResult() {
            {
                action = 2;
            }
        };

        NextRadioApplication.postStickyToBus(NowPlayingActivity.this, nrRadioResult);
    }

    private void displayDialog(String title, String message) throws Exception {

        // The listener is replaced on the shared dialog instance on each call, so closing the
        // dialog finishes whichever activity opened it last.
        SettingsAlertDialog.getInstance().setOnCloseListener(() -> {
            displaySettingsFragment();
        });

        SettingsAlertDialog.getInstance().displayDialog(this, title, message);
    }

    /**
     * Lets another component veto back presses; while none is registered (null), back presses
     * always close the activity.
     */
    public interface OnBackPressedCheck {
        boolean isBottomSheetOpen();
    }

    public void setOnBackPressedCheck(OnBackPressedCheck onBackPressedCheck) {
        this.onBackPressedCheck = onBackPressedCheck;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null saved state means the system recreated the activity, so it finishes instead of
        // adding a second fragment.
        if (savedInstanceState != null) {
            finish();
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, new NowPlayingFragment_());
            ft.commit();
            NextRadioApplication.getInstance().setLiveGuideUpdateFlag(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ReportingTracker.stopVisualReport = true;
    }

    @Override
    protected void onDestroy() {
        NRUtils.deleteFile(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // At start only intents with extras are inspected, while onNewIntent passes every new
        // intent, and openShareEvent does its own checks.
        if (getIntent().getExtras() != null)
            openShareEvent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openShareEvent(intent);
    }

    private void openShareEvent(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "onNewIntent intent:NULL");
            return;
        }
        String action = intent.getAction();
        String eventUFID = intent.getStringExtra("ufid");
        String what = intent.getStringExtra("what");

        // A lookup starts only when there is an action and a non-empty "what" other than
        // "nowplaying". A null "ufid" is passed on as it is.
        if (action != null
                && what != null
                && !what.isEmpty()
                && !what.equals("nowplaying")) {

            // The callback hands the event to handleRequestEvent, with the "what" value used as
            // the name of the action to open.
            NextRadioSDKWrapperProvider.getInstance().getEvent(eventUFID, eventInfo -> {
                handleRequestEvent(eventInfo, what);
            });

        }

    }

    public void showBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
    }

    private void handleRequestEvent(NextRadioEventInfo eventInfo, String eventAction) {
        ArrayList<EventAction> eventActions = NextRadioSDKWrapperProvider.getInstance().getEventActions(eventInfo);
        // With a null action list, "what" stays set, so the next onStart repeats the lookup for
        // the same intent.
        if (eventActions != null) {
            ReportingTracker.FROM_WHERE = "Widget";
            RadioAdapterService.isBuyThisSongSelected = true;
            // Blanking "what" on the activity's own intent makes openShareEvent reject it on later
            // onStart calls, so the event opens only once.
            getIntent().putExtra("what", "");
            NextRadioAndroid.getInstance().openEventAction(eventActions, eventAction, 4);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes when no check is registered or the sheet is closed; otherwise the
        // press does nothing here.
        if (onBackPressedCheck == null || !onBackPressedCheck.isBottomSheetOpen()) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
